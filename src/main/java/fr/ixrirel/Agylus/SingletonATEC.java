/*
 * Holds the application's shared constants and a single process-wide instance of mutable state,
 * obtained through getInstance or replaced through setInstanceSingleton. Static fields such as
 * TypeConnection and NumeroRadio belong to the class, while instance fields such as the parameter
 * maps and the quick-alarm contact list belong to whichever instance is current. SauvegardeGson
 * and LectureGson save five of those instance fields as Gson JSON strings in a private
 * SharedPreferences file and restore them. Both act on the stored instance rather than on their
 * receiver, so that instance must exist before either is called.
 */
package fr.ixrirel.Agylus;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
Rem Singleton ATEC, contenant les constantes et paramètres communs de l'application
 */
public final class SingletonATEC {
    /**
     * Each device-type header is the shorter ENTETE_ID_BLUETOOTH_T4R3 value plus one letter, so a
     * name matching any longer header also matches the shorter one.
     */
    public static final String ENTETE_ID_BLUETOOTH_TYPE_INCENDIE = "T4RI";
    public static final String ENTETE_ID_BLUETOOTH_TYPE_PPMS= "T4RP";
    public static final String ENTETE_ID_BLUETOOTH_TYPE_SIRENE= "T4RS";
    public static final String ENTETE_ID_BLUETOOTH_TYPE_RELAIS= "T4RR";
    public static final String ENTETE_ID_BLUETOOTH_TYPE_SECTEUR_INCENDIE= "T4RD";
    public static final String ENTETE_ID_BLUETOOTH_TYPE_SECTEUR_PPMS = "T4RE";
    public static final String ENTETE_ID_BLUETOOTH_TYPE_SECTEUR_SIRENE = "T4RF";
    public static final String ENTETE_ID_BLUETOOTH_BOOTLOADER_T4R3 = "T4RB";
    public static final String ENTETE_ID_BLUETOOTH_T4R3 = "T4R";
    public static final String ENTETE_MSG_PROTOCOLE = "TR";
    public static final int RELAIS_ON_ALARME_OFF_FIN_ALARME = 0;
    public static final int RELAIS_ON_ALARME_OFF_FIN_ALARME_OU_FIN_IMP = 1;
    public static final int RELAIS_ON_ALARME_OFF_FIN_IMP = 2;
    public static final int BASCUL_RELAIS_FIN_ALARME_ON = 1;
    public static final int BASCUL_RELAIS_FIN_ALARME_OFF = 0;

    /**
     * Software types are numbered 0 to 6 in the same order as the Bluetooth headers above, and
     * TypeLogiciel starts at 0, the INCENDIE value.
     */
    public static final int TYPE_LOGICIEL_INCENDIE = 0;
    public static final int TYPE_LOGICIEL_PPMS = 1;
    public static final int TYPE_LOGICIEL_SIRENE = 2;
    public static final int TYPE_LOGICIEL_RELAIS = 3;
    public static final int TYPE_LOGICIEL_SECTEUR_INCENDIE = 4;
    public static final int TYPE_LOGICIEL_SECTEUR_PPMS = 5;
    public static final int TYPE_LOGICIEL_SECTEUR_SIRENE = 6;
    public static final int INDEX_ID_BLE = 3;
    public static final int INDEX_ID_BLE_TYPE_APPAREIL = 4;
    public static final int INDEX_VERSION_SOFT = 4;
    public static final int INDEX_VERSION_SOFT_BOOT = 4;
    public static final int INDEX_NUMERO_RADIO = 10;
    public static final int INDEX_NUMERO_RADIO_BLE = 12;
    public static final int BLE_NAME_LENGHT = 18;
    public static final String PH_NUMERO_RADIO_LIST_T4R3 = "000000";

    /**
     * These are the values stored in the static TypeConnection, whose initial value is 0.
     */
    public static final int TYPE_CONNECTION_NON_CONNECTE = 0;
    public static final int TYPE_CONNECTION_APPLICATION = 1;
    public static final int TYPE_CONNECTION_BOOTLOADER = 2;

