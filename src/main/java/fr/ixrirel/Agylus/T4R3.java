/*
 * Describes one T4R3 radio board as seen by the app. It holds constants for the board's memory
 * layout (event log address range, contact book address, record sizes, read limits per frame), bit
 * masks for the board state and for the fields of an alarm event, and per-instance descriptive
 * fields set by the constructor. It also holds the event and contact lists, position counters for
 * the event log, and three tables that turn numeric codes into resource strings. Java runs all
 * field initializers before the constructor body, and the three tables call appAgylus.getContext()
 * there, so that context must be reachable whenever a T4R3 is created.
 */
package fr.ixrirel.Agylus;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Every new instance rebuilds its own copy of the three conversion tables from resources, so each
 * construction repeats all those getString calls; the constants are static and shared.
 */
public class T4R3{
    /*les adresses de début et de fin du journal d'evenement Agylus*/
    public static final int ADRESSE_DEBUT_HISTORIQUE_AGYLUS = 0x3A800;
    public static final int ADRESSE_FIN_HISTORIQUE_AGYLUS = 0x3B804;
    /**
     * Worked out from the two addresses: 0x3B804 - 0x3A800 = 0x1004, that is 4100 bytes between
     * start and end.
     */
    public static final int TAILLE_TOTALE_HISTORIQUE_AGYLUS = ADRESSE_FIN_HISTORIQUE_AGYLUS - ADRESSE_DEBUT_HISTORIQUE_AGYLUS;
    public static final int ADRESSE_DEBUT_CARNET_CONTACT_AGYLUS = 0x20002D8C;
    /**
     * Written as 2*8, so each event record is 16 bytes; NOMBRE_MAX_EVT_LECTURE_1_TRAME events of
     * this size make 5 * 16 = 80 bytes per frame.
     */
    public static final int TAILLE_EVENEMENT = 2*8;
    /**
     * Written as 4 * 5, so each contact record is 20 bytes; with
     * NOMBRE_MAX_CONTACTS_LECTURE_1_TRAME contacts per frame that is 5 * 20 = 100 bytes.
     */
    public static final int TAILLE_CONTACT = 4 * 5;
    /**
     * With NOMBRE_CONTACTS at 50, reading the whole contact book at this limit takes 50 / 5 = 10
     * frames.
     */
    public static final int NOMBRE_MAX_CONTACTS_LECTURE_1_TRAME = 5;
    /**
     * Public and mutable, starting at 0; this class sets it only here, so whoever walks the event
     * log must keep it up to date.
     */
    public int IndiceDernierEvtAjouteJournal = 0;
    /**
     * Highest list index for events, so valid indices run 0 to 254 when counting from 0.
     */
    public static final int INDEX_MAX_LISTE_EVENEMENT_AGYLUS = 254;
    /**
     * Another public position in the event log, also starting at 0 and never changed inside this
     * class; keep it consistent with the other two indices when updating.
     */
    public int IndiceDernierEvtDateSure = 0;
    /**
     * Starts at 0 like the other indices; only outside code moves it.
     */
    public int IndiceDernierEvtDemandeLecture = 0;
    /**
     * Starts false for a new board; nothing in this class sets it, so callers decide when the
     * event list is treated as having wrapped.
     */
    public boolean rebouclageListe = false;

    /*Le nombre max d'evenement que l'on retire de l'historique de la carte T4R3 et le nombre max de contacts remonter lors d'une requete*/
    public static final int NOMBRE_MAX_EVT_LECTURE_1_TRAME = 5;
    /**
     * At 20 bytes per contact, 50 contacts span 50 * 20 = 1000 bytes of the contact book.
     */
    public static final int NOMBRE_CONTACTS = 50;

    /*Différent état de la carte*/
    public static final int ETAT_CARTE_DEFAUT_TIMEOUT_RECEPTION = 0x01<<0;
    /**
     * Each flag is its own bit, so several can be combined with OR; for example reception timeout
     * plus battery fault is 0x01 | 0x08 = 9, and 9 is also the index of that combined text in
     * ConversionIdEtat.
     */
    public static final int ETAT_CARTE_DEFAUT_DISPARITION_MEMBRE = 0x01<<1;
    public static final int ETAT_CARTE_DEFAUT_AUCUN_MEMBRE = 0x01<<2;
    public static final int ETAT_CARTE_DEFAUT_PILE = 0x01<<3;
    /**
     * Bit 4 (0x10), the same value as BIT_ETAT_CARTE_ALARME_ACTIVE below, so a state with bit 4
     * set is shown with the DM text by ConversionIdEtat.
     */
    public static final int ETAT_CARTE_DM_ENCLENCHE = 0x01<<4;

