/*
 * Shows the identity, current state and counters of the connected device in a fragment. The values
 * come from DeviceScanActivity.mSingleton: MapParamAgylus holds the parameters, and the T4R3
 * stored under SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3 supplies the text tables. onCreateView
 * binds the views and sets up two icons: the diagnostic icon hands control to the host activity,
 * and the edit icon opens an alias dialog. It then shows dash placeholders through
 * AffichageTraits, and onResume does the same. The public RafraichissementAffichage writes the
 * real values. Both display methods do nothing until the views exist, which they detect from
 * tv_NumeroRadio being non-null.
 */
package fr.ixrirel.Agylus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * General information and counters of the connected Agylus.
 */
public class FragmentGeneralApp extends Fragment {

    public static final boolean DEBUG = false;
    private static final String TAG_DEBUG = "AGYLUS";
    /**
     * Block shown only when the access level is installer or above; otherwise it is set to GONE.
     */
    LinearLayout ll_niveauEtreSuperieur;


    /**
     * The view fields stay null until onCreateView binds them, and the display methods check
     * tv_NumeroRadio for this.
     */
    TextView tv_NumeroRadio;
    TextView tv_Alias;
    TextView tv_VersionSoft;
    TextView tv_Etat;
    TextView tv_Site;
    TextView tv_zoneGeneral;
    TextView tv_CanalRadioGeneral;

    ImageView iv_pile;
    TextView tv_compteurAlarmeIncendieRadio;
    TextView tv_compteurAlarmeIncendieDM;
    TextView tv_compteurAlarmePPMSRadio;
    TextView tv_compteurAlarmePPMSDM;
    TextView tv_compteurConnectionBLE;
    TextView tv_compteurDefauts;
    TextView tv_compteurHeureFonctionnementTotal;
    TextView tv_compteurHeureFonctionnementChangementPile;
    TextView tv_compteurNbEvenements;
    ImageView iv_autoDiagnostic;
    LinearLayout ll_AutoDiagnostic;

    ImageView iv_editType;


    TextView tv_idGoogle;
    TextView tv_lastNumTel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_app, container, false);
        iv_pile = (ImageView) rootView.findViewById(R.id.imageViewEtatPile);
        iv_editType = (ImageView) rootView.findViewById(R.id.imageViewEditType);
        iv_autoDiagnostic = (ImageView) rootView.findViewById(R.id.imageViewAutoDiagnostic);
        tv_NumeroRadio = (TextView) rootView.findViewById(R.id.NumeroRadio);
        tv_Alias = (TextView) rootView.findViewById(R.id.AliasAgylus);
        tv_VersionSoft = (TextView) rootView.findViewById(R.id.VersionSoftAgylus);
        tv_Etat = (TextView) rootView.findViewById(R.id.EtatAgylus);
        tv_Site = (TextView) rootView.findViewById(R.id.SiteAgylus);
        tv_zoneGeneral = (TextView) rootView.findViewById(R.id.ZoneGeneral);
        tv_CanalRadioGeneral = (TextView) rootView.findViewById(R.id.CanalRadioGeneral);
        tv_idGoogle =  (TextView) rootView.findViewById(R.id.IdGoogle);
        tv_lastNumTel =  (TextView) rootView.findViewById(R.id.LastNumTel);


        tv_compteurAlarmeIncendieRadio = (TextView) rootView.findViewById(R.id.CompteurAlarmeIncendieRadioAgylus);
        tv_compteurAlarmeIncendieDM = (TextView) rootView.findViewById(R.id.CompteurAlarmeIncendieDMAgylus);
        tv_compteurAlarmePPMSRadio = (TextView) rootView.findViewById(R.id.CompteurAlarmePPMSRadioAgylus);
        tv_compteurAlarmePPMSDM = (TextView) rootView.findViewById(R.id.CompteurAlarmePPMSDMAgylus);
        tv_compteurConnectionBLE = (TextView) rootView.findViewById(R.id.CompteurConnectionBLEAgylus);
        tv_compteurDefauts = (TextView) rootView.findViewById(R.id.CompteurDefautAgylus);
        tv_compteurHeureFonctionnementTotal = (TextView) rootView.findViewById(R.id.NbHeureFonctionnementTotal);
        tv_compteurHeureFonctionnementChangementPile = (TextView) rootView.findViewById(R.id.NbHeureFonctionnementChgtPile);
        tv_compteurNbEvenements = (TextView) rootView.findViewById(R.id.CompteurEvenementAgylus);
        ll_niveauEtreSuperieur = (LinearLayout) rootView.findViewById(R.id.LinearLayoutNiveauEtreSuperieur);
        // Casts the host to DeviceScanActivity, so hosting this fragment in any other activity
        // fails on click. The main fragment is replaced first, and then the activity switches to
        // diagnostic mode.
        iv_autoDiagnostic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((DeviceScanActivity) getActivity()).ReplaceSwitchMainFragment();
                ((DeviceScanActivity) getActivity()).PassageDiagnostic();

            }
        });
        iv_editType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declared final so the OK listener below can read the field's text when the
                // button is pressed.
                final EditText inputNom;

                // The dialog is built on each click, so each edit starts with an empty field that
                // shows only the hint.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.titre_edit_nom_t4r3_perso);

