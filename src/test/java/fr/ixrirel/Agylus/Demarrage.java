/*
 * Prints the home screen, the unit list and the General screen as plain text so a run can be read
 * on the console. It asserts nothing, so it fails only if a step throws, for example when the unit
 * is missing from the list.
 */
package fr.ixrirel.Agylus;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.ixrirel.unite.UniteRadioT4R3;

/**
 * The README's start command (mvn test -Dtest=Demarrage): starts DeviceScanActivity, prints the
 * home screen, scans, connects to a radio unit stand-in and prints the General screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Demarrage {

    @Test
    public void demarrage() {
        Banc.reinitialisation();
        DeviceScanActivity activity = Banc.demarrage().get();
        affichage("Accueil", activity.getWindow().getDecorView());

        UniteRadioT4R3 unite = Banc.unite();
        Banc.unite("I", "00c3d4", "00:11:22:33:44:66", -90);
        activity.findViewById(R.id.imageViewBoutonScan).performClick();
        Banc.attente();
        affichage("Liste des Agylus", ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView());

        Banc.choixUnite(unite.numero);
        affichage("Écran Général", activity.getWindow().getDecorView());
    }

    private static void affichage(String titre, View racine) {
        System.out.println("===== " + titre + " =====");
        ligne(racine);
    }

    /**
     * Prints, depth first, every visible TextView that has text. A view that is not VISIBLE is
     * skipped together with all of its children, so hidden groups print nothing.
     */
    private static void ligne(View vue) {
        if (vue.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vue instanceof TextView && ((TextView) vue).getText().length() > 0) {
            System.out.println(((TextView) vue).getText());
        }
        if (vue instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) {
                ligne(((ViewGroup) vue).getChildAt(i));
            }
        }
    }
}