    /**
     * Equal to ETAT_CARTE_DM_ENCLENCHE (0x10); the mask tests the bit directly with (value & mask)
     * != 0.
     */
    public static final int BIT_ETAT_CARTE_ALARME_ACTIVE = 0x01<<4;
    /**
     * Shift count of the same bit 4, for tests written as ((value >> 4) & 1) == 1; keep it equal
     * to the shift in the mask above.
     */
    public static final int INDEX_BIT_ETAT_CARTE_ALARME_ACTIVE = 4;

    /**
     * Bit 5 (0x20), the highest bit covered by ConversionIdEtat, whose 64 entries span every
     * combination of bits 0 to 5.
     */
    public static final int ETAT_CARTE_VEILLE = 0x01<<5;

    /*les informations importantes d'un evenement se repartissent comme suit*/
    public static final int STRUCT_ALARME_INDEX_ZS = 0;
    /**
     * ZS sits in bits 0 to 2, so (b & 0x07) gives a value from 0 to 7 with no shift needed.
     */
    public static final int STRUCT_ALARME_MASK_ZS = 0x07;
    public static final int STRUCT_ALARME_INDEX_ZA = 3;
    /**
     * Each mask is already shifted into place, so a field is read as (b & MASK) >> INDEX; for b =
     * 0xD5, ZS = 0xD5 & 0x07 = 5 and ZA = (0xD5 & 0x38) >> 3 = 0x10 >> 3 = 2.
     */
    public static final int STRUCT_ALARME_MASK_ZA = 0x07<<3;
    public static final int STRUCT_ALARME_INDEX_ZD = 6;
    /**
     * ZD takes the top two bits of a byte, 0xC0, so it ranges 0 to 3; for b = 0xD5, (0xD5 & 0xC0)
     * >> 6 = 3.
     */
    public static final int STRUCT_ALARME_MASK_ZD = 0x03<<6;

    /*Describes the informations of the radio station*/
    public String numRadio;
    /**
     * All descriptive fields are public and set only by the constructor here, so any holder of the
     * object can overwrite them later.
     */
    public String Nom;
    /**
     * Stored as the exact reference passed to the constructor, so changes made to that Location
     * object elsewhere show up here.
     */
    public Location GPSLocation;
    public int etat;
    public int frequence;
    public int groupe;
    public int versionSoft;
    public int niveauPile;

    /**
     * The constructor assigns a new empty list again, so this initializer's list is replaced
     * before any caller can see it.
     */
    public List<Evenement> JournalEvenements = new ArrayList<>();
    /**
     * The one list the constructor does not reset; it keeps this initializer's empty list.
     */
    public List<Evenement> JournalEvenementsCompletPourMail = new ArrayList<>();
    /**
     * Replaced by the constructor just like JournalEvenements.
     */
    public List<Contact> CarnetContacts = new ArrayList<>();

