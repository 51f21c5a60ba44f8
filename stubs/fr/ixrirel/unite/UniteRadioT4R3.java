/*
 * Stand-in for the radio unit (a T4R3 card), a device: it is not the real firmware. It holds a
 * memory that the run fills (flash 0x00000-0x3FFFF, RAM from 0x20000000) and answers the app's
 * frames over Robolectric's BLE shadows: it is advertised as a scan result, accepts the GATT
 * connection, and answers every written frame with a notification. Frames: "(" application form,
 * "{" boot form; L read, E write, F sector erase (to the end of flash), H partial erase (to
 * 0x3A6FF), G launch of the application, C reset (installing a bootloader found in the second
 * flash bank). Erased flash reads 0x00. The "b" command puts it in boot mode (name
 * T4RB...), the launch frame brings it back to its application.
 */
package fr.ixrirel.unite;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import fr.ixrirel.Agylus.DeviceScanActivity;

import static org.robolectric.Shadows.shadowOf;

public class UniteRadioT4R3 {
    public static final int DEBUT_RAM = 0x20000000;
    public static final int ADRESSE_COMMANDE = 0x20000154;
    public static final int ADRESSE_HISTORIQUE = 0x3A800;
    public static final int TAILLE_EVENEMENT = 16;
    public static final int NOMBRE_PLACES_HISTORIQUE = 254;
    public static final int ADRESSE_CARNET_CONTACTS = 0x20002D8C;
    public static final int TAILLE_CONTACT = 20;
    public static final int ADRESSE_BOOTLOADER = 0xE00;
    public static final int ADRESSE_APPLICATION = 0x18000;
    public static final int SECONDE_BANQUE = 0x20000;
    public static final byte TYPE_ENTETE_BOOTLOAD = 0x01;

    public final byte[] flash = new byte[0x40000];
    public final byte[] ram = new byte[0x4000];
    public final String numero;
    public final List<String> tramesRecues = new ArrayList<>();
    public boolean muette = false;
    public boolean modeBoot = false;

    private final String type;
    private final String adresse;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback application;
    private BluetoothGattCharacteristic caracteristique;

