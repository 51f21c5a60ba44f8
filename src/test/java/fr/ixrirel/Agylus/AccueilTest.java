/*
 * Robolectric tests of the home screen: the version and button labels, and the quick-alarm button,
 * which is drawn at alpha 0.2 while locked and 1 once unlocked. Each test resets the shared state
 * through Banc and launches DeviceScanActivity. Clicking the locked button opens a code entry, and
 * the tests check that the right code unlocks it across a restart and that wrong or short codes do
 * not.
 */
package fr.ixrirel.Agylus;

import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccueilTest {

    @Before
    public void setUp() {
        Banc.reinitialisation();
    }

    @Test
    public void homeScreenShowsVersionButtonsAndLockedQuickAlarm() {
        DeviceScanActivity activity = Banc.demarrage().get();
        assertEquals("1.49", Banc.texte(activity, R.id.textViewVersionApp));
        assertEquals("Scan", Banc.texte(activity, R.id.textViewBoutonScan));
        assertEquals("Diagnostic", Banc.texte(activity, R.id.textViewBoutonDiagnostic));
        // An alpha of 0.2 is the locked look of the quick-alarm button.
        assertEquals(0.2f, activity.findViewById(R.id.imageViewBoutonQuickAlarm).getAlpha(), 0.001f);
    }

    @Test
    public void quickAlarmUnlockedByInstallerCodeAndKeptAfterRestart() {
        ActivityController<DeviceScanActivity> controleur = Banc.demarrage();
        controleur.get().findViewById(R.id.imageViewBoutonQuickAlarm).performClick();
        // "9632" is accepted as an unlock code.
        Banc.saisie("9632");
        assertEquals(1f, controleur.get().findViewById(R.id.imageViewBoutonQuickAlarm).getAlpha(), 0.001f);

        // The activity is destroyed and the state reset, so the flag checked next can only come
        // from what was saved.
        controleur.pause().stop().destroy();
        Banc.reinitialisation();
        DeviceScanActivity relancee = Banc.demarrage().get();
        assertTrue(SingletonATEC.getInstance().activationFonctionQuickAlarm);
        assertEquals(1f, relancee.findViewById(R.id.imageViewBoutonQuickAlarm).getAlpha(), 0.001f);
    }

    @Test
    public void quickAlarmStaysLockedForWrongOrShortCode() {
        DeviceScanActivity activity = Banc.demarrage().get();
        ImageView bouton = activity.findViewById(R.id.imageViewBoutonQuickAlarm);
        bouton.performClick();
        // Picks a four-digit code that differs from the current codeTournant, so it must be
        // refused: "2222" if codeTournant is "1111", else "1111".
        Banc.saisie("1111".equals(SingletonATEC.getInstance().codeTournant) ? "2222" : "1111");
        assertEquals("Code erroné", ShadowToast.getTextOfLatestToast());
        bouton.performClick();
        // A three-digit entry is refused for its length, with a different message from a wrong
        // code.
        Banc.saisie("963");
        assertEquals("Le code doit comporter 4 chiffres", ShadowToast.getTextOfLatestToast());
        // Neither refused entry may unlock the feature.
        assertFalse(SingletonATEC.getInstance().activationFonctionQuickAlarm);
        assertEquals(0.2f, bouton.getAlpha(), 0.001f);
    }
}
