/*
 * Checks two pieces of protocol logic with no connection: the daily rotating code over thirty
 * years of days, and how read replies are decoded into MapParamAgylus entries by address, length
 * and parameter type.
 */
package fr.ixrirel.Agylus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProtocoleTest {

    @Before
    public void setUp() {
        Banc.reinitialisation();
        Banc.demarrage();
    }

    @Test
    public void rotatingCodeAndItsTechnicianCodeKeepFourDigitsEveryDay() {
        // Steps one day at a time for 366 × 30 = 10980 days; each code must be four digits, at
        // most 7777 so that adding 2222 still fits, and never the installer code.
        Calendar jour = Calendar.getInstance();
        jour.set(2020, Calendar.JANUARY, 1);
        for (int i = 0; i < 366 * 30; i++, jour.add(Calendar.DAY_OF_YEAR, 1)) {
            String code = DeviceScanActivity.CalculCodeTournant(jour);
            assertTrue(code, code.matches("[0-9]{4}") && Integer.parseInt(code) + 2222 <= 9999 && !code.equals(SingletonATEC.CODE_INSTALLATEUR));
        }
    }

    @Test
    public void readReplyIsDecodedByAddressSizeAndType() {
        // Multi-byte values arrive least significant byte first, so the byte pairs are reversed:
        // 00 00 01 05 becomes 05 01 00 00.
        assertEquals("05010000", ThreadGestionProtocole.ReordonnnementTrameLittleBigEndian("00000105"));
        // 22 bytes from nom_programme: "AB", NUL, then garbage up to 18 bytes, then version 1.5f
        ThreadGestionProtocole.DecodageTrame(")LTR00a1b22000010016" + "414200" + "5858585858585858585858585858" + "00" + "0000C03F");
        assertEquals("AB", SingletonATEC.getInstance().MapParamAgylus.get("nom_programme").Texte);
        assertEquals(1.5, SingletonATEC.getInstance().MapParamAgylus.get("version_programme").Valeur, 0);
        // State: unsigned bytes, then a 4-byte value read signed
        ThreadGestionProtocole.DecodageTrame(")LTR00a1b22000014408" + "FF4B0000FFFFFFFF");
        assertEquals(255, SingletonATEC.getInstance().MapParamAgylus.get("alarme_en_cours_type").Valeur, 0);
        assertEquals(0x4B, SingletonATEC.getInstance().MapParamAgylus.get("alarme_en_cours_ZS_ZA_ZD").Valeur, 0);
        assertEquals(-1, SingletonATEC.getInstance().MapParamAgylus.get("alarme_en_cours_ns_declencheur").Valeur, 0);
        // A read that stops inside a parameter leaves it alone
        ThreadGestionProtocole.DecodageTrame(")LTR00a1b22000014402" + "0102");
        assertEquals(-1, SingletonATEC.getInstance().MapParamAgylus.get("alarme_en_cours_ns_declencheur").Valeur, 0);
        assertEquals(1, SingletonATEC.getInstance().MapParamAgylus.get("alarme_en_cours_type").Valeur, 0);
    }
}
