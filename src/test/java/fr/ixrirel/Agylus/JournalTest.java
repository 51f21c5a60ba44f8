/*
 * Tests the event journal tab. setUp fills the unit's event ring, connects and opens the tab. Rows
 * come from the laid-out RecyclerView, and dates are computed with the same time offset the app
 * uses. Switching tabs away and back makes the app read the journal again, which is how new
 * events, wrap-around and higher access levels are checked.
 */
package fr.ixrirel.Agylus;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import fr.ixrirel.unite.UniteRadioT4R3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    private DeviceScanActivity activity;
    private UniteRadioT4R3 unite;

    @Before
    public void setUp() {
        Banc.reinitialisation();
        activity = Banc.demarrage().get();
        unite = Banc.unite();
        // 253 events, indices 0 to 252: a reset every 27, the others from this app or another radio
        for (int i = 0; i < 253; i++) {
            // Times are 50000 + 10·i seconds and codes run 1 to 27, repeating. Even indices come
            // from source 0 (the application), odd ones from 0xc3d4.
            unite.ajoutEvenement(50000 + 10 * i, 1 + i % 27, 0, i % 2 == 0 ? 0 : 0xc3d4);
        }
        Banc.connexion(activity, "00a1b2");
        Banc.onglet(activity, DeviceScanActivity.FRAGMENT_JOURNAL);
    }

    private View ligne(int position) {
        return Banc.ligne((RecyclerView) activity.findViewById(R.id.RecyclerViewListEvenement), position);
    }

    /**
     * Adds the app's offset to the unit's relative seconds and converts to milliseconds, so the
     * expected date tracks the same offset as the app.
     */
    private static String date(long tempsRelatif) {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date((tempsRelatif + SingletonATEC.getInstance().differenceSecondesTempsAgylus) * 1000));
    }

    @Test
    public void journalShowsTheUnitEventsAndFollowsItsWrapAround() {
        assertEquals(253, ((RecyclerView) activity.findViewById(R.id.RecyclerViewListEvenement)).getAdapter().getItemCount());
        // Index 216: 216 % 27 = 0 gives code 1, a reset, and 216 is even, so the source is the
        // application.
        assertEquals("Redémarrage depuis l'application", Banc.texte(ligne(216), R.id.content));
        assertEquals(date(50000 + 2440), Banc.texte(ligne(244), R.id.date));
        assertEquals("244", Banc.texte(ligne(244), R.id.IndiceEvenement));
        // Index 245: 245 % 27 = 2 gives code 3, and 245 is odd, so the source is 0xc3d4.
        assertEquals("Défaut pile  0x00c3d4", Banc.texte(ligne(245), R.id.content));

        // The unit logs three more events: its ring wraps to indices 253, 0 and 1
        unite.ajoutEvenement(60000, Evenement.ID_EVT_ALARME_INCENDIE, 0x4B, 0xc3d4);
        unite.ajoutEvenement(60010, Evenement.ID_EVT_FIN_ALARME_INCENDIE, 0x4B, 0xc3d4);
        unite.ajoutEvenement(60020, Evenement.ID_EVT_CHANGEMENT_PILE, 0, 0);
        // Leaving the tab and coming back makes the app read the journal again.
        Banc.onglet(activity, DeviceScanActivity.FRAGMENT_GENERAL);
        Banc.onglet(activity, DeviceScanActivity.FRAGMENT_JOURNAL);

        assertTrue(unite.tramesRecues.contains("(LTR00a1b20003b7d410"));
        assertTrue(unite.tramesRecues.contains("(LTR00a1b20003a80420"));
        // The ring now holds indices 0 to 253, so the row count grows by one. The two oldest
        // entries were overwritten by the new events at indices 0 and 1.
        assertEquals(254, ((RecyclerView) activity.findViewById(R.id.RecyclerViewListEvenement)).getAdapter().getItemCount());
        assertEquals("Alarme incendie depuis 0x00c3d4", Banc.texte(ligne(253), R.id.content));
        assertEquals("Fin alarme incendie depuis 0x00c3d4", Banc.texte(ligne(0), R.id.content));
        assertEquals("Changement pile depuis l'application", Banc.texte(ligne(1), R.id.content));
        assertEquals(date(60010), Banc.texte(ligne(0), R.id.date));
        // The mail journal keeps all 253 + 3 = 256 events read so far, including the ones
        // overwritten in the ring.
        assertEquals(256, SingletonATEC.getInstance().MapT4R3.get("000000").JournalEvenementsCompletPourMail.size());

        // A code this app has no label for: a row that showed another event keeps no label
        unite.ajoutEvenement(60030, 40, 0, 0);
        Banc.onglet(activity, DeviceScanActivity.FRAGMENT_GENERAL);
        Banc.onglet(activity, DeviceScanActivity.FRAGMENT_JOURNAL);
        RecyclerView liste = activity.findViewById(R.id.RecyclerViewListEvenement);
        RecyclerView.ViewHolder recyclee = liste.getChildViewHolder(ligne(1));
        // Rebinds row 1's holder to position 2, the code-40 event. The label is cleared rather
        // than left from the previous event, and the index still shows.
        liste.getAdapter().bindViewHolder(recyclee, 2);
        assertEquals("", Banc.texte(recyclee.itemView, R.id.content));
        assertEquals("2", Banc.texte(recyclee.itemView, R.id.IndiceEvenement));
    }

    @Test
    public void pinCodesGiveLevelsAndRotatingCodesReReadTheJournalWithUncertainDates() {
        // Before the last reset (index 243) the dates are not sure: hidden at level 0
        assertEquals("", Banc.texte(ligne(10), R.id.date));

        activity.findViewById(R.id.imageViewVerrou).performClick();
        // 9632 grants level 1 only, and the toast says that level is insufficient.
        Banc.saisie("9632");
        assertEquals(1, SingletonATEC.getInstance().niveauAcces);
        assertEquals("Niveau d'accès insuffisant", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.imageViewVerrou).performClick();
        // The rotating code grants level 2. The journal is read again, row 10 now shows its date,
        // and the orange colour marks it as uncertain.
        Banc.saisie(SingletonATEC.getInstance().codeTournant);
        assertEquals(2, SingletonATEC.getInstance().niveauAcces);
        assertEquals(253, ((RecyclerView) activity.findViewById(R.id.RecyclerViewListEvenement)).getAdapter().getItemCount());
        assertEquals(date(50100), Banc.texte(ligne(10), R.id.date));
        assertEquals(activity.getResources().getColor(R.color.orange), Banc.ligne((RecyclerView) activity.findViewById(R.id.RecyclerViewListEvenement), 10)
                .<android.widget.TextView>findViewById(R.id.date).getCurrentTextColor());

        activity.findViewById(R.id.imageViewVerrou).performClick();
        // The rotating code plus 2222 grants level 3.
        Banc.saisie(String.valueOf(Integer.parseInt(SingletonATEC.getInstance().codeTournant) + 2222));
        assertEquals(3, SingletonATEC.getInstance().niveauAcces);
    }
}
