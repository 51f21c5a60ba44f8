/*
 * Runs the app's one activity. It swaps the home screen, the four tabbed screens of a connected
 * unit, and the diagnostic and update screens into one container, and it holds the Bluetooth LE
 * link. A scan either fills a pick list or, when reconnecting, looks for the last radio number.
 * Choosing a device opens GATT; the GATT callbacks hop to the main-thread handler, and
 * ConnexionEtablie queues the first reads through ProtocoleRadioATEC. TraitementTrameRecue takes
 * each decoded reply, chains follow-up reads and refreshes the screen on show. State is shared
 * through the static singleton and static flags such as mConnected.
 */
package fr.ixrirel.Agylus;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * Activité de lancement : héberge l'écran d'accueil et les écrans de l'Agylus connecté, tient la
 * liaison BLE (scan, connexion GATT, notifications) et relaie les réponses du protocole aux écrans.
 */
public class DeviceScanActivity extends AppCompatActivity implements FragmentListEvenement.OnListFragmentInteractionListener,
        FragmentListContact.OnListFragmentInteractionListener {

    /**
     * The service and characteristic searched for after discovery; a unit lacking the service gets
     * no notifications and never reaches ConnexionEtablie.
     */
    public static final UUID UUID_SERVICE_AGYLUS = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CARACTERISTIQUE_AGYLUS = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * Descriptor written with ENABLE_NOTIFICATION_VALUE so that the unit pushes its frames to
     * onCharacteristicChanged.
     */
    public static final UUID UUID_DESCRIPTEUR_NOTIFICATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Recipient used by EnvoiRapportMailIxrirel.
     */
    public static final String ADRESSE_MAIL_RAPPORT = "rapport.agylus@mail.example";

    /**
     * Indices 0 to 3 equal the positions of the four tabs added in onCreate, so a tab position
     * goes straight to AffichageEcranUnite; AffichageFragment shows the tab bar only for these.
     */
    public static final int FRAGMENT_GENERAL = 0;
    public static final int FRAGMENT_JOURNAL = 1;
    public static final int FRAGMENT_CONTACTS = 2;
    public static final int FRAGMENT_REGLAGES = 3;
    /**
     * Screens from 4 on are shown without the tab bar.
     */
    public static final int FRAGMENT_ACCUEIL = 4;
    public static final int FRAGMENT_MISE_A_JOUR = 5;
    public static final int FRAGMENT_NUMEROS_QA = 6;
    public static final int FRAGMENT_DIAGNOSTIC = 7;
    /**
     * Request code that onActivityResult checks for a picked phone contact.
     */
    public static final int REQUEST_CODE_CHOIX_CONTACT = 2;
    /**
     * A scan stops itself after 10 s; a reconnection scan that found nothing waits 1 s before the
     * next try; the update screen is polled every 500 ms.
     */
    private static final int DUREE_SCAN_MS = 10000;
    private static final int DELAI_RECONNEXION_MS = 1000;
    private static final int PERIODE_SUIVI_MISE_A_JOUR_MS = 500;

    /**
     * Read by the GATT callbacks and the main thread alike, hence volatile.
     */
    public static volatile SingletonATEC mSingleton = SingletonATEC.getInstance();
    public static volatile boolean mConnected = false;
    /**
     * Index of the screen on show, one of the FRAGMENT_ constants; onBackPressed and
     * mSuiviMiseAJour branch on it.
     */
    public static int mFragmentSelectionne = FRAGMENT_ACCUEIL;
    /**
     * Set to FRAGMENT_DIAGNOSTIC by RetourFragmentDiagnostic; leaving the update screen goes back
     * to diagnostic while it holds that value.
     */
    public int mFragmentPrecedent = FRAGMENT_ACCUEIL;

    /**
     * Every Runnable posted here runs on the main thread, which is where scan, link and screen
     * state is changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private LeDeviceListAdapter mLeDeviceListAdapter;
    private AlertDialog mDialogListeUnites;
    private ProgressDialog mDialogAttenteReglages;
    private TabLayout mOnglets;
    /**
     * The current GATT link, or null; callbacks compare their gatt with it so that events from a
     * link already purged are dropped.
     */
    private volatile BluetoothGatt mBluetoothGatt;
    /**
     * Advertised name of the chosen unit: chars 10 to 15 give the radio number, and its prefix
     * tells boot mode from application.
     */
    private String mNomUnite = "";
    private boolean mScanEnCours = false;
    /**
     * Set by LancementScan(true) and cleared once the pending alarm is sent, so only the
     * connection made from that scan sends it.
     */
    private boolean mScanAvecAlarme = false;
    /**
     * True while the scan is a silent reconnection to SingletonATEC.NumeroRadio rather than a pick
     * list.
     */
    private boolean mScanReconnexion = false;
    /**
     * Turned on by each established connection and off by ArretReconnectionAutomatique; while it
     * is on, every lost link schedules a new scan.
     */
    private volatile boolean mReconnexionAutomatique = false;

    private SwitchMainFragment mSwitchMainFragment;
    private Fragment mFragmentCourant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);

        // Saved data is loaded before the tables are rebuilt, and a blank T4R3 is stored under
        // PH_NUMERO_RADIO_LIST_T4R3 so that lookups of the unit find an entry before any
        // connection.
        mSingleton.LectureGson();
        PeuplementListParametresAgylus();
        AsyncMiseAJourProgram.PeuplementListParametresBootLoader();
        SingletonATEC.TypeConnection = SingletonATEC.TYPE_CONNECTION_APPLICATION;
        mSingleton.MapT4R3.put(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3, new T4R3(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3, "", null, 0, 0, 0, 0, 0));
        // The day's code is computed from the current date at start-up, then
        // ThreadGestionProtocole is started with this activity before any screen exists.
        mSingleton.codeTournant = CalculCodeTournant(Calendar.getInstance());
        ThreadGestionProtocole.Demarrage(this);

        mLeDeviceListAdapter = new LeDeviceListAdapter(this);
        mOnglets = (TabLayout) findViewById(R.id.onglets);
        // Tabs are added in the order FRAGMENT_GENERAL to FRAGMENT_REGLAGES so that positions and
        // indices agree.
        mOnglets.addTab(mOnglets.newTab().setText(R.string.onglet_general));
        mOnglets.addTab(mOnglets.newTab().setText(R.string.onglet_journal));
        mOnglets.addTab(mOnglets.newTab().setText(R.string.onglet_contacts));
        mOnglets.addTab(mOnglets.newTab().setText(R.string.onglet_reglages));
        mOnglets.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AffichageEcranUnite(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Les autorisations que demandent le scan, la liaison, les SMS, le téléphone et les contacts.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS}, 0);

        // The home fragment is kept and reused each time ReplaceSwitchMainFragment returns home;
        // the other screens are created anew each time.
        mSwitchMainFragment = new SwitchMainFragment();
        AffichageFragment(mSwitchMainFragment, FRAGMENT_ACCUEIL);
    }

    @Override
    protected void onPause() {
        // Saves the singleton's data each time the activity leaves the foreground.
        mSingleton.SauvegardeGson();
        super.onPause();
    }

    /**
     * Code tournant du jour, à 4 chiffres de 1000 à 7777, pour que code + 2222 garde 4 chiffres.
     */
    public static String CalculCodeTournant(Calendar date) {
        // The seed joins the year and the day of the year. For example, seed 1 gives 1 × 7919 %
        // 6778 = 1141 and the code "2141". The long cast stops a seed in the millions times 7919
        // from overflowing int. The remainder lies in 0..6777, which puts the result in
        // 1000..7777.
        int graine = date.get(Calendar.YEAR) * 1000 + date.get(Calendar.DAY_OF_YEAR);
        return String.format(Locale.ROOT, "%04d", 1000 + (int) ((long) graine * 7919 % 6778));
    }

    /**
     * Registers one parameter under its name, replacing any entry with that name. The address is
     * stored as "0x" plus 8 lowercase hex digits: 0x3A700 becomes "0x0003a700", the form
     * EstReponseLecture compares with the address echoed in a reply.
     */
    private static void AjoutParametre(String nom, int adresse, int taille, String type) {
        mSingleton.MapParamAgylus.put(nom, new Parametre(nom, "", "", (double) 0, String.format("0x%08x", adresse), taille, type,
                (float) 1.0, (float) 0.0, (float) -1, true, (float) 0.0, true, null, null));
    }

    /**
     * Table des paramètres de l'Agylus. La RAM porte l'identité, l'état, les compteurs et la zone de
     * commande ; la page de paramètres en flash (0x3A700, 128 octets, juste après la zone
     * application effacée par une mise à jour) porte les réglages ; l'historique suit en 0x3A800.
     * Chaque lecture groupée de ProtocoleRadioATEC couvre les paramètres qui se suivent depuis son
     * adresse de départ.
     */
    public static void PeuplementListParametresAgylus() {
        // Cleared first so that a rebuild leaves no entry from an earlier table.
        mSingleton.MapParamAgylus.clear();
        // Identité : 22 octets depuis nom_programme, puis 32 octets d'alias
        AjoutParametre("nom_programme", 0x20000100, 18, Parametre.LABEL_STRING);
        AjoutParametre("version_programme", 0x20000112, 4, Parametre.LABEL_FLOAT);
        AjoutParametre("alias_T4R3", 0x20000120, 32, Parametre.LABEL_STRING);
        // État : 3 octets depuis etat_process, 8 octets depuis alarme_en_cours_type
        AjoutParametre("etat_process", 0x20000140, 1, Parametre.LABEL_CHAR);
        AjoutParametre("etat_carte", 0x20000141, 1, Parametre.LABEL_CHAR);
        AjoutParametre("alarme_active", 0x20000142, 1, Parametre.LABEL_CHAR);
        AjoutParametre("alarme_en_cours_type", 0x20000144, 1, Parametre.LABEL_CHAR);
        AjoutParametre("alarme_en_cours_ZS_ZA_ZD", 0x20000145, 1, Parametre.LABEL_CHAR);
        AjoutParametre("alarme_en_cours_ns_declencheur", 0x20000148, 4, Parametre.LABEL_LONG);
        AjoutParametre("image_Mes_Piles_mV", 0x2000014C, 2, Parametre.LABEL_SHORT);
        AjoutParametre("detection_disparition_membre", 0x20000150, 1, Parametre.LABEL_CHAR);
        AjoutParametre("commande_prot", 0x20000154, 8, Parametre.LABEL_STRING);
        // Compteurs : 72 octets depuis temps_relatif_sec, puis 43 octets depuis last_id_google
        AjoutParametre("temps_relatif_sec", 0x20000160, 4, Parametre.LABEL_LONG);
        AjoutParametre("temps_pile_sec", 0x20000164, 4, Parametre.LABEL_LONG);
        AjoutParametre("cpt_alarme_incendie_radio", 0x20000168, 4, Parametre.LABEL_LONG);
        AjoutParametre("cpt_alarme_incendie_DM", 0x2000016C, 4, Parametre.LABEL_LONG);
        AjoutParametre("cpt_alarme_PPMS_radio", 0x20000170, 4, Parametre.LABEL_LONG);
        AjoutParametre("cpt_alarme_PPMS_DM", 0x20000174, 4, Parametre.LABEL_LONG);
        AjoutParametre("cpt_connection_ble", 0x20000178, 4, Parametre.LABEL_LONG);
        AjoutParametre("cpt_defaut", 0x2000017C, 4, Parametre.LABEL_LONG);
        AjoutParametre("compteur_evenement", 0x20000180, 4, Parametre.LABEL_LONG);
        AjoutParametre("last_id_google", 0x200001A8, 39, Parametre.LABEL_STRING);
        AjoutParametre("last_num_tel", 0x200001CF, 4, Parametre.LABEL_LONG);
        // Réglages : 64 octets depuis canal_radio, puis 28 octets depuis config_relais
        AjoutParametre("repere_debut_flash", 0x3A700, 4, Parametre.LABEL_LONG);
        AjoutParametre("canal_radio", 0x3A704, 4, Parametre.LABEL_LONG);
        AjoutParametre("nr_zone_site", 0x3A708, 4, Parametre.LABEL_LONG);
        AjoutParametre("nr_zone_alarme", 0x3A70C, 4, Parametre.LABEL_LONG);
        AjoutParametre("nr_zone_detection", 0x3A710, 4, Parametre.LABEL_LONG);
        AjoutParametre("type_alarme", 0x3A714, 4, Parametre.LABEL_LONG);
        AjoutParametre("mode_silencieux", 0x3A718, 4, Parametre.LABEL_LONG);
        AjoutParametre("son_defaut_actif", 0x3A71C, 4, Parametre.LABEL_LONG);
        AjoutParametre("flash_actif", 0x3A720, 4, Parametre.LABEL_LONG);
        AjoutParametre("mode_solo", 0x3A724, 4, Parametre.LABEL_LONG);
        AjoutParametre("sonnerie_ecole_active", 0x3A728, 1, Parametre.LABEL_CHAR);
        AjoutParametre("type_sonnerie_ecole", 0x3A729, 1, Parametre.LABEL_CHAR);
        AjoutParametre("duree_sonnerie_ecole_sec", 0x3A72C, 4, Parametre.LABEL_LONG);
        AjoutParametre("pass_type_alarme_sur_entree", 0x3A738, 4, Parametre.LABEL_LONG);
        AjoutParametre("config_relais", 0x3A744, 4, Parametre.LABEL_LONG);
        AjoutParametre("relais_mode_fnct", 0x3A748, 4, Parametre.LABEL_LONG);
        AjoutParametre("relais_duree_imp_sec", 0x3A74C, 4, Parametre.LABEL_LONG);
        AjoutParametre("repere_fin_flash", 0x3A77C, 4, Parametre.LABEL_LONG);
        // Indice du dernier événement, en tête de l'historique
        AjoutParametre("histo_indice_dernier_evt", T4R3.ADRESSE_DEBUT_HISTORIQUE_AGYLUS, 4, Parametre.LABEL_LONG);
    }

    //----------------------------------------------------------------------------------------------
    //------------------------------- Affichage des écrans -----------------------------------------
    //----------------------------------------------------------------------------------------------
    private void AffichageFragment(Fragment fragment, int index) {
        // mFragmentCourant is set before the transaction runs, so until then the screen has no
        // view and a refresh returns early.
        mFragmentCourant = fragment;
        mFragmentSelectionne = index;
        mOnglets.setVisibility(index <= FRAGMENT_REGLAGES ? View.VISIBLE : View.GONE);
        // The commit is allowed after the state has been saved, so a screen change coming from a
        // BLE event while the activity is in the background does not throw; the change can be lost
        // on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.conteneur, fragment).commitAllowingStateLoss();
        // Runs once the transaction has made the screen's views.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                RafraichissementEcran();
            }
        });
    }

    private void AffichageEcranUnite(int index) {
        Fragment fragment;
        // Any position not listed, FRAGMENT_GENERAL included, falls to the general screen.
        switch (index) {
            case FRAGMENT_JOURNAL:
                fragment = new FragmentListEvenement();
                // Le journal est relu à chaque arrivée sur l'écran.
                ProtocoleRadioATEC.LectureJournalEvenementAgylus(0, 0);
                break;
            case FRAGMENT_CONTACTS:
                fragment = new FragmentListContact();
                break;
            case FRAGMENT_REGLAGES:
                fragment = FragmentReglages.newInstance();
                break;
            default:
                fragment = new FragmentGeneralApp();
        }
        AffichageFragment(fragment, index);
    }

    private void SelectionOnglet(int index) {
        // A tab that is already selected would only fire onTabReselected, which does nothing, so
        // its screen is rebuilt directly; otherwise select() fires onTabSelected, which builds it.
        TabLayout.Tab onglet = mOnglets.getTabAt(index);
        if (onglet.isSelected()) {
            AffichageEcranUnite(index);
        } else {
            onglet.select();
        }
    }

    /** Rafraîchit l'écran affiché avec les dernières valeurs reçues. */
    public void RafraichissementEcran() {
        // Read once into a local; a screen with no view yet, as right after AffichageFragment,
        // gets no refresh.
        Fragment f = mFragmentCourant;
        if (f == null || f.getView() == null) {
            return;
        }
        // Each screen type has its own refresh. Réglages is also told it is being entered each
        // time, and diagnostic is refreshed only while connected.
        if (f instanceof FragmentGeneralApp) {
            ((FragmentGeneralApp) f).RafraichissementAffichage();
        } else if (f instanceof FragmentListEvenement) {
            ((FragmentListEvenement) f).RafraichissementAffichage();
        } else if (f instanceof FragmentListContact) {
            ((FragmentListContact) f).RafraichissementAffichage();
        } else if (f instanceof FragmentReglages) {
            ((FragmentReglages) f).ArriveeSurReglages();
            ((FragmentReglages) f).RafraichissementAffichage();
        } else if (f instanceof FragmentDiagnostic && mConnected) {
            ((FragmentDiagnostic) f).RafraichissementAffichage();
        }
    }

    /**
     * Returns to the reused home fragment, then refreshes it through its static method on the
     * handler, after the screen refresh posted by AffichageFragment.
     */
    public void ReplaceSwitchMainFragment() {
        AffichageFragment(mSwitchMainFragment, FRAGMENT_ACCUEIL);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SwitchMainFragment.RafraichissementAffichage();
            }
        });
    }

    public void PassageDiagnostic() {
        AffichageFragment(new FragmentDiagnostic(), FRAGMENT_DIAGNOSTIC);
    }

    /** Revient sur l'écran de diagnostic. */
    public void RetourFragmentDiagnostic() {
        mFragmentPrecedent = FRAGMENT_DIAGNOSTIC;
        PassageDiagnostic();
    }

    @Override
    public void onBackPressed() {
        // The nested SMS numbers screen lives in Réglages' child back stack; popping it returns to
        // Réglages, and the number list is saved on the way out.
        if (mFragmentSelectionne == FRAGMENT_NUMEROS_QA && mFragmentCourant instanceof FragmentReglages) {
            mFragmentCourant.getChildFragmentManager().popBackStackImmediate();
            mFragmentSelectionne = FRAGMENT_REGLAGES;
            mSingleton.SauvegardeGson();
        } else if (mFragmentSelectionne == FRAGMENT_MISE_A_JOUR) {
            // Leaving the update screen cancels the update task and stops the 500 ms poller. It
            // then goes to diagnostic, the Réglages tab or home, depending on where the user came
            // from and whether a unit is connected.
            MiseAJourFragment.KillAsynckTask();
            mHandler.removeCallbacks(mSuiviMiseAJour);
            if (mFragmentPrecedent == FRAGMENT_DIAGNOSTIC) {
                RetourFragmentDiagnostic();
            } else if (mConnected) {
                SelectionOnglet(FRAGMENT_REGLAGES);
            } else {
                ReplaceSwitchMainFragment();
            }
        } else if (mFragmentSelectionne != FRAGMENT_ACCUEIL) {
            // Auto reconnection is stopped before the purge so that PurgeConnectionBluetooth
            // schedules no new scan.
            ArretReconnectionAutomatique();
            PurgeConnectionBluetooth();
            ReplaceSwitchMainFragment();
        } else {
            // On the home screen, back behaves as usual.
            super.onBackPressed();
        }
    }

    /**
     * Both list listeners are required by the interfaces but do nothing.
     */
    @Override
    public void onListFragmentInteraction(Evenement item) {
    }

    @Override
    public void onListFragmentInteraction(Contact item) {
    }

    //----------------------------------------------------------------------------------------------
    //------------------------------- Liaison Bluetooth LE -----------------------------------------
    //----------------------------------------------------------------------------------------------
    private BluetoothLeScanner Scanner() {
        // Null when the device has no adapter; getBluetoothLeScanner also returns null while
        // Bluetooth is off, which DebutScan reports with a toast.
        BluetoothAdapter adaptateur = BluetoothAdapter.getDefaultAdapter();
        return adaptateur == null ? null : adaptateur.getBluetoothLeScanner();
    }

    /**
     * Cherche les Agylus à proximité et les montre dans une liste ; choisir une ligne connecte
     * l'appareil. avecAlarme : la connexion enverra l'alarme en attente SingletonATEC.AlarmeSoft.
     */
    public void LancementScan(boolean avecAlarme) {
        mScanAvecAlarme = avecAlarme;
        // List mode: results fill the dialog instead of connecting on their own.
        mScanReconnexion = false;
        // The list is emptied before the dialog opens so that units from an earlier scan are not
        // offered.
        mLeDeviceListAdapter.clear();
        mLeDeviceListAdapter.notifyDataSetChanged();
        mDialogListeUnites = new AlertDialog.Builder(this)
                .setTitle(R.string.titre_liste_unites)
                .setAdapter(mLeDeviceListAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping row `which` connects that device; Connexion also closes the
                        // dialog.
                        Connexion(mLeDeviceListAdapter.getDevice(which));
                    }
                })
                .setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel stops the scan and connects nothing.
                        ArretScan();
                        SwitchMainFragment.RafraichissementAffichage();
                    }
                })
                .create();
        mDialogListeUnites.show();
        DebutScan();
    }

    private void DebutScan() {
        BluetoothLeScanner scanner = Scanner();
        if (scanner == null) {
            // The dialog stays open and empty when there is no scanner.
            android.widget.Toast.makeText(this, R.string.bluetooth_indisponible, android.widget.Toast.LENGTH_LONG).show();
            return;
        }
        mScanEnCours = true;
        // Any older timer is removed first so that it cannot cut the new scan short; the scan runs
        // until mFinScan fires 10 s later or ArretScan is called.
        mHandler.removeCallbacks(mFinScan);
        mHandler.postDelayed(mFinScan, DUREE_SCAN_MS);
        scanner.startScan(mScanCallback);
    }

    private void ArretScan() {
        mHandler.removeCallbacks(mFinScan);
        BluetoothLeScanner scanner = Scanner();
        // stopScan is called only for a scan started here; the flag is cleared in any case, which
        // makes late results be ignored.
        if (mScanEnCours && scanner != null) {
            scanner.stopScan(mScanCallback);
        }
        mScanEnCours = false;
    }

    /**
     * A reconnection scan lasts 10 s. If it ends without a connection while auto reconnection is
     * on, mReconnexion runs 1 s later, so 10 s scans repeat until a link is made or reconnection
     * is stopped.
     */
    private final Runnable mFinScan = new Runnable() {
        @Override
        public void run() {
            ArretScan();
            if (mScanReconnexion && !mConnected && mReconnexionAutomatique) {
                mHandler.postDelayed(mReconnexion, DELAI_RECONNEXION_MS);
            }
        }
    };

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // Results are handled on the UI thread, where the scan flags and the list adapter are
            // changed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BluetoothDevice device = result.getDevice();
                    String nom = device.getName();
                    // Rejects results arriving after the scan stopped, unnamed devices, other name
                    // prefixes and names too short to hold the radio number at chars 10 to 15.
                    if (!mScanEnCours || nom == null || !nom.startsWith(SingletonATEC.ENTETE_ID_BLUETOOTH_T4R3) || nom.length() < 16) {
                        return;
                    }
                    if (mScanReconnexion) {
                        // In reconnection mode only the unit whose chars 10 to 15 match the last
                        // NumeroRadio is joined; Connexion stops the scan, so results already
                        // queued return early.
                        if (nom.substring(10, 16).equals(SingletonATEC.NumeroRadio)) {
                            Connexion(device);
                        }
                    } else if (mLeDeviceListAdapter.addDevice(device, result.getRssi())) {
                        mLeDeviceListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    };

    private final Runnable mReconnexion = new Runnable() {
        @Override
        public void run() {
            // A stop or a connection between posting and running cancels this try, and a scan
            // already running is not restarted.
            if (!mConnected && mReconnexionAutomatique && !mScanEnCours) {
                mScanReconnexion = true;
                DebutScan();
            }
        }
    };

    private void Connexion(BluetoothDevice device) {
        ArretScan();
        if (mDialogListeUnites != null && mDialogListeUnites.isShowing()) {
            mDialogListeUnites.dismiss();
        }
        mNomUnite = device.getName();
        // The radio number is taken from chars 10 to 15 of the name. TypeLogiciel becomes the
        // position of the name's char at INDEX_ID_BLE in "IPSRDEF": 'S' gives 2, and an unknown
        // letter leaves the previous value.
        SingletonATEC.NumeroRadio = mNomUnite.substring(10, 16);
        int type = "IPSRDEF".indexOf(mNomUnite.charAt(SingletonATEC.INDEX_ID_BLE));
        if (type >= 0) {
            SingletonATEC.TypeLogiciel = type;
        }
        // Direct connection, since autoConnect is false; the returned gatt becomes the current
        // link that the callbacks check against.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
    }

    /**
     * GATT callbacks arrive off the main thread; whatever touches the screens or the current link
     * is posted to mHandler.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Services are discovered on each connection; the link counts as established only
                // after discovery.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Une liaison déjà purgée par l'application n'est plus suivie.
                        if (gatt == mBluetoothGatt) {
                            PurgeConnectionBluetooth();
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            // Without the service the link stays open but unused.
            BluetoothGattService service = gatt.getService(UUID_SERVICE_AGYLUS);
            if (service == null) {
                return;
            }
            final BluetoothGattCharacteristic caracteristique = service.getCharacteristic(UUID_CARACTERISTIQUE_AGYLUS);
            // Notifications are turned on both locally and on the unit, the latter by writing the
            // descriptor.
            gatt.setCharacteristicNotification(caracteristique, true);
            BluetoothGattDescriptor descripteur = caracteristique.getDescriptor(UUID_DESCRIPTEUR_NOTIFICATION);
            if (descripteur != null) {
                descripteur.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descripteur);
            }
            // ConnexionEtablie runs on the main thread and only for the current link, so a link
            // purged during discovery is not revived.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt == mBluetoothGatt) {
                        ConnexionEtablie(gatt, caracteristique);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Each notification's bytes become a String in the platform default charset and go to
            // ThreadGestionProtocole.ReceptionTrame, called on the GATT callback thread.
            ThreadGestionProtocole.ReceptionTrame(new String(characteristic.getValue()));
        }
    };

    private void ConnexionEtablie(BluetoothGatt gatt, BluetoothGattCharacteristic caracteristique) {
        // Marks the link as up and turns on auto reconnection. The gatt and characteristic are
        // handed to ThreadGestionProtocole before any read is queued, since the reads below are
        // sent over them.
        mConnected = true;
        mReconnexionAutomatique = true;
        ThreadGestionProtocole.LiaisonEtablie(gatt, caracteristique);
        SwitchMainFragment.absorption1erRafraichissement = true;
        if (SwitchMainFragment.iv_BoutonSCAN != null) {
            SwitchMainFragment.RafraichissementAffichageConnectionBL();
        }

        // A name with the bootloader prefix means the unit is in boot mode: either the application
        // stage of a full update starts, or both headers are read.
        if (mNomUnite.startsWith(SingletonATEC.ENTETE_ID_BLUETOOTH_BOOTLOADER_T4R3)) {
            mSingleton.ExpectBootLoadProchaineConnection = false;
            if (mSingleton.LancerMAJAppProchaineConnexion) {
                // Mise à jour complète : le bootloader est écrit, l'application suit. Les en-têtes
                // lus avant restent ceux de l'application remplacée.
                mSingleton.LancerMAJAppProchaineConnexion = false;
                mSingleton.effacement_flash_application_effectue = false;
                MiseAJourFragment.offSetProgressionTotal = 100;
                MiseAJourFragment.asyncMiseAJour = new AsyncMiseAJourProgram(this);
                MiseAJourFragment.asyncMiseAJour.execute(AsyncMiseAJourProgram.TYPE_MAJ_APPLICATION_APRES_BOOTLOAD);
            } else {
                ProtocoleRadioATEC.LectureEnteteBootLoaderDepuisBoot();
                ProtocoleRadioATEC.LectureEnteteApplicationDepuisBoot();
            }
            // Donné après les lectures : une mise à jour en cours efface la flash dès qu'elle voit
            // le mode boot.
            SingletonATEC.TypeConnection = SingletonATEC.TYPE_CONNECTION_BOOTLOADER;
            return;
        }

        // On an application link the unit entry is replaced by a fresh T4R3 for this radio number,
        // dropping data from an earlier unit. Then identity, version, state, battery, settings,
        // counters, the contact book page by page and the journal are queued in that order.
        SingletonATEC.TypeConnection = SingletonATEC.TYPE_CONNECTION_APPLICATION;
        mSingleton.MapT4R3.put(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3, new T4R3(SingletonATEC.NumeroRadio, mNomUnite, null, 0, 0, 0, 0, 0));
        ProtocoleRadioATEC.LectureIdentiteAgylus();
        ProtocoleRadioATEC.LectureVersionSoftAgylus();
        ProtocoleRadioATEC.LectureEtatgylus();
        ProtocoleRadioATEC.LectureNiveauPileAgylus();
        ProtocoleRadioATEC.LectureReglagesAgylus();
        ProtocoleRadioATEC.LectureCompteurAgylus();
        // Pages start at 0 and step by the page size, each asking for a full page, until the start
        // reaches NOMBRE_CONTACTS.
        for (int premier = 0; premier < T4R3.NOMBRE_CONTACTS; premier += T4R3.NOMBRE_MAX_CONTACTS_LECTURE_1_TRAME) {
            ProtocoleRadioATEC.LectureCarnetContactsAgylus(premier, T4R3.NOMBRE_MAX_CONTACTS_LECTURE_1_TRAME);
        }
        ProtocoleRadioATEC.LectureJournalEvenementAgylus(0, 0);

        // With an alarm pending from LancementScan(true), the alarm, the phone's Google account
        // name and its line number are written. The pending value is cleared so that a later
        // connection does not resend it, and no screen is opened.
        if (mScanAvecAlarme && SingletonATEC.AlarmeSoft != SingletonATEC.QUICK_ALARME_INACTIF) {
            int alarme = SingletonATEC.AlarmeSoft;
            ProtocoleRadioATEC.EnvoiCommandeAlarme(alarme);
            ProtocoleRadioATEC.EcritureIdGoogleRamSauv(getUsername());
            if (getNumTel() != 0) {
                ProtocoleRadioATEC.EcritureNumeroTelRamSauv(getNumTel());
            }
            SingletonATEC.AlarmeSoft = SingletonATEC.QUICK_ALARME_INACTIF;
            mScanAvecAlarme = false;
            // Odd alarm codes switch on the fire alarm display.
            if (alarme % 2 == 1) {
                SwitchMainFragment.QuickAlarmFireAffichageOn();
            }
            return;
        }
        // An update screen already on show stays in place.
        if (mFragmentSelectionne == FRAGMENT_MISE_A_JOUR) {
            return;
        }
        // Otherwise the interface chosen on the home screen decides between diagnostic and the
        // general tab.
        if (mSwitchMainFragment.TypeInterfaceChoisie == SwitchMainFragment.TYPE_INTERFACE_DIAGNOSTIC) {
            PassageDiagnostic();
        } else {
            SelectionOnglet(FRAGMENT_GENERAL);
        }
    }

    /**
     * Coupe la liaison et vide la liste d'émission. La reconnexion automatique, si elle reste
     * active, relance un scan vers le même numéro radio.
     */
    public void PurgeConnectionBluetooth() {
        // The emission list is emptied before the link is dropped.
        ThreadGestionProtocole.ViderListEmission();
        ThreadGestionProtocole.LiaisonPerdue();
        BluetoothGatt gatt = mBluetoothGatt;
        // Cleared before the disconnect so that the STATE_DISCONNECTED callback for this gatt
        // fails its identity check and does not purge a second time.
        mBluetoothGatt = null;
        // The connection button is refreshed only if a link was up.
        final boolean etaitConnecte = mConnected;
        mConnected = false;
        SingletonATEC.TypeConnection = SingletonATEC.TYPE_CONNECTION_NON_CONNECTE;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        // runOnUiThread runs at once on the main thread and posts from any other thread. Any
        // earlier pending try is removed before rescheduling, so only one reconnection waits, 1 s
        // out.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (etaitConnecte && SwitchMainFragment.iv_BoutonSCAN != null) {
                    SwitchMainFragment.RafraichissementAffichageConnectionBL();
                }
                if (mReconnexionAutomatique) {
                    mHandler.removeCallbacks(mReconnexion);
                    mHandler.postDelayed(mReconnexion, DELAI_RECONNEXION_MS);
                }
            }
        });
    }

    public void ArretReconnectionAutomatique() {
        mReconnexionAutomatique = false;
        mHandler.removeCallbacks(mReconnexion);
        // Only a reconnection scan is stopped; a scan running for the pick list keeps going.
        if (mScanReconnexion) {
            ArretScan();
        }
    }

    /** La carte ne répond plus après les répétitions : l'application se déconnecte. */
    public void PerteLiaison() {
        // Reconnection is turned off first, so the purge schedules nothing, and the home screen
        // follows.
        ArretReconnectionAutomatique();
        PurgeConnectionBluetooth();
        ReplaceSwitchMainFragment();
    }

    //----------------------------------------------------------------------------------------------
    //------------------------------- Réponses du protocole ----------------------------------------
    //----------------------------------------------------------------------------------------------
    private static boolean EstReponseLecture(String trame, Parametre parametre) {
        // A read reply carries 'L' at char 1 and the 8 hex digits of the address at chars 10 to
        // 17. These are compared, ignoring case, with the stored address without its "0x": for
        // config_relais, "0x0003a744" gives "0003a744".
        return trame.charAt(1) == 'L' && trame.substring(10, 18).equalsIgnoreCase(parametre.Adresse.substring(2));
    }

    /** Appelée sur le thread principal pour chaque réponse décodée par ThreadGestionProtocole. */
    public void TraitementTrameRecue(String trame) {
        // A reply for the journal index triggers reads of the events written since the last
        // request; Valeur is cast to int.
        if (EstReponseLecture(trame, mSingleton.MapParamAgylus.get("histo_indice_dernier_evt"))) {
            DemandeLectureJournal((int) mSingleton.MapParamAgylus.get("histo_indice_dernier_evt").Valeur);
        }
        // Only replies starting with ')' for bl_version_boot count here.
        if (trame.charAt(0) == ')' && EstReponseLecture(trame, mSingleton.MapParamBootLoader.get("bl_version_boot"))) {
            // L'adresse de l'en-tête application est connue : il peut être lu.
            AsyncMiseAJourProgram.MiseAJourAdresseEnteteProgramme();
            ProtocoleRadioATEC.LectureEnteteApplication();
        }
        // config_relais is in the second settings group read by LectureReglagesAgylus, so its
        // reply closes the wait dialog.
        if (mDialogAttenteReglages != null && mDialogAttenteReglages.isShowing() && EstReponseLecture(trame, mSingleton.MapParamAgylus.get("config_relais"))) {
            mDialogAttenteReglages.dismiss();
        }
        // Every reply refreshes the screen on show.
        RafraichissementEcran();
    }

    /**
     * Demande les événements du journal depuis IndiceDernierEvtDemandeLecture jusqu'à dernierIndice
     * (indice du dernier événement écrit par la carte), par trames de NOMBRE_MAX_EVT_LECTURE_1_TRAME.
     * Quand la carte a rebouclé, la fin de l'historique est lue avant son début.
     */
    private void DemandeLectureJournal(int dernierIndice) {
        T4R3 carte = mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3);
        int premier = carte.IndiceDernierEvtDemandeLecture;
        // Out-of-range indices are ignored and leave the next start unchanged.
        if (dernierIndice < 0 || dernierIndice >= T4R3.INDEX_MAX_LISTE_EVENEMENT_AGYLUS) {
            return;
        }
        // Wrap case. With a next start of 100 and a last index of 20, the code reads 100 up to
        // INDEX_MAX_LISTE_EVENEMENT_AGYLUS - 1, then 0 to 20. A start above 250 with a last index
        // below 5 is sent instead as one request from start to last index.
        if (dernierIndice < premier) {
            if (premier > 250 && dernierIndice < 5) {
                ProtocoleRadioATEC.LectureJournalEvenementAgylus(premier, dernierIndice);
            } else {
                DemandeLecturePlage(premier, T4R3.INDEX_MAX_LISTE_EVENEMENT_AGYLUS - 1);
                DemandeLecturePlage(0, dernierIndice);
            }
        } else {
            // No wrap: a start of 10 and a last index of 20 read 10 to 20; an equal start and last
            // index read one event.
            DemandeLecturePlage(premier, dernierIndice);
        }
        // The next start follows the last index and wraps, so a last index of
        // INDEX_MAX_LISTE_EVENEMENT_AGYLUS - 1 gives 0.
        carte.IndiceDernierEvtDemandeLecture = (dernierIndice + 1) % T4R3.INDEX_MAX_LISTE_EVENEMENT_AGYLUS;
    }

    private void DemandeLecturePlage(int premier, int dernier) {
        // With a page of 4 events, the range 10 to 20 becomes requests for 10–13, 14–17 and 18–20;
        // a lone event 7 is asked as 7–8.
        for (int debut = premier; debut <= dernier; debut += T4R3.NOMBRE_MAX_EVT_LECTURE_1_TRAME) {
            int fin = Math.min(debut + T4R3.NOMBRE_MAX_EVT_LECTURE_1_TRAME - 1, dernier);
            // Une lecture porte au moins deux événements ; celui de trop est ignoré s'il est vide.
            ProtocoleRadioATEC.LectureJournalEvenementAgylus(debut, Math.max(fin, debut + 1));
        }
    }

    /**
     * Montre une attente après l'écriture d'un réglage, le temps de relire les réglages.
     */
    public void IndeterminateDialogAttenteReglages() {
        // The settings read is queued before the dialog shows; TraitementTrameRecue closes the
        // dialog when the config_relais reply arrives.
        ProtocoleRadioATEC.LectureReglagesAgylus();
        mDialogAttenteReglages = new ProgressDialog(this);
        mDialogAttenteReglages.setIndeterminate(true);
        mDialogAttenteReglages.setMessage(getString(R.string.attente_reglages));
        mDialogAttenteReglages.show();
    }

    //----------------------------------------------------------------------------------------------
    //------------------------------- Mise à jour du logiciel --------------------------------------
    //----------------------------------------------------------------------------------------------
    public boolean isStoragePermissionGranted() {
        // When the permission is not granted, this asks for it and returns false; the answer comes
        // later through the permission callback, so the caller has to try again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        return false;
    }

    /**
     * Montre l'écran de mise à jour : lit les en-têtes de l'appareil et analyse le premier fichier
     * .hex du dossier Téléchargements.
     */
    public void PassageMiseAJour() {
        // The four flags are reset so that mSuiviMiseAJour waits for fresh header reads and a
        // fresh parse before showing the versions.
        mSingleton.lecture_entete_boot_effectuee = false;
        mSingleton.lecture_entete_appli_effectuee = false;
        mSingleton.parse_hex_effectue = false;
        mSingleton.effacement_flash_application_effectue = false;
        MiseAJourFragment.CrossfadeEffectue = false;
        AffichageFragment(new MiseAJourFragment(), FRAGMENT_MISE_A_JOUR);

        // In boot mode both headers are read with the boot commands. In application mode only the
        // bootloader header is asked for here; TraitementTrameRecue reads the application header
        // once the bl_version_boot reply gives its address.
        if (SingletonATEC.TypeConnection == SingletonATEC.TYPE_CONNECTION_BOOTLOADER) {
            ProtocoleRadioATEC.LectureEnteteBootLoaderDepuisBoot();
            ProtocoleRadioATEC.LectureEnteteApplicationDepuisBoot();
        } else {
            ProtocoleRadioATEC.LectureEnteteBootLoader();
        }
        // Files are sorted by path and only the first ending in .hex, in any case, is parsed. With
        // no such file, or an unreadable folder, the parse flag stays false and the versions never
        // show.
        File[] fichiers = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        if (fichiers != null) {
            Arrays.sort(fichiers);
            for (File fichier : fichiers) {
                if (fichier.getName().toLowerCase(Locale.ROOT).endsWith(".hex")) {
                    new AsyncMiseAJourProgram(this).new AsyncParseHex().execute(fichier);
                    break;
                }
            }
        }
        // Restarted with a single pending copy.
        mHandler.removeCallbacks(mSuiviMiseAJour);
        mHandler.postDelayed(mSuiviMiseAJour, PERIODE_SUIVI_MISE_A_JOUR_MS);
    }

    /**
     * Suit la mise à jour : montre les versions une fois les en-têtes lus et le fichier analysé,
     * puis l'avancement des trames acquittées, et la fin.
     */
    private final Runnable mSuiviMiseAJour = new Runnable() {
        @Override
        public void run() {
            // The poller stops once the screen changes, since it returns before rescheduling
            // itself.
            if (mFragmentSelectionne != FRAGMENT_MISE_A_JOUR) {
                return;
            }
            // The versions are shown once, after both headers and the file are ready.
            if (!MiseAJourFragment.CrossfadeEffectue && mSingleton.parse_hex_effectue
                    && mSingleton.lecture_entete_boot_effectuee && mSingleton.lecture_entete_appli_effectuee) {
                MiseAJourFragment.Crossfade();
            }
            AsyncMiseAJourProgram tache = MiseAJourFragment.asyncMiseAJour;
            // Progress is shown only once the task has started and knows its frame count, which
            // also keeps the division below away from zero.
            if (tache != null && tache.getStatus() != AsyncTask.Status.PENDING && AsyncMiseAJourProgram.nombreTrameTotaleMaj > 0) {
                // Done means the task has finished and every queued frame has gone out. While an
                // application stage is still due at the next connection, neither branch runs and
                // the bar stays as it is.
                boolean fini = tache.getStatus() == AsyncTask.Status.FINISHED && ThreadGestionProtocole.EmissionTerminee();
                if (fini && !mSingleton.LancerMAJAppProchaineConnexion) {
                    MiseAJourFragment.setProgress(100);
                    MiseAJourFragment.AffichageFinTelechargement(true);
                    MiseAJourFragment.asyncMiseAJour = null;
                    mSingleton.effacement_flash_application_effectue = false;
                } else if (!fini) {
                    // For example, 150 of 600 frames acknowledged gives 25; the value is held at
                    // 99 until done.
                    MiseAJourFragment.setProgress(Math.min(99, AsyncMiseAJourProgram.nombreTrameEnvoyeesOK * 100 / AsyncMiseAJourProgram.nombreTrameTotaleMaj));
                }
            }
            mHandler.postDelayed(this, PERIODE_SUIVI_MISE_A_JOUR_MS);
        }
    };

    //----------------------------------------------------------------------------------------------
    //------------------------------- Téléphone, contacts et mail ----------------------------------
    //----------------------------------------------------------------------------------------------

    /** Numéro de la ligne du téléphone, sans son 0 ni son indicatif (9 derniers chiffres), ou 0. */
    public int getNumTel() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Keeps digits only, then the last 9, so a number written with a country code and 11
            // digits keeps its last 9; 9 digits always fit an int. A null line number, a missing
            // permission or a missing service ends in the catch and returns 0.
            String numero = telephonyManager.getLine1Number().replaceAll("[^0-9]", "");
            if (numero.length() > 9) {
                numero = numero.substring(numero.length() - 9);
            }
            return numero.isEmpty() ? 0 : Integer.parseInt(numero);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Compte Google du téléphone, sans "@gmail.com", ou "" s'il n'y en a pas. */
    public String getUsername() {
        try {
            // Only the first Google account is used: the loop returns on its first pass with the
            // text before the first '@'. Without the accounts permission, the SecurityException is
            // caught and "" is returned.
            for (Account compte : AccountManager.get(this).getAccountsByType("com.google")) {
                return compte.name.split("@")[0];
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful contact pick carrying a data URI is handled.
        if (requestCode != REQUEST_CODE_CHOIX_CONTACT || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Cursor cursor = getContentResolver().query(data.getData(), new String[]{Phone.NUMBER, Phone.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            // Only the first row is taken. Spaces are removed from the number, and a number
            // already in the list is added again; the list is saved and the SMS screen refreshed.
            String numero = cursor.getString(cursor.getColumnIndex(Phone.NUMBER)).replace(" ", "");
            mSingleton.listNumeroTelephoneQA.add(new ContactTelephoneSMS(numero, cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME))));
            mSingleton.SauvegardeGson();
            if (mFragmentCourant instanceof FragmentReglages) {
                ((FragmentReglages) mFragmentCourant).RafraichissementAffichageNestedFragmentSMS();
            }
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
    }

    /**
     * Envoie au service technique l'identité, l'état et les compteurs de l'Agylus connecté, puis
     * son journal complet.
     */
    public void EnvoiRapportMailIxrirel() {
        // Values come from the last replies held in MapParamAgylus, so the report shows whatever
        // the map holds at the time of the call.
        StringBuilder corps = new StringBuilder();
        corps.append("Agylus ").append(SingletonATEC.NumeroRadio).append(" (").append(mSingleton.MapParamAgylus.get("alias_T4R3").Texte).append(")\n");
        corps.append("Programme : ").append(mSingleton.MapParamAgylus.get("nom_programme").Texte)
                .append(String.format(Locale.ROOT, " V %2.2f\n", (float) mSingleton.MapParamAgylus.get("version_programme").Valeur));
        String[] cles = {"etat_carte", "alarme_en_cours_type", "image_Mes_Piles_mV", "canal_radio", "nr_zone_site", "temps_relatif_sec",
                "temps_pile_sec", "cpt_alarme_incendie_radio", "cpt_alarme_incendie_DM", "cpt_alarme_PPMS_radio", "cpt_alarme_PPMS_DM",
                "cpt_connection_ble", "cpt_defaut", "compteur_evenement"};
        for (String cle : cles) {
            // Each value is cast to long, so 3.0 prints "3" and any fraction is dropped.
            corps.append(cle).append(" : ").append((long) mSingleton.MapParamAgylus.get(cle).Valeur).append("\n");
        }
        corps.append("\nJournal :\n");
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ROOT);
        for (Evenement evenement : mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).JournalEvenementsCompletPourMail) {
            // Event ids beyond the conversion table are printed as the number itself.
            String intitule = evenement.id < evenement.ConversionIdEvenement.size() ? evenement.ConversionIdEvenement.get(evenement.id).TexteAvant : String.valueOf(evenement.id);
            corps.append(evenement.indexMemoire).append(" ").append(format.format(evenement.date)).append(" ").append(intitule)
                    .append(" ").append(evenement.numRadioLie).append(" ").append(evenement.details).append("\n");
        }
        // The subject is the report string followed by the radio number.
        new EnvoiEmail().sendMail(ADRESSE_MAIL_RAPPORT, getString(R.string.sujet_rapport) + " " + SingletonATEC.NumeroRadio, corps.toString());
    }
}