    /**
     * These are the preference keys used by SauvegardeGson and LectureGson, each formed from the
     * preferences file name plus a suffix; renaming one leaves values saved under the old key
     * unread.
     */
    public static final String NOM_GSON_AGYLUS_LIST_NUM_TEL_QA = "fr.atec.android.Agylus.listNumeroTelephoneQA";
    public static final String NOM_GSON_AGYLUS_TEXTE_LOCALISATION = "fr.atec.android.Agylus.texteLocalisation";
    public static final String NOM_GSON_AGYLUS_ACTIVATION_FONCTION_QUICK_ALARM = "fr.atec.android.Agylus.ActivationFonctionQuickAlarm";
    public static final String NOM_GSON_AGYLUS_PREMIER_LANCEMENT = "fr.atec.android.Agylus.PremierLancement";
    public static final String NOM_GSON_AGYLUS_AFF_FIN_SMS = "fr.atec.android.Agylus.AffFinSMS";

    public static final String CODE_INSTALLATEUR= "9632";
    /**
     * These access levels run from 0 to 3 and are the values held in niveauAcces, which starts at
     * the client level.
     */
    public static final int NIVEAU_ACCES_CLIENT= 0;
    public static final int NIVEAU_ACCES_INSTALLATEUR= 1;
    public static final int NIVEAU_ACCES_TECH_IXRIREL= 2;
    public static final int NIVEAU_ACCES_ATEC= 3;
    public static final int AJOUT_CODE_ATEC= 2222;
    /**
     * This is the same string as KEY_SHARED_PREF_AGYLUS, so both names open one preferences file.
     */
    public static final String NOM_GSON_SHARED_PREFERENCES_AGYLUS = "fr.atec.android.Agylus";

    //Constantes blindées pour le fonctionnement de l'application
    public static final String KEY_SHARED_PREF_AGYLUS = "fr.atec.android.Agylus";
    public static final String KEY_SHARED_PREF_LANGUE = "fr.atec.android.Agylus.Langue";
    public static final int MODE_SILENCIEUX_SILENCE = 0;
    public static final int MODE_SILENCIEUX_NORMAL = 1;
    public static final int MODE_SILENCIEUX_BOOST = 2;
    public static final int MODE_SILENCIEUX_SOURDINE = 3;

    public static final int MODE_FLASH_ACTIF_OFF = 0;
    public static final int MODE_FLASH_ACTIF_ON = 1;

    public static final int MODE_SOLO_ACTIF_OFF = 0;
    public static final int MODE_SOLO_ACTIF_ON = 1;

    /**
     * Unlike the flash and solo flags, here ON is 0 and OFF is 1, so a value of 1 means off.
     */
    public static final int MODE_SON_DEFAUT_ACTIF_ON = 0;
    public static final int MODE_SON_DEFAUT_ACTIF_OFF = 1;

    /**
     * Quick-alarm commands come in pairs, an odd ON value followed by its even OFF value, with 0
     * meaning none; for example, 3 is EVAC on and 4 is EVAC off.
     */
    public static final int QUICK_ALARME_INACTIF = 0;
    public static final int QUICK_ALARME_PPMS_ATTENTAT_ON = 1;
    public static final int QUICK_ALARME_PPMS_ATTENTAT_OFF = 2;
    public static final int QUICK_ALARME_PPMS_EVAC_ON = 3;
    public static final int QUICK_ALARME_PPMS_EVAC_OFF = 4;
    public static final int QUICK_ALARME_PPMS_MAS_ON = 5;
    public static final int QUICK_ALARME_PPMS_MAS_OFF = 6;
    public static final int QUICK_ALARME_PPMS_MAA_ON = 7;
    public static final int QUICK_ALARME_PPMS_MAA_OFF = 8;

    /**
     * The battery thresholds are strictly descending, from 4500 for a new battery down to 2650 for
     * an empty one, and that order should be kept when a value changes.
     */
    public static final int VALEUR_PILE_NEUVE = 4500;
    public static final int VALEUR_PILE_4_BARRE = 4200;
    public static final int VALEUR_PILE_3_BARRE = 3800;
    public static final int VALEUR_PILE_2_BARRE = 3200;
    public static final int VALEUR_PILE_VIDE = 2650;

    /**
     * BLE thresholds also descend, from -75 for four bars to -105 for one; the timeout value -400
     * lies far below the weakest and is also NiveauReceptionBLE's initial value.
     */
    public static final int VALEUR_4_BARRES_RSSI_BLE = -75;
    public static final int VALEUR_3_BARRES_RSSI_BLE = -85;
    public static final int VALEUR_2_BARRES_RSSI_BLE = -95;
    public static final int VALEUR_1_BARRES_RSSI_BLE = -105;
    public static final int VALEUR_RSSI_BLE_TIMEOUT = -400;

