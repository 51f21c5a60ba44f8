/*
 * End-to-end Robolectric test of the quick alarm. It runs a GreenMail SMTP server, a shadowed
 * phone account and number, and two saved SMS contacts plus a location. Triggered while
 * disconnected, the alarm sends the SMS one after another and a mail, and keeps the alarm until a
 * unit is chosen. The unit then receives the alarm command and the caller's identity in its
 * memory. While connected, choices go straight to the unit, a stop sends no mail, and Scan drops
 * the link.
 */
package fr.ixrirel.Agylus;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import fr.ixrirel.unite.UniteRadioT4R3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmeRapideTest {

    /**
     * No SMTP preference is stored, so the mail checks rely on this server listening where
     * EnvoiEmail's defaults send.
     */
    private final GreenMail serveurMail = new GreenMail(ServerSetupTest.SMTP);
    private DeviceScanActivity activity;
    private UniteRadioT4R3 unite;

    @Before
    public void setUp() {
        // Started before the activity exists, so no mail sent during launch is missed.
        serveurMail.start();
        Banc.reinitialisation();
        Application application = RuntimeEnvironment.getApplication();
        // These permissions let the app read the Google account and line number that identify the
        // sender in mails and in the unit.
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(application)).addAccount(new Account("jean.dupont@gmail.com", "com.google"));
        // With the spaces and the leading zero gone, "06 12 34 56 78" later reads as 612345678 in
        // the mail and in last_num_tel.
        shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("06 12 34 56 78");
        // Two quick alarm numbers and a location kept by an earlier run
        SingletonATEC.getInstance().listNumeroTelephoneQA.add(new ContactTelephoneSMS("0611111111", "Marie"));
        SingletonATEC.getInstance().listNumeroTelephoneQA.add(new ContactTelephoneSMS("0622222222", "Paul"));
        SingletonATEC.getInstance().texteLocalisation = "Bâtiment B";
        SingletonATEC.getInstance().activationFonctionQuickAlarm = true;
        // Saving and then resetting makes the activity reload these values as if from an earlier
        // run.
        SingletonATEC.getInstance().SauvegardeGson();
        Banc.reinitialisation();
        activity = Banc.demarrage().get();
        unite = Banc.unite();
    }

    @After
    public void tearDown() {
        serveurMail.stop();
    }

    /**
     * Opens the quick-alarm dialog, clicks one of its choices, then lets pending work run.
     */
    private void choixAlarme(int id) {
        activity.findViewById(R.id.imageViewBoutonQuickAlarm).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).findViewById(id).performClick();
        Banc.attente();
    }

    private int icone(int id) {
        // Returns the resource id the shown drawable was built from, which tells which icon is
        // displayed.
        return shadowOf(((android.widget.ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private ShadowSmsManager.TextSmsParams dernierSMS() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void triggerScansConnectsSendsThePendingAlarmThenSendsConnected() throws Exception {
        choixAlarme(R.id.imageViewQuickAlarmOnAttentat);
        // Not connected: the mail and the first SMS leave at once, the alarm waits for the unit
        assertEquals("0611111111", dernierSMS().getDestinationAddress());
        assertEquals("Alarme attentat - Bâtiment B", dernierSMS().getText());
        // Firing the sent intent releases the SMS to the second number.
        dernierSMS().getSentIntent().send();
        Banc.attente();
        assertEquals("0622222222", dernierSMS().getDestinationAddress());
        assertTrue(serveurMail.waitForIncomingEmail(5000, 1));
        assertTrue(serveurMail.getReceivedMessages()[0].getContent().toString().contains("jean.dupont@gmail.com (numéro tel : 612345678)"));

        // Choosing unit 00a1b2 connects, and the waiting attack alarm is written there as command
        // 'F'.
        Banc.choixUnite("00a1b2");
        assertEquals('F', unite.lecture(UniteRadioT4R3.ADRESSE_COMMANDE, 1)[0]);
        // last_id_google holds the account name before '@', and last_num_tel holds the phone
        // number as a 4-byte integer.
        assertEquals("jean.dupont", unite.lectureTexte(Banc.adresse("last_id_google"), 39));
        assertEquals(612345678, unite.lectureEntier(Banc.adresse("last_num_tel"), 4));
        // AlarmeSoft returns to 0 once the waiting alarm has been delivered.
        assertEquals(0, SingletonATEC.AlarmeSoft);
        assertEquals(DeviceScanActivity.FRAGMENT_ACCUEIL, DeviceScanActivity.mFragmentSelectionne);
        assertTrue(DeviceScanActivity.mConnected);
        assertEquals(R.drawable.quick_alarm_on, icone(R.id.imageViewBoutonQuickAlarm));

        // Connected: the choice goes straight to the unit
        choixAlarme(R.id.imageViewQuickAlarmOnEvacuation);
        assertEquals('M', unite.lecture(UniteRadioT4R3.ADRESSE_COMMANDE, 1)[0]);
        assertTrue(serveurMail.waitForIncomingEmail(5000, 2));
        // Once connected, the mail names the unit as "AGYLUS 00a1b2".
        assertTrue(serveurMail.getReceivedMessages()[1].getContent().toString().contains("AGYLUS 00a1b2"));
        assertEquals("Alarme évacuation - Bâtiment B", dernierSMS().getText());

        // A stop sends its command and no mail
        choixAlarme(R.id.imageViewQuickAlarmEvacuationOff);
        assertEquals('N', unite.lecture(UniteRadioT4R3.ADRESSE_COMMANDE, 1)[0]);
        // A 500 ms wait for a third mail must fail, because a stop sends none.
        assertFalse(serveurMail.waitForIncomingEmail(500, 3));

        // Scan while connected drops the link
        activity.findViewById(R.id.imageViewBoutonScan).performClick();
        // The longer wait leaves time for the link to close.
        Banc.attente(2000);
        assertFalse(DeviceScanActivity.mConnected);
        // Scan and Diagnostic go grey after the disconnection.
        assertEquals(R.drawable.scan_gris_accueil, icone(R.id.imageViewBoutonScan));
        assertEquals(R.drawable.diag_gris_accueil, icone(R.id.imageViewBoutonDiagnostic));
    }
}