    /**
     * type: the letter after "T4R" (I, P, S, R, D, E, F); numero: six lowercase hex digits.
     */
    public UniteRadioT4R3(String type, String numero, String adresse, int rssi) {
        this.type = type;
        this.numero = numero;
        this.adresse = adresse;
        ecritureEntier(ADRESSE_HISTORIQUE, -1, 4);
        device = ShadowBluetoothDevice.newInstance(adresse);
        shadowOf(device).setName(nom());
        shadowOf(device).setGattConnectionInterceptor(this::connexion);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, rssi, 0L));
    }

    public String nom() {
        return "T4R" + (modeBoot ? "B" : type) + "V1.00_" + numero;
    }

    private void connexion(BluetoothGatt nouveauGatt) {
        gatt = nouveauGatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(DeviceScanActivity.UUID_SERVICE_AGYLUS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        caracteristique = new BluetoothGattCharacteristic(DeviceScanActivity.UUID_CARACTERISTIQUE_AGYLUS,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(caracteristique);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(caracteristique);
        application = shadow.getGattCallback();
        shadow.setGattCallback(new Relais());
        shadow.notifyConnection(adresse);
    }

    /** Passes the link's events on to the app, and answers each frame the app writes. */
    private class Relais extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            application.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            application.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            application.onCharacteristicWrite(g, c, status);
            reponse(new String(c.getValue()));
        }
    }

    private void reponse(String trame) {
        tramesRecues.add(trame);
        if (muette || trame.length() < 10 || !trame.substring(4, 10).equals(numero)) {
            return;
        }
        String ferme = trame.charAt(0) == '{' ? "}" : ")";
        char commande = trame.charAt(1);
        int adresseTrame = trame.length() >= 18 ? (int) Long.parseLong(trame.substring(10, 18), 16) : 0;
        switch (commande) {
            case 'L': {
                int nombre = Integer.parseInt(trame.substring(18, 20), 16);
                StringBuilder hex = new StringBuilder();
                for (byte octet : lecture(adresseTrame, nombre)) {
                    hex.append(String.format("%02X", octet));
                }
                notification(ferme + trame.substring(1, 20) + hex);
                return;
            }
            case 'E': {
                String valeur = trame.substring(18);
                byte[] octets = new byte[valeur.length() / 2];
                for (int i = 0; i < octets.length; i++) {
                    octets[i] = (byte) Integer.parseInt(valeur.substring(2 * i, 2 * i + 2), 16);
                }
                ecriture(adresseTrame, octets);
                notification(ferme + trame.substring(1, 18));
                if (adresseTrame == ADRESSE_COMMANDE && octets.length > 0 && octets[0] == 'b') {
                    modeBoot = true;
                    shadowOf(device).setName(nom());
                }
                return;
            }
            case 'F':
            case 'H': {
                int fin = commande == 'F' ? flash.length : 0x3A700;
                for (int a = adresseTrame; a < fin; a++) {
                    flash[a] = 0;
                }
                notification(ferme + trame.substring(1, 18));
                return;
            }
            case 'G':
            case 'C':
                notification(ferme + trame.substring(1));
                if (commande == 'C' && flash[SECONDE_BANQUE] == TYPE_ENTETE_BOOTLOAD) {
                    // A new bootloader written in the second bank is installed at the reset.
                    System.arraycopy(flash, SECONDE_BANQUE, flash, ADRESSE_BOOTLOADER, ADRESSE_APPLICATION - ADRESSE_BOOTLOADER);
                }
                modeBoot = commande == 'C';
                shadowOf(device).setName(nom());
                shadowOf(gatt).notifyDisconnection(adresse);
                return;
            default:
        }
    }

    private void notification(String reponse) {
        caracteristique.setValue(reponse.getBytes());
        application.onCharacteristicChanged(gatt, caracteristique, reponse.getBytes());
    }

    //--------------------------------- memory, filled by the run ---------------------------------
    public byte[] lecture(int adresseLue, int nombre) {
        byte[] octets = new byte[nombre];
        for (int i = 0; i < nombre; i++) {
            int a = adresseLue + i;
            octets[i] = a >= DEBUT_RAM ? ram[a - DEBUT_RAM] : flash[a];
        }
        return octets;
    }

    public void ecriture(int adresseEcrite, byte[] octets) {
        for (int i = 0; i < octets.length; i++) {
            int a = adresseEcrite + i;
            if (a >= DEBUT_RAM) {
                ram[a - DEBUT_RAM] = octets[i];
            } else {
                flash[a] = octets[i];
            }
        }
    }

    public void ecritureEntier(int adresseEcrite, long valeur, int taille) {
        byte[] octets = new byte[taille];
        for (int i = 0; i < taille; i++) {
            octets[i] = (byte) (valeur >> (8 * i));
        }
        ecriture(adresseEcrite, octets);
    }

    public long lectureEntier(int adresseLue, int taille) {
        byte[] octets = lecture(adresseLue, taille);
        long valeur = 0;
        for (int i = taille - 1; i >= 0; i--) {
            valeur = (valeur << 8) | (octets[i] & 0xFF);
        }
        return valeur;
    }

    public void ecritureFloat(int adresseEcrite, float valeur) {
        ecriture(adresseEcrite, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(valeur).array());
    }

    public void ecritureTexte(int adresseEcrite, String texte) {
        byte[] octets = new byte[texte.length() + 1];
        System.arraycopy(texte.getBytes(), 0, octets, 0, texte.length());
        ecriture(adresseEcrite, octets);
    }

    public String lectureTexte(int adresseLue, int taille) {
        byte[] octets = lecture(adresseLue, taille);
        int fin = 0;
        while (fin < taille && octets[fin] != 0) {
            fin++;
        }
        return new String(octets, 0, fin);
    }

    /**
     * Logs an event as the card does: in the next place of its ring of 254, whose index it keeps
     * at the head of the history.
     */
    public void ajoutEvenement(long tempsRelatifSec, int id, int zones, int numeroRadioLie) {
        int indice = ((int) lectureEntier(ADRESSE_HISTORIQUE, 4) + 1) % NOMBRE_PLACES_HISTORIQUE;
        int a = ADRESSE_HISTORIQUE + 4 + indice * TAILLE_EVENEMENT;
        ecriture(a, new byte[TAILLE_EVENEMENT]);
        ecritureEntier(a, tempsRelatifSec, 4);
        ecritureEntier(a + 4, id, 1);
        ecritureEntier(a + 5, zones, 1);
        ecritureEntier(a + 8, numeroRadioLie, 4);
        ecritureEntier(ADRESSE_HISTORIQUE, indice, 4);
    }

    public void ecritureContact(int place, int numeroRadio, int etat, int surveillance, int rssiMoyen, long vuTempsRelatifSec) {
        int a = ADRESSE_CARNET_CONTACTS + place * TAILLE_CONTACT;
        ecriture(a, new byte[TAILLE_CONTACT]);
        ecritureEntier(a, numeroRadio, 4);
        ecritureEntier(a + 4, etat, 2);
        ecritureEntier(a + 6, surveillance, 1);
        ecritureEntier(a + 7, rssiMoyen, 1);
        ecritureEntier(a + 12, vuTempsRelatifSec, 4);
    }
}
