/*
 * Holds one event from a radio's event log: when it happened, its numeric type, the radio it
 * concerns, free details and a memory index. The integer constants name the event types 1 to 27.
 * Each type's id is also its index in ConversionIdEvenement, a label table built for every
 * instance from the app's string resources. The display adapter looks up a label with get(id)
 * after checking the id is within the table's size, then builds the line from TexteAvant,
 * sometimes TexteApres, and numRadioLie.
 */
package fr.ixrirel.Agylus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Evenement {
    /**
     * Ids run from 1 to 27 with no gaps, and each one matches the position of its label in
     * ConversionIdEvenement. Adding a type means appending a constant and a table entry at that
     * same index, or labels will shift.
     */
    public static final int ID_EVT_RESET = 1;
    public static final int ID_EVT_WATCHODG_RESET = 2;
    public static final int ID_EVT_DEFAUT_PILE = 3;
    public static final int ID_EVT_DEFAUT_COM = 4;
    public static final int ID_EVT_DM_ENCLENCHE = 5;
    public static final int ID_EVT_DM_REARME = 6;
    public static final int ID_EVT_ADD_CONTACT = 7;
    public static final int ID_EVT_PERTE_CONTACT = 8;
    public static final int ID_EVT_CONTACT_SURVEILL_SUSPENDU = 9;
    public static final int ID_EVT_CONTACT_SURVEILL_REPRISE = 10;
    public static final int ID_EVT_CONTACT_BANNI = 11;
    public static final int ID_EVT_ALARME_INCENDIE = 12;
    public static final int ID_EVT_FIN_ALARME_INCENDIE = 13;
    public static final int ID_EVT_ALARME_PPMS_ATTENTAT = 14;
    public static final int ID_EVT_FIN_ALARME_PPMS_ATTENTAT = 15;
    public static final int ID_EVT_ALARME_PPMS_EVAC = 16;
    public static final int ID_EVT_FIN_ALARME_PPMS_EVAC = 17;
    public static final int ID_EVT_ALARME_PPMS_MAS = 18;
    public static final int ID_EVT_FIN_ALARME_PPMS_MAS = 19;
    public static final int ID_EVT_ALARME_PPMS_MAA = 20;
    public static final int ID_EVT_FIN_ALARME_PPMS_MAA = 21;
    public static final int ID_EVT_EFFACEMENT_HISTORIQUE = 22;
    public static final int ID_EVT_CHANGEMENT_PILE = 23;
    public static final int ID_EVT_RETOUR_CONTACT_BANNI = 24;
    public static final int ID_EVT_DECLENCHEMENT_LOCAL_QUICK_ALARM = 25;
    public static final int ID_EVT_PERTE_SECTEUR = 26;
    public static final int ID_EVT_RETOUR_SECTEUR = 27;

    /**
     * A non-static inner class, so each label pair belongs to an Evenement instance. TexteAvant is
     * the main label; TexteApres is the text that goes between that label and the radio number,
     * and it is empty for most ids.
     */
    public class TexteEvenement {
        public String TexteAvant;
        public String TexteApres;

        public TexteEvenement(String texteAvant, String texteApres) {
            TexteAvant = texteAvant;
            TexteApres = texteApres;
        }
    }

    /**
     * The list is filled by an instance initializer of an anonymous ArrayList subclass, so every
     * construction, including the empty and copy constructors, reads all 27 strings again. It
     * therefore needs appAgylus.getContext() to be usable at that moment. Each add inserts at the
     * current end, so the index passed always equals the id it labels.
     */
    public final List<TexteEvenement> ConversionIdEvenement = new ArrayList<TexteEvenement>() {

        {
            // Conversion des codes évènements en libellé.
            // Chaque entrée contient 2 string : la 1ere contient le texte avant l'action
            // et la 2ème contient le texte après l'action.
            add(0, new TexteEvenement("EVENT_PLACEHOLDER", ""));
            add(1, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_reset), ""));
            add(2, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_wtdog_reset), ""));
            add(3, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_defaut_pile), ""));
            add(4, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_defaut_com), ""));
            add(5, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_dm_enclenche), ""));
            add(6, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_dm_rearme), ""));
            add(7, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_add_contact), ""));
            add(8, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_perte_contact), ""));
            add(9, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_contact_surveil_suspendu), ""));
            add(10, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_contact_surveil_reprise), ""));
            add(11, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_contact_banni), ""));
            // Ids 12 and 13 are the only entries with a non-empty TexteApres, and both use the
            // same after-text resource. The start and end of a fire alarm therefore show the same
            // trailing phrase before the radio number.
            add(12, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_alarme), appAgylus.getContext().getResources().getString(R.string.intitule_evenement_alarme_apres)));
            add(13, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_fin_alarme), appAgylus.getContext().getResources().getString(R.string.intitule_evenement_alarme_apres)));
            add(14, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_alarme_ppms_attentat), ""));
            add(15, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_fin_alarme_ppms_attentat), ""));
            add(16, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_alarme_ppms_evac), ""));
            add(17, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_fin_alarme_ppms_evac), ""));
            add(18, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_alarme_ppms_mas), ""));
            add(19, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_fin_alarme_ppms_mas), ""));
            add(20, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_alarme_ppms_maa), ""));
            add(21, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_fin_alarme_ppms_maa), ""));
            add(22, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_effacement_historique), ""));
            add(23, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_changement_pile), ""));
            add(24, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_retour_contact_banni), ""));
            add(25, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_declenchement_quick_alarm_local), ""));
            add(26, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_perte_secteur), ""));
            add(27, new TexteEvenement(appAgylus.getContext().getResources().getString(R.string.intitule_evenement_retour_secteur), ""));
        }

    };

    /**
     * The Date is kept by reference, so changing it later also changes what this event shows.
     */
    public Date date;
    /**
     * Used directly as an index into ConversionIdEvenement. The adapter only writes a label when
     * this is between 0 and the table size minus one; otherwise the text stays empty.
     */
    public int id;
    /**
     * The adapter reads the first three characters of this value and compares the whole value,
     * case-insensitively, with "0x" plus the connected radio's number. It must therefore be
     * non-null and at least three characters long.
     */
    public String numRadioLie;
    // Numéro de la radio liée à l'évènement. Les valeurs commençant par 0x8 identifient une télécommande.
    // Les valeurs spéciales 0x000000 et 0xfffffe permettent de distinguer les évènements en
    // provenance de l'application et ceux en provenance du serveur.
    public String details;
    public int indexMemoire;

    // le constructeur avec les valeurs
    public Evenement(Date date, int id, String numRadioLie, String details, int indexMemoire) {
        // Values are stored as given, with no range check on id and no null check on the strings.
        this.date=date;
        this.id=id;
        this.numRadioLie=numRadioLie;
        this.details=details;
        this.indexMemoire=indexMemoire;
    }

    // Constructeur vide, l'instance est à initialiser séparément.
    public Evenement () {
    }

    // Constructeur de copie.
    public Evenement(Evenement evenement) {
        // Shallow copy: the copy shares the same Date and String references. Its own
        // ConversionIdEvenement is rebuilt by the initializer rather than shared with the source.
        date=evenement.date;
        id=evenement.id;
        numRadioLie=evenement.numRadioLie;
        details=evenement.details;
        indexMemoire=evenement.indexMemoire;
    }
}
