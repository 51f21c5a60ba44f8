/*
 * Drives the update screen of the device: a waiting layout, then a layout with the device and file
 * versions and a start button, then two progress bars during the transfer, then a result message.
 * The views and the update task are kept in static fields, which each onCreateView fills again, so
 * the static methods can update the latest screen without an instance. Those methods must not run
 * before onCreateView has filled the fields. Crossfade replaces the waiting layout with the
 * version layout and decides whether the button stays usable. A tap starts AsyncMiseAJourProgram,
 * setProgress follows its percentage, and AffichageFinTelechargement shows the result and brings
 * the button back.
 */
package fr.ixrirel.Agylus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class MiseAJourFragment extends Fragment {

    private static final String TAG_DEBUG = "STEDDA";

    Button b_TEST;

    //layouts
    static LinearLayout layout_Attente;
    static LinearLayout layout_ProgressMAJ;
    static RelativeLayout layout_boutonMAJ;
    static RelativeLayout layout_ProgressBarDL;

    //view
    public static boolean CrossfadeEffectue=false;
    Button b_AnalyseFichier;
    Button b_LectureVersionBoot;
    Button b_EcritureFlash;
    Button b_LectureEnteteAppli;
    Button b_LanceAppli;
    Button b_LanceBL;
    Button b_SCAN;
    static ProgressBar pb_download;
    /**
     * Its maximum is set at each start, to 100 or 200, and its progress is offSetProgressionTotal
     * plus the current percentage.
     */
    static ProgressBar pb_avancementTotal;
    static ImageView iv_miseAJour;
    static TextView tv_miseAJour;
    static TextView tv_version_actuelle;
    static TextView tv_version_hex;
    static TextView tv_warning1;
    static TextView tv_warning2;
    static TextView tv_progress_bar;

    static TextView tv_info_duree_telechargement;
    /**
     * Last percentage given to setProgress: 0 after an inflate or a failure, 1 just after a tap,
     * 100 after a success.
     */
    public static int ProgressionTelechargement;
    /**
     * Added to each percentage on the total bar. This class only sets it to 0, at each inflate and
     * each start.
     */
    public static int offSetProgressionTotal;

    //async pour la mise a jour
    static AsyncMiseAJourProgram asyncMiseAJour;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView;
        // The view is not attached here (false), because the fragment adds the returned view to
        // container itself. The next line needs the host to be a DeviceScanActivity, or the cast
        // fails.
        rootView = inflater.inflate(R.layout.fragment_mise_ajour, container, false);
        ((DeviceScanActivity) getActivity()).getSupportActionBar().show();


        // initialise les view
        b_AnalyseFichier = (Button) rootView.findViewById(R.id.ButtonAnalyseFichier);
        b_LanceBL = (Button) rootView.findViewById(R.id.ButtonLanceBootloader);
        b_LectureVersionBoot = (Button) rootView.findViewById(R.id.ButtonLectureVersionBoot);
        b_EcritureFlash = (Button) rootView.findViewById(R.id.ButtonEcritureFlash);
        b_LectureEnteteAppli = (Button) rootView.findViewById(R.id.ButtonLectureEnteteAppli);
        b_LanceAppli = (Button) rootView.findViewById(R.id.ButtonLectureLanceAppli);
        b_SCAN = (Button) rootView.findViewById(R.id.buttonSCAN);
        b_TEST = (Button) rootView.findViewById(R.id.buttonTEST);



        // initialise les layouts
        layout_Attente = (LinearLayout) rootView.findViewById(R.id.LinearLayoutAttente);
        layout_ProgressMAJ = (LinearLayout) rootView.findViewById(R.id.LinearLayoutProgressMAJ);
        layout_boutonMAJ = (RelativeLayout) rootView.findViewById(R.id.layoutBoutonLancement);
        layout_ProgressBarDL = (RelativeLayout) rootView.findViewById(R.id.layoutProgressBarDL);
        pb_download = (ProgressBar) rootView.findViewById(R.id.progressBarDownload);
        pb_avancementTotal = (ProgressBar) rootView.findViewById(R.id.progressBarAvancementTotal);
        iv_miseAJour = (ImageView) rootView.findViewById(R.id.ButtonLancementMAJ);
        tv_miseAJour = (TextView) rootView.findViewById(R.id.textViewLancementMAJ);
        tv_version_actuelle = (TextView) rootView.findViewById(R.id.textViewVersionActuelle);
        tv_version_hex = (TextView) rootView.findViewById(R.id.textViewVersionHex);
        tv_warning1 = (TextView) rootView.findViewById(R.id.textViewMessageWarning1);
        tv_warning2 = (TextView) rootView.findViewById(R.id.textViewMessageWarning2);
        tv_progress_bar = (TextView) rootView.findViewById(R.id.textViewProgressBar);

        tv_info_duree_telechargement = (TextView) rootView.findViewById(R.id.textViewInfoDureeTelechargement);


        // affiche la layout d'attente et le bouton de mise a jour
        layout_Attente.setVisibility(View.VISIBLE);


        // Starting state: the waiting layout and the button layout are shown. The version layout,
        // the download bars and the warnings stay hidden until Crossfade or setProgress reveal
        // them.
        layout_ProgressMAJ.setVisibility(View.GONE);
        layout_boutonMAJ.setVisibility(View.VISIBLE);
        layout_ProgressBarDL.setVisibility(View.GONE);
        tv_warning1.setVisibility(View.GONE);
        tv_warning2.setVisibility(View.GONE);



        // Reset on each inflate, together with the static views that now point to the new screen.
        ProgressionTelechargement=0;
        offSetProgressionTotal=0;


        iv_miseAJour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button layout is GONE after its fade-out, or INVISIBLE when no update is
                // needed, so taps then start nothing; nor do taps during the fade-out, while the
                // update started is running.
                if (layout_boutonMAJ.getVisibility() == View.VISIBLE && (asyncMiseAJour == null || asyncMiseAJour.getStatus() == AsyncTask.Status.FINISHED)){

                    // A new task on each start, because an AsyncTask can be executed only once and
                    // a finished one cannot run again.
                    asyncMiseAJour = new AsyncMiseAJourProgram((DeviceScanActivity)getActivity());

                    // bootloader plus ancien que celui du fichier : mise a jour complete
                    if ((float) DeviceScanActivity.mSingleton.MapParamBootLoader.get("bl_version_boot").Valeur < AsyncMiseAJourProgram.VersionBootloadHex){
                        // Argument 1 asks for the complete update, and the total bar then spans 0
                        // to 200; argument 0 gives 0 to 100. For example, a device bootloader
                        // value of 1.0 against a file value of 1.2 takes this branch.
                        asyncMiseAJour.execute(1);
                        pb_avancementTotal.setMax(200);
                    }else{
                        asyncMiseAJour.execute(0);
                        pb_avancementTotal.setMax(100);
                    }


                    // 1 marks an update that has just started, before its first percentage
                    // arrives.
                    ProgressionTelechargement=1;
                    offSetProgressionTotal=0;
                    layout_boutonMAJ.setVisibility(View.VISIBLE);

                    // disparition du bouton, apparition de la layout d'attente
                    layout_boutonMAJ.animate()
                            .alpha(0f)
                            .setDuration(1000)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Alpha stays at 0 after this. AffichageFinTelechargement sets
                                    // it to 0 again and fades it to 1 when it shows the button.
                                    layout_boutonMAJ.setVisibility(View.GONE);
                                }
                            });

                    layout_Attente.setVisibility(View.VISIBLE);
                    // Starts from transparent so the fade-in shows even if the layout was already
                    // visible at full alpha.
                    layout_Attente.setAlpha(0);
                    layout_Attente.animate()
                            .alpha(1f)
                            .setDuration(1000)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                }
                            });

                }
            }
        });

        //couleur des progressbar
        pb_download.setProgressDrawable(ContextCompat.getDrawable(appAgylus.getContext(), R.drawable.progress_bar_download));
        // Both bars use the same drawable.
        pb_avancementTotal.setProgressDrawable(ContextCompat.getDrawable(appAgylus.getContext(), R.drawable.progress_bar_download));



        return rootView;
    }


    /**
     * Cancels the update task if one was ever started; cancel(true) may interrupt its worker
     * thread. The reference stays set, so the click listener starts no new task until this one's
     * status becomes FINISHED.
     */
    public static void KillAsynckTask(){
        if (asyncMiseAJour!=null) {
            try {
                asyncMiseAJour.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /** Barre de progression réactualisée lors du téléchargement de l'application ou du bootloader.
     * La barre totale est bornée à 100 pour la mise a jour simple et à 200 pour une mise a jour complete.
     */
    public static void setProgress(int progress){

        // Si le téléchargement vient de debuter
        if (layout_ProgressBarDL.getVisibility() == View.GONE){
            // The download layout is GONE after onCreateView and after the fade-out that ends
            // AffichageFinTelechargement. So each new transfer fades both bars in from alpha 0,
            // which also undoes the alpha 0 left by that fade-out.
            layout_ProgressBarDL.setVisibility(View.VISIBLE);
            pb_download.setVisibility(View.VISIBLE);
            pb_download.setAlpha(0);

            pb_download.animate()
                    .alpha(1f)
                    .setDuration(1000)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }
                    });

            pb_avancementTotal.setVisibility(View.VISIBLE);
            pb_avancementTotal.setAlpha(0);

            pb_avancementTotal.animate()
                    .alpha(1f)
                    .setDuration(500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }
                    });

        }


        ProgressionTelechargement=progress;
        // These views are made visible on every call, not only on the first one.
        layout_ProgressBarDL.setVisibility(View.VISIBLE);
        pb_download.setVisibility(View.VISIBLE);
        pb_avancementTotal.setVisibility(View.VISIBLE);
        tv_progress_bar.setVisibility(View.VISIBLE);
        pb_download.setProgress(progress);
        // Example: with a maximum of 200 and an offset of 100, a progress of 40 shows 140 of 200
        // on the total bar, while pb_download shows 40.
        pb_avancementTotal.setProgress(offSetProgressionTotal + progress);
        tv_progress_bar.setText(progress + "%");


        // Turns the two version lines into an in-progress message in black, replacing red failure
        // text left from an earlier attempt.
        tv_version_actuelle.setTextColor(ContextCompat.getColor(appAgylus.getContext(), R.color.noir));
        tv_version_hex.setTextColor(ContextCompat.getColor(appAgylus.getContext(), R.color.noir));
        tv_version_actuelle.setText(appAgylus.getContext().getResources().getString(R.string.msg_mise_a_jour_en_cours));
        tv_version_hex.setText(appAgylus.getContext().getResources().getString(R.string.msg_veuillez_patienter));


        // The warnings stay shown during the transfer; AffichageFinTelechargement and Crossfade
        // hide them.
        tv_warning1.setVisibility(View.VISIBLE);
        tv_warning2.setVisibility(View.VISIBLE);
        tv_warning1.setText(appAgylus.getContext().getResources().getString(R.string.msg_warning_1));
        tv_warning2.setText(appAgylus.getContext().getResources().getString(R.string.msg_warning_2));



        // The waiting layout stays VISIBLE until its one-second fade ends. Calls made within that
        // second start the same fade-out again from the current alpha.
        if (layout_Attente.getVisibility() == View.VISIBLE) {

            layout_Attente.animate()
                    .alpha(0f)
                    .setDuration(1000)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            layout_Attente.setVisibility(View.GONE);
                        }
                    });

        }

    }


    /** Affiche le résultat du téléchargement, masque les barres de progression et réaffiche le bouton de mise a jour */
    public static void AffichageFinTelechargement(boolean succes) {

        // On success the message turns green and the file version line is cleared. On failure both
        // lines turn red with a retry message.
        if (succes) {
            tv_version_actuelle.setText(appAgylus.getContext().getResources().getString(R.string.msg_telechargement_effectue));
            tv_version_actuelle.setTextColor(ContextCompat.getColor(appAgylus.getContext(), R.color.vert));
            tv_version_hex.setText("");
            ProgressionTelechargement=100;
        } else {
            tv_version_actuelle.setText(appAgylus.getContext().getResources().getString(R.string.msg_telechargement_echec));
            tv_version_hex.setText(appAgylus.getContext().getResources().getString(R.string.msg_telechargement_recommence));
            tv_version_actuelle.setTextColor(ContextCompat.getColor(appAgylus.getContext(), R.color.rouge));
            tv_version_hex.setTextColor(ContextCompat.getColor(appAgylus.getContext(), R.color.rouge));
            ProgressionTelechargement=0;
        }

        tv_warning1.setVisibility(View.GONE);
        tv_warning2.setVisibility(View.GONE);

        // Fades the bars out only if a transfer showed them. A failure before the first
        // setProgress call leaves them hidden and skips this block.
        if (pb_download.getVisibility() == View.VISIBLE) {
            pb_download.setVisibility(View.VISIBLE);
            pb_avancementTotal.setVisibility(View.VISIBLE);
            tv_progress_bar.setVisibility(View.VISIBLE);
            layout_ProgressBarDL.setVisibility(View.VISIBLE);

            pb_download.animate()
                    .alpha(0f)
                    .setDuration(1000)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Hiding the whole download layout at the end makes the next
                            // setProgress call take its first-call branch again.
                            pb_download.setVisibility(View.GONE);
                            layout_ProgressBarDL.setVisibility(View.GONE);
                        }
                    });

            pb_avancementTotal.animate()
                    .alpha(0f)
                    .setDuration(1000)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            pb_avancementTotal.setVisibility(View.GONE);
                        }
                    });
        }

        // After a tap the button layout is GONE, so it fades back in from alpha 0 and a new update
        // can start. This also runs when Crossfade left the layout INVISIBLE.
        if (layout_boutonMAJ.getVisibility() != View.VISIBLE) {
            layout_boutonMAJ.setVisibility(View.VISIBLE);
            layout_boutonMAJ.setAlpha(0);
            layout_boutonMAJ.animate()
                    .alpha(1f)
                    .setDuration(1000)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }
                    });
        }
    }


    /** effectue l'effet de crossfade entre la layout d'attente et la layout d'affichage version et de mise a jour */
    public static void Crossfade() {

        String msg;

        // Set even when the waiting layout is already hidden and the rest of this method is
        // skipped; this class never resets it.
        CrossfadeEffectue=true;

        // The body runs only while the waiting layout is shown, which is the case after
        // onCreateView and after a tap.
        if (layout_Attente.getVisibility() == View.VISIBLE) {

            // mise a jour de la view
            layout_ProgressMAJ.setAlpha(0);
            // Made transparent before it becomes visible, so it fades in over the waiting layout.
            layout_ProgressMAJ.setVisibility(View.VISIBLE);

            layout_Attente.setAlpha(1);
            layout_Attente.setVisibility(View.VISIBLE);

            //LAYOUT d'affichage au premier plan, LAYOUT d'attente en arriere plan
            layout_ProgressMAJ.animate()
                    .alpha(1f)
                    .setDuration(1000)
                    .setListener(null);

            if (layout_Attente.getVisibility() == View.VISIBLE) {

                layout_Attente.animate()
                        .alpha(0f)
                        .setDuration(1000)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                layout_Attente.setVisibility(View.GONE);
                            }
                        });

            }

            // remet les couleurs par défaut et masque les avertissements
            tv_version_actuelle.setTextColor(ContextCompat.getColor(appAgylus.getContext(), R.color.noir));
            tv_version_hex.setTextColor(ContextCompat.getColor(appAgylus.getContext(), R.color.noir));

            tv_warning1.setVisibility(View.GONE);
            tv_warning2.setVisibility(View.GONE);

            // The button offers the complete update when the device bootloader version is below
            // the file's, matching the branch the tap takes.
            if ((float) DeviceScanActivity.mSingleton.MapParamBootLoader.get("bl_version_boot").Valeur < AsyncMiseAJourProgram.VersionBootloadHex) {

                tv_miseAJour.setText(appAgylus.getContext().getResources().getString(R.string.button_lancement_mise_a_jour_complete));

            } else {
                tv_miseAJour.setText(appAgylus.getContext().getResources().getString(R.string.button_lancement_mise_a_jour));
            }

            // affichage de la version pgm dans l appareil et la version hex
            if ((float) DeviceScanActivity.mSingleton.MapParamBootLoader.get("pgm_version").Valeur >= AsyncMiseAJourProgram.VERSION_LIMITE_POUR_AUTORISATION_MAJ_GENERAL
                    && (float) DeviceScanActivity.mSingleton.MapParamBootLoader.get("bl_version_boot").Valeur >= AsyncMiseAJourProgram.VersionBootloadHex
                    && DeviceScanActivity.mSingleton.niveauAcces != SingletonATEC.NIVEAU_ACCES_ATEC) {

                // pas besoin de mise a jour
                tv_version_actuelle.setText(appAgylus.getContext().getResources().getString(R.string.titre_pas_besoin_de_maj));
                // Reached only when the device program is at least
                // VERSION_LIMITE_POUR_AUTORISATION_MAJ_GENERAL, its bootloader is at least the
                // file's, and the access level is not NIVEAU_ACCES_ATEC. At that access level the
                // versions and the button are always shown.
                tv_version_actuelle.setTextColor(ContextCompat.getColor(appAgylus.getContext(), R.color.bleuAgylus));
                tv_version_hex.setText("");

                // INVISIBLE hides the button but keeps its space in the layout.
                layout_boutonMAJ.setVisibility(View.INVISIBLE);

            } else {

                // A presence value of 0 or -1 means no program. Without one, the line shows the
                // file's bootloader version, VersionBootloadHex, not the device's. Locale.ROOT
                // keeps a dot as the decimal separator, so 1.5 prints as 1.50 on any device
                // locale.
                if (DeviceScanActivity.mSingleton.MapParamBootLoader.get("pgm_presence").Valeur != 0 && DeviceScanActivity.mSingleton.MapParamBootLoader.get("pgm_presence").Valeur != -1) {

                    //affiche la version de l'appli dans l'appareil
                    msg = appAgylus.getContext().getResources().getString(R.string.titre_version_actuelle)
                            + DeviceScanActivity.mSingleton.MapParamBootLoader.get("pgm_nom").Texte
                            + " -  v " + String.format(Locale.ROOT, "%2.2f", (float) DeviceScanActivity.mSingleton.MapParamBootLoader.get("pgm_version").Valeur)
                            + " | BL v " + String.format(Locale.ROOT, "%2.2f", (float) DeviceScanActivity.mSingleton.MapParamBootLoader.get("bl_version_boot").Valeur);

                }else{

                    //pas d'appli chargée
                    msg = appAgylus.getContext().getResources().getString(R.string.msg_pas_dapplication_dans_appareil)
                            + " | BL v " + String.format(Locale.ROOT, "%2.2f", AsyncMiseAJourProgram.VersionBootloadHex);

                }

                tv_version_actuelle.setText(msg);

                // Affiche la version de l'appli encodée dans l'interface
                msg = appAgylus.getContext().getResources().getString(R.string.titre_version_hex) + AsyncMiseAJourProgram.NomAppHex
                        + " -  v " + String.format(Locale.ROOT, "%2.2f", AsyncMiseAJourProgram.VersionAppHex)
                        + " | BL v " + String.format(Locale.ROOT, "%2.2f", AsyncMiseAJourProgram.VersionBootloadHex);

                // Second line: the name and versions carried by the file, for comparison with the
                // device line above.
                tv_version_hex.setText(msg);

            }
        }

    }

}
