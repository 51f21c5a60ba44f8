/*
 * Shows a list of phone contacts, each with a number and a name, plus an edit icon and a delete
 * icon on every row. The edit icon opens a dialog with two prefilled fields. On OK the number is
 * checked, and if valid the contact replaces the one at that row in the singleton list
 * DeviceScanActivity.mSingleton.listNumeroTelephoneQA. The delete icon removes the row from that
 * same list. After each change, notifications rebind the rows.
 */
package fr.ixrirel.Agylus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} qui affiche une liste de {@link ContactTelephoneSMS}.
 */
public class NumTelQARecyclerViewAdapter extends RecyclerView.Adapter<NumTelQARecyclerViewAdapter.ViewHolder> {

    /**
     * Rows are read from this list, and its size is the item count. Edits and deletions go to the
     * singleton list, so the rows shown follow them when both are the same list.
     */
    private final List<ContactTelephoneSMS> mValues;
    /**
     * Used to build the dialog, its fields and the toasts, so it must be able to show a dialog,
     * such as an Activity.
     */
    private final Context mContext;
    public NumTelQARecyclerViewAdapter(List<ContactTelephoneSMS> items, Context context) {
        mValues = items;
        mContext=context;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_num_tel_qa, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The edit listener captures the position at bind time. The full-range notifications after each
     * change rebind rows, so the captured positions are refreshed.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mNumeroView.setText(mValues.get(position).numero);
        holder.mNomContactView.setText(mValues.get(position).nom);

        holder.mEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ouvre une boîte de dialogue permettant de modifier les numéros de téléphone question administrateur
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.titre_edit_numero_telephone);

                // Two fields stacked in a vertical layout with 30 px of padding on each side,
                // prefilled with the row's current name and number.
                final EditText inputNom = new EditText(mContext);
                final EditText inputNumero = new EditText(mContext);

                inputNom.setHint(R.string.hint_edit_nom);
                inputNom.setInputType(InputType.TYPE_CLASS_TEXT);

                inputNumero.setHint(R.string.hint_edit_numero_telephone);
                // Only the keyboard is limited to digits; the text typed is still checked when OK
                // is pressed.
                inputNumero.setInputType(InputType.TYPE_CLASS_NUMBER);

                inputNom.setText(mValues.get(position).nom);
                inputNumero.setText(mValues.get(position).numero);

                LinearLayout ll=new LinearLayout(mContext);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setPadding(30,0,30,0);
                ll.setGravity(Gravity.CENTER_HORIZONTAL);

                ll.addView(inputNom);
                ll.addView(inputNumero);

                builder.setView(ll);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if(inputNumero!=null){

                            String num=null;
                            try {
                                // Only spaces are removed, so "06 12 34 56 78" becomes
                                // "0612345678".
                                num = inputNumero.getText().toString().replace(" ",""); //Capture le numéro entré dans l EditText
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Only lengths 10 and 12 are accepted; for example, "+33612345678" has
                            // 12 characters.
                            if (num.length()==10 || num.length()==12 )     {   //Un numéro de téléphone a 10 ou 12 caractères

                                // verifie que la chaine ne contient que des chiffres
                                try {
                                    // Long.parseLong accepts one leading '+' or '-', so
                                    // "+33612345678" passes. Letters or other separators bring the
                                    // error toast, and the entry is not changed.
                                    Long.parseLong( num, 10 );
                                }
                                catch (NumberFormatException ex) {
                                    Toast.makeText(mContext, R.string.message_dialog_erreur_numero_telephone, Toast.LENGTH_LONG).show();
                                    return;
                                }

                                String nom="";
                                try {
                                    nom = inputNom.getText().toString(); //Capture la chaine de caractère entrée dans l'EditText
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                //modification du numero
                                DeviceScanActivity.mSingleton.listNumeroTelephoneQA.set(position,new ContactTelephoneSMS(num,nom));
                                // The new contact replaces the entry at the bound position, and
                                // every row is rebound.
                                notifyItemRangeChanged(0, DeviceScanActivity.mSingleton.listNumeroTelephoneQA.size());

                            } else
                            {

                                // Wrong length: the same error toast, and nothing is changed.
                                Toast.makeText(mContext,  R.string.message_dialog_erreur_numero_telephone, Toast.LENGTH_LONG).show();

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

                // affiche le clavier à l'ouverture de la boîte de dialogue
                AlertDialog dialog = builder.create();
                // Asked for before show, so the keyboard opens with the dialog.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                try {
                    // An exception from show is printed and the list is left as it was.
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        holder.mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the row at its current position; a row already removed (a second tap
                // before the list is laid out again) has none.
                int positionActuelle = holder.getAdapterPosition();
                if (positionActuelle == RecyclerView.NO_POSITION) {
                    return;
                }
                // Removes by index from the singleton list, so the rows after it move up by one.
                DeviceScanActivity.mSingleton.listNumeroTelephoneQA.remove(positionActuelle);
                notifyItemRemoved(positionActuelle);
                notifyItemRangeChanged(0, DeviceScanActivity.mSingleton.listNumeroTelephoneQA.size());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts mValues, the list given to the constructor.
        return mValues.size();
    }

    /**
     * Keeps the row's four views so each bind can skip the lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView mNumeroView;
        public final TextView mNomContactView;
        public final ImageView mEditView;
        public final ImageView mDeleteView;

        public ViewHolder(View view) {
            super(view);
            mNumeroView = (TextView) view.findViewById(R.id.NumeroTelephoneQA);
            mNomContactView = (TextView) view.findViewById(R.id.NomContactNumTelQA);
            mEditView = (ImageView) view.findViewById(R.id.imageViewEditNum);
            mDeleteView = (ImageView) view.findViewById(R.id.imageViewDeleteNum);
        }

    }


}
