/*
 * Builds a diagnostic screen with five rows: battery life, active surveillance, nearby app,
 * software version and sending a report. onCreateView inflates the layout, binds its views into
 * mostly static fields, wires the click handlers and blanks the screen through AffichageVide.
 * RafraichissementAffichage reads the shared state in DeviceScanActivity.mSingleton
 * (MapParamAgylus and MapT4R3) and gives each row its text, a green or red icon, and a visible or
 * hidden action link. Two instance flags, set by the action links, switch their rows to a waiting
 * message until AffichageVide clears them. AffichageVide also runs on every onResume.
 */
package fr.ixrirel.Agylus;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FragmentDiagnostic extends Fragment
{
    private LinearLayoutManager mLinearLayoutManager;
    private AlertDialog alertDialogDemandePIN;

    /**
     * The view fields are static, so every instance of this fragment shares them and the most
     * recent onCreateView decides which views they hold; RafraichissementAffichage must run only
     * after onCreateView has bound them.
     */
    static TextView tv_TitreAutonomie;
    static TextView tv_TitreSurveillanceActive;
    static TextView tv_TitreAppAProximite;
    static TextView tv_TitreVersionLogicielle;
    static TextView tv_TitreEnvoyerRapport;


    static TextView tv_toolBarTitre;
    static TextView tv_DescriptionAutonomie;
    static TextView tv_DescriptionSurveillanceActive;
    static TextView tv_DescriptionAppAProximite;
    static TextView tv_DescriptionVersionLogicielle;
    static TextView tv_DescriptionEnvoyerRapport;

    static TextView tv_ActionSurveillanceActive;
    static TextView tv_ActionAppAproximite;
    static TextView tv_ActionMiseAJourLogicielle;
    static TextView tv_ActionEnvoyerRapport;

    ImageView iv_toolbar_back;

    //Images
    static ImageView iv_imageAutonomie;
    static ImageView iv_imageSurveillanceActive;
    static ImageView iv_imageAppAProximite;
    static ImageView iv_imageVersionLogicielle;

    /**
     * These flags are set by the action links. On the next refresh they replace the device-based
     * verdict for their row with a waiting message. AffichageVide resets both to false.
     */
    boolean ActionEffectueSurveillanceActive=false;
    boolean ActionEffectueAppAProximite=false;


    static ImageView iv_CheckAutonomie;
    static ImageView iv_CheckSurveillanceActive;
    static ImageView iv_CheckAppAProximite;

    static LinearLayout ll_Autonomie;
    static LinearLayout ll_SurveillanceActive;
    static LinearLayout ll_AppAProximite;
    static LinearLayout ll_VersionLogicielle;
    static LinearLayout ll_EnvoyerRapport;

    /**
     * Returns a new fragment with no arguments bundle attached.
     */
    public static FragmentDiagnostic newInstance(int index)
    {
        FragmentDiagnostic f = new FragmentDiagnostic();

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fragment_diagnostic, container, false);

        tv_DescriptionAutonomie = (TextView) v.findViewById(R.id.textViewDescriptionAutonomie);
        tv_DescriptionSurveillanceActive = (TextView) v.findViewById(R.id.textViewDescriptionSurveillanceActive);
        tv_DescriptionAppAProximite = (TextView) v.findViewById(R.id.textViewDescriptionAppAProximite);
        tv_DescriptionVersionLogicielle = (TextView) v.findViewById(R.id.textViewDescriptionVersionLogicielle);
        tv_DescriptionEnvoyerRapport = (TextView) v.findViewById(R.id.textViewDescriptionEnvoiRapport);

        tv_toolBarTitre = (TextView) v.findViewById(R.id.toolbarTitleDiagnostic);

        tv_ActionEnvoyerRapport = (TextView) v.findViewById(R.id.textViewActionEnvoyerRapport);
        tv_ActionMiseAJourLogicielle = (TextView) v.findViewById(R.id.textViewActionVersionLogicielleMiseAJour);
        tv_ActionAppAproximite = (TextView) v.findViewById(R.id.textViewActionAppAproximite);
        tv_ActionSurveillanceActive = (TextView) v.findViewById(R.id.textViewActionSurveillanceActive);

        //Images
        iv_imageAutonomie = (ImageView) v.findViewById(R.id.imageViewIconeAutonomie);
        iv_imageSurveillanceActive = (ImageView) v.findViewById(R.id.imageViewIconeSurveillanceActive);
        iv_imageAppAProximite = (ImageView) v.findViewById(R.id.imageViewIconeAppAProximite);
        iv_imageVersionLogicielle = (ImageView) v.findViewById(R.id.imageViewIconeVersionLogicielle);

        iv_CheckAutonomie=(ImageView)v.findViewById(R.id.imageViewCheckAutonomie);
        iv_CheckSurveillanceActive=(ImageView)v.findViewById(R.id.imageViewCheckSurveillanceActive);
        iv_CheckAppAProximite=(ImageView)v.findViewById(R.id.imageViewCheckAppAProximite);

        iv_toolbar_back=(ImageView)v.findViewById(R.id.toolbarBackButtonDiagnostic);

        ll_Autonomie= (LinearLayout) v.findViewById(R.id.LinearLayoutAutonomie);
        ll_SurveillanceActive= (LinearLayout) v.findViewById(R.id.LinearLayoutSurveillanceActive);
        ll_AppAProximite= (LinearLayout) v.findViewById(R.id.LinearLayoutAppAProximite);
        ll_VersionLogicielle= (LinearLayout) v.findViewById(R.id.LinearLayoutVersionLogicielle);
        ll_EnvoyerRapport= (LinearLayout) v.findViewById(R.id.LinearLayoutEnvoiRapport);


        // The back arrow hands navigation to the host activity's normal back handling.
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
           }
        });

        // The cast assumes the host activity is a DeviceScanActivity; any other host makes the
        // click throw ClassCastException.
        tv_ActionEnvoyerRapport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((DeviceScanActivity)getActivity()).EnvoiRapportMailIxrirel();

            }
        });

        // FRAGMENT_DIAGNOSTIC is assigned after RetourFragmentDiagnostic returns, so whatever that
        // call leaves in mFragmentPrecedent is overwritten before PassageMiseAJour runs.
        tv_ActionMiseAJourLogicielle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DeviceScanActivity)getActivity()).RetourFragmentDiagnostic();
                ((DeviceScanActivity)getActivity()).mFragmentPrecedent=DeviceScanActivity.FRAGMENT_DIAGNOSTIC;
                ((DeviceScanActivity)getActivity()).PassageMiseAJour();
            }
        });
        tv_ActionAppAproximite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag changes here. The row shows the waiting state at the next
                // RafraichissementAffichage call, and only if AffichageVide has not cleared the
                // flag first.
                ActionEffectueAppAProximite=true;

            }
        });
        tv_ActionSurveillanceActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEffectueSurveillanceActive=true;

            }
        });


        // The fresh view starts blank, with green icons, until device data is pushed in by a
        // refresh.
        AffichageVide();
        return v;
    }
    @Override
    public void onResume() {
        // Coming back to this fragment clears the descriptions and both action flags, so a waiting
        // state set before the fragment was left is dropped.
        AffichageVide();
        super.onResume();
    }

    public void RafraichissementAffichage()
    {

        int PourcentAutonomie;
        int MoisAutonomie;
        String ListeCompleteContactAppAbsente="";

        String Titre="";

        // The toolbar title is the localized diagnostic title, a space, and the radio number held
        // by the singleton.
        Titre=appAgylus.getContext().getResources().getString(R.string.titre_fragment_diag);
        Titre+=" "+DeviceScanActivity.mSingleton.NumeroRadio;
        tv_toolBarTitre.setText(Titre);

        // The raw battery reading is placed on a linear scale from VALEUR_PILE_VIDE (0) to
        // VALEUR_PILE_NEUVE (100), using integer division. For example, a reading halfway between
        // the two gives 50. A reading below the empty value goes negative and one above the new
        // value exceeds 100, which is why the next two lines clamp the result. A missing
        // "image_Mes_Piles_mV" key makes get return null and the refresh throw.
        PourcentAutonomie=(((int)DeviceScanActivity.mSingleton.MapParamAgylus.get("image_Mes_Piles_mV").Valeur-SingletonATEC.VALEUR_PILE_VIDE)*100/(SingletonATEC.VALEUR_PILE_NEUVE-SingletonATEC.VALEUR_PILE_VIDE));
        if(PourcentAutonomie>100) { PourcentAutonomie = 100; }
        if(PourcentAutonomie<0) { PourcentAutonomie = 0; }
        // The clamped percentage is scaled to 0..730 with truncation: 100 gives 730, 50 gives 365
        // and 1 gives 7. Only the green branch below shows this figure.
        MoisAutonomie=PourcentAutonomie*730/100;

        // The colour depends on the raw reading compared with VALEUR_PILE_2_BARRE, not on the
        // clamped percentage. The red text shows only the percentage, with no spaces added around
        // it.
        if((long)DeviceScanActivity.mSingleton.MapParamAgylus.get("image_Mes_Piles_mV").Valeur>SingletonATEC.VALEUR_PILE_2_BARRE)
        {
            tv_DescriptionAutonomie.setText(appAgylus.getContext().getResources().getString(R.string.diagnostic_description_autonomie_1)+" "+String.format("%d",PourcentAutonomie)+"% "+appAgylus.getContext().getResources().getString(R.string.diagnostic_description_autonomie_2)+" "+String.format("%d",MoisAutonomie)+" "+appAgylus.getContext().getResources().getString(R.string.diagnostic_description_autonomie_3));
            iv_imageAutonomie.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.autonomie_vert_96x96, null));
        }
        else
        {
            tv_DescriptionAutonomie.setText(appAgylus.getContext().getResources().getString(R.string.diagnostic_description_autonomie_error_1)+String.format("%d",PourcentAutonomie)+appAgylus.getContext().getResources().getString(R.string.diagnostic_description_autonomie_error_2));
            iv_imageAutonomie.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.autonomie_rouge_96x96, null));
        }

        // A pending surveillance action takes priority over the contact book check: the row stays
        // green with its action hidden.
        if(ActionEffectueSurveillanceActive==true)
        {
            tv_DescriptionSurveillanceActive.setText(appAgylus.getContext().getResources().getString(R.string.diagnostic_description_surveillance_active_attente_20min));
            iv_imageSurveillanceActive.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.surveillance_vert_96x96, null));
            tv_ActionSurveillanceActive.setVisibility(View.GONE);
        }
        else
        {
            // Surveillance is green when the contact book of the MapT4R3 entry under
            // PH_NUMERO_RADIO_LIST_T4R3 has at least one contact. An empty book turns it red and
            // shows the action link.
            if(DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.size()>0)
            {
                tv_DescriptionSurveillanceActive.setText(appAgylus.getContext().getResources().getString(R.string.diagnostic_description_surveillance_active_1));
                iv_imageSurveillanceActive.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.surveillance_vert_96x96, null));
                tv_ActionSurveillanceActive.setVisibility(View.GONE);
            }
            else
            {
                tv_DescriptionSurveillanceActive.setText(appAgylus.getContext().getResources().getString(R.string.diagnostic_description_surveillance_active_error_1));
                iv_imageSurveillanceActive.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.surveillance_rouge_96x96, null));
                tv_ActionSurveillanceActive.setVisibility(View.VISIBLE);
            }
        }


        // Each contact whose radio number is not "000000" and whose EtatContact has bit 8 set adds
        // one message. For example, 0x0100 gives (0x0100>>8)&1 = 1, so it is listed, while 0x00FF
        // gives 0, so it is not. The messages are joined with no separator.
        for(Contact contact :   DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts)
        {
            if((!contact.numRadio.equals("000000"))&& (((contact.EtatContact>>8)&0x01) == 0x01))
            {
                ListeCompleteContactAppAbsente+=appAgylus.getContext().getResources().getString(R.string.diagnostic_description_app_a_proximite_error_1)+" "+contact.numRadio+" "+appAgylus.getContext().getResources().getString(R.string.diagnostic_description_app_a_proximite_error_2);
            }
        }

        // The card state is masked with ETAT_CARTE_DEFAUT_DISPARITION_MEMBRE, then shifted right
        // by one. The test holds when that gives 1; a masked value of 0x02 passes, for example.
        // Nothing here checks whether the contact found below was already listed by the loop
        // above.
        if((((int)DeviceScanActivity.mSingleton.MapParamAgylus.get("etat_carte").Valeur &T4R3.ETAT_CARTE_DEFAUT_DISPARITION_MEMBRE )>>1)==0x01)
        {
            // detection_disparition_membre is used as a 1-based position in the contact list (0:
            // none). The list must reach that position before get() reads it.
            if((int)DeviceScanActivity.mSingleton.MapParamAgylus.get("detection_disparition_membre").Valeur>=1 && DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.size()>(int)DeviceScanActivity.mSingleton.MapParamAgylus.get("detection_disparition_membre").Valeur-1)
            {
                ListeCompleteContactAppAbsente+=appAgylus.getContext().getResources().getString(R.string.diagnostic_description_app_a_proximite_error_1)+" "+DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.get((int)(DeviceScanActivity.mSingleton.MapParamAgylus.get("detection_disparition_membre").Valeur-1)).numRadio+" "+appAgylus.getContext().getResources().getString(R.string.diagnostic_description_app_a_proximite_error_2);
            }
        }

        // A pending action on this row shows the same waiting string as the surveillance row,
        // whatever the list of absent contacts holds.
        if(ActionEffectueAppAProximite==true)
        {
            tv_DescriptionAppAProximite.setText(appAgylus.getContext().getResources().getString(R.string.diagnostic_description_surveillance_active_attente_20min));
            iv_imageAppAProximite.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.proximite_vert_96x96, null));
            tv_ActionAppAproximite.setVisibility(View.GONE);
        }
        else
        {
            // An empty accumulated string means no contact was flagged, so the row is green and
            // its action hidden. Any entry turns it red and shows the whole list.
            if(!ListeCompleteContactAppAbsente.equals(""))
            {
                tv_DescriptionAppAProximite.setText(ListeCompleteContactAppAbsente);
                iv_imageAppAProximite.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.proximite_rouge_96x96, null));
                tv_ActionAppAproximite.setVisibility(View.VISIBLE);
            }
            else
            {
                tv_DescriptionAppAProximite.setText(appAgylus.getContext().getResources().getString(R.string.diagnostic_description_app_a_proximite_1));
                iv_imageAppAProximite.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.proximite_vert_96x96, null));
                tv_ActionAppAproximite.setVisibility(View.GONE);
            }
        }

        // The program version is compared as a float. Only a value strictly below
        // VERSION_LIMITE_POUR_AUTORISATION_MAJ_GENERAL marks the row red and offers the update
        // link; a value equal to the limit counts as current.
        if(((float)DeviceScanActivity.mSingleton.MapParamAgylus.get("version_programme").Valeur)<AsyncMiseAJourProgram.VERSION_LIMITE_POUR_AUTORISATION_MAJ_GENERAL)
        {
            tv_DescriptionVersionLogicielle.setText(appAgylus.getContext().getResources().getString(R.string.diagnostic_description_version_logiciel_error_1));
            iv_imageVersionLogicielle.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.logiciel_rouge_96x96, null));
            tv_ActionMiseAJourLogicielle.setVisibility(View.VISIBLE);
        }
        else
        {
            tv_DescriptionVersionLogicielle.setText(appAgylus.getContext().getResources().getString(R.string.diagnostic_description_version_logiciel_1));
            iv_imageVersionLogicielle.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.logiciel_vert_96x96, null));
            tv_ActionMiseAJourLogicielle.setVisibility(View.GONE);
        }

    }

    /**
     * Resets every row to its neutral state: empty descriptions, green icons, and the fixed report
     * text. The report row is never changed by RafraichissementAffichage.
     */
    public void AffichageVide()
    {
        // Only one view is null-checked. All of them are bound together in onCreateView, so before
        // the first inflation this guard skips every view call.
        if(tv_DescriptionAutonomie!=null) {
            tv_DescriptionAutonomie.setText("");
            tv_DescriptionSurveillanceActive.setText("");
            tv_DescriptionAppAProximite.setText("");
            tv_DescriptionVersionLogicielle.setText("");
            tv_DescriptionEnvoyerRapport.setText(appAgylus.getContext().getResources().getString(R.string.diagnostic_description_envoyer_rapport));
            iv_imageAutonomie.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(),R.drawable.autonomie_vert_96x96, null));
            iv_imageSurveillanceActive.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.surveillance_vert_96x96, null));
            iv_imageAppAProximite.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.proximite_vert_96x96, null));
            iv_imageVersionLogicielle.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.logiciel_vert_96x96, null));
        }
        // The flags are cleared even when no view is bound yet, so a call made before onCreateView
        // still cancels any pending action.
        ActionEffectueSurveillanceActive=false;
        ActionEffectueAppAProximite=false;
    }
}
