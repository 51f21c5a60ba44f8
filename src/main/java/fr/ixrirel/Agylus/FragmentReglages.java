/*
 * Shows the device parameters held in DeviceScanActivity.mSingleton.MapParamAgylus and sends each
 * user change to the device through ProtocoleRadioATEC write calls, each followed by the
 * activity's IndeterminateDialogAttenteReglages. onCreateView binds the widgets and listeners.
 * RafraichissementAffichage copies the stored values back into switches and spinners and shows or
 * hides rows by software type and program version. Verrouillage enables or locks controls by
 * access level. Each spinner has a touch flag that separates user picks from selections made in
 * code. The access level is shared state in the singleton, which DialogDemandeCodePin raises from
 * an entered PIN before relocking the screen.
 */
package fr.ixrirel.Agylus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class FragmentReglages extends Fragment {
    /**
     * Program version thresholds, compared with the float stored under version_programme. From
     * VERSION_1_0 the alarm zone is split into fire and PPMS halves and the relay input rows
     * appear. VERSION_1_10 gates the school-bell rows, and VERSION_1_12 gates relay mode and
     * activation duration.
     */
    public static final float VERSION_1_0 = 1.0F;
    public static final float VERSION_1_05 = 1.05F;
    public static final float VERSION_1_10 = 1.1F;
    public static final float VERSION_1_12 = 1.12F;

    /**
     * Widget references assigned in onCreateView. They stay null until the view exists, which is
     * why RafraichissementAffichage and ArriveeSurReglages test one of them before doing any work.
     */
    Spinner sp_zoneAlarmePPMS;
    Spinner sp_contactEntree;
    Spinner sp_declenchementAlarmeRelais;
    Spinner sp_typeAlarmeEntreePasserelle;
    Spinner sp_canalRadio;
    Spinner sp_zoneSite;
    Spinner sp_zoneAlarmeIncendie;
    Spinner sp_zoneDeclenchement;
    Spinner sp_typeAlarme;
    Spinner sp_choixSonnerieEcole;
    Spinner sp_dureeSonnerie;
    Switch sw_SilencieuxAlarme;
    Switch sw_Boost;
    Switch sw_SilencieuxDefaut;
    Switch sw_FlashActif;
    Switch sw_ModeBalise;
    Switch sw_RelaisDeclenchementDefaut;
    Switch sw_InstallSolo;
    Switch sw_RelaisBasculeFinAlarme;
    Switch sw_ActivationSonnerieEcole;
    LinearLayout ll_Reglages;
    LinearLayout ll_ReglagesTechIxrirel; // Les réglages techniques
    LinearLayout ll_ReglagesInstallateur; // Les réglages Installateur
    LinearLayout ll_TypeAlarme;
    LinearLayout ll_RelaisAlarme;       // Uniquement Passerelle
    LinearLayout ll_ContactEntree;      // Uniquement Passerelle
    LinearLayout ll_DureeActivationRelais;      // Uniquement Passerelle
    LinearLayout ll_TypeAlarmeEntreePasserelle;  // Uniquement Passerelle
    LinearLayout ll_ModeBalise;
    LinearLayout ll_AlarmeSilencieuse;  // Uniquement Tout Court
    LinearLayout ll_DefautSilencieux;   // Uniquement Tout Court
    LinearLayout ll_FlashActif;         // Uniquement Tout Court
    LinearLayout ll_BoostActif;
    LinearLayout ll_ZoneAlarmePPMS;
    LinearLayout ll_activationSonnerieEcole;
    LinearLayout ll_choixSonnerieEcole;
    LinearLayout ll_dureeSonnerieEcole;
    LinearLayout ll_ModeFonctRelais;
    ImageView iv_editDureeActivationRelais;
    TextView tv_TitreZoneAlarmeIncendie;
    TextView tv_MiseAJour;
    TextView tv_ConfigNumTelQA;
    TextView tv_ProgTel;
    TextView tv_valeurDureeActivationRelais;
    Spinner sp_modeFonctRelais;
    /**
     * Child fragment for the phone number list. It is created once per settings fragment and
     * placed into the nested frame again on each tap of tv_ConfigNumTelQA.
     */
    FragmentListNumeroTel fragmentNestedListNum = FragmentListNumeroTel.newInstance(3);

    /**
     * Both channel lists are kept as fields because the channel spinner is switched from the _15
     * list to the _18 list after a NIVEAU_ACCES_ATEC PIN and during refresh at that level. The _15
     * list is used for indices up to 15 and the _18 list for indices up to 18.
     */
    ArrayAdapter <CharSequence> adapterCanal_15;
    ArrayAdapter <CharSequence> adapterCanal_18;

    /**
     * One touch flag per spinner. Its touch listener sets it, and its selection listener writes to
     * the device only while it is set, then clears it. Android also calls onItemSelected when a
     * spinner is first laid out and when setSelection or setAdapter runs in code. Without these
     * flags, every display refresh would send the displayed value back to the device.
     */
    boolean zoneCanalTouche = false;
    boolean zoneSiteTouche = false;
    boolean zoneAlarmeIncendieTouche = false;
    boolean zoneAlarmePPMSTouche = false;
    boolean zoneDeclenchementTouche = false;
    boolean typeAlarmeTouche = false;
    boolean zoneDeclenchementAlarmeRelaisTouche = false;
    boolean zoneTypeAlarmeEntreePasserelle = false;
    boolean zoneChoixSonnerieTouche = false;
    boolean zoneDureeSonnerieTouche = false;
    boolean typeContactEntreeTouche = false;
    boolean modeFonctRelaisTouche = false;
    /**
     * Holds the PIN dialog built by the latest call to DialogDemandeCodePin; each call replaces
     * it.
     */
    private AlertDialog alertDialogDemandePIN;
    /**
     * Set once the illegal channel warning has been shown, so repeated refreshes with the same bad
     * channel do not stack dialogs. onResume clears it, which allows one more warning after each
     * resume.
     */
    boolean alertCanalRadioAff = false;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * newInstance only calls it.
     */
    public FragmentReglages() {  }

    public static FragmentReglages newInstance() {
        return new FragmentReglages();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_reglages, container, false);

        // The flags are cleared before the listeners are attached, so the selections the spinners
        // fire on their first layout are ignored rather than written to the device.
        zoneCanalTouche = false;
        zoneSiteTouche = false;
        zoneAlarmeIncendieTouche = false;
        zoneAlarmePPMSTouche = false;
        zoneDeclenchementTouche = false;
        typeAlarmeTouche = false;
        zoneDeclenchementAlarmeRelaisTouche = false;
        typeContactEntreeTouche = false;
        modeFonctRelaisTouche = false;

        tv_TitreZoneAlarmeIncendie = (TextView) view.findViewById(R.id.textViewTitreZoneAlarmeIncendie);
        sw_SilencieuxAlarme = (Switch) view.findViewById(R.id.switchSilencieuxAlarme);
        sw_SilencieuxDefaut = (Switch) view.findViewById(R.id.switchSilencieuxDefaut);
        sw_Boost = (Switch) view.findViewById(R.id.switchBoost);
        sw_InstallSolo = (Switch) view.findViewById(R.id.switchInstallSolo);
        sw_ModeBalise = (Switch) view.findViewById(R.id.switchModeBalise);
        sw_FlashActif = (Switch) view.findViewById(R.id.switchFlashActif);
        sw_RelaisDeclenchementDefaut = (Switch) view.findViewById(R.id.switchDeclenchementDefaut);
        sw_RelaisBasculeFinAlarme = (Switch) view.findViewById(R.id.switchRelaisBasculementFinAlarme);
        tv_MiseAJour = (TextView) view.findViewById(R.id.textViewMiseAJourReglages);
        tv_ConfigNumTelQA = (TextView) view.findViewById(R.id.textViewConfigNumTelQA);
        tv_ProgTel = (TextView) view.findViewById(R.id.textViewLancementProgTelecommande);

        ll_Reglages = (LinearLayout) view.findViewById(R.id.LinearLayoutReglages);
        ll_ReglagesTechIxrirel = (LinearLayout) view.findViewById(R.id.LinearLayoutReglagesTechIxrirel);
        ll_ReglagesInstallateur = (LinearLayout) view.findViewById(R.id.LinearLayoutReglagesInstallateur);
        ll_TypeAlarme = (LinearLayout) view.findViewById(R.id.LinearLayoutTypeAlarme);
        ll_RelaisAlarme = (LinearLayout) view.findViewById(R.id.LinearLayoutRelaisAlarme);
        ll_TypeAlarmeEntreePasserelle = (LinearLayout) view.findViewById(R.id.LinearLayoutTypeAlarmeEntreePasserelle);
        ll_ContactEntree = (LinearLayout) view.findViewById(R.id.LinearLayoutContactEntree);
        ll_ModeFonctRelais = (LinearLayout) view.findViewById(R.id.LinearLayoutModeFonctRelais);
        ll_DureeActivationRelais = (LinearLayout) view.findViewById(R.id.LinearLayoutDureeActivationRelais);
        ll_ModeBalise = (LinearLayout) view.findViewById(R.id.LinearLayoutModeBalise);
        ll_AlarmeSilencieuse = (LinearLayout) view.findViewById(R.id.LinearLayoutAlarmeSilencieuse);
        ll_DefautSilencieux = (LinearLayout) view.findViewById(R.id.LinearLayoutDefautSilencieux);
        ll_FlashActif = (LinearLayout) view.findViewById(R.id.LinearLayoutFlashActif);
        ll_BoostActif = (LinearLayout) view.findViewById(R.id.LinearLayoutBoost);
        ll_ZoneAlarmePPMS = (LinearLayout) view.findViewById(R.id.LinearLayoutZoneAlarmePPMS);
        ll_activationSonnerieEcole = (LinearLayout) view.findViewById(R.id.LinearLayoutActivationSonnerieEcole);
        ll_choixSonnerieEcole = (LinearLayout) view.findViewById(R.id.LinearLayoutChoixSonnerieEcole);
        ll_dureeSonnerieEcole = (LinearLayout) view.findViewById(R.id.LinearLayoutDureeSonnerieEcole);
        sw_ActivationSonnerieEcole = (Switch) view.findViewById(R.id.switchActivationSonnerieEcole);
        iv_editDureeActivationRelais = (ImageView) view.findViewById(R.id.imageViewEditTDureeActivationRelais);
        tv_valeurDureeActivationRelais = (TextView) view.findViewById(R.id.textViewValeurDureeActivationRelais);

        sp_canalRadio = (Spinner) view.findViewById(R.id.spinnerCanalRadio);
        sp_zoneSite = (Spinner) view.findViewById(R.id.spinnerSite);
        sp_zoneAlarmeIncendie = (Spinner) view.findViewById(R.id.spinnerZoneAlarmeIncendie);
        sp_zoneAlarmePPMS = (Spinner) view.findViewById(R.id.spinnerZoneAlarmePPMS);
        sp_zoneDeclenchement = (Spinner) view.findViewById(R.id.spinnerZoneDeclenchement);
        sp_typeAlarme = (Spinner) view.findViewById(R.id.spinnerTypeAlarme);
        sp_contactEntree = (Spinner) view.findViewById(R.id.spinnerContactEntree);
        sp_declenchementAlarmeRelais = (Spinner) view.findViewById(R.id.spinnerDeclenchementAlarme);
        sp_typeAlarmeEntreePasserelle = (Spinner) view.findViewById(R.id.spinnerTypeAlarmeEntreePasserelle);
        sp_choixSonnerieEcole = (Spinner) view.findViewById(R.id.spinnerChoixSonnerieEcole);
        sp_dureeSonnerie = (Spinner) view.findViewById(R.id.spinnerDureeSonnerieEcole);
        sp_modeFonctRelais = (Spinner) view.findViewById(R.id.spinnerModeFonctRelais);

        // Each adapter reads a string-array resource and uses the same custom layout for the
        // closed spinner. The zone alarm adapter is shared by the fire and PPMS spinners, so both
        // offer the same list of zones.
        ArrayAdapter<CharSequence> adapterZoneAlarme = ArrayAdapter.createFromResource(getActivity(), R.array.zone_alarme_array, R.layout.custom_spinner_style_reglage);
        ArrayAdapter<CharSequence> adapterZoneSite = ArrayAdapter.createFromResource(getActivity(), R.array.zone_site_array, R.layout.custom_spinner_style_reglage);
        ArrayAdapter<CharSequence> adapterZoneDeclenchement = ArrayAdapter.createFromResource(getActivity(), R.array.zone_declenchement_array, R.layout.custom_spinner_style_reglage);
        ArrayAdapter<CharSequence> adapterDeclenchementRelais = ArrayAdapter.createFromResource(getActivity(), R.array.declenchement_alarme_relais_array, R.layout.custom_spinner_style_reglage);
        ArrayAdapter<CharSequence> adapterAlarmeEntreeRelais = ArrayAdapter.createFromResource(getActivity(), R.array.alarme_envoye_sur_entree_relais_array, R.layout.custom_spinner_style_reglage);
        ArrayAdapter<CharSequence> adapterTypeAlarme = ArrayAdapter.createFromResource(getActivity(), R.array.type_alarme_array, R.layout.custom_spinner_style_reglage);
        ArrayAdapter<CharSequence> adapterTypeContactEntree = ArrayAdapter.createFromResource(getActivity(), R.array.type_contact_entree, R.layout.custom_spinner_style_reglage);
        ArrayAdapter<CharSequence> adapterChoixSonnerie = ArrayAdapter.createFromResource(getActivity(), R.array.choix_sonnerie_array, R.layout.custom_spinner_style_reglage);
        ArrayAdapter<CharSequence> adapterDureeSonnerie = ArrayAdapter.createFromResource(getActivity(), R.array.duree_sonnerie_array, R.layout.custom_spinner_style_reglage);
        ArrayAdapter<CharSequence> adapterModeFonctRelais = ArrayAdapter.createFromResource(getActivity(), R.array.mode_fonct_relais_array, R.layout.custom_spinner_style_reglage);
        adapterCanal_15 = ArrayAdapter.createFromResource(getActivity(), R.array.canal_radio_array_15, R.layout.custom_spinner_style_reglage);
        adapterCanal_18 = ArrayAdapter.createFromResource(getActivity(), R.array.canal_radio_array_18, R.layout.custom_spinner_style_reglage);

        adapterZoneAlarme.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterZoneDeclenchement.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterZoneSite.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterCanal_15.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterCanal_18.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterDeclenchementRelais.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterAlarmeEntreeRelais.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterTypeAlarme.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterTypeContactEntree.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterChoixSonnerie.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterDureeSonnerie.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapterModeFonctRelais.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The channel spinner starts on the _15 list. DialogDemandeCodePin and
        // RafraichissementAffichage switch it to the _18 list, and both do so only at the
        // NIVEAU_ACCES_ATEC level.
        sp_canalRadio.setAdapter(adapterCanal_15);
        sp_zoneSite.setAdapter(adapterZoneSite);
        sp_zoneAlarmeIncendie.setAdapter(adapterZoneAlarme);
        sp_zoneAlarmePPMS.setAdapter(adapterZoneAlarme);
        sp_zoneDeclenchement.setAdapter(adapterZoneDeclenchement);
        sp_typeAlarme.setAdapter(adapterTypeAlarme);
        sp_contactEntree.setAdapter(adapterTypeContactEntree);
        sp_declenchementAlarmeRelais.setAdapter(adapterDeclenchementRelais);
        sp_typeAlarmeEntreePasserelle.setAdapter(adapterAlarmeEntreeRelais);
        sp_choixSonnerieEcole.setAdapter(adapterChoixSonnerie);
        sp_dureeSonnerie.setAdapter(adapterDureeSonnerie);
        sp_modeFonctRelais.setAdapter(adapterModeFonctRelais);

        // Returning false leaves the touch unconsumed, so the spinner still opens its dropdown.
        // The listener only records that the next selection comes from the user.
        sp_canalRadio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                zoneCanalTouche = true;
                return false;
            }
        });
        // A channel change is sent only when the picked index differs from the stored canal_radio
        // value. Two reminder dialogs then follow, one about updating the remote and one about the
        // site change. If the user reselects the stored channel, nothing is sent and the flag
        // stays set until Verrouillage or onCreateView clears it.
        sp_canalRadio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (zoneCanalTouche) {
                    if ((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("canal_radio").Valeur != pos) {
                        ProtocoleRadioATEC.EcritureCanalRadio(pos);
                        ((DeviceScanActivity)getActivity()).IndeterminateDialogAttenteReglages();
                        DialogRappelUpdateTelecommande();
                        DialogRappelChangementSite();
                        zoneCanalTouche = false;
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sp_zoneSite.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                zoneSiteTouche = true;
                return false;
            }
        });
        // The site follows the channel pattern: a write only when the index differs from
        // nr_zone_site, then only the remote-update reminder, without the site-change one.
        sp_zoneSite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (zoneSiteTouche) {
                    if ((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("nr_zone_site").Valeur != pos) {
                        ProtocoleRadioATEC.EcritureZoneSite(pos);
                        ((DeviceScanActivity)getActivity()).IndeterminateDialogAttenteReglages();
                        DialogRappelUpdateTelecommande();
                        zoneSiteTouche = false;
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sp_zoneAlarmeIncendie.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                zoneAlarmeIncendieTouche = true;
                return false;
            }
        });
        sp_zoneAlarmeIncendie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (zoneAlarmeIncendieTouche) {
                    // Before VERSION_1_0, nr_zone_alarme holds a single zone, so the index is
                    // written as it is. From VERSION_1_0 the fire zone sits in the low 16 bits and
                    // the PPMS zone in the high 16 bits. The high half is kept from the stored
                    // value and the new index replaces the low half. Example: stored 0x00030002
                    // with index 5 gives 0x00030005, which leaves PPMS zone 3 unchanged.
                    if ((float) DeviceScanActivity.mSingleton.MapParamAgylus.get("version_programme").Valeur < VERSION_1_0) {
                        ProtocoleRadioATEC.EcritureZoneAlarme(pos);
                    }
                    else {
                        ProtocoleRadioATEC.EcritureZoneAlarme(((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("nr_zone_alarme").Valeur & 0xFFFF0000) | (pos & 0x0000FFFF));
                    }
                    ((DeviceScanActivity)getActivity()).IndeterminateDialogAttenteReglages();
                    // Clearing the flag after each accepted pick means a later selection made in
                    // code cannot reuse an old touch.
                    zoneAlarmeIncendieTouche = false;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sp_zoneAlarmePPMS.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                zoneAlarmePPMSTouche = true;
                return false;
            }
        });
        sp_zoneAlarmePPMS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (zoneAlarmePPMSTouche) {
                    // The PPMS zone goes into the high 16 bits and the stored fire zone in the low
                    // half is kept. Example: stored 0x00030002 with index 4 gives (0x00030002 &
                    // 0xFFFF) | (4 << 16) = 0x00040002. This handler makes no version test; the
                    // PPMS row is simply hidden before VERSION_1_0.
                    ProtocoleRadioATEC.EcritureZoneAlarme(((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("nr_zone_alarme").Valeur & 0x0000FFFF) | ((pos << 16) & 0xFFFF0000));
                    ((DeviceScanActivity)getActivity()).IndeterminateDialogAttenteReglages();
                    zoneAlarmePPMSTouche = false;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sp_zoneDeclenchement.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                zoneDeclenchementTouche = true;
                return false;
            }
        });
        sp_zoneDeclenchement.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (zoneDeclenchementTouche) {
                    ProtocoleRadioATEC.EcritureZoneDeclenchement(pos);
                    ((DeviceScanActivity)getActivity()).IndeterminateDialogAttenteReglages();
                    zoneDeclenchementTouche = false;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sp_declenchementAlarmeRelais.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                zoneDeclenchementAlarmeRelaisTouche = true;
                return false;
            }
        });
        sp_declenchementAlarmeRelais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (zoneDeclenchementAlarmeRelaisTouche) {
                    // config_relais packs two spinners into one word: the trigger choice in the
                    // low 16 bits and the input contact type in the high 16 bits. This handler
                    // replaces the low half, so stored 0x00010003 with index 6 becomes 0x00010006.
                    ProtocoleRadioATEC.EcritureTypeDeclenchementRelais((((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("config_relais").Valeur) & 0xFFFF0000) | (pos & 0x0000FFFF));
                    ((DeviceScanActivity)getActivity()).IndeterminateDialogAttenteReglages();
                    zoneDeclenchementAlarmeRelaisTouche = false;
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {  }
        });

        sp_typeAlarmeEntreePasserelle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                zoneTypeAlarmeEntreePasserelle = true;
                return false;
            }
        });
        sp_typeAlarmeEntreePasserelle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (zoneTypeAlarmeEntreePasserelle) {
                    // The index is written as it is. RafraichissementAffichage reads it back from
                    // pass_type_alarme_sur_entree and accepts 0 to 7.
                    ProtocoleRadioATEC.EcritureTypeAlarmeSurEntreePasserelle(pos);
                    ((DeviceScanActivity)getActivity()).IndeterminateDialogAttenteReglages();
                    zoneTypeAlarmeEntreePasserelle = false;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sp_typeAlarme.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                typeAlarmeTouche = true;
                return false;
            }
        });
        sp_typeAlarme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (typeAlarmeTouche) {
                    // The alarm type is written as the raw index. Refresh accepts 0 to 3 from
                    // type_alarme; this row stays hidden for both software types.
                    ProtocoleRadioATEC.EcritureTypeAlarme(pos);
                    ((DeviceScanActivity)getActivity()).IndeterminateDialogAttenteReglages();
                    typeAlarmeTouche = false;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sp_contactEntree.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                typeContactEntreeTouche = true;
                return false;
            }
        });
        sp_contactEntree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (typeContactEntreeTouche) {
                    // This uses the same config_relais word and the same write call as the trigger
                    // spinner, but it replaces the high half. Example: stored 0x00010003 with
                    // index 0 becomes 0x00000003. Refresh accepts only 0 or 1 for this half.
                    ProtocoleRadioATEC.EcritureTypeDeclenchementRelais((((((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("config_relais").Valeur) & 0x0000FFFF) | ((pos << 16) & 0xFFFF0000))));
                    ((DeviceScanActivity)getActivity()).IndeterminateDialogAttenteReglages();
                    typeContactEntreeTouche = false;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sp_modeFonctRelais.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                modeFonctRelaisTouche = true;
                return false;
            }
        });
        sp_modeFonctRelais.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (modeFonctRelaisTouche) {
                    // The relay operating mode is written as the raw index. Verrouillage enables
                    // this spinner only for relay software from VERSION_1_12, and refresh accepts
                    // 0 to 2 from relais_mode_fnct.
                    ProtocoleRadioATEC.EcritureModeFonctionnementRelais(pos);
                    ((DeviceScanActivity)getActivity()).IndeterminateDialogAttenteReglages();
                    modeFonctRelaisTouche = false;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The relay activation duration is typed as a number instead of being picked from a list.
        // The dialog is built anew on every tap. The value shown next to the icon changes only
        // when the next refresh reads relais_duree_imp_sec.
        iv_editDureeActivationRelais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.duree_activation_relais);

                final EditText inputDuree = new EditText(getActivity());
                inputDuree.setHint(R.string.hint_duree_activation_relais);
                inputDuree.setInputType(InputType.TYPE_CLASS_NUMBER);
                builder.setView(inputDuree);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { @Override

                public void onClick(DialogInterface dialog, int which) {
                    // If reading the text throws, dureeS stays empty and the parse below rejects
                    // it, so no write can come from a failed read.
                    long valeurDuree = 0;
                    if (inputDuree != null) {
                        String dureeS = "";
                        try {
                            dureeS = inputDuree.getText().toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // parseLong throws on empty text, on any non-digit character and on
                            // values outside the long range. Each of these shows the
                            // invalid-number toast.
                            valeurDuree = Long.parseLong(dureeS, 10);
                        } catch (NumberFormatException e) {
                            Toast.makeText(getActivity(), R.string.message_nombre_entree_invalide, Toast.LENGTH_LONG).show();
                            // Returning here skips the write; the dialog still closes, as
                            // AlertDialog buttons dismiss it by default.
                            return;
                        }
                        // The accepted range is 1 to 16777214, strictly below 0x00FFFFFF, so the
                        // cast to int is exact. Example: 0 and 16777215 get the toast, while 300
                        // is sent as 300.
                        if (valeurDuree > 0 && valeurDuree < 0x00FFFFFF) {
                            ProtocoleRadioATEC.EcritureDureeActivationRelais((int) valeurDuree);
                            ((DeviceScanActivity)getActivity()).IndeterminateDialogAttenteReglages();
                        } else {
                            Toast.makeText(getActivity(), R.string.message_nombre_entree_invalide, Toast.LENGTH_LONG).show();
                        }
                    }
                }});
                builder.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog dialog = builder.create();
                // A visible soft input state is requested before show(), so the keyboard opens
                // with the dialog and the number can be typed at once.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                // Any exception from show() is printed and otherwise ignored, and the setting
                // stays unchanged.
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        sp_choixSonnerieEcole.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                zoneChoixSonnerieTouche = true;
                return false;
            }
        });
        sp_choixSonnerieEcole.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (zoneChoixSonnerieTouche) {
                    ProtocoleRadioATEC.EcritureChoixSonnerieEcole(pos);
                    ((DeviceScanActivity)getActivity()).IndeterminateDialogAttenteReglages();
                    zoneChoixSonnerieTouche = false;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sp_dureeSonnerie.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                zoneDureeSonnerieTouche = true;
                return false;
            }
        });
        sp_dureeSonnerie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if (zoneDureeSonnerieTouche) {
                    // Duration indices start at 0 while the stored value starts at 1, so index 0
                    // is written as 1 and index 29 as 30. RafraichissementAffichage applies the
                    // reverse shift, value minus one, for values 1 to 240.
                    ProtocoleRadioATEC.EcritureDureeSonnerieEcole(pos+1);
                    ((DeviceScanActivity)getActivity()).IndeterminateDialogAttenteReglages();
                    zoneDureeSonnerieTouche = false;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Alarm silencing and boost share one parameter, mode_silencieux, which takes one of
        // SILENCE, BOOST or NORMAL, so the two switches act as exclusive options. Below
        // NIVEAU_ACCES_TECH_IXRIREL a tap only opens the PIN dialog. Checking silence sends
        // SILENCE and unchecks boost. Unchecking silence sends BOOST if boost is still on,
        // otherwise NORMAL.
        sw_SilencieuxAlarme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DeviceScanActivity.mSingleton.niveauAcces < SingletonATEC.NIVEAU_ACCES_TECH_IXRIREL) {
                    DialogDemandeCodePin(false);
                }
                else {
                    if (sw_SilencieuxAlarme.isChecked()) {
                        ProtocoleRadioATEC.EcritureModeSilencieux(SingletonATEC.MODE_SILENCIEUX_SILENCE);
                        ((DeviceScanActivity) getActivity()).IndeterminateDialogAttenteReglages();
                        // setChecked does not fire the boost switch's OnClickListener, so
                        // unchecking it here causes no second write.
                        sw_Boost.setChecked(false);
                    }
                    else if (sw_Boost.isChecked()) {
                        ProtocoleRadioATEC.EcritureModeSilencieux(SingletonATEC.MODE_SILENCIEUX_BOOST);
                        ((DeviceScanActivity) getActivity()).IndeterminateDialogAttenteReglages();
                    }
                    else {
                        ProtocoleRadioATEC.EcritureModeSilencieux(SingletonATEC.MODE_SILENCIEUX_NORMAL);
                        ((DeviceScanActivity) getActivity()).IndeterminateDialogAttenteReglages();
                    }
                }
            }
        });

        // This mirrors the silence switch: checking boost unchecks silence and sends BOOST.
        // Unchecking it sends SILENCE if that switch is on, otherwise NORMAL. For example, with
        // silence on, checking boost turns silence off and moves the device from SILENCE to BOOST.
        sw_Boost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DeviceScanActivity.mSingleton.niveauAcces < SingletonATEC.NIVEAU_ACCES_TECH_IXRIREL) {
                    DialogDemandeCodePin(false);
                } else {
                    if (sw_Boost.isChecked()) {
                        sw_SilencieuxAlarme.setChecked(false);
                        ProtocoleRadioATEC.EcritureModeSilencieux(SingletonATEC.MODE_SILENCIEUX_BOOST);
                        ((DeviceScanActivity) getActivity()).IndeterminateDialogAttenteReglages();
                    } else if (sw_SilencieuxAlarme.isChecked()) {
                        ProtocoleRadioATEC.EcritureModeSilencieux(SingletonATEC.MODE_SILENCIEUX_SILENCE);
                        ((DeviceScanActivity) getActivity()).IndeterminateDialogAttenteReglages();
                    } else {
                        ProtocoleRadioATEC.EcritureModeSilencieux(SingletonATEC.MODE_SILENCIEUX_NORMAL);
                        ((DeviceScanActivity) getActivity()).IndeterminateDialogAttenteReglages();
                    }
                }
            }
        });

        // Default silencing is its own on/off parameter, son_defaut_actif. It is written from the
        // switch's new state after a click at NIVEAU_ACCES_TECH_IXRIREL or above.
        sw_SilencieuxDefaut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DeviceScanActivity.mSingleton.niveauAcces < SingletonATEC.NIVEAU_ACCES_TECH_IXRIREL) {
                    DialogDemandeCodePin(false);
                }
                else {
                    if (sw_SilencieuxDefaut.isChecked()) {
                        ProtocoleRadioATEC.EcritureModeSilencieuxDefaut(SingletonATEC.MODE_SON_DEFAUT_ACTIF_ON);
                        ((DeviceScanActivity) getActivity()).IndeterminateDialogAttenteReglages();
                    }
                    else {
                        ProtocoleRadioATEC.EcritureModeSilencieuxDefaut(SingletonATEC.MODE_SON_DEFAUT_ACTIF_OFF);
                        ((DeviceScanActivity) getActivity()).IndeterminateDialogAttenteReglages();
                    }
                }
            }
        });

        // flash_actif follows the same on/off pattern with the same level requirement.
        sw_FlashActif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DeviceScanActivity.mSingleton.niveauAcces < SingletonATEC.NIVEAU_ACCES_TECH_IXRIREL) {
                    DialogDemandeCodePin(false);
                }
                else {
                    if (sw_FlashActif.isChecked()) {
                        ProtocoleRadioATEC.EcritureModeFlashActif(SingletonATEC.MODE_FLASH_ACTIF_ON);
                        ((DeviceScanActivity) getActivity()).IndeterminateDialogAttenteReglages();
                    } else {
                        ProtocoleRadioATEC.EcritureModeFlashActif(SingletonATEC.MODE_FLASH_ACTIF_OFF);
                        ((DeviceScanActivity) getActivity()).IndeterminateDialogAttenteReglages();
                    }
                }
            }
        });

        sw_ModeBalise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This switch needs NIVEAU_ACCES_INSTALLATEUR or above; below that, a tap opens
                // the PIN dialog.
                if (DeviceScanActivity.mSingleton.niveauAcces < SingletonATEC.NIVEAU_ACCES_INSTALLATEUR) {
                    DialogDemandeCodePin(false);
                }
                else {
                    sw_ModeBalise.isChecked();
                }
            }
        });

        // Solo mode is the only switch that Verrouillage makes clickable at
        // NIVEAU_ACCES_INSTALLATEUR, and its handler checks that same level before sending
        // MODE_SOLO_ACTIF_ON or OFF.
        sw_InstallSolo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DeviceScanActivity.mSingleton.niveauAcces < SingletonATEC.NIVEAU_ACCES_INSTALLATEUR) {
                    DialogDemandeCodePin(false);
                }
                else {
                    if (sw_InstallSolo.isChecked()) {
                        ProtocoleRadioATEC.EcritureModeSolo(SingletonATEC.MODE_SOLO_ACTIF_ON);
                        ((DeviceScanActivity) getActivity()).IndeterminateDialogAttenteReglages();
                    }
                    else {
                        ProtocoleRadioATEC.EcritureModeSolo(SingletonATEC.MODE_SOLO_ACTIF_OFF);
                        ((DeviceScanActivity) getActivity()).IndeterminateDialogAttenteReglages();
                    }
                }
            }
        });

        // School-bell activation requires NIVEAU_ACCES_ATEC and writes 1 or 0. Verrouillage makes
        // its row visible only at that level, for non-relay software from VERSION_1_10.
        sw_ActivationSonnerieEcole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DeviceScanActivity.mSingleton.niveauAcces < SingletonATEC.NIVEAU_ACCES_ATEC) {
                    DialogDemandeCodePin(false);
                }
                else {
                    if (sw_ActivationSonnerieEcole.isChecked()) {
                        ProtocoleRadioATEC.EcritureActivationSonnerieEcole(1);
                        ((DeviceScanActivity) getActivity()).IndeterminateDialogAttenteReglages();
                    }
                    else {
                        ProtocoleRadioATEC.EcritureActivationSonnerieEcole(0);
                        ((DeviceScanActivity) getActivity()).IndeterminateDialogAttenteReglages();
                    }
                }
            }
        });

        // Nothing happens until the activity reports storage permission as granted. Below the
        // installer level, the PIN dialog opens with directionMiseAJour set to true, so a valid
        // PIN leads straight to PassageMiseAJour. Otherwise the activity is switched to the update
        // screen at once.
        tv_MiseAJour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((DeviceScanActivity) getActivity()).isStoragePermissionGranted()) {
                    if (DeviceScanActivity.mSingleton.niveauAcces < SingletonATEC.NIVEAU_ACCES_INSTALLATEUR) {
                        DialogDemandeCodePin(true);
                    }
                    else {
                        ((DeviceScanActivity) getActivity()).mFragmentPrecedent = DeviceScanActivity.FRAGMENT_REGLAGES; // Indique à DeviceScanActivity que le fragment précédent est celui des Réglages.
                        ((DeviceScanActivity) getActivity()).PassageMiseAJour();
                    }
                }
            }
        });
        
        // The phone number list is shown inside this fragment's own frame through the child
        // fragment manager. The transaction is added to the back stack so Back returns to the
        // settings. FRAGMENT_NUMEROS_QA is first recorded in the activity's static selection
        // field.
        tv_ConfigNumTelQA.setOnClickListener (new View.OnClickListener(){

            public void onClick(View v){
                DeviceScanActivity.mFragmentSelectionne = DeviceScanActivity.FRAGMENT_NUMEROS_QA;
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.replace(R.id.fragment_reglages_framelayout, fragmentNestedListNum).commit();
            }
        });

        // Sends the command string to the device and shows a toast through the application
        // context. This control makes no access-level check.
        tv_ProgTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProtocoleRadioATEC.EnvoiCommandeProtocole("A");
                Toast.makeText(appAgylus.getContext(), R.string.toast_programmation_telecommande, Toast.LENGTH_LONG).show();
            }
        });

        // The section layouts change no setting themselves; a tap on one only opens the PIN dialog
        // when the current level is below that section's level.
        ll_ReglagesTechIxrirel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DeviceScanActivity.mSingleton.niveauAcces < SingletonATEC.NIVEAU_ACCES_TECH_IXRIREL) {
                    DialogDemandeCodePin(false);
                }
            }
        });

        ll_ReglagesInstallateur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DeviceScanActivity.mSingleton.niveauAcces < SingletonATEC.NIVEAU_ACCES_INSTALLATEUR) {
                    DialogDemandeCodePin(false);
                }
            }
        });

        return view;
    }

    /**
     * Reapplies the lock from the stored level without clearing the event journal, and allows the
     * illegal channel warning to appear once more.
     */
    @Override
    public void onResume() {
        Verrouillage(DeviceScanActivity.mSingleton.niveauAcces, false);
        alertCanalRadioAff = false;
        super.onResume();
    }

    /**
     * Forwards the refresh to the nested phone number list held in fragmentNestedListNum.
     */
    public void RafraichissementAffichageNestedFragmentSMS() {
        fragmentNestedListNum.RafraichissementAffichage();
    }

    /**
     * Applies an access level to the controls. It first clears the touch flags listed here, so
     * selections that follow from code are not written back. Levels other than the four tested
     * leave the controls as they were, apart from the two entries enabled at the end. With
     * remettreIndices true, the event journal of the PH_NUMERO_RADIO_LIST_T4R3 entry is also
     * reset, as after a successful PIN.
     */
    public void Verrouillage(int niveauAcces, boolean remettreIndices) {
        zoneCanalTouche = false;
        zoneSiteTouche = false;
        zoneAlarmeIncendieTouche = false;
        zoneAlarmePPMSTouche = false;
        zoneDeclenchementTouche = false;
        typeAlarmeTouche = false;
        zoneDeclenchementAlarmeRelaisTouche = false;
        zoneChoixSonnerieTouche = false;
        zoneDureeSonnerieTouche = false;
        modeFonctRelaisTouche = false;
        typeContactEntreeTouche = false;
        // At the client level, all spinners are disabled and the switches handled here become
        // unclickable. The site spinner also loses click and focus, the school-bell activation row
        // is hidden, and the relay duration icon stops responding.
        if(niveauAcces == SingletonATEC.NIVEAU_ACCES_CLIENT) {
            sp_zoneAlarmeIncendie.setEnabled(false);
            sp_zoneAlarmePPMS.setEnabled(false);
            sp_zoneSite.setEnabled(false);
            sp_zoneSite.setClickable(false);
            sp_zoneSite.setFocusable(false);
            sp_zoneDeclenchement.setEnabled(false);
            sp_canalRadio.setEnabled(false);
            sp_declenchementAlarmeRelais.setEnabled(false);
            sp_typeAlarmeEntreePasserelle.setEnabled(false);
            sp_contactEntree.setEnabled(false);
            sp_typeAlarme.setEnabled(false);
            sp_choixSonnerieEcole.setEnabled(false);
            sp_dureeSonnerie.setEnabled(false);
            sw_SilencieuxAlarme.setClickable(false);
            sw_SilencieuxDefaut.setClickable(false);
            sw_Boost.setClickable(false);
            sw_FlashActif.setClickable(false);
            sw_ModeBalise.setClickable(false);
            sw_InstallSolo.setClickable(false);
            sw_RelaisBasculeFinAlarme.setClickable(false);
            ll_activationSonnerieEcole.setVisibility(View.GONE);
            sw_ActivationSonnerieEcole.setClickable(false);
            sp_modeFonctRelais.setEnabled(false);
            iv_editDureeActivationRelais.setClickable(false);
        }
        else if (niveauAcces == SingletonATEC.NIVEAU_ACCES_INSTALLATEUR) {
            // At the installer level, only the fire and PPMS zone, site, trigger zone and channel
            // spinners and the solo switch are opened. The other spinners and switches stay
            // locked. Relay mode and the duration icon open only for relay software from
            // VERSION_1_12.
            sp_zoneAlarmeIncendie.setEnabled(true);
            sp_zoneAlarmePPMS.setEnabled(true);
            sp_zoneSite.setEnabled(true);
            sp_zoneDeclenchement.setEnabled(true);
            sp_canalRadio.setEnabled(true);
            sw_InstallSolo.setClickable(true);
            sp_declenchementAlarmeRelais.setEnabled(false);
            sp_typeAlarmeEntreePasserelle.setEnabled(false);
            sp_contactEntree.setEnabled(false);
            sp_typeAlarme.setEnabled(false);
            sp_choixSonnerieEcole.setEnabled(false);
            sp_dureeSonnerie.setEnabled(false);
            sw_SilencieuxAlarme.setClickable(false);
            sw_SilencieuxDefaut.setClickable(false);
            sw_Boost.setClickable(false);
            sw_FlashActif.setClickable(false);
            sw_ModeBalise.setClickable(false);
            sw_RelaisBasculeFinAlarme.setClickable(false);
            ll_activationSonnerieEcole.setVisibility(View.GONE);
            sw_ActivationSonnerieEcole.setClickable(false);
            if ((float) DeviceScanActivity.mSingleton.MapParamAgylus.get("version_programme").Valeur >= VERSION_1_12 && SingletonATEC.TypeLogiciel == SingletonATEC.TYPE_LOGICIEL_RELAIS) {
                sp_modeFonctRelais.setEnabled(true);
                iv_editDureeActivationRelais.setClickable(true);
            }
        }
        else if (niveauAcces == SingletonATEC.NIVEAU_ACCES_TECH_IXRIREL) {
            // The technical level opens all spinners except relay mode, which still needs relay
            // software from VERSION_1_12, and makes the switches handled here clickable. The
            // school-bell activation row stays hidden even though its switch becomes clickable.
            sp_zoneAlarmeIncendie.setEnabled(true);
            sp_zoneAlarmePPMS.setEnabled(true);
            sp_zoneSite.setEnabled(true);
            sp_zoneDeclenchement.setEnabled(true);
            sp_canalRadio.setEnabled(true);
            sp_typeAlarme.setEnabled(true);
            sw_InstallSolo.setClickable(true);
            sp_declenchementAlarmeRelais.setEnabled(true);
            sp_typeAlarmeEntreePasserelle.setEnabled(true);
            sp_contactEntree.setEnabled(true);
            sp_choixSonnerieEcole.setEnabled(true);
            sp_dureeSonnerie.setEnabled(true);
            sw_SilencieuxAlarme.setClickable(true);
            sw_SilencieuxDefaut.setClickable(true);
            sw_Boost.setClickable(true);
            sw_FlashActif.setClickable(true);
            sw_ModeBalise.setClickable(true);
            sw_RelaisBasculeFinAlarme.setClickable(true);
            ll_activationSonnerieEcole.setVisibility(View.GONE);
            sw_ActivationSonnerieEcole.setClickable(true);
            if ((float) DeviceScanActivity.mSingleton.MapParamAgylus.get("version_programme").Valeur >= VERSION_1_12 && SingletonATEC.TypeLogiciel == SingletonATEC.TYPE_LOGICIEL_RELAIS) {
                sp_modeFonctRelais.setEnabled(true);
                iv_editDureeActivationRelais.setClickable(true);
            }
        }
        else if (niveauAcces == SingletonATEC.NIVEAU_ACCES_ATEC) {
            // The NIVEAU_ACCES_ATEC level enables the same controls as the technical level. It is
            // the one level where the school-bell activation row can become visible, for non-relay
            // software from VERSION_1_10. Relay mode and duration follow the same VERSION_1_12
            // relay rule.
            sp_zoneAlarmeIncendie.setEnabled(true);
            sp_zoneAlarmePPMS.setEnabled(true);
            sp_zoneSite.setEnabled(true);
            sp_zoneDeclenchement.setEnabled(true);
            sp_canalRadio.setEnabled(true);
            sp_typeAlarme.setEnabled(true);
            sw_InstallSolo.setClickable(true);
            sp_declenchementAlarmeRelais.setEnabled(true);
            sp_typeAlarmeEntreePasserelle.setEnabled(true);
            sp_contactEntree.setEnabled(true);
            sp_choixSonnerieEcole.setEnabled(true);
            sp_dureeSonnerie.setEnabled(true);
            sw_SilencieuxAlarme.setClickable(true);
            sw_SilencieuxDefaut.setClickable(true);
            sw_Boost.setClickable(true);
            sw_FlashActif.setClickable(true);
            sw_ModeBalise.setClickable(true);
            sw_ActivationSonnerieEcole.setClickable(true);
            sw_RelaisBasculeFinAlarme.setClickable(true);
            if ((float) DeviceScanActivity.mSingleton.MapParamAgylus.get("version_programme").Valeur >= VERSION_1_10 && SingletonATEC.TypeLogiciel != SingletonATEC.TYPE_LOGICIEL_RELAIS)
                ll_activationSonnerieEcole.setVisibility(View.VISIBLE);
            if ((float) DeviceScanActivity.mSingleton.MapParamAgylus.get("version_programme").Valeur >= VERSION_1_12 && SingletonATEC.TypeLogiciel == SingletonATEC.TYPE_LOGICIEL_RELAIS) {
                sp_modeFonctRelais.setEnabled(true);
                iv_editDureeActivationRelais.setClickable(true);
            }
        }
        // Sets the journal read indices to zero and empties both event lists, so the journal state
        // starts afresh under the new level.
        if (remettreIndices) {
            DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).IndiceDernierEvtAjouteJournal = 0;
            DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).IndiceDernierEvtDemandeLecture = 0;
            DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).IndiceDernierEvtDateSure = 0;
            DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).JournalEvenements.clear();
            DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).JournalEvenementsCompletPourMail.clear();
        }
        // Both entries are enabled at every level. The update entry makes its own level check when
        // clicked.
        tv_MiseAJour.setEnabled(true);
        tv_ConfigNumTelQA.setEnabled(true);
    }

    /**
     * Asks for a four-character PIN and raises the shared access level by matching it, in this
     * order, against: the fixed installer code; the rotating code in the singleton, for the
     * technical level; and the decimal text of that rotating code plus
     * SingletonATEC.AJOUT_CODE_ATEC, for NIVEAU_ACCES_ATEC. A match relocks the screen at the new
     * level with the journal reset. When directionMiseAJour is true, it then continues to the
     * update screen.
     */
    public void DialogDemandeCodePin(final boolean directionMiseAJour) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.titre_code_installateur);

        // Set up the input
        final EditText input = new EditText(getActivity());
        input.setHint(R.string.hint_code_installateur);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);
        // The NIVEAU_ACCES_ATEC code is computed once, when the dialog is built, from the rotating
        // code at that moment. parseInt requires codeTournant to be a decimal number.
        final int codeTournantAtec = (Integer.parseInt(DeviceScanActivity.mSingleton.codeTournant) + SingletonATEC.AJOUT_CODE_ATEC);

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() { @Override
        public void onClick(DialogInterface dialog, int which) {
            if (input != null) {
                String str = null;
                try {
                    str = input.getText().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The input must be exactly four characters that parse as hexadecimal. The field
                // accepts only digits, and every digit is a valid hex digit, so any four digits
                // pass this check: 0427 goes on to matching, while 427 or 04271 get the length
                // toast. It also means the NIVEAU_ACCES_ATEC sum can match only when its decimal
                // form has four digits.
                if (str.length() == 4) {
                    try {
                        Long.parseLong(str, 16);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), R.string.message_dialog_erreur_code_pin, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                else {
                    Toast.makeText(getActivity(), R.string.toast_erreur_code_pin, Toast.LENGTH_LONG).show();
                    return;
                }

                // The installer code is tested first, so if the rotating code were equal to it,
                // the installer level would be granted.
                if (SingletonATEC.CODE_INSTALLATEUR.equals(str)){
                    // niveauAcces is stored in the shared singleton, so the new level outlives
                    // this dialog and is read again by onResume and ArriveeSurReglages.
                    DeviceScanActivity.mSingleton.niveauAcces = SingletonATEC.NIVEAU_ACCES_INSTALLATEUR;
                    Verrouillage(SingletonATEC.NIVEAU_ACCES_INSTALLATEUR, true);
                    if (directionMiseAJour)
                        ((DeviceScanActivity)getActivity()).PassageMiseAJour();
                }
                else if (DeviceScanActivity.mSingleton.codeTournant.equals(str)) {
                    DeviceScanActivity.mSingleton.niveauAcces = SingletonATEC.NIVEAU_ACCES_TECH_IXRIREL;
                    Verrouillage(SingletonATEC.NIVEAU_ACCES_TECH_IXRIREL, true);
                    if (directionMiseAJour)
                        ((DeviceScanActivity)getActivity()).PassageMiseAJour();
                }
                else if (String.format("%d", codeTournantAtec).equals(str)){
                    DeviceScanActivity.mSingleton.niveauAcces = SingletonATEC.NIVEAU_ACCES_ATEC;
                    Verrouillage(SingletonATEC.NIVEAU_ACCES_ATEC, true);
                    // At NIVEAU_ACCES_ATEC the channel spinner switches to the _18 list, so higher
                    // channels can be shown and picked. The new adapter fires a selection, but
                    // Verrouillage has just cleared the channel flag, so nothing is written.
                    sp_canalRadio.setAdapter(adapterCanal_18);
                    if (directionMiseAJour)
                        ((DeviceScanActivity)getActivity()).PassageMiseAJour();
                }
                else {
                    Toast.makeText(getActivity(), R.string.message_dialog_erreur_code_pin, Toast.LENGTH_LONG).show();
                }
            }
        }
        });
        builder.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // The keyboard is requested before show(), and a failure to show is printed without
        // changing the level.
        alertDialogDemandePIN = builder.create();
        alertDialogDemandePIN.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        try {
            alertDialogDemandePIN.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stored parameters into the widgets and adapts which rows are visible. Each
     * spinner value is range-checked, and an out-of-range value selects index 0 instead of
     * reaching setSelection with a bad index. The selections made here do not set the touch flags,
     * which only touches set.
     */
    public void RafraichissementAffichage() {
        // A null here means onCreateView has not run, so there are no widgets to fill.
        if (sw_SilencieuxAlarme != null) {
            // Silence and boost both read the same mode_silencieux value, each compared with its
            // own constant.
            sw_SilencieuxAlarme.setChecked(DeviceScanActivity.mSingleton.MapParamAgylus.get("mode_silencieux").Valeur == SingletonATEC.MODE_SILENCIEUX_SILENCE);
            sw_Boost.setChecked(DeviceScanActivity.mSingleton.MapParamAgylus.get("mode_silencieux").Valeur == SingletonATEC.MODE_SILENCIEUX_BOOST);
            sw_SilencieuxDefaut.setChecked(DeviceScanActivity.mSingleton.MapParamAgylus.get("son_defaut_actif").Valeur == SingletonATEC.MODE_SON_DEFAUT_ACTIF_ON);
            sw_FlashActif.setChecked(DeviceScanActivity.mSingleton.MapParamAgylus.get("flash_actif").Valeur == SingletonATEC.MODE_FLASH_ACTIF_ON);
            sw_InstallSolo.setChecked(DeviceScanActivity.mSingleton.MapParamAgylus.get("mode_solo").Valeur == SingletonATEC.MODE_SOLO_ACTIF_ON);
            // sonnerie_ecole_active is compared with 1, which matches the 1 or 0 written by its
            // switch.
            sw_ActivationSonnerieEcole.setChecked(DeviceScanActivity.mSingleton.MapParamAgylus.get("sonnerie_ecole_active").Valeur == 1);

            // The accepted channel range depends on the level. At NIVEAU_ACCES_ATEC, values 0 to
            // 18 install the _18 list before selecting; otherwise only 0 to 15 are accepted, in
            // the current list. Example: channel 17 at the installer level takes the illegal
            // branch, which warns once and selects index 0, while at NIVEAU_ACCES_ATEC it selects
            // entry 17.
            if ((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("canal_radio").Valeur >= 0 && (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("canal_radio").Valeur <= 18 && DeviceScanActivity.mSingleton.niveauAcces == SingletonATEC.NIVEAU_ACCES_ATEC) {
                sp_canalRadio.setAdapter(adapterCanal_18);
                sp_canalRadio.setSelection((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("canal_radio").Valeur);
            }
            else if ((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("canal_radio").Valeur >= 0 && (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("canal_radio").Valeur <= 15) {
                sp_canalRadio.setSelection((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("canal_radio").Valeur);
            }
            else { // Valeur Illégale
                if (!alertCanalRadioAff) {
                    DialogCanalRadioInterdit();
                    alertCanalRadioAff = true;
                }
                sp_canalRadio.setSelection(0);
            }

            // The site accepts indices 0 to 8; anything else shows the first entry.
            if ((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("nr_zone_site").Valeur >= 0 && (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("nr_zone_site").Valeur <= 8) {
                sp_zoneSite.setSelection((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("nr_zone_site").Valeur);
            }
            else { // Valeur Illégale
                sp_zoneSite.setSelection(0);
            }

            // The low half of nr_zone_alarme is the fire zone. Masking with 0x0000FFFF never
            // yields a negative value, so only values above 8 fall back to 0.
            int indexSpinnerZoneAlarme = (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("nr_zone_alarme").Valeur & 0x0000FFFF;
            if (indexSpinnerZoneAlarme >= 0 && indexSpinnerZoneAlarme <= 8)
                sp_zoneAlarmeIncendie.setSelection(indexSpinnerZoneAlarme);
            else // Valeur Illégale
                sp_zoneAlarmeIncendie.setSelection(0);

            // The high half is the PPMS zone. The shift is signed, so a word with the top bit set,
            // such as 0x80000000, gives 0xFFFF8000, which is -32768 as an int. That fails the
            // range test and selects 0.
            indexSpinnerZoneAlarme = ((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("nr_zone_alarme").Valeur & 0xFFFF0000) >> 16;
            if (indexSpinnerZoneAlarme >= 0 && indexSpinnerZoneAlarme <= 8)
                sp_zoneAlarmePPMS.setSelection(indexSpinnerZoneAlarme);
            else // Valeur Illégale
                sp_zoneAlarmePPMS.setSelection(0);

            // The trigger zone accepts 0 to 4 and the alarm type 0 to 3, both with the same
            // fallback to index 0.
            if ((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("nr_zone_detection").Valeur >= 0 && (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("nr_zone_detection").Valeur <= 4) {
                sp_zoneDeclenchement.setSelection((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("nr_zone_detection").Valeur);
            }
            else { // Valeur Illégale
                sp_zoneDeclenchement.setSelection(0);
            }

            if ((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("type_alarme").Valeur >= 0 && (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("type_alarme").Valeur <= 3) {
                sp_typeAlarme.setSelection((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("type_alarme").Valeur);
            }
            else { // Valeur Illégale
                sp_typeAlarme.setSelection(0);
            }

            // Relay software hides the silence, default silence, flash, alarm type and boost rows
            // and shows the relay row. The input contact and entry alarm type rows appear from
            // VERSION_1_0, the school-bell choice and duration rows from VERSION_1_10, and the
            // relay mode and duration rows from VERSION_1_12.
            if (SingletonATEC.TypeLogiciel == SingletonATEC.TYPE_LOGICIEL_RELAIS) {
                // Partie passerelle uniquement
                ll_AlarmeSilencieuse.setVisibility(View.GONE);
                ll_DefautSilencieux.setVisibility(View.GONE);
                ll_FlashActif.setVisibility(View.GONE);
                ll_TypeAlarme.setVisibility(View.GONE);
                ll_BoostActif.setVisibility(View.GONE);
                ll_RelaisAlarme.setVisibility(View.VISIBLE);
                if ((float) DeviceScanActivity.mSingleton.MapParamAgylus.get("version_programme").Valeur >= VERSION_1_0) {
                    ll_ContactEntree.setVisibility(View.VISIBLE);
                    ll_TypeAlarmeEntreePasserelle.setVisibility(View.VISIBLE);
                }
                else {
                    ll_ContactEntree.setVisibility(View.GONE);
                    ll_TypeAlarmeEntreePasserelle.setVisibility(View.GONE);
                }

                // config_relais is read back the way the two relay spinners write it: the trigger,
                // 0 to 7, in the low half and the input contact, 0 or 1, in the high half. The
                // high half uses the same signed shift as the PPMS zone.
                int indexSpinner = (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("config_relais").Valeur & 0x0000FFFF;
                if (indexSpinner >= 0 && indexSpinner <= 7)
                    sp_declenchementAlarmeRelais.setSelection(indexSpinner);
                else // Valeur Illégale
                    sp_declenchementAlarmeRelais.setSelection(0);

                indexSpinner = ((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("config_relais").Valeur & 0xFFFF0000) >> 16;
                if (indexSpinner >= 0 && indexSpinner <= 1)
                    sp_contactEntree.setSelection(indexSpinner);
                else // Valeur Illégale
                    sp_contactEntree.setSelection(0);

                // The entry alarm type accepts 0 to 7, the bell choice 0 or 1 and the relay mode 0
                // to 2, each falling back to index 0.
                indexSpinner = (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("pass_type_alarme_sur_entree").Valeur;
                if (indexSpinner >= 0 && indexSpinner <= 7)
                    sp_typeAlarmeEntreePasserelle.setSelection(indexSpinner);
                else // Valeur Illégale
                    sp_typeAlarmeEntreePasserelle.setSelection(0);

                if ((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("type_sonnerie_ecole").Valeur >= 0 && (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("type_sonnerie_ecole").Valeur <= 1) {
                    sp_choixSonnerieEcole.setSelection((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("type_sonnerie_ecole").Valeur);
                }
                else { // Valeur Illégale
                    sp_choixSonnerieEcole.setSelection(0);
                }

                // A stored duration from 1 to 240 maps to the index value minus one, so 30 gives
                // index 29. A value of 0 or above 240 shows index 0, the entry that writes 1 if
                // picked.
                if ((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("duree_sonnerie_ecole_sec").Valeur >= 1 && (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("duree_sonnerie_ecole_sec").Valeur <= 240) {
                    sp_dureeSonnerie.setSelection((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("duree_sonnerie_ecole_sec").Valeur - 1);
                }
                else { // Valeur Illégale
                    sp_dureeSonnerie.setSelection(0);
                }

                if ((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("relais_mode_fnct").Valeur >= 0 && (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("relais_mode_fnct").Valeur <= 2) {
                    sp_modeFonctRelais.setSelection((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("relais_mode_fnct").Valeur);
                }
                else { // Valeur Illégale
                    sp_modeFonctRelais.setSelection(0);
                }

                // The activation duration is shown as text, not as a selection. A negative stored
                // value displays 1 in its place.
                if ((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("relais_duree_imp_sec").Valeur >= 0) {
                    tv_valeurDureeActivationRelais.setText(String.format("%d", (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("relais_duree_imp_sec").Valeur));
                }
                else { // Valeur Illégale
                    tv_valeurDureeActivationRelais.setText(String.format("%d", 1));
                }

                if ((float) DeviceScanActivity.mSingleton.MapParamAgylus.get("version_programme").Valeur >= VERSION_1_10) {
                    ll_dureeSonnerieEcole.setVisibility(View.VISIBLE);
                    ll_choixSonnerieEcole.setVisibility(View.VISIBLE);
                }
                else {
                    ll_dureeSonnerieEcole.setVisibility(View.GONE);
                    ll_choixSonnerieEcole.setVisibility(View.GONE);
                }

                if ((float) DeviceScanActivity.mSingleton.MapParamAgylus.get("version_programme").Valeur >= VERSION_1_12) {
                    ll_ModeFonctRelais.setVisibility(View.VISIBLE);
                    ll_DureeActivationRelais.setVisibility(View.VISIBLE);
                }
                else {
                    ll_ModeFonctRelais.setVisibility(View.GONE);
                    ll_DureeActivationRelais.setVisibility(View.GONE);
                }
            }
            else {
                // Partie Tout Court uniquement
                ll_AlarmeSilencieuse.setVisibility(View.VISIBLE);
                // Non-relay software shows the silence, default silence, flash and boost rows. It
                // hides the alarm type, relay, input contact, entry type, school-bell choice and
                // duration, relay mode and duration rows. The relay and school-bell spinners are
                // not refreshed in this branch.
                ll_DefautSilencieux.setVisibility(View.VISIBLE);
                ll_FlashActif.setVisibility(View.VISIBLE);
                ll_TypeAlarme.setVisibility(View.GONE);
                ll_BoostActif.setVisibility(View.VISIBLE);
                ll_RelaisAlarme.setVisibility(View.GONE);
                ll_ContactEntree.setVisibility(View.GONE);
                ll_TypeAlarmeEntreePasserelle.setVisibility(View.GONE);
                ll_dureeSonnerieEcole.setVisibility(View.GONE);
                ll_choixSonnerieEcole.setVisibility(View.GONE);
                ll_ModeFonctRelais.setVisibility(View.GONE);
                ll_DureeActivationRelais.setVisibility(View.GONE);
            }

            // From VERSION_1_0 the first zone spinner takes the fire zone title and the PPMS
            // spinner appears, matching the split of nr_zone_alarme used by the zone handlers.
            // Earlier versions show a single zone under the other title.
            if ((float) DeviceScanActivity.mSingleton.MapParamAgylus.get("version_programme").Valeur >= VERSION_1_0) {
                tv_TitreZoneAlarmeIncendie.setText(appAgylus.getContext().getText(R.string.zone_alarme_incendie));
                ll_ZoneAlarmePPMS.setVisibility(View.VISIBLE);
            }
            else {
                tv_TitreZoneAlarmeIncendie.setText(appAgylus.getContext().getText(R.string.zone_alarme_tout_court));
                ll_ZoneAlarmePPMS.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Reminder dialog with a single OK button, shown after a channel or site change. OK only
     * closes it, and nothing depends on the answer.
     */
    public void DialogRappelUpdateTelecommande() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.titre_alerte_rappel_update_telecommande);
        builder.setMessage(R.string.msg_alerte_rappel_update_telecommande);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second single-button reminder; within this fragment it follows only a channel change.
     */
    public void DialogRappelChangementSite() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.titre_alerte_rappel_changement_site);
        builder.setMessage(R.string.msg_alerte_rappel_changement_site);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Warns that the stored channel lies outside the range the current level can show. The message
     * resource receives the channel value as an int format argument.
     */
    public void DialogCanalRadioInterdit() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.titre_alerte_canal_radio_interdit);
        builder.setMessage(getResources().getString(R.string.msg_alerte_canal_radio_interdit, (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("canal_radio").Valeur));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();

        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies the lock for the current level without resetting the journal, but only once the
     * widgets exist, which is tested through sp_zoneAlarmeIncendie.
     */
    public void ArriveeSurReglages() {
        if (sp_zoneAlarmeIncendie != null) {
            Verrouillage(DeviceScanActivity.mSingleton.niveauAcces, false);
        }
    }
}
