/*
 * Shows the phone contacts held in DeviceScanActivity.mSingleton.listNumeroTelephoneQA in a
 * RecyclerView, lets the user add one by typing it or by picking a system contact, and keeps a
 * location text in the same singleton between visits. onCreateView restores that text, binds the
 * adapter to the shared list and wires the back and add buttons. The add button opens a choice
 * dialog that leads either to the typed-entry dialog or to a contact picker started on the host
 * activity. Typed entries go straight into the shared list and RafraichissementAffichage redraws
 * it. onPause writes the location text back, so it relies on onCreateView having set
 * et_Localisation.
 */
package fr.ixrirel.Agylus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class FragmentListNumeroTel extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 3;
    NumTelQARecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Kept as a field so that onPause can read the text the user typed and store it in the
     * singleton.
     */
    EditText et_Localisation;

    public FragmentListNumeroTel(){
    }


    public static FragmentListNumeroTel newInstance(int columnCount) {
        FragmentListNumeroTel fragment = new FragmentListNumeroTel();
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
        View view = inflater.inflate(R.layout.fragment_num_tel_qa_list, container, false);

        ImageView backButton = (ImageView) view.findViewById(R.id.toolbarBackButton);
        FloatingActionButton fb_ajouterNum = (FloatingActionButton) view.findViewById(R.id.floatingActionButtonAjouterNum);
        et_Localisation = (EditText) view.findViewById(R.id.editTextLocalisation);

        // Only a non-null saved text is restored; on first display the field keeps whatever the
        // layout gives it.
        if (DeviceScanActivity.mSingleton.texteLocalisation != null) {
            et_Localisation.setText(DeviceScanActivity.mSingleton.texteLocalisation);
        }

        // Set the adapter
        RecyclerView RecyclerViewListNumTelQA = (RecyclerView) view.findViewById(R.id.RecyclerViewListNumTelQA);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        RecyclerViewListNumTelQA.setLayoutManager(mLinearLayoutManager);

        try {
            mAdapter = new NumTelQARecyclerViewAdapter(DeviceScanActivity.mSingleton.listNumeroTelephoneQA, getActivity());
        } catch(Exception e){
            e.printStackTrace();
        }

        RecyclerViewListNumTelQA.setAdapter(mAdapter);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen through the activity's normal back handling, the same as the
                // system back key.
                getActivity().onBackPressed();
            }
        });

        fb_ajouterNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Double solution pour créer un nouveau numéro
                DialogDemandeNouveauNumeroOuContact();
            }
        });



        return view;
    }

    @Override
    public void onPause() {
        // Saved before super.onPause so the next onCreateView finds the latest text, e.g. after
        // the user types a location and opens another screen.
        DeviceScanActivity.mSingleton.texteLocalisation = et_Localisation.getText().toString();
        super.onPause();
    }

    /**
     * Rebinds every row, so any change to the shared list made elsewhere also shows after this
     * call.
     */
    public void RafraichissementAffichage() {
        mAdapter.notifyDataSetChanged();
    }

    //----------------------------------------------------------------------------------------------
    //--------------------Création nouveau Numéro de téléphone -------------------------------------
    //----------------------------------------------------------------------------------------------
    public void DialogCreerNouveauNumeroTelephone() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.titre_edit_numero_telephone);

        // Set up the input
        final EditText inputNom = new EditText(getActivity());
        final EditText inputNumero = new EditText(getActivity());

        // Specify the type of input expected;
        inputNom.setHint(R.string.hint_edit_nom);
        inputNom.setInputType(InputType.TYPE_CLASS_TEXT);
        inputNumero.setHint(R.string.hint_edit_numero_telephone);
        inputNumero.setInputType(InputType.TYPE_CLASS_NUMBER);

        LinearLayout ll_dialog = new LinearLayout(getActivity());
        ll_dialog.setOrientation(LinearLayout.VERTICAL);
        // Padding is in pixels, 30 on the left and right, so the two fields do not touch the
        // dialog edges.
        ll_dialog.setPadding(30, 0, 30, 0);

        // Permet de rendre les vues centré dans le linearLayout
        ll_dialog.setGravity(Gravity.CENTER_HORIZONTAL);

        ll_dialog.addView(inputNom);
        ll_dialog.addView(inputNumero);

        builder.setView(ll_dialog);


        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String numero = null;
                String nom = "";
                if (inputNumero != null) {
                    try {
                        // Spaces are removed before the length test, so "06 12 34 56 78" becomes
                        // "0612345678", which is 10 characters and passes.
                        numero = inputNumero.getText().toString().replace(" ", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //Test si c'est un numéro de bonne taille
                    if (numero.length() != 10 && numero.length() != 12) {
                        Toast.makeText(appAgylus.getContext(), R.string.message_dialog_erreur_numero_telephone, Toast.LENGTH_LONG).show();
                    //Verif que c'est un nombre correct et pas des lettres inexploitables
                    } else {

                        try {
                            // The parsed value is thrown away; the call only rejects text that is
                            // not a base-10 number, and 12 digits still fit in a long.
                            Long.parseLong(numero, 10);
                        } catch (NumberFormatException e) {
                            Toast.makeText(appAgylus.getContext(), R.string.message_dialog_erreur_numero_telephone, Toast.LENGTH_LONG).show();
                            return;
                        }

                        //Recup du nom
                        try {
                            // A blank name is kept as an empty string, and the entry is still
                            // added with it.
                            nom = inputNom.getText().toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //Ajout du numero de telephone à la liste
                        DeviceScanActivity.mSingleton.listNumeroTelephoneQA.add(new ContactTelephoneSMS(numero, nom));
                        // Needed because the adapter is not told by the list itself that a row was
                        // appended.
                        RafraichissementAffichage();
                    }


                }
            }
        });
        builder.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the dialog without touching the list.
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create(); //C'est elle qui retourne le dialogInterface
        // Makes the soft keyboard show as soon as the dialog opens, so the user can type at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        try {
            // A failure to show is only printed, so the user simply sees no dialog.
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Offers the two ways to add an entry: typing a number or choosing a contact from the phone.
     */
    public void DialogDemandeNouveauNumeroOuContact() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.titre_dialog_choix_methode_creation_num_tel);


        builder.setPositiveButton(R.string.bouton_dialog_choix_methode_creation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the typed-entry dialog first, then closes this choice dialog.
                DialogCreerNouveauNumeroTelephone();
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.bouton_dialog_choix_methode_contact, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The pick is started on the activity, not the fragment, so the result goes to the
                // activity's onActivityResult under REQUEST_CODE_CHOIX_CONTACT.
                Uri contactUri = Uri.parse("content://contacts");
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK,contactUri);
                // Intent.setType clears the data URI set in the constructor, so the picker is
                // chosen by the phone content type alone.
                pickContactIntent.setType(Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
                getActivity().startActivityForResult(pickContactIntent, DeviceScanActivity.REQUEST_CODE_CHOIX_CONTACT);
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create(); //C'est elle qui retourne le dialogInterface
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        try {
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
