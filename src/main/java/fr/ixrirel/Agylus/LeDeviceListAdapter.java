/*
 * Feeds a ListView with Bluetooth devices found by a scan, ordered from strongest to weakest
 * signal, with one row per distinct device name. addDevice rejects a name already seen, otherwise
 * stores the device with its RSSI negated and re-sorts the whole list. getView turns names of at
 * least 16 characters beginning with T4R into a product label, a six-character number and a
 * picture chosen by the fourth letter, and turns the RSSI into a bar icon. The two lists are only
 * kept in step by addDevice and clear.
 */
package fr.ixrirel.Agylus;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

// Adapter for holding devices found through scanning.
public class LeDeviceListAdapter extends BaseAdapter {
    /**
     * Kept sorted, so a row position and getDevice(position) always refer to the same device after
     * each add.
     */
    private ArrayList<DeviceAvecRSSI> ListDevicesAvecRssi;
    /**
     * Used only to detect duplicate names; it is never sorted, so its indices do not match those
     * of ListDevicesAvecRssi.
     */
    private ArrayList<String> ListNomDevice;
    private LayoutInflater mInflator;

    //Classe permettant d'avoir un bluetoothDevice et son RSSI
    //Permet de pouvoir trier l'arrayList par rapport au RSSI
    private class DeviceAvecRSSI{
        BluetoothDevice mDevice;
        /**
         * Holds the negated RSSI, e.g. -45 becomes 45 and -80 becomes 80, so an ascending sort
         * puts 45 first.
         */
        int mRssi;
        public DeviceAvecRSSI(BluetoothDevice device, int rssi){
            this.mDevice = device;
            //L'inverse est mis car le rssi va de 0 à -100 avec 0 étant la meilleure valeur.
            //Ici je gère un triage normal avec un comparator simple, donc j'inverse ce RSSI.
            this.mRssi = -1*rssi;
        }
    }

