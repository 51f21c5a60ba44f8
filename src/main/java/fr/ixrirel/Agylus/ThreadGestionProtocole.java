package fr.ixrirel.Agylus;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Moteur du protocole radio : envoie une à une les trames de la liste d'émission sur la liaison BLE,
 * attend la réponse de l'Agylus pendant SingletonATEC.Timeout ms et répète la trame (NbRep compte
 * les répétitions) jusqu'à NOMBRE_REPETITIONS_MAX fois avant de déclarer la liaison perdue.
 * Chaque réponse est décodée dans MapParamAgylus, MapParamBootLoader, le journal et le carnet de
 * contacts de la carte "000000", puis signalée à DeviceScanActivity.
 *
 * Réponse de la carte : le caractère fermant de la trame (")" pour "(", "}" pour "{"), l'en-tête de
 * la trame (commande, zone, numéro radio, adresse), et pour une lecture le nombre d'octets puis les
 * octets lus en hexadécimal, dans l'ordre de la mémoire.
 */
public class ThreadGestionProtocole extends Thread {

    public static final int NOMBRE_REPETITIONS_MAX = 3;
    /** "(L" + zone (2) + numéro radio (6) + adresse (8) */
    private static final int TAILLE_ENTETE_TRAME = 18;

    static volatile SingletonATEC mSingleton = SingletonATEC.getInstance();
    static volatile DeviceScanActivity mActivity;

    private static final LinkedBlockingDeque<String> listEmission = new LinkedBlockingDeque<>();
    private static final LinkedBlockingQueue<String> listReception = new LinkedBlockingQueue<>();
    private static volatile BluetoothGatt mGatt;
    private static volatile BluetoothGattCharacteristic mCaracteristique;
    private static volatile boolean trameEnCours = false;
    private static ThreadGestionProtocole mInstance;

    /**
     * Démarre le moteur une seule fois pour tout le processus.
     */
    public static synchronized void Demarrage(DeviceScanActivity activity) {
        mActivity = activity;
        if (mInstance == null) {
            mInstance = new ThreadGestionProtocole();
            mInstance.setDaemon(true);
            mInstance.start();
        }
    }

    public static void PutInlistEmission(String trame) {
        listEmission.add(trame);
    }

    public static void ViderListEmission() {
        listEmission.clear();
    }

    /** Vrai quand toutes les trames ont été envoyées et traitées. */
    public static boolean EmissionTerminee() {
        return listEmission.isEmpty() && !trameEnCours;
    }

    public static void LiaisonEtablie(BluetoothGatt gatt, BluetoothGattCharacteristic caracteristique) {
        mGatt = gatt;
        mCaracteristique = caracteristique;
    }

    public static void LiaisonPerdue() {
        mGatt = null;
        mCaracteristique = null;
    }

    /** Appelée par la liaison BLE à chaque notification de la carte. */
    public static void ReceptionTrame(String trame) {
        listReception.add(trame);
    }

    /**
     * Inverse l'ordre des octets d'une chaîne hexadécimale : "00000105" devient "05010000".
     */
    public static String ReordonnnementTrameLittleBigEndian(String trame) {
        StringBuilder resultat = new StringBuilder();
        for (int i = trame.length() - 2; i >= 0; i = i - 2) {
            resultat.append(trame, i, i + 2);
        }
        return resultat.toString();
    }

    @Override
    public void run() {
        while (true) {
            try {
                String trame = listEmission.poll(50, TimeUnit.MILLISECONDS);
                if (trame == null) {
                    continue;
                }
                if (mGatt == null) {
                    listEmission.addFirst(trame);
                    Thread.sleep(50);
                    continue;
                }
                trameEnCours = true;
                EmissionTrame(trame);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                trameEnCours = false;
            }
        }
    }