    /**
     * Radio thresholds run the other way, with more bars at the smaller value (45 for four bars,
     * 125 for one), and the timeout value 400 lies above them all.
     */
    public static final int VALEUR_4_BARRES_RSSI_RADIO = 45;
    public static final int VALEUR_3_BARRES_RSSI_RADIO = 70;
    public static final int VALEUR_2_BARRES_RSSI_RADIO = 100;
    public static final int VALEUR_1_BARRES_RSSI_RADIO = 125;
    public static final int VALEUR_RSSI_RADIO_TIMEOUT = 400;

    /**
     * This field holds the current instance; it is volatile so that an instance stored by
     * setInstanceSingleton is seen by other threads, and both persistence methods read it
     * directly.
     */
    private static volatile SingletonATEC InstanceSingleton = null;

    /*
    TypeConnection :
            0 : Non connecté
            1 : Application normale connectée
            2 : En "mode" bootloader
     */
    public static volatile int TypeConnection = TYPE_CONNECTION_NON_CONNECTE;
    /**
     * Instance fields start at these defaults on every new instance, so replacing the instance
     * resets them, while the static fields keep their values.
     */
    public volatile int Timeout= 1000;
    public volatile int NbRep=0;
    public volatile boolean lecture_entete_appli_effectuee=false;
    public volatile boolean lecture_type_alarme_effectuee=false;
    public volatile boolean lecture_entete_boot_effectuee=false;
    public volatile boolean effacement_flash_application_effectue=false;
    public volatile boolean parse_hex_effectue=false;
    public volatile int niveauAcces=0; // vaudra 0,1,2, ou 3
    public volatile String codeTournant="";
    public volatile long differenceSecondesTempsAgylus=0;
    /**
     * This field, the two flags below it, AffMessageFinSMS and listNumeroTelephoneQA are the only
     * state that SauvegardeGson writes and LectureGson restores.
     */
    public volatile String texteLocalisation="";
    public volatile boolean activationFonctionQuickAlarm = false;
    public volatile boolean premierLancement = false;
    public boolean AffMessageFinSMS = false;


    /*
    TypeLogiciel : valeur correspondant à un type de logiciel demandé
     */
    public static volatile int TypeLogiciel = 0;

    /**
     * Being static, these fields are shared by every instance and survive setInstanceSingleton.
     */
    public static volatile int AlarmeSoft = 0;
    public static volatile int AlarmeSoftPourAffichageBoutons = 0;
    public static volatile int NiveauReceptionBLE = VALEUR_RSSI_BLE_TIMEOUT;
    /**
     * The radio number starts as the six-zero string, the same value as PH_NUMERO_RADIO_LIST_T4R3.
     */
    public static volatile String NumeroRadio = "000000";
    /**
     * LinkedHashMap keeps parameters in insertion order, whereas the HashMap in MapT4R3 gives no
     * order guarantee.
     */
    public volatile Map<String, Parametre> MapParamAgylus= new LinkedHashMap<>();
    public volatile Map<String, Parametre> MapParamBootLoader= new LinkedHashMap<>();

    /**
     * LectureGson replaces this list outright when the stored JSON parses to a list, so a
     * reference to the old list goes stale after a read.
     */
    public List<ContactTelephoneSMS> listNumeroTelephoneQA = new ArrayList<>();

    public volatile boolean ExpectBootLoadProchaineConnection = false;
    public volatile boolean LancerMAJAppProchaineConnexion = false;
    public volatile Map<String, T4R3> MapT4R3= new HashMap<>();

    /**
     * Constructeur privé
     */
    private SingletonATEC()
    {}
    /**
     * The instance is created on the first call, and synchronization stops two threads calling at
     * once from each building one; otherwise the method returns whatever setInstanceSingleton last
     * stored.
     */
    public static final synchronized SingletonATEC getInstance() {
        if (InstanceSingleton == null) {
            InstanceSingleton = new SingletonATEC();
        }
        return InstanceSingleton;
    }

    /**
     * Permet de définir l'instance singleton ATEC.
     *
     * @param atec l'instance
     */
    public static synchronized void setInstanceSingleton(SingletonATEC atec) {
        // Any instance is accepted, including null, in which case the next getInstance builds a
        // fresh one.
        InstanceSingleton = atec;
    }