// Set up the input
                inputNom = new EditText(getActivity());

                inputNom.setHint(R.string.hint_edit_nom_t4r3_perso);
                // Specify the type of input expected
                inputNom.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(inputNom);

                // Set up the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (inputNom != null) {

                            String newAliasT4R3 = "";
                            {
                                try {

                                    // If reading the text throws, the stack trace is printed and
                                    // the alias stays empty. The write below still goes ahead with
                                    // that empty string.
                                    newAliasT4R3 = inputNom.getText().toString();
                                } catch (Exception e) {
                                    e.printStackTrace();


                                }

                            }
                            // Caps the alias. Input of 32 or more characters is cut to its first
                            // 31, so 40 characters become 31; input of 31 characters or fewer is
                            // sent unchanged.
                            if (newAliasT4R3.length() >= 32) {
                                newAliasT4R3 = newAliasT4R3.substring(0, 31);
                            }
                            // The alias is written, and then an identity read is requested so the
                            // device's stored identity is fetched again.
                            ProtocoleRadioATEC.EcritureAliasT4R3(newAliasT4R3);
                            ProtocoleRadioATEC.LectureIdentiteAgylus();
                        }


                    }
                });
                builder.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; nothing is sent to the device.
                        dialog.cancel();
                    }
                });

                AlertDialog dialog = builder.create();
                // Asks for the soft keyboard to show with the dialog. The window comes from
                // create(), before show().
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                // If show() throws, the stack trace is printed and the dialog does not appear.
                try {

                    dialog.show();


                } catch (Exception e) {
                    e.printStackTrace();

                }


            }
        });
        // Placeholders appear until the first RafraichissementAffichage call supplies real values.
        AffichageTraits();

        return rootView;

    }


    @Override
    public void onResume() {
        // Each resume resets identity, version, state and battery icon to placeholders; the other
        // fields keep their last values until the next refresh.
        AffichageTraits();
        super.onResume();
    }

    /**
     * Fills every view from MapParamAgylus. Numbers are stored in Valeur and cast for display, and
     * text is stored in Texte.
     */
    public void RafraichissementAffichage() {


        if (tv_NumeroRadio != null) {

            // This T4R3 supplies the tables that turn numeric state and alarm-type codes into
            // text.
            T4R3 myT4R3 = DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3);

            tv_NumeroRadio.setText(SingletonATEC.NumeroRadio);
            tv_Alias.setText(DeviceScanActivity.mSingleton.MapParamAgylus.get("alias_T4R3").Texte);
            // Locale.ROOT keeps a dot as the decimal separator, so a version of 1.5 shows as "V
            // 1.50".
            tv_VersionSoft.setText(String.format(Locale.ROOT, "V %2.2f", (float) DeviceScanActivity.mSingleton.MapParamAgylus.get("version_programme").Valeur));


            String texteEtatCarte = "";
            // State text is built only when etat_carte is a valid index into ConversionIdEtat;
            // otherwise tv_Etat keeps its previous text.
            if ((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("etat_carte").Valeur < myT4R3.ConversionIdEtat.size()) {

                texteEtatCarte = texteEtatCarte.concat(myT4R3.ConversionIdEtat.get((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("etat_carte").Valeur));
                // Alarm details are added only when alarme_en_cours_type is non-zero.
                if ((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("alarme_en_cours_type").Valeur != 0) {

                    texteEtatCarte = texteEtatCarte.concat(" ");

                    // An alarm type outside the table prints a stack trace and adds no word, but
                    // the rest of the text is still built.
                    try {

                        texteEtatCarte = texteEtatCarte.concat(myT4R3.ConversionIdAlarmeEnCoursType.get((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("alarme_en_cours_type").Valeur));

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    texteEtatCarte = texteEtatCarte.concat(" ");

                    // An alarme_active of 17 adds the local-alarm string and 18 adds the
                    // remote-alarm string. A value of 0, together with etat_carte 16 and a
                    // non-zero alarm type, adds the alarm-time-exceeded string.
                    if (DeviceScanActivity.mSingleton.MapParamAgylus.get("alarme_active").Valeur == 17.0) {

                        texteEtatCarte = texteEtatCarte.concat(appAgylus.getContext().getResources().getString(R.string.alarme_active_locale));

                    } else if (DeviceScanActivity.mSingleton.MapParamAgylus.get("alarme_active").Valeur == 18.0) {
                        texteEtatCarte = texteEtatCarte.concat(appAgylus.getContext().getResources().getString(R.string.alarme_active_distante));

                    } else if (DeviceScanActivity.mSingleton.MapParamAgylus.get("alarme_active").Valeur == 0.0 && (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("etat_carte").Valeur == 16 &&

                            (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("alarme_en_cours_type").Valeur != 0) {
                        texteEtatCarte = texteEtatCarte.concat(appAgylus.getContext().getResources().getString(R.string.etat_carte_temps_alarme_depasse));

                    }


                    // A triggering serial number of zero means there is none to show.
                    if ((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("alarme_en_cours_ns_declencheur").Valeur != 0x000000) {


                        // Show the triggering radio number only when it is not this device
                        if (!SingletonATEC.NumeroRadio.equals(String.format("%06x", (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("alarme_en_cours_ns_declencheur").Valeur))) {
                            // Formatted as six lowercase hex digits to match NumeroRadio, so
                            // 0x1a2b3c becomes "1a2b3c".
                            texteEtatCarte = texteEtatCarte.concat(" ");
                            texteEtatCarte = texteEtatCarte.concat(String.format("%06x", (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("alarme_en_cours_ns_declencheur").Valeur));
                        }

                    }

                    // Three zone numbers are packed into one int. ZS is masked directly, while ZA
                    // and ZD are masked and then shifted down by their index. All three are
                    // printed if any one is non-zero.
                    if (((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("alarme_en_cours_ZS_ZA_ZD").Valeur & T4R3.STRUCT_ALARME_MASK_ZS) != 0x00 || ((((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("alarme_en_cours_ZS_ZA_ZD").Valeur & T4R3.STRUCT_ALARME_MASK_ZA) >> T4R3.STRUCT_ALARME_INDEX_ZA) != 0x00) || ((((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("alarme_en_cours_ZS_ZA_ZD").Valeur & T4R3.STRUCT_ALARME_MASK_ZD) >> T4R3.STRUCT_ALARME_INDEX_ZD) != 0x00)) {

                        texteEtatCarte = texteEtatCarte.concat(" ZS : ");
                        texteEtatCarte = texteEtatCarte.concat(String.format("%d", (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("alarme_en_cours_ZS_ZA_ZD").Valeur & T4R3.STRUCT_ALARME_MASK_ZS));
                        texteEtatCarte = texteEtatCarte.concat(" ZA : ");
                        texteEtatCarte = texteEtatCarte.concat(String.format("%d", (((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("alarme_en_cours_ZS_ZA_ZD").Valeur & T4R3.STRUCT_ALARME_MASK_ZA) >> T4R3.STRUCT_ALARME_INDEX_ZA)));
                        texteEtatCarte = texteEtatCarte.concat(" ZD :");
                        texteEtatCarte = texteEtatCarte.concat(String.format("%d", (((int) DeviceScanActivity.mSingleton.MapParamAgylus.get("alarme_en_cours_ZS_ZA_ZD").Valeur & T4R3.STRUCT_ALARME_MASK_ZD) >> T4R3.STRUCT_ALARME_INDEX_ZD)));


                    }


                }

                // Inside the index check, so the state line is only replaced when etat_carte was
                // in range.
                tv_Etat.setText(texteEtatCarte);

            }
            // The zone and radio channel are printed as plain decimal integers.
            tv_zoneGeneral.setText(String.format("%d", (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("nr_zone_site").Valeur));
            tv_CanalRadioGeneral.setText(String.format("%d", (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("canal_radio").Valeur));
            tv_compteurHeureFonctionnementChangementPile.setText(String.format("%d", (int) ((DeviceScanActivity.mSingleton.MapParamAgylus.get("temps_pile_sec").Valeur / 3600))));
            // Splits temps_pile_sec into whole days and the remaining hours. For example, 200000 s
            // gives 2 days (172800 s), and the 27200 s left give 7 h, shown as "2 jours, 7 h".
            int iNbJoursSauvegarde = (int) (DeviceScanActivity.mSingleton.MapParamAgylus.get("temps_pile_sec").Valeur / (24 * 60 * 60));
            int iNbHeuresSauvegarde = (int) (DeviceScanActivity.mSingleton.MapParamAgylus.get("temps_pile_sec").Valeur % (24 * 60 * 60)) / (60 * 60);
            tv_compteurHeureFonctionnementChangementPile.setText(String.format("%d jours, %d h", iNbJoursSauvegarde, iNbHeuresSauvegarde));
            // The thresholds are tested from highest to lowest with a strict greater-than. A
            // voltage equal to or below the two-bar threshold shows the one-bar icon.
            if (((long) DeviceScanActivity.mSingleton.MapParamAgylus.get("image_Mes_Piles_mV").Valeur > SingletonATEC.VALEUR_PILE_4_BARRE)) {
                iv_pile.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.pile_4, null));
            } else if (((long) DeviceScanActivity.mSingleton.MapParamAgylus.get("image_Mes_Piles_mV").Valeur > SingletonATEC.VALEUR_PILE_3_BARRE)) {
                iv_pile.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.pile_3, null));

            } else if (((long) DeviceScanActivity.mSingleton.MapParamAgylus.get("image_Mes_Piles_mV").Valeur > SingletonATEC.VALEUR_PILE_2_BARRE)) {
                iv_pile.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.pile_2, null));

            } else {
                iv_pile.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.pile_1, null));

            }
            // The installer block depends only on niveauAcces, so it is shown or hidden again on
            // every refresh.
            if (DeviceScanActivity.mSingleton.niveauAcces >= SingletonATEC.NIVEAU_ACCES_INSTALLATEUR) {

                ll_niveauEtreSuperieur.setVisibility(View.VISIBLE);
            } else {

                ll_niveauEtreSuperieur.setVisibility(View.GONE);
            }
            // The counters are truncated to int for display.
            tv_compteurAlarmeIncendieRadio.setText(String.format("%d", (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("cpt_alarme_incendie_radio").Valeur));
            tv_compteurAlarmeIncendieDM.setText(String.format("%d", (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("cpt_alarme_incendie_DM").Valeur));
            tv_compteurAlarmePPMSRadio.setText(String.format("%d", (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("cpt_alarme_PPMS_radio").Valeur));
            tv_compteurAlarmePPMSDM.setText(String.format("%d", (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("cpt_alarme_PPMS_DM").Valeur));
            tv_compteurConnectionBLE.setText(String.format("%d", (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("cpt_connection_ble").Valeur));
            tv_compteurDefauts.setText(String.format("%d", (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("cpt_defaut").Valeur));
            // Total running hours are temps_relatif_sec divided by 3600 and truncated, so 7199 s
            // shows as 1.
            tv_compteurHeureFonctionnementTotal.setText(String.format("%d", (int) ((DeviceScanActivity.mSingleton.MapParamAgylus.get("temps_relatif_sec").Valeur / 3600))));
            tv_compteurNbEvenements.setText(String.format("%d", (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("compteur_evenement").Valeur));

            // The last phone number is shown as a decimal integer, not as text.
            tv_idGoogle.setText(DeviceScanActivity.mSingleton.MapParamAgylus.get("last_id_google").Texte);
            tv_lastNumTel.setText(String.format("%d", (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("last_num_tel").Valeur));


        }
    }

    /**
     * Puts dash placeholders in the radio number, version and state fields. Alias, counters and
     * the other fields are left unchanged.
     */
    public void AffichageTraits() {
        if (tv_NumeroRadio != null) {

            tv_NumeroRadio.setText(" ----------");

            tv_VersionSoft.setText(" ----------");
            tv_Etat.setText(" ----------");
            // The battery icon is reset to its lowest level, one bar, while no reading is shown.
            iv_pile.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.pile_1, null));
        }
    }
}
