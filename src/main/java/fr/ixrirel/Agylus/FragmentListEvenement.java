package fr.ixrirel.Agylus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */


public class FragmentListEvenement extends Fragment {

    /**
     * The column count is stored in the arguments bundle under this key so it survives the
     * framework recreating the fragment through the empty constructor.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 3;
    private OnListFragmentInteractionListener mListener;
    EvenementRecyclerViewAdapter mAdapter;
    ImageView iv_MailJournal;
    ImageView iv_verrou;
    private LinearLayoutManager mLinearLayoutManager;
    private AlertDialog alertDialogDemandePIN;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentListEvenement() {
    }

    @SuppressWarnings("unused")
    public static FragmentListEvenement newInstance(int columnCount) {
        FragmentListEvenement fragment = new FragmentListEvenement();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evenement_list, container, false);

        // Set the adapter
        RecyclerView RecyclerViewListEvenement = (RecyclerView) view.findViewById(R.id.RecyclerViewListEvenement);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        RecyclerViewListEvenement.setLayoutManager(mLinearLayoutManager);


        try {
            // The adapter wraps the journal list held in MapT4R3 under the key "000000". It shares
            // the listener set in onAttach, which always runs before this method.
            mAdapter = new EvenementRecyclerViewAdapter(DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).JournalEvenements, mListener);
        } catch(Exception e){
            e.printStackTrace();
        }

        RecyclerViewListEvenement.setAdapter(mAdapter);


        //----------------------------------------------------------------------------------------
        //-------------------------- Ligne avec les boutons dessus -------------------------------
        //----------------------------------------------------------------------------------------
        iv_MailJournal = (ImageView) view.findViewById(R.id.imageViewMailJournal);
        iv_verrou = (ImageView) view.findViewById(R.id.imageViewVerrou);

        iv_MailJournal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DeviceScanActivity) getActivity()).EnvoiRapportMailIxrirel();
            }
        });

        iv_verrou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogDemandeCodePin();
            }
        });

        return view;
    }

    /**
     * Refreshes the journal list, scrolls to its last entry and shows the lock icon for the
     * current access level. iv_verrou is set only in onCreateView, together with mAdapter and
     * mLinearLayoutManager, so a null iv_verrou means nothing is bound yet and the call does
     * nothing.
     */
    public void RafraichissementAffichage()
    {
        if(iv_verrou != null) {

            mAdapter.notifyDataSetChanged();

            // The newest event is the last element of the journal, so this keeps it in view.
            mLinearLayoutManager.scrollToPosition(DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).JournalEvenements.size() - 1);

            // Level 2 or more, reached with codeTournant or the derived code, shows the open lock.
            // Lower levels show the closed one.
            if (DeviceScanActivity.mSingleton.niveauAcces >= SingletonATEC.NIVEAU_ACCES_TECH_IXRIREL) {
                iv_verrou.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.unlock_gris, null));
            } else {
                iv_verrou.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.lock_gris, null));
            }
        }
    }



    //----------------------------------------------------------------------------------------------------------
    //------------- Entree du code PIN ---------------------------
    //----------------------------------------------------------------------------------------------------------
    public void DialogDemandeCodePin(){

        // Asks for a four-character code and sets niveauAcces: "9632" gives 1, codeTournant gives
        // 2, and codeTournant plus 2222 gives 3. Levels 2 and 3 also unlock the icon and empty the
        // journal.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.titre_code_installateur);

        // Set up the input
        final EditText input = new EditText(getActivity());
        input.setHint(R.string.hint_code_installateur);
        // Specify the type of input expected;
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        builder.setView(input);

        // The level-3 code is codeTournant read as a decimal number plus 2222, compared as plain
        // decimal text. "1234" gives 3456, and "0500" gives 2722 because leading zeros are
        // dropped. A sum of 10000 or more has five digits and never equals a four-character entry.
        // The value is computed when the dialog is built, so it uses codeTournant as it was then.
        int codeTournantAtec = Integer.parseInt(DeviceScanActivity.mSingleton.codeTournant) + SingletonATEC.AJOUT_CODE_ATEC;

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                if (input != null) {
                    String PIN = null;
                    try {
                        PIN = input.getText().toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //Test si c'est un code de bonne taille
                    if (PIN.length() == 4) {

                        //Verif que c'est un nombre correct et pas des lettres inexploitables
                        try {
                            // Only the characters are checked here and the parsed value is
                            // discarded. Hexadecimal digits pass. Anything else shows the error
                            // toast and returns without changing the access level.
                            Long.parseLong(PIN, 16);
                        } catch (NumberFormatException e) {
                            Toast.makeText(getActivity(), R.string.message_dialog_erreur_code_pin, Toast.LENGTH_LONG).show();
                            return;
                        }


                        //Test si on ne vient pas de rentrer le code enfant
                        if (SingletonATEC.CODE_INSTALLATEUR.equals(PIN)) {
                            // "9632" is tested first, so it sets level 1 even if codeTournant has
                            // the same value.
                            DeviceScanActivity.mSingleton.niveauAcces = SingletonATEC.NIVEAU_ACCES_INSTALLATEUR;
                            Toast.makeText(getActivity(), R.string.niveau_acces_insuffisant, Toast.LENGTH_LONG).show();
                        }

                            //Test si on vient de rentrer le codeTournant
                        else if (DeviceScanActivity.mSingleton.codeTournant.equals(PIN)) {
                            DeviceScanActivity.mSingleton.niveauAcces = SingletonATEC.NIVEAU_ACCES_TECH_IXRIREL;
                        }


                        //Test si on vient de rentrer un codePin ATEC cumulable une fois
                        else if (String.format("%d", codeTournantAtec).equals(PIN)) {
                            DeviceScanActivity.mSingleton.niveauAcces = SingletonATEC.NIVEAU_ACCES_ATEC;
                        }

                        //Mauvais code entre
                        else {
                            Toast.makeText(getActivity(), R.string.message_dialog_erreur_code_pin, Toast.LENGTH_LONG).show();
                        }

                        // Re-tests the two codes that grant level 2 or 3. Only these codes, in
                        // this dialog, zero the three journal indices and clear both journal
                        // lists, then read the whole journal again from the unit.
                        if (DeviceScanActivity.mSingleton.codeTournant.equals(PIN) || String.format("%d", codeTournantAtec).equals(PIN)) {
                            iv_verrou.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.unlock_gris, null));
                            Toast.makeText(getActivity(), R.string.mise_a_jour_journal_en_cours, Toast.LENGTH_LONG).show();
                            DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).IndiceDernierEvtAjouteJournal = 0;
                            DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).IndiceDernierEvtDemandeLecture = 0;
                            DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).IndiceDernierEvtDateSure = 0;

                            // Mise à 0 du journal si on a le niveau de code pin suffisant
                            DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).JournalEvenements.clear();
                            DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).JournalEvenementsCompletPourMail.clear();
                            ProtocoleRadioATEC.LectureJournalEvenementAgylus(0, 0);
                        }
                    } else {
                        // Any entry that is not exactly four characters long ends here, including
                        // an empty one, and the access level is left unchanged.
                        Toast.makeText(getActivity(), R.string.toast_erreur_code_pin, Toast.LENGTH_LONG).show();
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

        //Ouvre le clavier en sautant par dessus le AlertDialog pour la taper
        alertDialogDemandePIN = builder.create(); //C'est elle qui retourne le dialogInterface
        // This must be set on the dialog's window before show() so the keyboard opens with the
        // dialog.
        alertDialogDemandePIN.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // A failure to display the dialog is logged rather than propagated.
        try {
            alertDialogDemandePIN.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener. Any other host fails at attach time.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is dropped on detach so the fragment no longer refers to the activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Evenement item);
    }
}
