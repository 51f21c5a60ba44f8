/*
 * Binds a list of Contact objects to list rows that show each contact's radio number, a coloured
 * state label, its last-seen time and a signal-strength icon. A tap on a row opens a details
 * dialog. A long-press selects or deselects a row, and positionSelectionnee records which one is
 * selected. The selected row gets a white background and shows a ring icon and a ban/reinstate
 * icon in place of the signal icon, while unselected rows in surveillance state 0 or 2 are dimmed.
 * Both icons check the shared access level in DeviceScanActivity.mSingleton, may first ask for a
 * four-character code that raises it, and then send a radio command through ProtocoleRadioATEC.
 * The details dialog and the toggle look contacts up in the shared contact book by the same index
 * used for mValues, so the two lists must line up position for position.
 */
package fr.ixrirel.Agylus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Row adapter whose state beyond the list is the selected position, the last tapped position and
 * the last details dialog.
 */
public class ContactRecyclerViewAdapter extends RecyclerView.Adapter<ContactRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, so changes made to it elsewhere show up at the next
     * bind or size query.
     */
    private final List<Contact> mValues;
    private final FragmentListContact.OnListFragmentInteractionListener mListener;
    /**
     * Adapter position of the long-pressed row, or -1 when no row is selected; it controls
     * background, dimming and icon visibility in every bind and is cleared after a toggle.
     */
    private int positionSelectionnee = -1;
    /**
     * Written on each tap just before the details dialog is opened for that position.
     */
    private int positionTouche = -1;
    /**
     * Every dialog, input field and string lookup in this class is built on this context rather
     * than on the row's own view.
     */
    private final Context mContext;
    /**
     * Refers to the most recent details dialog; each tap replaces it with a newly built one.
     */
    private AlertDialog alertDialogDetailContact;

    public static final int TYPE_DEMANDE_BANNISSEMENT = 0;
    public static final int TYPE_DEMANDE_SONNERIE = 1;

    /**
     * Stores the three references as given; nothing is copied or checked for null.
     */
    public ContactRecyclerViewAdapter(List<Contact> items, FragmentListContact.OnListFragmentInteractionListener listener, Context context) {
        mValues = items;
        mListener = listener;
        mContext = context;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_contact, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Fills one recycled row. Every visual property is set on each call, because the row may still
     * carry the look of the contact it showed before.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Read once only to choose the row opacity below.
        final int etatSurveillance = mValues.get(position).EtatSurveillanceContact;
        holder.mContact = mValues.get(position);

        // States 0 and 2 dim the row to 0.2 unless it is the selected one, and state 1 and any
        // other value keep full opacity; for example a state-2 contact in the selected row is
        // drawn at 1.0.
        switch (etatSurveillance) {
            case 0:
                if (positionSelectionnee == holder.getAdapterPosition())
                    holder.mView.setAlpha(1f);
                else
                    holder.mView.setAlpha(0.2f);
                break;
            case 1:
                holder.mView.setAlpha(1f);
                break;
            case 2:
                if (positionSelectionnee == holder.getAdapterPosition())
                    holder.mView.setAlpha(1f);
                else
                    holder.mView.setAlpha(0.2f);
                break;
            default:
                holder.mView.setAlpha(1f);
                break;
        }

        // Both action icons start hidden, and only the selected-row branch further down shows them
        // again.
        holder.mDeleteContact.setVisibility(View.GONE);
        holder.mSonnerieContact.setVisibility(View.GONE);

        holder.mRssi.setVisibility(View.VISIBLE);
        // The radio number is shown as stored; the ring and toggle commands parse this same string
        // as hexadecimal.
        holder.mNumeroRadio.setText(mValues.get(position).numRadio);

        // EtatContact 0x0000 or 0x0010 gives the orange alarm label, 0x0020 the green OK label,
        // and every other value the red error label.
        if ((mValues.get(position).EtatContact == 0x0000) || (mValues.get(position).EtatContact == 0x0010)) {
            holder.mEtat.setText(appAgylus.getContext().getResources().getString(R.string.contact_etat_alarme));
            holder.mEtat.setTextColor(ContextCompat.getColor(appAgylus.getContext(), R.color.orange));
        } else {
            if (mValues.get(position).EtatContact == 0x0020) {
                holder.mEtat.setText(appAgylus.getContext().getResources().getString(R.string.contact_etat_ok));
                holder.mEtat.setTextColor(ContextCompat.getColor(appAgylus.getContext(), R.color.vert));
            } else {
                holder.mEtat.setText(appAgylus.getContext().getResources().getString(R.string.contact_etat_Erreur));
                holder.mEtat.setTextColor(ContextCompat.getColor(appAgylus.getContext(), R.color.rouge));
            }
        }

        // affichage "HS" si nécessaire
        int etat_carte = (int) DeviceScanActivity.mSingleton.MapParamAgylus.get("etat_carte").Valeur;
        // The board state is masked and shifted right by one, so the flag equals 1 only when the
        // masked value is 2 or 3, and 0 when it is 0 or 1.
        int drapeau_etat_carte = (etat_carte & T4R3.ETAT_CARTE_DEFAUT_DISPARITION_MEMBRE) >> 1;

        // The parameter is one-based against the contact's memory index, so a value of 3 picks the
        // contact at index 2; only that contact gets the label replaced.
        if ((drapeau_etat_carte == 1) && (mValues.get(position).indiceListeMemoireT4R3 == (int) (DeviceScanActivity.mSingleton.MapParamAgylus.get("detection_disparition_membre").Valeur - 1))) {

            // Overrides whichever state label was chosen above.
            holder.mEtat.setText("HS");
            holder.mEtat.setTextColor(ContextCompat.getColor(appAgylus.getContext(), R.color.rouge));
        }

        // The pattern gives day/month and time to the second with no year.
        DateFormat df = new SimpleDateFormat("dd/MM HH:mm:ss");
        holder.mDateLastSeen.setText(df.format(mValues.get(position).LastSeenDate));

        // The thresholds are tried from VALEUR_4 down to VALEUR_1 and the first one the average is
        // below picks the icon; an average at or above VALEUR_1 falls through to niv_0.
        if (mValues.get(position).RSSIMoy < SingletonATEC.VALEUR_4_BARRES_RSSI_RADIO)
            holder.mRssi.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.niv_4, null));
        else if (mValues.get(position).RSSIMoy < SingletonATEC.VALEUR_3_BARRES_RSSI_RADIO)
            holder.mRssi.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.niv_3, null));
        else if (mValues.get(position).RSSIMoy < SingletonATEC.VALEUR_2_BARRES_RSSI_RADIO)
            holder.mRssi.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.niv_2, null));
        else if (mValues.get(position).RSSIMoy < SingletonATEC.VALEUR_1_BARRES_RSSI_RADIO)
            holder.mRssi.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.niv_1, null));
        else
            holder.mRssi.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.niv_0, null));

        // Compared with the holder's current adapter position, so the highlight follows the row
        // even when the bound position is stale.
        if (positionSelectionnee == holder.getAdapterPosition()) {
            holder.mLLContact.setBackgroundColor(ContextCompat.getColor(appAgylus.getContext(), R.color.blanc));
            holder.mDeleteContact.setVisibility(View.VISIBLE);
            holder.mSonnerieContact.setVisibility(View.VISIBLE);

            // boutons à bascule suivant l'état du contact (BANNIR HOSTIL vers REINTEGRE AMI)
            if (DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.get(positionSelectionnee).EtatSurveillanceContact != 1) {
                // The icon shows what a tap will do: reinstate when the state is anything other
                // than 1, ban when it is 1. The state is read from the shared contact book at the
                // selected index.
                holder.mDeleteContact.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.reintegration_bleu, null));
            } else {
                holder.mDeleteContact.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.bannissement_on, null));
            }
            // The signal icon gives way to the two action icons on the selected row.
            holder.mRssi.setVisibility(View.GONE);
        } else {
            // Unselected rows go back to the light grey background and the signal icon, so a
            // recycled row never keeps the selected look.
            holder.mLLContact.setBackgroundColor(ContextCompat.getColor(appAgylus.getContext(), R.color.grisClair));
            holder.mDeleteContact.setVisibility(View.GONE);
            holder.mSonnerieContact.setVisibility(View.GONE);
            holder.mRssi.setVisibility(View.VISIBLE);
        }

        // The position is read when the tap happens, not when the row was bound, so a row that has
        // moved still opens the right contact.
        holder.mView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                positionTouche = holder.getAdapterPosition();
                                                AffichDetailContact(positionTouche);
                                            }
                                        }
        );

        // Long-press either selects this row or, when it is already selected, clears the
        // selection.
        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
                                                @Override
                                                public boolean onLongClick(View v) {


                                                    // The old index is kept so that the row losing its
                                                    // highlight is redrawn as well.
                                                    int OldPositionSelectionne = positionSelectionnee;     // Récupération ancienne position sélectionnée

                                                    // Pressing the selected row again sets the selection
                                                    // to -1, so no row is selected.
                                                    if (positionSelectionnee == holder.getAdapterPosition())
                                                        positionSelectionnee = -1;
                                                    else
                                                        positionSelectionnee = holder.getAdapterPosition();    // Recherche du nouvel index sélectionné

                                                    // The newly selected row and the previously selected
                                                    // row are both redrawn so the highlight moves.
                                                    notifyItemChanged(positionSelectionnee);               // Rafraichissement nouvelle position
                                                    notifyItemChanged(OldPositionSelectionne);             // Rafraichissement ancienne position

                                                    // Also redraws the rows from the bound position
                                                    // onward, counting as many rows as the shared
                                                    // contact book holds.
                                                    notifyItemRangeChanged(position, DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.size()); // Rafraichissement à partir de la position liée
                                                    // Returning true consumes the long-press, so the tap
                                                    // listener does not also fire.
                                                    return true;
                                                }
                                            }
        );



        // Ring icon: below the installer access level a code dialog comes first, otherwise the
        // melody command is sent right away.
        holder.mSonnerieContact.setOnClickListener(new View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View v) {
                                                           if (DeviceScanActivity.mSingleton.niveauAcces < SingletonATEC.NIVEAU_ACCES_INSTALLATEUR) {
                                                               AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                                               builder.setTitle(R.string.titre_code_installateur);
 
                                                               // Digits-only keyboard; the typed value is checked
                                                               // again when OK is pressed.
                                                               final EditText input = new EditText(mContext);
                                                               input.setHint(R.string.hint_code_installateur);
                                                               input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                               builder.setView(input);
 
                                                               // Code Technicien ATEC
                                                               final int codeTournantAtec = Integer.parseInt(DeviceScanActivity.mSingleton.codeTournant) + SingletonATEC.AJOUT_CODE_ATEC;
 
                                                               // codeTournant must parse as a decimal int at this
                                                               // point or building the dialog throws. The OK
                                                               // handler accepts an entry only when it has exactly
                                                               // four characters and parses as hexadecimal, then
                                                               // compares it with three codes in turn.
                                                               builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(DialogInterface dialog, int which) {
                                                                       if (input != null) {
                                                                           String code_saisie = null;

                                                                           try {
                                                                               code_saisie = input.getText().toString();
                                                                           }
                                                                           catch (Exception e) {
                                                                               e.printStackTrace();
                                                                           }
                                                                           // Any length other than four shows the PIN error
                                                                           // toast and leaves the access level unchanged.
                                                                           if (code_saisie.length() == 4)
                                                                           {
                                                                               try
                                                                               {
                                                                                   // The parsed value is discarded: the call only
                                                                                   // checks that the entry is hexadecimal, and a
                                                                                   // failure shows a toast and returns before any code
                                                                                   // comparison.
                                                                                   Long.parseLong(code_saisie, 16);
                                                                               }
                                                                               catch (NumberFormatException nfe)
                                                                               {
                                                                                   Toast.makeText(appAgylus.getContext(), R.string.message_dialog_erreur_code_pin, Toast.LENGTH_LONG).show();
                                                                                   return;
                                                                               }

                                                                               // The first matching code sets the access level: the
                                                                               // installer code, then codeTournant itself, then the
                                                                               // derived number formatted in decimal. If the offset
                                                                               // were 100 and codeTournant "1234", the third code
                                                                               // would be "1334".
                                                                               if (SingletonATEC.CODE_INSTALLATEUR.equals(code_saisie))
                                                                                   DeviceScanActivity.mSingleton.niveauAcces = SingletonATEC.NIVEAU_ACCES_INSTALLATEUR;
                                                                               else
                                                                               if (DeviceScanActivity.mSingleton.codeTournant.equals(code_saisie))
                                                                                   DeviceScanActivity.mSingleton.niveauAcces = SingletonATEC.NIVEAU_ACCES_TECH_IXRIREL;
                                                                               else
                                                                               if (String.format("%d", codeTournantAtec).equals(code_saisie))
                                                                                   DeviceScanActivity.mSingleton.niveauAcces = SingletonATEC.NIVEAU_ACCES_ATEC;
                                                                               else
                                                                               {
                                                                                   Toast.makeText(appAgylus.getContext(), R.string.message_dialog_erreur_code_pin, Toast.LENGTH_LONG).show();
                                                                               }

                                                                               // Any of the three codes sends the melody, and the
                                                                               // raised level stays in the shared singleton, so
                                                                               // later taps skip the dialog. The radio number is
                                                                               // read as hex, so "1A2B" becomes 6699.
                                                                               if ((SingletonATEC.CODE_INSTALLATEUR.equals(code_saisie)) || (DeviceScanActivity.mSingleton.codeTournant.equals(code_saisie)) || (String.format("%d", codeTournantAtec).equals(code_saisie)))
                                                                                   ProtocoleRadioATEC.EnvoiCommandeMelodieSurContact(Integer.parseInt(mValues.get(position).numRadio, 16));
                                                                           }
                                                                           else
                                                                           {
                                                                               Toast.makeText(appAgylus.getContext(), R.string.toast_erreur_code_pin, Toast.LENGTH_LONG).show();
                                                                           }
                                                                       }

                                                                   }
                                                               });
                                                               // Cancel closes the dialog without checking
                                                               // anything.
                                                               builder.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(DialogInterface dialog, int which) {
                                                                       dialog.cancel();
                                                                   }
                                                               });

                                                               AlertDialog alertDialog = builder.create();
                                                               // Asks for the soft keyboard to be shown as soon as
                                                               // the dialog opens, so the code can be typed
                                                               // straight away.
                                                               alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                                               // Any exception from showing the dialog is printed
                                                               // and swallowed, so the tap simply has no visible
                                                               // effect.
                                                               try {
                                                                   alertDialog.show();
                                                               } catch (Exception e) {
                                                                   e.printStackTrace();
                                                               }
                                                           } else {
                                                               // The access level is already high enough, so the
                                                               // command goes out with no prompt.
                                                               ProtocoleRadioATEC.EnvoiCommandeMelodieSurContact(Integer.parseInt(mValues.get(position).numRadio, 16));
                                                           }
                                                           }
                                                   }
        );

        // Ban/reinstate icon: uses a different access threshold from the ring icon and the same
        // code dialog.
        holder.mDeleteContact.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {

                                                         if (DeviceScanActivity.mSingleton.niveauAcces < SingletonATEC.NIVEAU_ACCES_TECH_IXRIREL) {
                                                             AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                                             builder.setTitle(R.string.titre_code_installateur);

                                                             final EditText input = new EditText(mContext);
                                                             input.setHint(R.string.hint_code_installateur);
                                                             input.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                             builder.setView(input);

                                                             // Code Technicien ATEC
                                                             final int codeTournantAtec = Integer.parseInt(DeviceScanActivity.mSingleton.codeTournant) + SingletonATEC.AJOUT_CODE_ATEC;

                                                             // The validation, the code order and the
                                                             // access-level update are the same as for the ring
                                                             // icon; only the action at the end differs.
                                                             builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                 @Override
                                                                 public void onClick(DialogInterface dialog, int which) {
                                                                     if (input != null) {
                                                                         String code_saisie = null;

                                                                         try {
                                                                             code_saisie = input.getText().toString();
                                                                         }
                                                                         catch (Exception e) {
                                                                             e.printStackTrace();
                                                                         }
                                                                         if (code_saisie.length() == 4)
                                                                         {
                                                                             try
                                                                             {
                                                                                 Long.parseLong(code_saisie, 16);
                                                                             }
                                                                             catch (NumberFormatException nfe)
                                                                             {
                                                                                 Toast.makeText(appAgylus.getContext(), R.string.message_dialog_erreur_code_pin, Toast.LENGTH_LONG).show();
                                                                                 return;
                                                                             }

                                                                             if (SingletonATEC.CODE_INSTALLATEUR.equals(code_saisie))
                                                                                 DeviceScanActivity.mSingleton.niveauAcces = SingletonATEC.NIVEAU_ACCES_INSTALLATEUR;
                                                                             else
                                                                             if (DeviceScanActivity.mSingleton.codeTournant.equals(code_saisie))
                                                                                 DeviceScanActivity.mSingleton.niveauAcces = SingletonATEC.NIVEAU_ACCES_TECH_IXRIREL;
                                                                             else
                                                                             if (String.format("%d", codeTournantAtec).equals(code_saisie))
                                                                                 DeviceScanActivity.mSingleton.niveauAcces = SingletonATEC.NIVEAU_ACCES_ATEC;
                                                                             else
                                                                             {
                                                                                 Toast.makeText(appAgylus.getContext(), R.string.message_dialog_erreur_code_pin, Toast.LENGTH_LONG).show();
                                                                             }

                                                                             // Unlike the ring icon, the installer code raises
                                                                             // the level but does not toggle; only codeTournant
                                                                             // or the derived code starts the toggle.
                                                                             if ((DeviceScanActivity.mSingleton.codeTournant.equals(code_saisie)) || (String.format("%d", codeTournantAtec).equals(code_saisie)))
                                                                             {
                                                                                 // Toggles the selected row, whose icons are the ones
                                                                                 // on screen, then puts the signal icon back on this
                                                                                 // holder at once.
                                                                                 BasculeSurveillanceContact(positionSelectionnee);
                                                                                 holder.mDeleteContact.setVisibility(View.GONE);
                                                                                 holder.mSonnerieContact.setVisibility(View.GONE);
                                                                                 holder.mRssi.setVisibility(View.VISIBLE);
                                                                             }
                                                                         }
                                                                         else
                                                                         {
                                                                             Toast.makeText(appAgylus.getContext(), R.string.toast_erreur_code_pin, Toast.LENGTH_LONG).show();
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

                                                             AlertDialog alertDialog = builder.create();
                                                             alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                                                             try {
                                                                 alertDialog.show();
                                                             } catch (Exception e) {
                                                                 e.printStackTrace();
                                                             }
                                                         } else {
                                                             // Enough access: toggles the selected contact and
                                                             // restores the row's signal icon with no prompt.
                                                             BasculeSurveillanceContact(positionSelectionnee);
                                                             holder.mDeleteContact.setVisibility(View.GONE);
                                                             holder.mSonnerieContact.setVisibility(View.GONE);
                                                             holder.mRssi.setVisibility(View.VISIBLE);
                                                         }
                                                     }
                                                 }
        );
    }

    @Override
    public int getItemCount() {
        // The row count comes from mValues, not from the shared contact book used by the toggle
        // and the details dialog.
        return mValues.size();
    }

    // Bascule du contact entre bannissement et réintégration dans la surveillance
    public void BasculeSurveillanceContact(int position) {
        // Any state other than 1 becomes 1 and sends a reinstate command; state 1 becomes 2 and
        // sends a removal command. So 0 goes to 1, 2 goes to 1, and 1 goes to 2. The radio number
        // is parsed as hex for the command.
        if (DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.get(position).EtatSurveillanceContact != 1) {
            DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.get(position).EtatSurveillanceContact = 1;
            ProtocoleRadioATEC.EnvoiCommandeReintegrationSurveillanceContact(Integer.parseInt(DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.get(position).numRadio, 16));

            // The number shown in the toast comes from mValues at the same index, which holds only
            // while the two lists line up.
            Toast.makeText(appAgylus.getContext(), mContext.getResources().getString(R.string.toast_reintegration_contact) + " " + mValues.get(position).numRadio, Toast.LENGTH_LONG).show();
        }
        else {
            DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.get(position).EtatSurveillanceContact = 2;
            ProtocoleRadioATEC.EnvoiCommandeSuppressionSurveillanceContact(Integer.parseInt(DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.get(position).numRadio, 16));

            Toast.makeText(appAgylus.getContext(), mContext.getResources().getString(R.string.toast_effacement_contact) + " " + mValues.get(position).numRadio, Toast.LENGTH_LONG).show();
        }

        // Redraws every row, because the dimming and icons of all rows depend on surveillance
        // state and selection.
        notifyItemRangeChanged(0, DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.size());
        // Clears the selection so that no row keeps its action icons after the toggle.
        positionSelectionnee = -1;
    }



    //////////////////////////////////////
    // Fonction d'affichage détail contact
    public void AffichDetailContact(int index_selection) {


        // Builds the dialog from hand-made views, a bold title above a multi-line message, instead
        // of a layout resource; index_selection is an index into the shared contact book.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        //- Titre de la boîte
        TextView title = new TextView(mContext);
        title.setText(mContext.getResources().getString(R.string.titre_dialog_detail_contact));
        // Title size and vertical padding are set in code because no layout resource is used.
        title.setTextSize(18);

        title.setPadding(  0,15,0,15);
        title.setTypeface(Typeface.DEFAULT_BOLD);

        // - Message du contact incriminé
        String sEtatContact = String.valueOf(DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.get(index_selection).EtatContact);
        // A state below the size of ConversionIdEtat is replaced by its label at that index;
        // otherwise the raw number is shown, so with a 10-entry list a state of 32 prints "32".
        String sLibelleEtatContact;
        if (DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.get(index_selection).EtatContact < DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).ConversionIdEtat.size())
            sLibelleEtatContact = DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).ConversionIdEtat.get(DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.get(index_selection).EtatContact);
        else
            sLibelleEtatContact = sEtatContact;

        String sEtatSurveillanceContact = String.valueOf(DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.get(index_selection).EtatSurveillanceContact);
        String sLibelleEtatSurveillanceContact;
        // The same lookup, applied to the surveillance state with
        // ConversionIdEtatSurveillanceContact.
        if (DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.get(index_selection).EtatSurveillanceContact < DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).ConversionIdEtatSurveillanceContact.size())
            sLibelleEtatSurveillanceContact = DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).ConversionIdEtatSurveillanceContact.get(DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.get(index_selection).EtatSurveillanceContact);
        else
            sLibelleEtatSurveillanceContact = sEtatSurveillanceContact;


        TextView Message = new TextView(mContext);
        // Each line reads " - label value" and lines are joined with a newline. LastSeenDate is
        // printed with its default toString, not the dd/MM format used in the row.
        Message.setText(" - " + mContext.getResources().getString(R.string.msg_detail_contact_numero) + " " +
                    DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.get(index_selection).numRadio + "\n - " +
                    mContext.getResources().getString(R.string.msg_detail_contact_etat) + " " + sLibelleEtatContact + "\n - " +
                    mContext.getResources().getString(R.string.msg_detail_contact_etat_surveillance) + " " + sLibelleEtatSurveillanceContact + "\n - " +
                    mContext.getResources().getString(R.string.msg_detail_contact_rssi_moy) + " " +
                    DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.get(index_selection).RSSIMoy + "\n - " +
                    mContext.getResources().getString(R.string.msg_detail_contact_rssi_min) + " " +
                    DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.get(index_selection).RSSIMin + "\n - " +
                    mContext.getResources().getString(R.string.msg_detail_contact_last_seen) + " " +
                    DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.get(index_selection).LastSeenDate + "\n - " +
                    mContext.getResources().getString(R.string.msg_detail_contact_val_timeout_tic) + " " +
                    DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.get(index_selection).ValTimeoutTicContact + "\n - " +
                    mContext.getResources().getString(R.string.msg_detail_contact_cpt_rx_rssi_ok) + " " +
                    DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts.get(index_selection).CompteurRsRssiOK);
        Message.setTextSize(16);

        // The inner layout adds side padding and centres the title and message, and the outer
        // layout wraps it as the dialog's view.
        LinearLayout dialoglayout = new LinearLayout(mContext );

        dialoglayout.setOrientation(LinearLayout.VERTICAL);
        dialoglayout.setPadding( 30,0,30,0);
        dialoglayout.setGravity(Gravity.CENTER_HORIZONTAL );
        dialoglayout.addView( title );
        dialoglayout.addView( Message );

        LinearLayout layout = new LinearLayout(mContext);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(dialoglayout);

        // -  Affichage titre et message
        builder.setView(layout);

        // OK only closes the dialog; nothing in it can be edited.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Kept in the field, replacing the dialog from any earlier tap.
        alertDialogDetailContact = builder.create();
        alertDialogDetailContact.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // Errors from showing the dialog are printed and otherwise ignored.
        try {
            alertDialogDetailContact.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up the row's child views once, so each bind can reuse them without searching the row
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mNumeroRadio;
        public final TextView mEtat;
        public final ImageView mRssi;
        public final ImageView mDeleteContact;
        public final ImageView mSonnerieContact;
        public final TextView mDateLastSeen;
        /**
         * Not final, because every bind points the holder at a different contact.
         */
        public Contact mContact;
        public final LinearLayout mLLContact;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mNumeroRadio = view.findViewById(R.id.NumeroRadio);
            // The state label text and colour go into the view with id RSSIMoy.
            mEtat = view.findViewById(R.id.RSSIMoy);
            mRssi = view.findViewById(R.id.imageViewRSSI);
            mDeleteContact = view.findViewById(R.id.imageViewDeleteContact);
            mSonnerieContact = view.findViewById(R.id.imageViewSonnerieContact);
            mDateLastSeen = view.findViewById(R.id.DateLastSeen);
            mLLContact = view.findViewById(R.id.LinearLayoutContact);
        }

    }

}
