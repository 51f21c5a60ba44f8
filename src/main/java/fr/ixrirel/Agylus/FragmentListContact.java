package fr.ixrirel.Agylus;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A fragment representing a list of contacts.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class FragmentListContact extends Fragment {

    /**
     * Argument key under which newInstance stores the column count.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    ContactRecyclerViewAdapter mAdapter;
    /**
     * Kept at 3 only when the fragment has no arguments.
     */
    private int mColumnCount = 3;
    private OnListFragmentInteractionListener mListener;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FragmentListContact() {
    }

    /**
     * The count is passed through arguments rather than the constructor, so the framework restores
     * it when it recreates the fragment.
     */
    @SuppressWarnings("unused")
    public static FragmentListContact newInstance(int columnCount) {
        FragmentListContact fragment = new FragmentListContact();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getInt returns 0 if the bundle lacks this key, not the default of 3.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_list, container, false);

        final RecyclerView RecyclerViewListContact = (RecyclerView) view.findViewById(R.id.RecyclerViewListContact);
        TextView tv_TitreColonneRSSI = (TextView) view.findViewById(R.id.TitreColonneRSSI);
        TextView tv_TitreColonneNumRadio = (TextView) view.findViewById(R.id.TitreColonneNumeroRadio);
        TextView tv_TitreColonneEtat = (TextView) view.findViewById(R.id.TitreColonneEtat);
        TextView tv_TitreColonneDateLastSeen = (TextView) view.findViewById(R.id.TitreColonneDateLastSeen);

        mLinearLayoutManager = new LinearLayoutManager(getActivity());

        RecyclerViewListContact.setLayoutManager(mLinearLayoutManager);

        tv_TitreColonneRSSI.setText(appAgylus.getContext().getResources().getString( R.string.contact_titre_colonne_rssi_moy));
        tv_TitreColonneNumRadio.setText(appAgylus.getContext().getResources().getString(R.string.contact_titre_colonne_num_radio));
        tv_TitreColonneEtat.setText(appAgylus.getContext().getResources().getString(R.string.contact_titre_colonne_etat));
        tv_TitreColonneDateLastSeen.setText(appAgylus.getContext().getResources().getString(R.string.contact_titre_colonne_last_seen));


        // Set the adapter
        try {
            // mListener is already set here because onAttach runs before onCreateView. If building
            // the adapter throws, for example when entry "000000" is missing, mAdapter stays null
            // and the list is shown empty.
            mAdapter = new ContactRecyclerViewAdapter(DeviceScanActivity.mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3).CarnetContacts, mListener,getContext());

        } catch (Exception e) {
            e.printStackTrace();

        }
        RecyclerViewListContact.setAdapter(mAdapter);
        return view;
    }

    public void RafraichissementAffichage() {

        // mAdapter is null before the view is created or when adapter construction failed.
        if (mAdapter != null) {

            mAdapter.notifyDataSetChanged();

        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails immediately on attach rather than
        // later, on first use.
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
        // Cleared so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Contact item);
    }
}
