/*
 * Drives the settings tab against a UniteRadioT4R3 built for each test, checking what the app
 * writes into the unit's memory and what it shows back. Rows stay locked until a code is entered:
 * 9632 through the installer row enables the channel and the relay duration. The rotating code,
 * asked for by a technician switch, unlocks that switch, and the rotating code plus 2222 lets a
 * channel outside the usual range be selected. The unit's type letter and version decide which
 * rows appear.
 */
package fr.ixrirel.Agylus;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fr.ixrirel.unite.UniteRadioT4R3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReglagesTest {

    private DeviceScanActivity activity;

    @Before
    public void setUp() {
        Banc.reinitialisation();
        activity = Banc.demarrage().get();
    }

    /**
     * Builds a unit with the given type letter and fixed number, address and signal strength, and
     * writes its version as a little-endian float. Only then does it connect, so the settings tab
     * is drawn from those values.
     */
    private UniteRadioT4R3 connexion(String type, float version) {
        UniteRadioT4R3 unite = Banc.unite(type, "00a1b2", "00:11:22:33:44:55", -60);
        unite.ecritureFloat(Banc.adresse("version_programme"), version);
        Banc.connexion(activity, "00a1b2");
        Banc.onglet(activity, DeviceScanActivity.FRAGMENT_REGLAGES);
        return unite;
    }

    /**
     * Sends a touch down on the spinner before setSelection, in the order a finger would, then
     * waits 200 ms for the write and read-back that the selection starts.
     */
    private void choix(int id, int position) {
        Spinner spinner = activity.findViewById(id);
        long t = SystemClock.uptimeMillis();
        spinner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.setSelection(position);
        Banc.attente(200);
    }

    @Test
    public void settingChangeIsWrittenWithAWaitAndReadBack() {
        UniteRadioT4R3 unite = connexion("P", 1.50f);
        Spinner canal = activity.findViewById(R.id.spinnerCanalRadio);
        // Before any code is entered, the channel spinner shows position 5 but is disabled.
        assertEquals(5, canal.getSelectedItemPosition());
        assertEquals(3, ((Spinner) activity.findViewById(R.id.spinnerSite)).getSelectedItemPosition());
        assertFalse(canal.isEnabled());

        activity.findViewById(R.id.LinearLayoutReglagesInstallateur).performClick();
        Banc.saisie("9632");
        assertTrue(canal.isEnabled());
        choix(R.id.spinnerCanalRadio, 7);

        // The new channel reaches the unit as a 4-byte integer and returns into MapParamAgylus. A
        // ProgressDialog was shown during the write, and none is still showing.
        assertEquals(7, unite.lectureEntier(Banc.adresse("canal_radio"), 4));
        assertEquals(7.0, SingletonATEC.getInstance().MapParamAgylus.get("canal_radio").Valeur, 0);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof android.app.ProgressDialog));
        assertEquals(7, canal.getSelectedItemPosition());

        // A technician switch needs level 2: the rotating code unlocks it (the tap that asked for
        // the code has already flipped the switch, so the value is written on the taps after it)
        Switch flash = activity.findViewById(R.id.switchFlashActif);
        flash.performClick();
        Banc.saisie(SingletonATEC.getInstance().codeTournant);
        flash.performClick();
        Banc.attente();
        // The second tap writes 0 and the third writes 1, each the switch's state after that tap.
        assertEquals(0, unite.lectureEntier(Banc.adresse("flash_actif"), 4));
        flash.performClick();
        Banc.attente();
        assertEquals(1, unite.lectureEntier(Banc.adresse("flash_actif"), 4));
        assertTrue(flash.isChecked());
    }

    @Test
    public void relayUnitShowsItsRowsAndSendsRemoteProgrammingAndRelayDuration() {
        UniteRadioT4R3 unite = connexion("R", 1.12f);
        // A relay unit, type R at version 1.12, shows the relay alarm and duration rows and hides
        // the silent alarm row.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LinearLayoutRelaisAlarme).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LinearLayoutDureeActivationRelais).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.LinearLayoutAlarmeSilencieuse).getVisibility());

        activity.findViewById(R.id.textViewLancementProgTelecommande).performClick();
        Banc.attente();
        // Launching remote programming writes the command byte 'A' at the unit's command address
        // in RAM, without any code entered.
        assertEquals('A', unite.lecture(UniteRadioT4R3.ADRESSE_COMMANDE, 1)[0]);
        assertEquals("Programmation de télécommande lancée", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.LinearLayoutReglagesInstallateur).performClick();
        Banc.saisie("9632");
        // The duration editor is used after the installer code; 30 lands in relais_duree_imp_sec
        // as 4 bytes and in the row's text.
        activity.findViewById(R.id.imageViewEditTDureeActivationRelais).performClick();
        Banc.saisie("30");
        assertEquals(30, unite.lectureEntier(Banc.adresse("relais_duree_imp_sec"), 4));
        assertEquals("30", Banc.texte(activity, R.id.textViewValeurDureeActivationRelais));
    }

    @Test
    public void channelOutsideTheLevelRangeIsReportedIllegal() {
        UniteRadioT4R3 unite = Banc.unite();
        unite.ecritureEntier(Banc.adresse("canal_radio"), 17, 4);
        Banc.connexion(activity, "00a1b2");
        Banc.onglet(activity, DeviceScanActivity.FRAGMENT_REGLAGES);
        // Channel 17 was written before connecting; the app reports it as not allowed and leaves
        // the spinner at position 0.
        AlertDialog alerte = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Le canal radio 17 est interdit, choisissez-en un autre.", shadowOf(alerte).getMessage().toString());
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinnerCanalRadio)).getSelectedItemPosition());

        activity.findViewById(R.id.LinearLayoutReglagesInstallateur).performClick();
        // The rotating code plus 2222, which ProtocoleTest keeps within four digits; after this
        // entry the settings are read again and the spinner can hold 17.
        Banc.saisie(String.valueOf(Integer.parseInt(SingletonATEC.getInstance().codeTournant) + 2222));
        ProtocoleRadioATEC.LectureReglagesAgylus();
        Banc.attente();
        assertEquals(17, ((Spinner) activity.findViewById(R.id.spinnerCanalRadio)).getSelectedItemPosition());
    }
}