    public LeDeviceListAdapter(Context contexte) {
        super();
        ListDevicesAvecRssi = new ArrayList<DeviceAvecRSSI>();
        ListNomDevice = new ArrayList<String>();
        mInflator = (LayoutInflater) contexte.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public boolean addDevice(BluetoothDevice device, int rssi) {

        // Duplicates are judged by name, not address: a second device with the same name is
        // dropped, its RSSI is not updated and false is returned. Since ArrayList.contains accepts
        // null, only the first unnamed device is kept.
        if (!ListNomDevice.contains(device.getName())) {
            //Crée un DeviceAvecRSSI contenant le bluetoothDevice ainsi que son RSSI pour permettre de trier ensuite plus facilement
            ListDevicesAvecRssi.add(new DeviceAvecRSSI(device, rssi));
            ListNomDevice.add(device.getName());


            //Tri de l'arrayList de facon croissante par rapport au RSSI
            Collections.sort(ListDevicesAvecRssi, new CustomComparator());

            return true;
        } else {
            return false;
        }


    }

    public BluetoothDevice getDevice(int position) {
        // The position is taken in the sorted order, which changes when a stronger device is added
        // later.
        return ListDevicesAvecRssi.get(position).mDevice;
    }

    public void clear() {
        ListDevicesAvecRssi.clear();
        ListNomDevice.clear();
    }

    @Override
    public int getCount() {
        return ListDevicesAvecRssi.size();
    }

    @Override
    public Object getItem(int i) {
        return ListDevicesAvecRssi.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes whenever a new device is sorted in ahead.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            view = mInflator.inflate(R.layout.listitem_device, null);
            viewHolder = new ViewHolder();
            viewHolder.deviceNumber = (TextView) view.findViewById(R.id.device_number);
            viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
            viewHolder.devicePicture = (ImageView) view.findViewById(R.id.imageViewDevicePicture);
            viewHolder.deviceState = (ImageView) view.findViewById(R.id.imageViewDeviceState);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        String nomDevice = ListDevicesAvecRssi.get(i).mDevice.getName();
        // A recycled row may still show the number and picture of another device.
        viewHolder.deviceNumber.setText("");
        viewHolder.devicePicture.setImageDrawable(null);
        if (nomDevice != null && nomDevice.length() > 0) {
            // T4RB is tested before the wider T4R case because it also starts with T4R. For a
            // 16-character name, substring(10, 16) takes its last six characters.
            if(nomDevice.length() >= 16 && nomDevice.startsWith("T4RB")){
                viewHolder.deviceName.setText(appAgylus.getContext().getResources().getString(R.string.entete_affichage_agylus));
                viewHolder.deviceNumber.setText(nomDevice.substring(10, 16));
                viewHolder.devicePicture.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.icone_scan_1, null));
            }
            else if(nomDevice.length() >= 16 && nomDevice.startsWith("T4R")){
                viewHolder.deviceName.setText(appAgylus.getContext().getResources().getString(R.string.entete_affichage_agylus));
                viewHolder.deviceNumber.setText(nomDevice.substring(10, 16));
                // The fourth character picks the picture; a T4R name with any other fourth letter
                // keeps the blank picture set above.
                if ("T4RI".equals(nomDevice.substring(0, 4)) || "T4RD".equals(nomDevice.substring(0, 4))) {
                    viewHolder.devicePicture.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.feu, null));

                } else if ("T4RP".equals(nomDevice.substring(0, 4)) || "T4RE".equals(nomDevice.substring(0, 4))) {
                    viewHolder.devicePicture.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.ppms, null));
                } else if ("T4RS".equals(nomDevice.substring(0, 4)) || "T4RF".equals(nomDevice.substring(0, 4))) {
                    viewHolder.devicePicture.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.sirene, null));
                } else if ("T4RR".equals(nomDevice.substring(0, 4))) {
                    viewHolder.devicePicture.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.relais, null));
                }

            }

            else {
                // Names outside the T4R pattern, or shorter than 16 characters, are shown as they
                // are.
                viewHolder.deviceName.setText(nomDevice);
            }
        } else {
            viewHolder.deviceName.setText(R.string.unknown_device);
        }

        // Undoes the negation, e.g. a stored 60 gives back -60, which is then checked against the
        // thresholds from the highest down.
        int puissanceSignal = -1*ListDevicesAvecRssi.get(i).mRssi;
        // Reset because a recycled row may still carry the 0.2 fade from a weak device.
        viewHolder.deviceState.setAlpha(1.0f);
        if(puissanceSignal > SingletonATEC.VALEUR_4_BARRES_RSSI_BLE){
            viewHolder.deviceState.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.niv_4, null));
        } else if(puissanceSignal > SingletonATEC.VALEUR_3_BARRES_RSSI_BLE){
            viewHolder.deviceState.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.niv_3, null));
        }else if(puissanceSignal > SingletonATEC.VALEUR_2_BARRES_RSSI_BLE){
            viewHolder.deviceState.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.niv_2, null));
        } else if(puissanceSignal > SingletonATEC.VALEUR_1_BARRES_RSSI_BLE){
            viewHolder.deviceState.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.niv_1, null));
        }else{
            viewHolder.deviceState.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.niv_1, null));
            // Below the lowest threshold the single-bar icon is reused but drawn at 20% opacity to
            // mark a very weak signal.
            viewHolder.deviceState.setAlpha(0.2f);
        }


        return view;
    }

    private static class ViewHolder {
        TextView deviceNumber;
        TextView deviceName;
        ImageView devicePicture;
        ImageView deviceState;
    }

    //Comparateur personnalisé pour pouvoir trier avec la classe DeviceAvecRSSI
    public class CustomComparator implements Comparator<DeviceAvecRSSI> {
        @Override
        public int compare(DeviceAvecRSSI object1, DeviceAvecRSSI object2) {
            // Ascending order of the negated values, so -45 dBm (45) sorts before -80 dBm (80),
            // putting the strongest device first.
            return Integer.valueOf(object1.mRssi).compareTo(object2.mRssi);
        }
    }
}
