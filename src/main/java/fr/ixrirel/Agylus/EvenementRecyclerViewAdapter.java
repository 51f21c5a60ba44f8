package fr.ixrirel.Agylus;

import android.annotation.SuppressLint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Evenement} and makes a call to the
 * specified {@link FragmentListEvenement.OnListFragmentInteractionListener}.
 */
public class EvenementRecyclerViewAdapter extends RecyclerView.Adapter<EvenementRecyclerViewAdapter.ViewHolder> {

    // Variables.
    private final List<Evenement> mValues;  // La liste contenant les données à afficher
    /**
     * May be null. Clicks are then ignored.
     */
    private final FragmentListEvenement.OnListFragmentInteractionListener mListener;  // L'écouteur d'évènement

    // Constructeur.
    public EvenementRecyclerViewAdapter(List<Evenement> items, FragmentListEvenement.OnListFragmentInteractionListener listener) {
        // The list is kept by reference. Later changes made by the caller appear once the adapter
        // is notified.
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Créer la vue pour un élément
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_evenement, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Lier les données de chaque élément de la liste.
        holder.mEvt = mValues.get(position);
        if (position<mValues.size()) {
            // This if has no braces, so it governs only the label selection below. Dates, index
            // and click handling are still set for ids outside the table, which show no label.
            holder.mContentView.setText("");
            if (0 <= mValues.get(position).id && mValues.get(position).id < mValues.get(position).ConversionIdEvenement.size())
                if ( (mValues.get(position).numRadioLie.equals("0x000000")
                        || mValues.get(position).numRadioLie.equals("0xfffffe") )
                        || ((mValues.get(position).numRadioLie.toUpperCase()).equals(("0x"+DeviceScanActivity.mSingleton.NumeroRadio).toUpperCase()))
                        || mValues.get(position).numRadioLie.substring(0,3).equals("0x8")
                    ) {
                    // Cas d'un évènement venant de l'application, du serveur, de cette radio
                    // ou d'une télécommande.
                    if (mValues.get(position).numRadioLie.equals("0x000000"))
                        holder.mContentView.setText(mValues.get(position).ConversionIdEvenement.get(mValues.get(position).id).TexteAvant + " " + appAgylus.getContext().getResources().getString(R.string.intitule_evenement_depuis_application_android));
                    else if (mValues.get(position).numRadioLie.equals("0xfffffe"))
                        holder.mContentView.setText(mValues.get(position).ConversionIdEvenement.get(mValues.get(position).id).TexteAvant + " "
                                + appAgylus.getContext().getResources().getString(R.string.intitule_evenement_depuis_serveur_agylus));
                    else if(mValues.get(position).numRadioLie.substring(0,3).equals("0x8"))
                        // 0x8 indique que l'évènement vient d'une télécommande.
                        holder.mContentView.setText(mValues.get(position).ConversionIdEvenement.get(mValues.get(position).id).TexteAvant + " " +
                                mValues.get(position).ConversionIdEvenement.get(mValues.get(position).id).TexteApres + " " +
                                appAgylus.getContext().getResources().getString(R.string.intitule_evenement_depuis_telecommande) + " " +
                                mValues.get(position).numRadioLie);
                    else
                        holder.mContentView.setText(mValues.get(position).ConversionIdEvenement.get(mValues.get(position).id).TexteAvant + " " + appAgylus.getContext().getResources().getString(R.string.intitule_evenement_local));
                } else
                    // autres cas c'est de radio vers radio
                    holder.mContentView.setText(mValues.get(position).ConversionIdEvenement.get(mValues.get(position).id).TexteAvant + " " + mValues.get(position).ConversionIdEvenement.get(mValues.get(position).id).TexteApres + " "
                            + mValues.get(position).numRadioLie);

            // Formatters are created on each bind and use the default locale and time zone. The
            // event date must not be null.
            @SuppressLint("SimpleDateFormat") DateFormat formatAffichageDate = new SimpleDateFormat("dd/MM/yyyy");
            @SuppressLint("SimpleDateFormat") DateFormat formatAffichageHeure = new SimpleDateFormat("HH:mm:ss");
            // Vrai si l'évènement se situe hors de la plage dont la date est sûre,
            // en tenant compte du rebouclage de la liste.
            boolean DateIncertaine = (DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).IndiceDernierEvtDateSure != 0) &&
                    ((DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).rebouclageListe) ?
                            ((DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).IndiceDernierEvtDateSure <= DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).IndiceDernierEvtAjouteJournal) ?
                                    (position < DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).IndiceDernierEvtDateSure || position > DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).IndiceDernierEvtAjouteJournal)
                                    :
                                    (position < DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).IndiceDernierEvtDateSure && position > DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).IndiceDernierEvtAjouteJournal)
                            )
                            :
                            position < DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).IndiceDernierEvtDateSure);
            if (DateIncertaine == false) {
                // Date sûre : affichage normal.
                holder.mDateView.setText(formatAffichageDate.format(mValues.get(position).date));
                holder.mHeureView.setText(formatAffichageHeure.format(mValues.get(position).date));
                // Every branch sets both the text and the colour. Rows are recycled, so a skipped
                // setter would keep the orange or text from an earlier row.
                holder.mDateView.setTextColor(ContextCompat.getColor(appAgylus.getContext(), R.color.noir));
                holder.mHeureView.setTextColor(ContextCompat.getColor(appAgylus.getContext(), R.color.noir));
            } else {
                // Date incertaine
                if (DeviceScanActivity.mSingleton.niveauAcces>SingletonATEC.NIVEAU_ACCES_INSTALLATEUR) {
                    holder.mDateView.setText(formatAffichageDate.format(mValues.get(position).date));
                    holder.mHeureView.setText(formatAffichageHeure.format(mValues.get(position).date));
                    // affichée avec une couleur particulière
                    holder.mDateView.setTextColor(ContextCompat.getColor(appAgylus.getContext(), R.color.orange));
                    holder.mHeureView.setTextColor(ContextCompat.getColor(appAgylus.getContext(), R.color.orange));
                } else {
                    // pas l'accès nécessaire on n'affiche pas l'heure
                    holder.mDateView.setText("");
                    holder.mHeureView.setText("");
                    holder.mDateView.setTextColor(ContextCompat.getColor(appAgylus.getContext(), R.color.noir));
                    holder.mHeureView.setTextColor(ContextCompat.getColor(appAgylus.getContext(), R.color.noir));

                }
            }

            // This shows the adapter position, not indexMemoire.
            holder.mIndiceView.setText(String.format("%d", position));

            // Synchroniser le clic de l'élément.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Envoyer cet élément à l'écouteur d'évènement de clic.
                        mListener.onListFragmentInteraction(holder.mEvt);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Nombre d'évènements de la liste.
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        // Classe ViewHolder.
        public final View mView;    // L'objet vue
        public final TextView mDateView;    // Objet texte associé à la date
        public final TextView mHeureView;    // Objet texte associé a l'heure
        public final TextView mContentView; // Objet texte associé au contenu
        public final TextView mIndiceView;
        /**
         * Replaced on every bind. It is used only to pass the event to the click listener.
         */
        public Evenement mEvt;

        public ViewHolder(View view) {
            // Constructeur.
            super(view);
            mView = view;   // La vue manipulée
            mDateView = (TextView) view.findViewById(R.id.date);    // Le texte de la date
            mHeureView = (TextView) view.findViewById(R.id.heure);    // Le texte de l'heure
            mContentView = (TextView) view.findViewById(R.id.content);  // Le contenu textuel
            mIndiceView = (TextView)  view.findViewById(R.id.IndiceEvenement);  // L'indice de l'évènement
        }
    }
}
