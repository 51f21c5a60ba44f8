/*
 * Checks the diagnostic screen reached in two ways: from the home button, which picks a unit and
 * opens Diagnostic directly, and from the General screen's auto-diagnostic button after a normal
 * connection. Each test writes unit memory first, so the description lines reflect battery,
 * monitoring, member presence and program version.
 */
package fr.ixrirel.Agylus;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.ixrirel.unite.UniteRadioT4R3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticTest {

    private DeviceScanActivity activity;
    private UniteRadioT4R3 unite;

    @Before
    public void setUp() {
        Banc.reinitialisation();
        activity = Banc.demarrage().get();
        unite = Banc.unite();
    }

    @Test
    public void homeDiagnosticConnectsAndShowsRowsFromTheUnit() {
        // A contact with this state is reported absent, and the action link next to that line is
        // shown.
        unite.ecritureContact(0, 0xc3d4, 0x120, 1, 40, 99000);
        // A program version lower than the default 1.50 leads to the "update available" line and
        // its action.
        unite.ecritureFloat(Banc.adresse("version_programme"), 1.10f);
        activity.findViewById(R.id.imageViewBoutonDiagnostic).performClick();
        Banc.choixUnite("00a1b2");

        assertEquals(DeviceScanActivity.FRAGMENT_DIAGNOSTIC, DeviceScanActivity.mFragmentSelectionne);
        assertEquals("Diagnostic 00a1b2", Banc.texte(activity, R.id.toolbarTitleDiagnostic));
        // 4300 mV from Banc.unite gives 89% and about 649 months. In the other test, 3000 mV gives
        // 18% and the change-battery text.
        assertEquals("Autonomie : 89% soit environ 649 mois", Banc.texte(activity, R.id.textViewDescriptionAutonomie));
        assertEquals("La surveillance est active", Banc.texte(activity, R.id.textViewDescriptionSurveillanceActive));
        assertEquals("Le membre 00c3d4 est absent. ", Banc.texte(activity, R.id.textViewDescriptionAppAProximite));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewActionAppAproximite).getVisibility());
        assertEquals("Une mise à jour du logiciel est disponible", Banc.texte(activity, R.id.textViewDescriptionVersionLogicielle));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewActionVersionLogicielleMiseAJour).getVisibility());
    }

    @Test
    public void generalAutoDiagnosticShowsLowBatteryAndNoMember() {
        unite.ecritureEntier(Banc.adresse("image_Mes_Piles_mV"), 3000, 2);
        // A member lost flag with no member position
        unite.ecritureEntier(Banc.adresse("etat_carte"), 2, 1);
        // Connects first, then opens the diagnostic from the General screen; the link stays up
        // afterwards.
        Banc.connexion(activity, "00a1b2");
        activity.findViewById(R.id.imageViewAutoDiagnostic).performClick();
        Banc.attente();
        assertEquals("Pile faible : 18%, changez la pile", Banc.texte(activity, R.id.textViewDescriptionAutonomie));
        assertEquals("Aucun membre surveillé", Banc.texte(activity, R.id.textViewDescriptionSurveillanceActive));
        assertEquals("Tous les membres sont à proximité", Banc.texte(activity, R.id.textViewDescriptionAppAProximite));
        assertEquals("Le logiciel est à jour", Banc.texte(activity, R.id.textViewDescriptionVersionLogicielle));
        assertTrue(DeviceScanActivity.mConnected);
    }
}