    public void SauvegardeGson() {
        // The file is opened in private mode under the same name that LectureGson reads.
        SharedPreferences sharedPref =  appAgylus.getContext().getSharedPreferences(NOM_GSON_SHARED_PREFERENCES_AGYLUS, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        SharedPreferences.Editor editor = sharedPref.edit();
        String json = "";
        String text = "";
        String bool = "";
        String bool2 = "";
        String bool3 = "";

        // Holding the instance's lock while reading the five fields and committing makes two saves
        // run one after the other instead of interleaving.
        synchronized (InstanceSingleton) {
            try {
                // Gson turns true into "true", a text abc into "\"abc\"" with its quotes, and the
                // list into a JSON array; if a toJson call throws, that variable and the later
                // ones keep "", which is still written.
                json = gson.toJson(InstanceSingleton.listNumeroTelephoneQA);
                text = gson.toJson(InstanceSingleton.texteLocalisation);
                bool = gson.toJson(InstanceSingleton.activationFonctionQuickAlarm);
                bool2 = gson.toJson(InstanceSingleton.premierLancement);
                bool3 = gson.toJson(InstanceSingleton.AffMessageFinSMS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            editor.putString(NOM_GSON_AGYLUS_LIST_NUM_TEL_QA, json); // clé/valeur
            editor.putString(NOM_GSON_AGYLUS_TEXTE_LOCALISATION, text); // clé/valeur
            editor.putString(NOM_GSON_AGYLUS_ACTIVATION_FONCTION_QUICK_ALARM, bool); // clé/valeur
            editor.putString(NOM_GSON_AGYLUS_PREMIER_LANCEMENT, bool2); // clé/valeur
            editor.putString(NOM_GSON_AGYLUS_AFF_FIN_SMS, bool3); // clé/valeur

            // commit writes synchronously on this thread before returning.
            editor.commit();
        }//finSynchronize
    }

    public void LectureGson() {
        SharedPreferences sharedPref = appAgylus.getContext().getSharedPreferences(NOM_GSON_SHARED_PREFERENCES_AGYLUS, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // A missing key gives "", which Gson parses to null, so on a first run the null checks
        // leave each field at its current value.
        String json = sharedPref.getString(NOM_GSON_AGYLUS_LIST_NUM_TEL_QA, "");
        // The TypeToken keeps the ContactTelephoneSMS element type, so Gson builds those objects
        // instead of generic maps.
        Type type = new TypeToken<List<ContactTelephoneSMS>>() {
        }.getType();
        List<ContactTelephoneSMS> liste = gson.fromJson(json, type);
        if (liste != null) {
            // The JSON is parsed a second time here, and that second result is stored.
            InstanceSingleton.listNumeroTelephoneQA = gson.fromJson(json, type);
        }

        json = sharedPref.getString(NOM_GSON_AGYLUS_TEXTE_LOCALISATION, "");
        Type type2 = new TypeToken<String>() {
        }.getType();
        String finalLoca = gson.fromJson(json, type2);

        if (finalLoca != null) {
            InstanceSingleton.texteLocalisation = gson.fromJson(json, type2);
        }

        json = sharedPref.getString(NOM_GSON_AGYLUS_ACTIVATION_FONCTION_QUICK_ALARM, "");
        Type type3 = new TypeToken<Boolean>() {
        }.getType();
        // A stored "true" parses to Boolean.TRUE and is unboxed into the primitive field; null is
        // excluded first because unboxing null would throw.
        Boolean finalBool = gson.fromJson(json, type3);

        if (finalBool != null) {
            InstanceSingleton.activationFonctionQuickAlarm = gson.fromJson(json, type3);
        }

        json = sharedPref.getString(NOM_GSON_AGYLUS_PREMIER_LANCEMENT, "");
        Type type4 = new TypeToken<Boolean>() {
        }.getType();
        Boolean finalBlo = gson.fromJson(json, type4);

        if (finalBlo != null) {
            InstanceSingleton.premierLancement = gson.fromJson(json, type4);
        }

        json = sharedPref.getString(NOM_GSON_AGYLUS_AFF_FIN_SMS, "");
        Type type5 = new TypeToken<Boolean>() {
        }.getType();
        Boolean finalBole = gson.fromJson(json, type5);

        if (finalBole != null) {
            // This uses the same null check as above, for the flag SauvegardeGson writes last.
            InstanceSingleton.AffMessageFinSMS = gson.fromJson(json, type5);
        }
    }
}
