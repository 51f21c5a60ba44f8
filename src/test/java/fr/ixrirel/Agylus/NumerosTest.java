/*
 * Drives the phone-number screen of a unit through its widgets, after setUp connects to unit
 * 00a1b2 and opens that screen from the settings tab. The one test adds numbers by typing and by
 * picking a phone contact, and checks how typed numbers are normalised or refused. It then edits
 * and deletes rows, sets a location text and leaves with Back. Finally it restarts the activity
 * from scratch to check that the list and the location come back.
 */
package fr.ixrirel.Agylus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NumerosTest {

    private ActivityController<DeviceScanActivity> controleur;
    private DeviceScanActivity activity;

    @Before
    public void setUp() {
        // reinitialisation runs before demarrage so state from an earlier run does not carry over;
        // the final click opens the screen that liste() and ajout() work on.
        Banc.reinitialisation();
        controleur = Banc.demarrage();
        activity = controleur.get();
        Banc.unite();
        Banc.connexion(activity, "00a1b2");
        Banc.onglet(activity, DeviceScanActivity.FRAGMENT_REGLAGES);
        activity.findViewById(R.id.textViewConfigNumTelQA).performClick();
        Banc.attente();
    }

    private RecyclerView liste() {
        return activity.findViewById(R.id.RecyclerViewListNumTelQA);
    }

    /**
     * Taps the add button and waits; the dialog this opens is answered either by Banc.saisie() or
     * by its negative button.
     */
    private void ajout() {
        activity.findViewById(R.id.floatingActionButtonAjouterNum).performClick();
        Banc.attente();
    }

    @Test
    public void numbersAreAddedTypedOrPickedEditedDeletedAndKeptWithTheLocation() {
        ajout();
        // The no-argument saisie answers the add dialog and the next call fills name and number;
        // "06 12 34 56 78" is expected back as 0612345678, spaces dropped.
        Banc.saisie();
        Banc.saisie("Marie", "06 12 34 56 78");
        ajout();
        Banc.saisie();
        // Nine digits are refused with the invalid-number toast and add no row, so the count below
        // is two: Marie and Paul.
        Banc.saisie("Court", "061234567");
        assertEquals("Numéro de téléphone invalide", ShadowToast.getTextOfLatestToast());

        // Picked from the phone's contacts (request code 2)
        Uri contact = Uri.parse("content://com.android.contacts/data/7");
        // The cursor answers the contact URI with one row of number and display name, read by the
        // app once the picker returns.
        RoboCursor curseur = new RoboCursor();
        curseur.setColumnNames(Arrays.asList(Phone.NUMBER, Phone.DISPLAY_NAME));
        curseur.setResults(new Object[][]{{"07 11 22 33 44", "Paul"}});
        shadowOf(activity.getContentResolver()).setCursor(contact, curseur);
        ajout();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Banc.attente();
        // The negative button started the picker for a result; returning RESULT_OK with the
        // contact URI as data makes the app query the cursor above.
        Intent demande = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(demande, Activity.RESULT_OK, new Intent().setData(contact));
        Banc.attente();

        assertEquals(2, liste().getAdapter().getItemCount());
        assertEquals("0612345678", Banc.texte(Banc.ligne(liste(), 0), R.id.NumeroTelephoneQA));
        assertEquals("Paul", Banc.texte(Banc.ligne(liste(), 1), R.id.NomContactNumTelQA));
        // A picked number is cleaned like a typed one: 07 11 22 33 44 becomes 0711223344.
        assertEquals("0711223344", Banc.texte(Banc.ligne(liste(), 1), R.id.NumeroTelephoneQA));

        Banc.ligne(liste(), 0).findViewById(R.id.imageViewEditNum).performClick();
        // Editing row 0 keeps the leading plus of the international number as typed.
        Banc.saisie("Marie D.", "+33612345678");
        assertEquals("+33612345678", Banc.texte(Banc.ligne(liste(), 0), R.id.NumeroTelephoneQA));
        // Delete tapped twice on the last row before the list is laid out again
        View suppression = Banc.ligne(liste(), 1).findViewById(R.id.imageViewDeleteNum);
        suppression.performClick();
        suppression.performClick();
        Banc.attente();
        // Both taps hit the same view, yet only one row goes, leaving Marie D.
        assertEquals(1, liste().getAdapter().getItemCount());

        ((EditText) activity.findViewById(R.id.editTextLocalisation)).setText("Salle 12");
        // Back closes the numbers screen and returns to the settings tab instead of leaving the
        // activity.
        activity.onBackPressed();
        Banc.attente();
        assertEquals(DeviceScanActivity.FRAGMENT_REGLAGES, DeviceScanActivity.mFragmentSelectionne);

        // After teardown, reset and a fresh start, the one number and the location are expected to
        // come back from what the app saved.
        controleur.pause().stop().destroy();
        Banc.reinitialisation();
        Banc.demarrage();
        assertEquals(1, SingletonATEC.getInstance().listNumeroTelephoneQA.size());
        assertEquals("+33612345678", SingletonATEC.getInstance().listNumeroTelephoneQA.get(0).numero);
        assertEquals("Marie D.", SingletonATEC.getInstance().listNumeroTelephoneQA.get(0).nom);
        assertEquals("Salle 12", SingletonATEC.getInstance().texteLocalisation);
    }
}
