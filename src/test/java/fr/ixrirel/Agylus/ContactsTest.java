/*
 * Tests the contacts tab of a connected unit. setUp writes three contact records into the unit,
 * connects and opens the tab. Rows are fetched through Banc.ligne, which lays out the RecyclerView
 * before taking the view holder. One test checks state texts, colours, dimming and the detail
 * dialog. The other drives long-press actions and checks the five command bytes left at the unit's
 * command address together with each contact's monitoring state.
 */
package fr.ixrirel.Agylus;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import fr.ixrirel.unite.UniteRadioT4R3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private DeviceScanActivity activity;
    private UniteRadioT4R3 unite;

    @Before
    public void setUp() {
        Banc.reinitialisation();
        activity = Banc.demarrage().get();
        unite = Banc.unite();
        // Records go in slots 0, 1 and 7, and slots 2 to 6 are never written. The list still has
        // three rows, so the slot gap does not show up as rows.
        unite.ecritureContact(0, 0xc3d4, 0x20, 1, 40, 99000);
        unite.ecritureContact(1, 0xe5f6, 0x10, 2, 80, 98000);
        unite.ecritureContact(7, 0x123456, 0x05, 1, 130, 97000);
        Banc.connexion(activity, "00a1b2");
        Banc.onglet(activity, DeviceScanActivity.FRAGMENT_CONTACTS);
    }

    private View ligne(int position) {
        return Banc.ligne((RecyclerView) activity.findViewById(R.id.RecyclerViewListContact), position);
    }

    /**
     * The state word is shown in the RSSIMoy view, so its text colour is the state colour.
     */
    private int couleurEtat(int position) {
        return ((TextView) ligne(position).findViewById(R.id.RSSIMoy)).getCurrentTextColor();
    }

    @Test
    public void contactBookShowsStateSignalAndDetail() {
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.RecyclerViewListContact)).getAdapter().getItemCount());
        assertEquals("00c3d4", Banc.texte(ligne(0), R.id.NumeroRadio));
        assertEquals("OK", Banc.texte(ligne(0), R.id.RSSIMoy));
        assertEquals(activity.getResources().getColor(R.color.vert), couleurEtat(0));
        assertEquals("Alarme", Banc.texte(ligne(1), R.id.RSSIMoy));
        assertEquals(activity.getResources().getColor(R.color.orange), couleurEtat(1));
        assertEquals("Erreur", Banc.texte(ligne(2), R.id.RSSIMoy));
        assertEquals(activity.getResources().getColor(R.color.rouge), couleurEtat(2));
        // Row 1 (the "Alarme" contact) is drawn dimmed at alpha 0.2.
        assertEquals(0.2f, ligne(1).getAlpha(), 0.001f);

        ligne(0).performClick();
        // A tap opens a dialog; its texts are gathered because the number line sits somewhere in a
        // nested layout.
        assertTrue(collecteTextes(shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getView()).contains("Numéro : 00c3d4"));
    }

    /**
     * Walks the view tree depth first. A TextView returns its own text, a group joins its
     * children's texts with newlines, and any other view adds nothing.
     */
    private static String collecteTextes(View vue) {
        if (vue instanceof TextView) {
            return ((TextView) vue).getText().toString();
        }
        StringBuilder textes = new StringBuilder();
        if (vue instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) vue).getChildCount(); i++) {
                textes.append(collecteTextes(((android.view.ViewGroup) vue).getChildAt(i))).append("\n");
            }
        }
        return textes.toString();
    }

    @Test
    public void banAndMelodyAskThePinThenSendTheirCommandFrames() {
        // A long press reveals the row's action icons, such as delete.
        ligne(0).performLongClick();
        Banc.attente();
        assertEquals(View.VISIBLE, ligne(0).findViewById(R.id.imageViewDeleteContact).getVisibility());
        // The level 1 code is not enough to ban
        ligne(0).findViewById(R.id.imageViewDeleteContact).performClick();
        Banc.saisie("9632");
        // Five zero bytes at the command address mean no command was written, and the contact
        // keeps state 1.
        assertArrayEquals(new byte[5], unite.lecture(UniteRadioT4R3.ADRESSE_COMMANDE, 5));
        assertEquals(1, SingletonATEC.getInstance().MapT4R3.get("000000").CarnetContacts.get(0).EtatSurveillanceContact);

        ligne(1).performLongClick();
        Banc.attente();
        ligne(1).findViewById(R.id.imageViewSonnerieContact).performClick();
        Banc.attente();
        // The melody command is 'S' followed by the contact number low byte first: 0xe5f6 becomes
        // f6 e5, then two zero bytes.
        assertArrayEquals(new byte[]{'S', (byte) 0xf6, (byte) 0xe5, 0, 0}, unite.lecture(UniteRadioT4R3.ADRESSE_COMMANDE, 5));

        ligne(0).performLongClick();
        Banc.attente();
        ligne(0).findViewById(R.id.imageViewDeleteContact).performClick();
        // The rotating code grants level 2. The ban frame is 'd' with 0xc3d4 written as d4 c3, and
        // the contact's state becomes 2.
        Banc.saisie(SingletonATEC.getInstance().codeTournant);
        assertArrayEquals(new byte[]{'d', (byte) 0xd4, (byte) 0xc3, 0, 0}, unite.lecture(UniteRadioT4R3.ADRESSE_COMMANDE, 5));
        assertEquals(2, SingletonATEC.getInstance().MapT4R3.get("000000").CarnetContacts.get(0).EtatSurveillanceContact);

        // Level 2 is kept: reintegration goes without the PIN
        ligne(1).performLongClick();
        Banc.attente();
        ligne(1).findViewById(R.id.imageViewDeleteContact).performClick();
        Banc.attente();
        // Reintegration sends 'D' with the number low byte first, and the contact's state goes
        // back to 1.
        assertArrayEquals(new byte[]{'D', (byte) 0xf6, (byte) 0xe5, 0, 0}, unite.lecture(UniteRadioT4R3.ADRESSE_COMMANDE, 5));
        assertEquals(1, SingletonATEC.getInstance().MapT4R3.get("000000").CarnetContacts.get(1).EtatSurveillanceContact);
    }
}