    /**
     * Five parameters are plain ints taken in the order etat, frequence, groupe, versionSoft,
     * niveauPile; swapping two of them at a call site still compiles and silently stores wrong
     * values.
     */
    public T4R3(String id,String n, Location l, int e, int f, int g, int vs, int p) {
        numRadio = id;
        Nom = n;
        GPSLocation = l;
        etat = e;
        frequence = f;
        groupe = g;
        versionSoft = vs;
        niveauPile = p;
        // The field initializers have already created these lists, so these two assignments drop
        // them for fresh empty ones; JournalEvenementsCompletPourMail is left as initialized.
        JournalEvenements = new ArrayList<>();
        CarnetContacts = new ArrayList<>();
    }
    /**
     * Built as an anonymous ArrayList subclass whose instance initializer fills it. The index is a
     * 6-bit state made of the ETAT_CARTE_* bits, and each entry joins the texts of the set bits
     * with "/", lowest bit first. For example 13 = 0b001101 has bits 0, 2 and 3, giving
     * timeout/aucun membre/pile. Index 0 has its own text.
     */
    public List<String> ConversionIdEtat = new ArrayList<String>()
    {
        {
            // add(index, value) throws IndexOutOfBoundsException when the index is greater than
            // the current size, so entries must stay in ascending order with no gaps; reordering
            // or skipping one breaks construction of every T4R3.
            add(0, appAgylus.getContext().getResources().getString(R.string.etat_carte_etat_0));
            add(1, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception));
            add(2, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre));
            // Index 3 = bits 0 and 1, so the timeout text comes first, then the
            // member-disappearance text.
            add(3, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre));
            add(4, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre));
            add(5, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre));
            add(6, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre));
            add(7, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre));
            add(8, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile));
            add(9, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile));
            add(10, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile));
            add(11, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile));
            add(12, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile));
            add(13, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile));
            add(14, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile));
            add(15, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile));
            // Index 16 is bit 4 alone; indices 17 to 31 repeat the patterns of 1 to 15 with the DM
            // text appended last.
            add(16, appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche));
            add(17, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche));
            add(18, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche));
            add(19, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche));
            add(20, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche));
            add(21, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche));
            add(22, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche));
            add(23, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche));
            add(24, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche));
            add(25, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche));
            add(26, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche));
            add(27, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche));
            add(28, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche));
            add(29, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche));
            add(30, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche));
            // Index 31 = 0b011111, all of bits 0 to 4, so all five texts are joined in bit order.
            add(31, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche));
            // Index 32 is bit 5 alone. Indices 33 to 47 combine bits 0 to 3 with it, without bit 4.
            add(32, appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(33, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(34, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(35, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(36, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(37, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(38, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(39, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(40, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(41, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(42, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(43, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(44, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(45, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(46, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            // Index 47 = 0b101111: bits 0 to 3 plus bit 5, so four fault texts followed by the
            // sleep text.
            add(47, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            // Indices 48 to 63: bits 0 to 3 with bits 4 and 5 both set. The list ends with 64
            // entries.
            add(48, appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(49, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(50, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(51, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(52, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(53, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(54, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(55, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(56, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(57, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(58, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(59, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(60, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(61, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            add(62, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
            // Index 63 sets all six bits and closes the table; calling get with a value above 63
            // or below 0 throws IndexOutOfBoundsException.
            add(63, appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_timeout_reception) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_disparition_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_aucun_membre) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_defaut_pile) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_dm_enclenche) + "/" + appAgylus.getContext().getResources().getString(R.string.etat_carte_veille));
        }};
    /**
     * Twelve entries, codes 0 to 11, built the same way with ordered add calls. From the resource
     * names, each odd code from 1 to 9 is an alarm type and the next even code is its "fin" (end)
     * text, while 11 has no partner.
     */
    public List<String> ConversionIdAlarmeEnCoursType = new ArrayList<String>()
    {
        {
            // Code 0 maps to an empty string, so showing it leaves the field blank rather than
            // printing a label.
            add(0, "");
            // Codes 1 and 2 form the first start/end pair; the same pattern continues up to 9 and
            // 10.
            add(1, appAgylus.getContext().getResources().getString(R.string.alarme_en_cours_type_incendie));
            add(2, appAgylus.getContext().getResources().getString(R.string.alarme_en_cours_type_fin_incendie));
            add(3, appAgylus.getContext().getResources().getString(R.string.alarme_en_cours_type_ppms_attentat));
            add(4, appAgylus.getContext().getResources().getString(R.string.alarme_en_cours_type_fin_ppms_attentat));
            add(5, appAgylus.getContext().getResources().getString(R.string.alarme_en_cours_type_ppms_evac));
            add(6, appAgylus.getContext().getResources().getString(R.string.alarme_en_cours_type_fin_ppms_evac));
            add(7, appAgylus.getContext().getResources().getString(R.string.alarme_en_cours_type_ppms_mas));
            add(8, appAgylus.getContext().getResources().getString(R.string.alarme_en_cours_type_fin_ppms_mas));
            add(9, appAgylus.getContext().getResources().getString(R.string.alarme_en_cours_type_ppms_maa));
            add(10, appAgylus.getContext().getResources().getString(R.string.alarme_en_cours_type_fin_ppms_maa));
            // Last entry; any code above 11 has no text and get throws IndexOutOfBoundsException.
            add(11, appAgylus.getContext().getResources().getString(R.string.alarme_en_cours_type_sonnerie));
        }};
    /**
     * Three entries for codes 0, 1 and 2, filled in ascending order like the other tables; any
     * other code throws IndexOutOfBoundsException on get.
     */
    public List<String> ConversionIdEtatSurveillanceContact = new ArrayList<String>()
    {
        {
            // Code 0 is the not-monitored text, 1 monitored, 2 banned, going by the resource
            // names.
            add(0, appAgylus.getContext().getResources().getString(R.string.etat_surveillance_contact_non_surveille));
            add(1, appAgylus.getContext().getResources().getString(R.string.etat_surveillance_contact_surveille));
            add(2, appAgylus.getContext().getResources().getString(R.string.etat_surveillance_contact_banni));
        }};

}