    private void EmissionTrame(String trame) throws InterruptedException {
        String attendu = (trame.charAt(0) == '{' ? "}" : ")") + trame.substring(1, Math.min(TAILLE_ENTETE_TRAME, trame.length()));
        listReception.clear();
        mSingleton.NbRep = 0;
        while (true) {
            BluetoothGatt gatt = mGatt;
            BluetoothGattCharacteristic caracteristique = mCaracteristique;
            if (gatt == null) {
                return;
            }
            caracteristique.setValue(trame.getBytes());
            gatt.writeCharacteristic(caracteristique);

            long fin = System.currentTimeMillis() + mSingleton.Timeout;
            String reponse;
            do {
                reponse = listReception.poll(Math.max(1, fin - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            } while (reponse != null && !reponse.startsWith(attendu));
            if (reponse != null) {
                DecodageTrame(reponse);
                final DeviceScanActivity activity = mActivity;
                final String trameRecue = reponse;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.TraitementTrameRecue(trameRecue);
                    }
                });
                return;
            }
            if (mSingleton.NbRep >= NOMBRE_REPETITIONS_MAX) {
                // La carte ne répond plus : la liaison est abandonnée.
                listEmission.clear();
                final DeviceScanActivity activity = mActivity;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.PerteLiaison();
                    }
                });
                return;
            }
            mSingleton.NbRep++;
        }
    }

    /**
     * Décode une réponse de la carte dans les tables de l'application.
     */
    public static void DecodageTrame(String reponse) {
        char commande = reponse.charAt(1);
        if (commande == 'E') {
            if (reponse.charAt(0) == '}') {
                AsyncMiseAJourProgram.nombreTrameEnvoyeesOK++;
            }
        } else if (commande == 'F' || commande == 'H') {
            mSingleton.effacement_flash_application_effectue = true;
        } else if (commande == 'L') {
            int adresse = (int) Long.parseLong(reponse.substring(10, TAILLE_ENTETE_TRAME), 16);
            int nbOctets = Integer.parseInt(reponse.substring(TAILLE_ENTETE_TRAME, TAILLE_ENTETE_TRAME + 2), 16);
            byte[] donnees = new byte[nbOctets];
            for (int i = 0; i < nbOctets; i++) {
                int position = TAILLE_ENTETE_TRAME + 2 + 2 * i;
                donnees[i] = (byte) Integer.parseInt(reponse.substring(position, position + 2), 16);
            }
            DecodageLecture(adresse, donnees);
        }
    }

    private static void DecodageLecture(int adresse, byte[] donnees) {
        DecodageParametres(mSingleton.MapParamAgylus, adresse, donnees);
        DecodageParametres(mSingleton.MapParamBootLoader, adresse, donnees);

        T4R3 carte = mSingleton.MapT4R3.get(SingletonATEC.PH_NUMERO_RADIO_LIST_T4R3);
        int debutJournal = T4R3.ADRESSE_DEBUT_HISTORIQUE_AGYLUS + 4;
        if (adresse >= debutJournal && adresse < T4R3.ADRESSE_FIN_HISTORIQUE_AGYLUS) {
            for (int i = 0; i + T4R3.TAILLE_EVENEMENT <= donnees.length; i += T4R3.TAILLE_EVENEMENT) {
                DecodageEvenement(carte, (adresse - debutJournal + i) / T4R3.TAILLE_EVENEMENT, donnees, i);
            }
        }
        int finCarnet = T4R3.ADRESSE_DEBUT_CARNET_CONTACT_AGYLUS + T4R3.NOMBRE_CONTACTS * T4R3.TAILLE_CONTACT;
        if (adresse >= T4R3.ADRESSE_DEBUT_CARNET_CONTACT_AGYLUS && adresse < finCarnet) {
            if (adresse == T4R3.ADRESSE_DEBUT_CARNET_CONTACT_AGYLUS) {
                carte.CarnetContacts.clear();
            }
            for (int i = 0; i + T4R3.TAILLE_CONTACT <= donnees.length; i += T4R3.TAILLE_CONTACT) {
                DecodageContact(carte, (adresse - T4R3.ADRESSE_DEBUT_CARNET_CONTACT_AGYLUS + i) / T4R3.TAILLE_CONTACT, donnees, i);
            }
        }
    }

    private static void DecodageParametres(Map<String, Parametre> table, int adresse, byte[] donnees) {
        for (Map.Entry<String, Parametre> entree : table.entrySet()) {
            Parametre p = entree.getValue();
            int decalage = (int) Long.parseLong(p.Adresse.substring(2), 16) - adresse;
            if (decalage < 0 || decalage + p.Taille > donnees.length) {
                continue;
            }
            if (Parametre.LABEL_STRING.equals(p.Type)) {
                int fin = decalage;
                while (fin < decalage + p.Taille && donnees[fin] != 0) {
                    fin++;
                }
                p.Texte = new String(donnees, decalage, fin - decalage);
            } else if (Parametre.LABEL_FLOAT.equals(p.Type)) {
                p.Valeur = ByteBuffer.wrap(donnees, decalage, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
            } else {
                // Les valeurs de 4 octets sont signées (-1 : absent), les plus courtes non.
                long valeur = LectureNonSigne(donnees, decalage, p.Taille);
                p.Valeur = p.Taille == 4 ? (int) valeur : valeur;
            }
            switch (entree.getKey()) {
                case "bl_version_boot": mSingleton.lecture_entete_boot_effectuee = true; break;
                case "pgm_presence": mSingleton.lecture_entete_appli_effectuee = true; break;
                case "type_alarme": mSingleton.lecture_type_alarme_effectuee = true; break;
                case "temps_relatif_sec": mSingleton.differenceSecondesTempsAgylus = System.currentTimeMillis() / 1000 - (long) p.Valeur; break;
            }
        }
    }

    private static long LectureNonSigne(byte[] donnees, int debut, int taille) {
        long valeur = 0;
        for (int i = taille - 1; i >= 0; i--) {
            valeur = (valeur << 8) | (donnees[debut + i] & 0xFF);
        }
        return valeur;
    }

    private static Date DateAgylus(long tempsRelatifSec) {
        return new Date((tempsRelatifSec + mSingleton.differenceSecondesTempsAgylus) * 1000);
    }

    /**
     * Événement de 16 octets : temps relatif en s (4), id (1), zones ZS/ZA/ZD (1), réserve (2),
     * numéro radio lié (4), réserve (4). Le journal est rangé par indice mémoire : un indice déjà
     * présent (rebouclage) remplace l'ancien événement.
     */
    private static void DecodageEvenement(T4R3 carte, int indice, byte[] donnees, int debut) {
        int id = donnees[debut + 4] & 0xFF;
        if (id == 0 || id == 0xFF || indice >= T4R3.INDEX_MAX_LISTE_EVENEMENT_AGYLUS || indice > carte.JournalEvenements.size()) {
            return;
        }
        int zones = donnees[debut + 5] & 0xFF;
        String details = String.format("ZS : %d ZA : %d ZD : %d", (zones & T4R3.STRUCT_ALARME_MASK_ZS) >> T4R3.STRUCT_ALARME_INDEX_ZS,
                (zones & T4R3.STRUCT_ALARME_MASK_ZA) >> T4R3.STRUCT_ALARME_INDEX_ZA, (zones & T4R3.STRUCT_ALARME_MASK_ZD) >> T4R3.STRUCT_ALARME_INDEX_ZD);
        Evenement evenement = new Evenement(DateAgylus(LectureNonSigne(donnees, debut, 4)), id,
                String.format("0x%06x", LectureNonSigne(donnees, debut + 8, 4)), details, indice);
        if (indice < carte.JournalEvenements.size()) {
            Evenement ancien = carte.JournalEvenements.get(indice);
            if (ancien.id == evenement.id && ancien.date.equals(evenement.date)) {
                return;
            }
            carte.JournalEvenements.set(indice, evenement);
            carte.rebouclageListe = true;
        } else {
            carte.JournalEvenements.add(evenement);
        }
        carte.JournalEvenementsCompletPourMail.add(new Evenement(evenement));
        carte.IndiceDernierEvtAjouteJournal = indice;
        if (id == Evenement.ID_EVT_RESET) {
            carte.IndiceDernierEvtDateSure = indice;
        }
    }

    /**
     * Contact de 20 octets : numéro radio (4), état (2), état de surveillance (1), RSSI moyen (1),
     * RSSI min (1), valeur du timeout (1), compteur de réceptions RSSI OK (2), vu pour la dernière
     * fois en temps relatif s (4), réserve (4). Un numéro nul ou effacé est une place libre.
     */
    private static void DecodageContact(T4R3 carte, int indice, byte[] donnees, int debut) {
        long numero = LectureNonSigne(donnees, debut, 4);
        if (numero == 0 || numero == 0xFFFFFFFFL) {
            return;
        }
        Contact contact = new Contact();
        contact.numRadio = String.format("%06x", numero);
        contact.EtatContact = (int) LectureNonSigne(donnees, debut + 4, 2);
        contact.EtatSurveillanceContact = donnees[debut + 6] & 0xFF;
        contact.RSSIMoy = donnees[debut + 7] & 0xFF;
        contact.RSSIMin = donnees[debut + 8] & 0xFF;
        contact.ValTimeoutTicContact = donnees[debut + 9] & 0xFF;
        contact.CompteurRsRssiOK = (int) LectureNonSigne(donnees, debut + 10, 2);
        contact.LastSeenDate = DateAgylus(LectureNonSigne(donnees, debut + 12, 4));
        contact.indiceListeMemoireT4R3 = indice;
        carte.CarnetContacts.add(contact);
    }
}
