package fr.ixrirel.Agylus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import fr.ixrirel.unite.UniteRadioT4R3;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test bench: starts the app as a user would, puts fresh state in the statics that outlive a
 * Robolectric test, and drives the screens.
 */
public class Banc {

    public static void reinitialisation() {
        SingletonATEC.setInstanceSingleton(null);
        SingletonATEC singleton = SingletonATEC.getInstance();
        DeviceScanActivity.mSingleton = singleton;
        ProtocoleRadioATEC.mSingleton = singleton;
        AsyncMiseAJourProgram.mSingleton = singleton;
        ThreadGestionProtocole.mSingleton = singleton;
        DeviceScanActivity.mConnected = false;
        SingletonATEC.TypeConnection = 0;
        SingletonATEC.AlarmeSoft = 0;
        SingletonATEC.AlarmeSoftPourAffichageBoutons = 0;
        SingletonATEC.NumeroRadio = "000000";
        ThreadGestionProtocole.ViderListEmission();
        ThreadGestionProtocole.LiaisonPerdue();
    }

    public static ActivityController<DeviceScanActivity> demarrage() {
        ActivityController<DeviceScanActivity> controleur = Robolectric.buildActivity(DeviceScanActivity.class).setup();
        attente();
        return controleur;
    }

    /** Runs the main looper until the protocol engine has sent and handled every frame. */
    public static void attente() {
        int calme = 0;
        for (int i = 0; i < 4000 && calme < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            calme = ThreadGestionProtocole.EmissionTerminee() ? calme + 1 : 0;
            pause(3);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (delayed tasks), handling frames on the way. */
    public static void attente(long millisecondes) {
        for (long t = 0; t < millisecondes; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            attente();
        }
    }

    public static void pause(long millisecondes) {
        try {
            Thread.sleep(millisecondes);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static int adresse(String cle) {
        Parametre p = SingletonATEC.getInstance().MapParamAgylus.get(cle);
        return (int) Long.parseLong(p.Adresse.substring(2), 16);
    }

    /** The PPMS unit 00a1b2 most tests connect to. */
    public static UniteRadioT4R3 unite() {
        return unite("P", "00a1b2", "00:11:22:33:44:55", -60);
    }

    /** A unit that announces itself with plain values the tests read back. */
    public static UniteRadioT4R3 unite(String type, String numero, String adresseMac, int rssi) {
        UniteRadioT4R3 unite = new UniteRadioT4R3(type, numero, adresseMac, rssi);
        unite.ecritureTexte(adresse("nom_programme"), "AGYLUS PPMS");
        unite.ecritureFloat(adresse("version_programme"), 1.50f);
        unite.ecritureTexte(adresse("alias_T4R3"), "Hall " + numero);
        unite.ecritureEntier(adresse("image_Mes_Piles_mV"), 4300, 2);
        unite.ecritureEntier(adresse("temps_relatif_sec"), 100000, 4);
        unite.ecritureEntier(adresse("canal_radio"), 5, 4);
        unite.ecritureEntier(adresse("nr_zone_site"), 3, 4);
        unite.ecritureEntier(adresse("mode_silencieux"), 1, 4);
        unite.ecritureEntier(adresse("duree_sonnerie_ecole_sec"), 10, 4);
        return unite;
    }

    /** Taps Scan on the home screen and picks the unit of that number in the list. */
    public static void connexion(DeviceScanActivity activity, String numero) {
        activity.findViewById(R.id.imageViewBoutonScan).performClick();
        choixUnite(numero);
    }

    public static void choixUnite(String numero) {
        AlertDialog liste = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < liste.getListView().getAdapter().getCount(); i++) {
            View ligne = liste.getListView().getAdapter().getView(i, null, liste.getListView());
            if (((TextView) ligne.findViewById(R.id.device_number)).getText().toString().equals(numero)) {
                shadowOf(liste).clickOnItem(i);
                attente();
                return;
            }
        }
        throw new AssertionError("unit " + numero + " not in the list");
    }

    /** Types the text in the latest dialog's field and presses OK. */
    public static void saisie(String... textes) {
        AlertDialog dialogue = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        View vue = shadowOf(dialogue).getView();
        if (textes.length == 0) {
            // a dialog with no field: its positive choice
        } else if (vue instanceof EditText) {
            ((EditText) vue).setText(textes[0]);
        } else {
            for (int i = 0; i < textes.length; i++) {
                ((EditText) ((ViewGroup) vue).getChildAt(i)).setText(textes[i]);
            }
        }
        dialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attente();
    }

    public static void onglet(DeviceScanActivity activity, int index) {
        ((android.support.design.widget.TabLayout) activity.findViewById(R.id.onglets)).getTabAt(index).select();
        attente();
    }

    /** The row at that position of a list, laid out as the screen shows it. */
    public static View ligne(RecyclerView liste, int position) {
        liste.scrollToPosition(position);
        liste.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        liste.layout(0, 0, 1080, 2000);
        return liste.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String texte(View vue, int id) {
        return ((TextView) vue.findViewById(id)).getText().toString();
    }

    public static String texte(DeviceScanActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
