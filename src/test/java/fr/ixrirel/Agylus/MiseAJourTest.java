/*
 * Tests firmware update end to end. setUp builds a 256 KiB image with a bootloader header at BL
 * and an application header at APPLI, writes it as an Intel HEX file in Downloads, and starts the
 * app next to a unit whose program is older. Each test sets the unit's current versions with
 * entete, drives the update from Settings with a PIN or from Diagnostic, waits for the update
 * screen and for the transfer to finish, then compares the unit's flash with the image.
 */
package fr.ixrirel.Agylus;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.BooleanSupplier;

import fr.ixrirel.unite.UniteRadioT4R3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MiseAJourTest {

    /**
     * Offsets of the bootloader and application headers, used both in the image and in the unit's
     * flash.
     */
    private static final int BL = 0xE00;
    private static final int APPLI = 0x18000;
    private final byte[] image = new byte[0x40000];
    private DeviceScanActivity activity;
    private UniteRadioT4R3 unite;

    @Before
    public void setUp() throws IOException {
        Banc.reinitialisation();
        // The update screen reads the HEX file from Downloads, so read permission is granted
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The file: a full 256 KiB image, bootloader 1.20 and application 1.60 "AGYLUS PPMS" whose
        // checksum zone is 0x18100-0x181FF
        entete(image, 1.20f, 1.60f);
        image[264] = 'R';
        image[265] = 'T';
        entier(image, APPLI + 56, 0x03);
        // The checksum zone starts at APPLI + 0x100 = 0x18100 and is 0x100 bytes long.
        entier(image, APPLI + 60, APPLI + 0x100);
        entier(image, APPLI + 64, 0x100);
        // The checksum zone holds 0 to 255. The bytes at 0x1000 are checked after a full update,
        // and those at 0x2A000 lie in segment 2, which the first test erases.
        for (int i = 0; i < 0x100; i++) {
            image[APPLI + 0x100 + i] = (byte) i;
            image[0x1000 + i] = (byte) (0x80 + i);
            image[0x2A000 + i] = (byte) (0xFF - i);
        }
        // -1 writes all four 64 KiB segments.
        fichierHex(-1);
        activity = Banc.demarrage().get();
        unite = Banc.unite();
        unite.ecritureFloat(Banc.adresse("version_programme"), 1.10f);
    }

    /** Writes the image as an Intel HEX file, leaving out the 64 KiB segment given (-1: none). */
    private void fichierHex(int segmentAbsent) throws IOException {
        File dossier = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dossier.mkdirs();
        try (Writer hex = new FileWriter(new File(dossier, "agylus_ppms_160.hex"))) {
            // Writes one 16-byte data record per line, with the low 16 address bits in the record.
            for (int a = 0; a < image.length; a += 16) {
                if (a >> 16 == segmentAbsent) {
                    continue;
                }
                // At each 64 KiB boundary an extended linear address record gives the upper bits;
                // for a = 0x20000 that is ":020000040002" followed by "00".
                if (a % 0x10000 == 0) {
                    hex.write(String.format(":02000004%04X00\n", a >> 16));
                }
                StringBuilder ligne = new StringBuilder(String.format(":10%04X00", a & 0xFFFF));
                for (int i = 0; i < 16; i++) {
                    ligne.append(String.format("%02X", image[a + i]));
                }
                hex.write(ligne.append("00\n").toString());
            }
            // End-of-file record.
            hex.write(":00000001FF\n");
        }
    }

    /**
     * Writes a little-endian 32-bit value at that offset.
     */
    private static void entier(byte[] memoire, int adresse, int valeur) {
        ByteBuffer.wrap(memoire, adresse, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(valeur);
    }

    /**
     * Writes the header fields: 0x01 at BL, the bootloader version at BL+8, the application
     * address at BL+16, 0x02 at APPLI and APPLI+4, the application version at APPLI+8 and the
     * 11-byte name at APPLI+12.
     */
    private static void entete(byte[] memoire, float versionBoot, float versionAppli) {
        memoire[BL] = 0x01;
        ByteBuffer.wrap(memoire, BL + 8, 4).order(ByteOrder.LITTLE_ENDIAN).putFloat(versionBoot);
        entier(memoire, BL + 16, APPLI);
        memoire[APPLI] = 0x02;
        memoire[APPLI + 4] = 0x02;
        ByteBuffer.wrap(memoire, APPLI + 8, 4).order(ByteOrder.LITTLE_ENDIAN).putFloat(versionAppli);
        System.arraycopy("AGYLUS PPMS".getBytes(), 0, memoire, APPLI + 12, 11);
    }

    /**
     * Polls on wall-clock time, letting 100 ms of looper time pass on each round. The final assert
     * makes a timeout fail the test.
     */
    private static void attendreQue(BooleanSupplier condition, long maxMillisecondes) {
        long fin = System.currentTimeMillis() + maxMillisecondes;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < fin) {
            Banc.attente(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Waits for the screen to fade in before tapping. The second tap must leave the same task in
     * place, and the download must reach 100%.
     */
    private void miseAJourJusquaLaFin() {
        attendreQue(() -> MiseAJourFragment.CrossfadeEffectue, 20000);
        activity.findViewById(R.id.ButtonLancementMAJ).performClick();
        AsyncMiseAJourProgram tache = MiseAJourFragment.asyncMiseAJour;
        // A second tap while the button fades out starts no second update
        activity.findViewById(R.id.ButtonLancementMAJ).performClick();
        assertTrue(tache == MiseAJourFragment.asyncMiseAJour);
        attendreQue(() -> MiseAJourFragment.ProgressionTelechargement == 100, 60000);
    }

    /**
     * Compares each byte from APPLI up to fin, except APPLI+4 and APPLI+52 to 55, which the app
     * writes itself.
     */
    private void verificationFlashApplication(int fin) {
        for (int a = APPLI; a < fin; a++) {
            if (a != APPLI + 4 && (a < APPLI + 52 || a > APPLI + 55)) {
                assertEquals("0x" + Integer.toHexString(a), image[a], unite.flash[a]);
            }
        }
        // The app sets the presence byte and the checksum of the zone: 0 + 1 + ... + 255
        assertEquals(2, unite.flash[APPLI + 4]);
        // 0 + 1 + … + 255 = 255·256/2 = 32640.
        assertEquals(255 * 256 / 2, unite.lectureEntier(APPLI + 52, 4));
    }

    @Test
    public void applicationUpdateFromSettingsAsksThePinThenRewritesTheApplication() throws IOException {
        // The unit's bootloader 1.20 matches the file's, so only the application is offered
        // ("Mettre à jour").
        entete(unite.flash, 1.20f, 1.10f);
        Banc.connexion(activity, "00a1b2");
        Banc.onglet(activity, DeviceScanActivity.FRAGMENT_REGLAGES);
        activity.findViewById(R.id.textViewMiseAJourReglages).performClick();
        Banc.saisie("9632");
        assertEquals(DeviceScanActivity.FRAGMENT_MISE_A_JOUR, DeviceScanActivity.mFragmentSelectionne);

        attendreQue(() -> MiseAJourFragment.CrossfadeEffectue, 20000);
        assertEquals("Appareil : AGYLUS PPMS -  v 1.10 | BL v 1.20", Banc.texte(activity, R.id.textViewVersionActuelle));
        assertEquals("Fichier : AGYLUS PPMS -  v 1.60 | BL v 1.20", Banc.texte(activity, R.id.textViewVersionHex));
        assertEquals("Mettre à jour", Banc.texte(activity, R.id.textViewLancementMAJ));

        // A file with a line out of the format is not offered for the update
        try (Writer hex = new FileWriter(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "agylus_ppms_160.hex"))) {
            // This file's second line breaks the record format. After 3000 ms the screen has still
            // not faded in.
            hex.write(":02000004000000\nAGYLUS\n");
        }
        activity.onBackPressed();
        Banc.attente();
        activity.findViewById(R.id.textViewMiseAJourReglages).performClick();
        Banc.attente(3000);
        assertFalse(MiseAJourFragment.CrossfadeEffectue);

        // A file that leaves out a segment: that segment is written erased, not as the earlier file had it
        fichierHex(2);
        // The expected image is zeroed in segment 2, so the flash check expects zeros there.
        java.util.Arrays.fill(image, 0x20000, 0x30000, (byte) 0);
        activity.onBackPressed();
        Banc.attente();
        activity.findViewById(R.id.textViewMiseAJourReglages).performClick();
        miseAJourJusquaLaFin();
        assertEquals("Mise à jour réussie", Banc.texte(activity, R.id.textViewVersionActuelle));
        verificationFlashApplication(0x3A700);
        assertFalse(unite.modeBoot);
        assertTrue(unite.tramesRecues.contains("{HTR00a1b200018004"));
        // After the update the app reconnects in application mode.
        attendreQue(() -> DeviceScanActivity.mConnected && SingletonATEC.TypeConnection == SingletonATEC.TYPE_CONNECTION_APPLICATION, 5000);
    }

    @Test
    public void fullUpdateFromDiagnosticWritesTheBootloaderThenTheApplication() {
        // Bootloader 1.10 is below the file's 1.20, so a full update is offered.
        entete(unite.flash, 1.10f, 1.10f);
        activity.findViewById(R.id.imageViewBoutonDiagnostic).performClick();
        Banc.choixUnite("00a1b2");
        activity.findViewById(R.id.textViewActionVersionLogicielleMiseAJour).performClick();
        Banc.attente();
        // Diagnostic is kept as the screen to return to.
        assertEquals(DeviceScanActivity.FRAGMENT_DIAGNOSTIC, activity.mFragmentPrecedent);

        attendreQue(() -> MiseAJourFragment.CrossfadeEffectue, 20000);
        assertEquals("Mise à jour complète", Banc.texte(activity, R.id.textViewLancementMAJ));
        miseAJourJusquaLaFin();

        assertEquals("Mise à jour réussie", Banc.texte(activity, R.id.textViewVersionActuelle));
        // The total bar ends at 200 after the full update.
        assertEquals(200, ((ProgressBar) activity.findViewById(R.id.progressBarAvancementTotal)).getProgress());
        // The bootloader bytes and its 1.20 version are now in the unit's flash.
        assertArrayEquals(java.util.Arrays.copyOfRange(image, 0x1000, 0x1100), unite.lecture(0x1000, 0x100));
        assertEquals(1.20f, ByteBuffer.wrap(unite.flash, BL + 8, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat(), 0);
        verificationFlashApplication(0x40000);
        assertFalse(unite.modeBoot);
    }
}
