/*
 * Checks that the mail button on the journal tab sends a report over SMTP, caught by a GreenMail
 * server started and stopped around each test. The unit's memory is filled before connecting, so
 * the report can be matched against a known counter and two journal events.
 */
package fr.ixrirel.Agylus;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jakarta.mail.internet.MimeMessage;

import fr.ixrirel.unite.UniteRadioT4R3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RapportTest {

    private final GreenMail serveurMail = new GreenMail(ServerSetupTest.SMTP);

    @Before
    public void setUp() {
        serveurMail.start();
        Banc.reinitialisation();
    }

    @After
    public void tearDown() {
        serveurMail.stop();
    }

    @Test
    public void journalMailButtonSendsTheUnitReportWithItsJournal() throws Exception {
        DeviceScanActivity activity = Banc.demarrage().get();
        UniteRadioT4R3 unite = Banc.unite();
        // cpt_defaut is stored as a 4-byte little-endian integer and should appear in the report
        // as 4.
        unite.ecritureEntier(Banc.adresse("cpt_defaut"), 4, 4);
        // The unit's constructor leaves the history head at -1, so the first event lands at ring
        // index (-1 + 1) % 254 = 0 and the second at 1; times are seconds, and the last argument
        // is a radio number.
        unite.ajoutEvenement(90000, Evenement.ID_EVT_RESET, 0, 0);
        unite.ajoutEvenement(90060, Evenement.ID_EVT_ALARME_INCENDIE, 0x4B, 0xc3d4);
        Banc.connexion(activity, "00a1b2");
        Banc.onglet(activity, DeviceScanActivity.FRAGMENT_JOURNAL);

        activity.findViewById(R.id.imageViewMailJournal).performClick();
        // The mail may arrive after the click returns, so this waits up to 5000 ms for one
        // message.
        assertTrue(serveurMail.waitForIncomingEmail(5000, 1));
        MimeMessage rapport = serveurMail.getReceivedMessages()[0];
        assertEquals("Rapport AGYLUS 00a1b2", rapport.getSubject());
        assertEquals(DeviceScanActivity.ADRESSE_MAIL_RAPPORT, rapport.getAllRecipients()[0].toString());
        String corps = rapport.getContent().toString();
        assertTrue(corps, corps.contains("Agylus 00a1b2 (Hall 00a1b2)"));
        assertTrue(corps, corps.contains("image_Mes_Piles_mV : 4300"));
        assertTrue(corps, corps.contains("cpt_defaut : 4"));
        assertTrue(corps, corps.contains("Redémarrage 0x000000"));
        // Zone byte 0x4B is expected as ZS 3, ZA 1, ZD 1, and radio number 0xc3d4 is padded to six
        // hex digits.
        assertTrue(corps, corps.contains("Alarme incendie 0x00c3d4 ZS : 3 ZA : 1 ZD : 1"));
    }
}
