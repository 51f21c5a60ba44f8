/*
 * Runs the real activity under Robolectric to test connecting to a unit. Each test resets the
 * shared statics and starts the home screen in setUp, then builds units with Banc.unite before
 * acting. It drives Scan, the unit list and dialogs, and waits in Banc.attente until the protocol
 * frames are sent and answered, so screen and unit memory are settled before any check. The tests
 * cover list order and icons, writing the alias and coming back home, and dropping a unit that
 * never answers.
 */
package fr.ixrirel.Agylus;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.ixrirel.unite.UniteRadioT4R3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnexionTest {

    private DeviceScanActivity activity;

    @Before
    public void setUp() {
        // Runs before demarrage so the activity starts against a fresh singleton and a
        // disconnected state, not against what an earlier test left in the statics.
        Banc.reinitialisation();
        activity = Banc.demarrage().get();
    }

    /**
     * Builds a fresh row from the adapter with no recycled view, so the number reflects the
     * adapter's data order, not what the screen happens to show.
     */
    private static String numeroLigne(ListView liste, int position) {
        return ((TextView) liste.getAdapter().getView(position, null, liste).findViewById(R.id.device_number)).getText().toString();
    }

    /**
     * Returns the resource id the row image's drawable was created from, so icon checks compare
     * R.drawable ids directly.
     */
    private static int dessin(ListView liste, int position, int id) {
        ImageView image = liste.getAdapter().getView(position, null, liste).findViewById(id);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void scanListsUnitsStrongestFirstOnceAndPickShowsTheUnitOnGeneralScreen() {
        // The weaker unit (-90) is created first. The expected order 00a1b2 then 00c3d4 therefore
        // comes from signal strength, not from creation order.
        Banc.unite("I", "00c3d4", "00:11:22:33:44:66", -90);
        UniteRadioT4R3 unite = Banc.unite();
        // These status and alarm values in the unit's memory are what produce the alarm line
        // asserted after connecting.
        unite.ecritureEntier(Banc.adresse("etat_carte"), 16, 1);
        unite.ecritureEntier(Banc.adresse("alarme_active"), 17, 1);
        unite.ecritureEntier(Banc.adresse("alarme_en_cours_type"), 3, 1);
        unite.ecritureEntier(Banc.adresse("alarme_en_cours_ZS_ZA_ZD"), 0x4B, 1);
        unite.ecritureEntier(Banc.adresse("alarme_en_cours_ns_declencheur"), 0xc3d4, 4);

        activity.findViewById(R.id.imageViewBoutonScan).performClick();
        Banc.attente();
        // A second scan finds the same two units; the count of 2 below checks that each unit is
        // listed once.
        activity.findViewById(R.id.imageViewBoutonScan).performClick();
        Banc.attente();
        ListView liste = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        assertEquals(2, liste.getAdapter().getCount());
        assertEquals("00a1b2", numeroLigne(liste, 0));
        assertEquals("00c3d4", numeroLigne(liste, 1));
        assertEquals(R.drawable.ppms, dessin(liste, 0, R.id.imageViewDevicePicture));
        assertEquals(R.drawable.niv_4, dessin(liste, 0, R.id.imageViewDeviceState));
        assertEquals(R.drawable.feu, dessin(liste, 1, R.id.imageViewDevicePicture));
        assertEquals(R.drawable.niv_2, dessin(liste, 1, R.id.imageViewDeviceState));
        // A type this app has no picture for, shown in a recycled row
        Banc.unite("X", "00e5f6", "00:11:22:33:44:77", -95);
        activity.findViewById(R.id.imageViewBoutonScan).performClick();
        Banc.attente();
        liste = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
        // Binds position 2 into the view built for row 0, which showed the ppms picture. The
        // picture must be cleared, not kept from the earlier unit.
        View ligneRecyclee = liste.getAdapter().getView(2, liste.getAdapter().getView(0, null, liste), liste);
        assertEquals("00e5f6", Banc.texte(ligneRecyclee, R.id.device_number));
        assertEquals(null, ((ImageView) ligneRecyclee.findViewById(R.id.imageViewDevicePicture)).getDrawable());

        Banc.choixUnite("00a1b2");
        assertTrue(DeviceScanActivity.mConnected);
        assertEquals(SingletonATEC.TYPE_LOGICIEL_PPMS, SingletonATEC.TypeLogiciel);
        // These fields echo what Banc.unite wrote: alias "Hall 00a1b2", version 1.50 shown as "V
        // 1.50", channel 5, zone 3, and 4300 mV giving pile_4.
        assertEquals("00a1b2", Banc.texte(activity, R.id.NumeroRadio));
        assertEquals("Hall 00a1b2", Banc.texte(activity, R.id.AliasAgylus));
        assertEquals("V 1.50", Banc.texte(activity, R.id.VersionSoftAgylus));
        assertEquals("Alarme PPMS attentat (locale) 00c3d4 ZS : 3 ZA : 1 ZD :1", Banc.texte(activity, R.id.EtatAgylus));
        assertEquals("5", Banc.texte(activity, R.id.CanalRadioGeneral));
        assertEquals("3", Banc.texte(activity, R.id.ZoneGeneral));
        assertEquals(R.drawable.pile_4, shadowOf(((ImageView) activity.findViewById(R.id.imageViewEtatPile)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.LinearLayoutNiveauEtreSuperieur).getVisibility());
    }

    @Test
    public void aliasEditReachesTheUnitAndComesBackOnScreen() {
        UniteRadioT4R3 unite = Banc.unite();
        // With this card state the status line reads "Alarme/Veille" instead of an alarm
        // description.
        unite.ecritureEntier(Banc.adresse("etat_carte"), 0x30, 1);
        Banc.connexion(activity, "00a1b2");
        assertEquals("Alarme/Veille", Banc.texte(activity, R.id.EtatAgylus));
        activity.findViewById(R.id.imageViewEditType).performClick();
        // The new alias must reach the unit's memory (read back as 32 bytes at the alias address)
        // and then come back to the screen.
        Banc.saisie("Préau nord");
        assertEquals("Préau nord", unite.lectureTexte(Banc.adresse("alias_T4R3"), 32));
        assertEquals("Préau nord", Banc.texte(activity, R.id.AliasAgylus));

        // Back disconnects and returns to the home screen, which shows the app's own version.
        activity.onBackPressed();
        Banc.attente();
        assertFalse(DeviceScanActivity.mConnected);
        assertEquals(DeviceScanActivity.FRAGMENT_ACCUEIL, DeviceScanActivity.mFragmentSelectionne);
        assertEquals("1.49", Banc.texte(activity, R.id.textViewVersionApp));
    }

    @Test
    public void silentUnitIsDroppedAfterItsFrameIsRepeated() {
        UniteRadioT4R3 unite = Banc.unite();
        // A unit set to answer nothing. The short Timeout lets the 2000 ms of looper time cover
        // every repeat of the frame.
        unite.muette = true;
        SingletonATEC.getInstance().Timeout = 20;
        Banc.connexion(activity, "00a1b2");
        Banc.attente(2000);
        assertFalse(DeviceScanActivity.mConnected);
        assertEquals(ThreadGestionProtocole.NOMBRE_REPETITIONS_MAX, SingletonATEC.getInstance().NbRep);
        // One first send plus NOMBRE_REPETITIONS_MAX repeats, and each received frame is identical
        // to the first.
        assertEquals(1 + ThreadGestionProtocole.NOMBRE_REPETITIONS_MAX, unite.tramesRecues.size());
        assertTrue(unite.tramesRecues.stream().allMatch(t -> t.equals(unite.tramesRecues.get(0))));
        assertEquals(DeviceScanActivity.FRAGMENT_ACCUEIL, DeviceScanActivity.mFragmentSelectionne);
    }
}
