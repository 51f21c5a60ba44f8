/*
 * Updates the board's firmware over the radio link. An inner task reads an Intel HEX file into a
 * flat flash image, writes the checksum and presence bytes into the application and bootloader
 * headers, and keeps the application name and versions when the board type matches. The outer task
 * waits for the board to be in its bootloader with flash erased, then sends the image in 64-byte
 * frames and restarts the board. Both tasks share the static image_exec buffer and
 * AdrDebutApplicationRecupereHex, so the parse must finish before EcritureZoneProgramme runs. The
 * write and the sector erase take their addresses from MapParamBootLoader, which is built by
 * PeuplementListParametresBootLoader and re-based by MiseAJourAdresseEnteteProgramme.
 */
package fr.ixrirel.Agylus;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Task parameter typeMAJ[0] is one of the TYPE_MAJ_* constants; the result is 0 once the image has
 * been written and 1 when the task is cancelled.
 */
public class AsyncMiseAJourProgram  extends AsyncTask<Integer, Integer, Integer> {

    public DeviceScanActivity activity;
    private static final boolean DEBUG = false;
    private static final String TAG_DEBUG = "AGYLUS";
    public static final int TYPE_MAJ_APPLICATION = 0;
    public static final int TYPE_MAJ_BOOTLOAD = 1;
    public static final int TYPE_MAJ_APPLICATION_APRES_BOOTLOAD = 2;

    /**
     * Used as an exclusive loop bound; with 64-byte frames starting at 0x18000, the last frame
     * sent covers 0x3A6C0 to 0x3A6FF, so this byte is still written.
     */
    public static final int ADRESSE_FIN_PARTIEL_FLASH = 0x3A6FF;
    public static final int ADRESSE_FIN_FLASH = 0x3FFFF;
    /**
     * Equals ADRESSE_FLASH_DEBUT_ENTETE_APPLI_DEFAUT + TAILLE_ENTETE_APPLI: 0x18000 (98304) + 248.
     */
    public static final int ADRESSE_FLASH_FIN_ENTETE_APPLI = 98552;
    public static final int ADRESSE_FLASH_FIN_BOOTLOAD = 0x17FFF;
    /**
     * Size of every frame sent by EcritureZoneProgramme; the image ranges step by this amount.
     */
    public static final int TAILLE_TRAME_BLE = 64;
    public static final String TYPE_CARTE_AGYLUS = "TR";
    public static final int ADRESSE_FLASH_DEBUT_APPLI = 0x18000;
    public static final int ADRESSE_MILIEU_FLASH = 0x20000;
    public static final int ADRESSE_FLASH_DEBUT_ENTETE_APPLI_DEFAUT = 0x18000;
    /**
     * Header layout: checksum at +52, then a zone table at +56 holding 16 entries of 12 bytes, and
     * 56 + 16*12 = 248.
     */
    public static final int TAILLE_ENTETE_APPLI = 248;
    public static final int ADRESSE_FLASH_DEBUT_ENTETE_BOOTLOAD = 0xE00;
    /**
     * 0xE00 + 36: the bootloader header ends just after its zone size field at +32..+35.
     */
    public static final int ADRESSE_FLASH_FIN_ENTETE_BOOTLOAD = 3620;
    public static final int ADRESSE_FLASH_DEBUT_ENTETE_LAUNCHER = 0x100;
    public static final float VERSION_LIMITE_POUR_AUTORISATION_MAJ_GENERAL = (float)1.13;
    public static final float VERSION_LIMITE_POUR_AUTORISATION_MAJ_PASS = (float)1.12;
    /**
     * 0x40000 bytes, one more than ADRESSE_FIN_FLASH, so an index into image_exec is the same
     * number as the flash address.
     */
    private static final int TAILLE_FLASH_MAX_PSOC = 262144;
    private static final byte TYPE_ENTETE_LAUNCHER = (byte)0x00;
    private static final byte TYPE_ENTETE_BOOTLOAD = (byte)0x01;
    private static final byte TYPE_ENTETE_APPLICATION = (byte)0x02;
    /**
     * Offsets inside an application header, counted from the header address read at bootloader
     * offset +16; multi-byte fields are little-endian.
     */
    private static final int ENTETE_PGM_OFFSET_PRESENCE_PGM = 4;
    private static final int ENTETE_PGM_OFFSET_VERSION_PGM = 8;
    private static final int ENTETE_PGM_OFFSET_NOM_PGM = 12;
    private static final int ENTETE_PGM_OFFSET_DESCRIPTION = 28;
    private static final int ENTETE_PGM_OFFSET_ZONE_FLASH_FLAG = 56;
    private static final int ENTETE_PGM_OFFSET_ZONE_FLASH_ADR_DEBUT = 60;
    private static final int ENTETE_PGM_OFFSET_ZONE_FLASH_TAILLE = 64;
    private static final int ENTETE_PGM_OFFSET_CS_FLASH = 52;
    /**
     * A zone is added to a checksum only when its flag byte has both 0x01 and 0x02 set: 0x03
     * counts, 0x01 alone does not.
     */
    private static final int BOOTLOAD_MASK_FLAG_EXISTE = 0x01;
    private static final int BOOTLOAD_MASK_FLAG_CALCUL_CRC = 0x02;
    private static final int BOOTLOAD_MASK_FLAG_CHARGT = 0x04;
    /**
     * Offsets inside the bootloader header at ADRESSE_FLASH_DEBUT_ENTETE_BOOTLOAD (0xE00); +16
     * holds the application header address that the parse reads.
     */
    private static final int ENTETE_BOOTLOAD_OFFSET_TYPE_ENTETE = 0;
    private static final int ENTETE_BOOTLOAD_OFFSET_PRESENCE_PGM = 4;
    private static final int ENTETE_BOOTLOAD_OFFSET_VERSION_PGM = 8;
    private static final int ENTETE_BOOTLOAD_OFFSET_CS_FLASH = 20;
    private static final int ENTETE_BOOTLOAD_OFFSET_ADR_APPLI = 16;
    private static final int ENTETE_BOOTLOAD_OFFSET_ZONE_FLASH_FLAG = 24;
    private static final int ENTETE_BOOTLOAD_OFFSET_ZONE_FLASH_ADR_DEBUT = 28;
    private static final int ENTETE_BOOTLOAD_OFFSET_ZONE_FLASH_TAILLE = 32;
    private static final int ENTETE_LAUNCHER_OFFSET_TYPE_CARTE = 8;
    /**
     * Presence values written into the image headers after a parse: 0x04 into the bootloader
     * header and 0x02 into the application header.
     */
    private static final byte ENTETE_BOOTLOAD_PRESENCE_PGM_CHARGE_PAR_BOOTLOAD = (byte)0x04;
    private static final byte ENTETE_BOOTLOAD_PRESENCE_PGM_CHARGE_PAR_SWD = (byte)0x03;
    private static final byte ENTETE_APPLI_PRESENCE_PGM_CHARGE_PAR_BOOTLOAD = (byte)0x02;
    private static final int ENTETE_APPLI_PRESENCE_PGM_CHARGE_PAR_SWD = 0x01;
    private static final int ENTETE_APPLI_PRESENCE_PGM_ABSENT = 0xFF;




    static volatile SingletonATEC mSingleton=SingletonATEC.getInstance();

    /**
     * Filled by the parse only when the board type read from the image is "TR" and the data
     * reaches the last flash byte; otherwise they keep the values of an earlier parse.
     */
    public static String NomAppHex="";
    public static float VersionAppHex=(float)0.0;
    public static float VersionBootloadHex = (float)0.0;
    /**
     * Shared by every instance: the parse fills it and the write reads it. Each parse clears it
     * first, so bytes the file does not cover are zeros.
     */
    private static byte[] image_exec = new byte[TAILLE_FLASH_MAX_PSOC];
    /**
     * Both are reset at the start of each write; the total goes up by one for each frame or memory
     * write sent.
     */
    public static int nombreTrameTotaleMaj = 0;
    public static int nombreTrameEnvoyeesOK = 0;
    /**
     * Subtracted from each zone start address before indexing image_exec; nothing assigns it, so
     * the start address is used directly as the index.
     */
    private static int adresseFlashMicro = 0;
    /**
     * AdrDebutImage, AdrFinImage and AdrDebutFlash are set by EcritureZoneProgramme for the chosen
     * update type; AdrDebutApplicationRecupereHex is set by the parse.
     */
    public static int AdrDebutImage = 0;
    public static int AdrDebutApplicationRecupereHex = 0;
    public static int AdrFinImage = 0;
    public static int AdrDebutFlash = 0;
    Handler HandlerAsynckTask = new Handler();
    boolean bDisable_RunnableLectureVersion = true;



    public  class ObjetEntreeParamAsyncTask{

        public File fichier;
        public boolean miseAJourApp;

        public ObjetEntreeParamAsyncTask(File fichier,boolean miseAjour){
            this.fichier=fichier;
            this.miseAJourApp=miseAjour;
        }

    }

    /**
     * Parses one HEX file into image_exec. Result: 0 on success, 1 if the data runs past
     * TAILLE_FLASH_MAX_PSOC, 2 for a line that does not start with ':', 3 if the file cannot be
     * opened.
     */
    public  class AsyncParseHex extends  AsyncTask<File,Integer,Integer>{


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Integer resultParse) {
            super.onPostExecute(resultParse);

            // Set only when parseHexPsoc returned 0: with an error code (1, 2, or 3 for a file
            // that cannot be opened) the file is not offered for the update.
            if (resultParse == 0)
                mSingleton.parse_hex_effectue=true;

        }

        @Override
        protected Integer doInBackground(File... data) {

            FileInputStream fichierHex = null;
            try {
                fichierHex = new FileInputStream(data[0]);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return 3;
            }
            int result=0;
            try {
                result = parseHexPsoc(fichierHex);
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if(fichierHex!=null) {
                    try {
                        fichierHex.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;

        }

        /**
         * Reads records line by line. Data records are copied one after another from the index set
         * by the last type 04 record, and the address field in chars 3..6 is not used. After the
         * last line it patches the headers and reads the name and versions.
         */
        private int parseHexPsoc(FileInputStream fichier) throws IOException {
            BufferedReader Buffer = new BufferedReader(new InputStreamReader(fichier));
            // Clearing first means gaps in the file stay zero, and EcritureZoneProgramme skips any
            // frame that is all zero.
            Arrays.fill(image_exec, (byte) 0);
            // Type 00 records are copied only while this is true; a type 04 record with a high
            // upper address turns it off.
            boolean bParseAutorise = true;
            int indexTableauApplication = 0;
            String lignedecryptage ="";


            try {
                lignedecryptage = Buffer.readLine();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            while (lignedecryptage != null) {
                //Recuperation des donnees de l'application.
                if (lignedecryptage.substring(0, 1).equals(":")==true) {
                    if (lignedecryptage.substring(7, 9).equals("00")==true) {
                        if (bParseAutorise == true) {
                            // Counted in hex characters: a count of 0x10 gives 16 bytes, so 32
                            // characters are taken from position 9.
                            int nb_octetasRecuperer = Integer.parseInt(lignedecryptage.substring(1, 3), 16) * 2;
                            lignedecryptage = lignedecryptage.substring(9, 9 + nb_octetasRecuperer);


                            for (int i = 0; i < nb_octetasRecuperer; i = i + 2) {
                                // Guards the fixed-size image; one byte past 0x3FFFF aborts the
                                // parse with 1 and leaves the headers unpatched.
                                if (indexTableauApplication < TAILLE_FLASH_MAX_PSOC) {
                                    image_exec[indexTableauApplication] = (byte) (Integer.parseInt(lignedecryptage.substring(i, i + 2), 16) & 0xFF);
                                    indexTableauApplication++;
                                }
                                else
                                {
                                    //Erreur l'application est trop grande.
                                    return 1;
                                }
                            }
                        }

                    }

                    else if (lignedecryptage.substring(7, 9).equals("04")==true) {
                        // Type 04 gives the upper 16 address bits, so appending "0000" shifts them
                        // left: "0001" becomes 0x10000.
                        String AdresseHaute =  lignedecryptage.substring(9, 13)+"0000";

                        // Only upper words 0 to 10 move the write index; a value such as 0x9030
                        // turns off copying until the next 04 record selects a low bank.
                        if(Integer.parseInt(lignedecryptage.substring(9, 13),16)<=10)
                        {
                            indexTableauApplication=Integer.parseInt(AdresseHaute,16);

                            if(indexTableauApplication< 0x100000)
                            {
                                bParseAutorise = true;
                            }else bParseAutorise = false;
                        }
                        else bParseAutorise = false;


                    }
                    else if(lignedecryptage.substring(7, 9).equals("01")==true) {
                        //Fin du fichier Tranfert TERMINE.
                    }
                }
                else
                {
                    //Ligne qui ne respecte pas le format hex.
                    return 2;
                }


                try {
                    lignedecryptage = Buffer.readLine();

                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

            }


            // The four bytes are reversed and then read big-endian, which reads them as
            // little-endian: bytes 00 80 01 00 at 0xE10..0xE13 give 0x00018000.
            byte[] Adr =new byte[4];

            for(int i = 0; i< 4; i++)
            {
                Adr[3-i]= image_exec[ADRESSE_FLASH_DEBUT_ENTETE_BOOTLOAD+ENTETE_BOOTLOAD_OFFSET_ADR_APPLI+i];

            }

            AdrDebutApplicationRecupereHex= ByteBuffer.wrap(Adr).order(ByteOrder.BIG_ENDIAN).getInt();


            //calcul du chekSum de l'application
            long checksum = CalculChecksumFlashApplication();

            // The low 32 bits are stored little-endian at header +52: a sum of 0x110 becomes 10 01
            // 00 00.
            image_exec[AdrDebutApplicationRecupereHex+ENTETE_PGM_OFFSET_CS_FLASH+3] = ((byte)((checksum & 0xFF000000)>>24));
            image_exec[AdrDebutApplicationRecupereHex+ENTETE_PGM_OFFSET_CS_FLASH+2] = ((byte)((checksum & 0x00FF0000)>>16));
            image_exec[AdrDebutApplicationRecupereHex+ENTETE_PGM_OFFSET_CS_FLASH+1] = ((byte)((checksum & 0x0000FF00)>>8));
            image_exec[AdrDebutApplicationRecupereHex+ENTETE_PGM_OFFSET_CS_FLASH] = ((byte)((checksum & 0x000000FF)>>0));

            image_exec[AdrDebutApplicationRecupereHex+ENTETE_PGM_OFFSET_PRESENCE_PGM] = ENTETE_APPLI_PRESENCE_PGM_CHARGE_PAR_BOOTLOAD;

            //calcul du chekSum du boot.
            checksum = CalculChecksumFlashBootload();
            image_exec[ADRESSE_FLASH_DEBUT_ENTETE_BOOTLOAD+ENTETE_BOOTLOAD_OFFSET_CS_FLASH+3] = ((byte)((checksum & 0xFF000000)>>24));
            image_exec[ADRESSE_FLASH_DEBUT_ENTETE_BOOTLOAD+ENTETE_BOOTLOAD_OFFSET_CS_FLASH+2] = ((byte)((checksum & 0x00FF0000)>>16));
            image_exec[ADRESSE_FLASH_DEBUT_ENTETE_BOOTLOAD+ENTETE_BOOTLOAD_OFFSET_CS_FLASH+1] = ((byte)((checksum & 0x0000FF00)>>8));
            image_exec[ADRESSE_FLASH_DEBUT_ENTETE_BOOTLOAD+ENTETE_BOOTLOAD_OFFSET_CS_FLASH] = ((byte)((checksum & 0x000000FF)>>0));

            image_exec[ADRESSE_FLASH_DEBUT_ENTETE_BOOTLOAD+ENTETE_BOOTLOAD_OFFSET_PRESENCE_PGM] = ENTETE_BOOTLOAD_PRESENCE_PGM_CHARGE_PAR_BOOTLOAD;
            // True only when the last copied data byte was at 0x3FFFF, so the name and versions
            // are read only from an image that fills the flash to its end.
            if(indexTableauApplication==TAILLE_FLASH_MAX_PSOC)
            {
                // Bytes are reversed: for "TR", 0x109 must hold 'T' and 0x108 must hold 'R'.
                byte[] Type =new byte[2];
                for(int i = 0; i< 2; i++)
                {
                    Type[1-i]= image_exec[ADRESSE_FLASH_DEBUT_ENTETE_LAUNCHER+ENTETE_LAUNCHER_OFFSET_TYPE_CARTE+i];
                }

                String TypeApplication = new String(Type);
                if(TYPE_CARTE_AGYLUS.equals(TypeApplication))
                {

                    // Zero bytes are dropped wherever they occur in the 16-byte field, not only at
                    // the end: "AB", 0, 0, "C" gives "ABC". The text is decoded with the platform
                    // default charset.
                    byte[] NomApplication = new byte[16];
                    byte[] NomAppli = null;
                    byte[] VersionApp = new byte[4];
                    byte[] VersionAppBoot = new byte[4];
                    int posChaine =0;
                    for(int i = 0; i< 16; i++)
                    {
                        if(image_exec[AdrDebutApplicationRecupereHex+ENTETE_PGM_OFFSET_NOM_PGM+i]!=0)
                        {
                            NomApplication[posChaine]= image_exec[AdrDebutApplicationRecupereHex+ENTETE_PGM_OFFSET_NOM_PGM+i];
                            posChaine++;
                        }
                    }
                    NomAppli =new byte[posChaine];
                    for(int i = 0; i< posChaine; i++)
                    {

                        NomAppli[i]= NomApplication[i];
                    }
                    String Nom = new String(NomAppli);


                    // Same reversal as the address: four little-endian bytes read as an IEEE
                    // float.
                    for(int i = 0; i< 4; i++)
                    {
                        VersionApp[3-i]= image_exec[AdrDebutApplicationRecupereHex+ENTETE_PGM_OFFSET_VERSION_PGM+i];
                    }

                    float VersionApplication =ByteBuffer.wrap(VersionApp).order(ByteOrder.BIG_ENDIAN).getFloat();

                    for(int i = 0; i< 4; i++)
                    {
                        VersionAppBoot[3-i]= image_exec[ADRESSE_FLASH_DEBUT_ENTETE_BOOTLOAD+ENTETE_BOOTLOAD_OFFSET_VERSION_PGM+i];
                    }

                    float VersionBoothHex =ByteBuffer.wrap(VersionAppBoot).order(ByteOrder.BIG_ENDIAN).getFloat();

                    NomAppHex=Nom;
                    VersionAppHex=VersionApplication;
                    VersionBootloadHex = VersionBoothHex;
                }



            }



            // The caller's finally block closes the same stream again.
            try {
                fichier.close();
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            }
            return 0;
        }
        /**
         * Sums the unsigned bytes of each zone in the application header table that is marked to
         * exist and to be checksummed. The result is a plain 64-bit byte sum, not a CRC.
         */
        private long CalculChecksumFlashApplication()
        {
            long checksum = 0;

            BigInteger b = new BigInteger("0");
            long valeur;
            //16 entrees de 12 octets : flag, adresse de debut, taille
            for(int i=0;i<16;i++)
            {
                // Entry i starts at header +56 + i*12: flag byte, then start address at +60, then
                // size at +64.
                if(((image_exec[AdrDebutApplicationRecupereHex+ENTETE_PGM_OFFSET_ZONE_FLASH_FLAG+i*12] & BOOTLOAD_MASK_FLAG_EXISTE) !=0)&&((image_exec[AdrDebutApplicationRecupereHex+ENTETE_PGM_OFFSET_ZONE_FLASH_FLAG+i*12] & BOOTLOAD_MASK_FLAG_CALCUL_CRC) != 0))
                {

                    byte[] taille =new byte[4];
                    for(int j = 0; j< 4; j++)
                    {
                        taille[j]= image_exec[AdrDebutApplicationRecupereHex+ENTETE_PGM_OFFSET_ZONE_FLASH_TAILLE+i*12+j];
                    }
                    // Both fields are little-endian. The start address is read into the same
                    // array, which is safe because the size has already been turned into a number.
                    long tailleFlash = ByteBuffer.wrap(taille).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    byte[] debut =taille;
                    for(int j = 0; j< 4; j++)
                    {
                        debut[j]= image_exec[AdrDebutApplicationRecupereHex+ENTETE_PGM_OFFSET_ZONE_FLASH_ADR_DEBUT+i*12+j];
                    }

                    long adresseFLasheDescription = ByteBuffer.wrap(debut).order(ByteOrder.LITTLE_ENDIAN).getInt();

                    // Each byte is masked to 0..255 before adding, so 0x01, 0xFF, 0x10 add up to
                    // 0x110 rather than a negative total.
                    for(int j = 0; j< tailleFlash; j++)
                    {
                        valeur = (long)image_exec[(int)adresseFLasheDescription+j-adresseFlashMicro] & 0xFF;
                        checksum+=valeur;
                        b = b.add(BigInteger.valueOf(valeur));
                    }
                }
            }

            return checksum;
        }
        /**
         * Same sum as the application version, over the single zone described at bootloader header
         * +24 (flag), +28 (start) and +32 (size).
         */
        private long CalculChecksumFlashBootload()
        {
            long checksum = 0;
            long valeur;
            if(((image_exec[ADRESSE_FLASH_DEBUT_ENTETE_BOOTLOAD +ENTETE_BOOTLOAD_OFFSET_ZONE_FLASH_FLAG] & BOOTLOAD_MASK_FLAG_EXISTE) !=0)&&((image_exec[ADRESSE_FLASH_DEBUT_ENTETE_BOOTLOAD +ENTETE_BOOTLOAD_OFFSET_ZONE_FLASH_FLAG] & BOOTLOAD_MASK_FLAG_CALCUL_CRC) != 0))
            {

                byte[] taille =new byte[4];
                for(int i = 0; i< 4; i++)
                {
                    taille[i]= image_exec[ADRESSE_FLASH_DEBUT_ENTETE_BOOTLOAD +ENTETE_BOOTLOAD_OFFSET_ZONE_FLASH_TAILLE+i];
                }
                long tailleFlash = ByteBuffer.wrap(taille).order(ByteOrder.LITTLE_ENDIAN).getInt();
                byte[] debut =taille;
                for(int i = 0; i< 4; i++)
                {
                    debut[i]= image_exec[ADRESSE_FLASH_DEBUT_ENTETE_BOOTLOAD +ENTETE_BOOTLOAD_OFFSET_ZONE_FLASH_ADR_DEBUT+i];
                }

                long adresseFLasheDescription = ByteBuffer.wrap(debut).order(ByteOrder.LITTLE_ENDIAN).getInt();

                for(int i = 0; i< tailleFlash; i++)
                {
                    valeur = (long)image_exec[(int)adresseFLasheDescription+i-adresseFlashMicro] & 0xFF;
                    checksum+=valeur;
                }

            }
            return checksum;
        }
    }


    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Integer resultat) {
        super.onPostExecute(resultat);

    }


    @Override
    protected void onProgressUpdate(Integer... etatAvancement) {
        super.onProgressUpdate(etatAvancement);
    }

    public AsyncMiseAJourProgram(DeviceScanActivity IActivity)
    {
        super();
        activity=IActivity;

    }

    @Override
    protected Integer doInBackground(Integer... typeMAJ) {


        while(true) {

            // Final step: the flash has been erased and the link is to the bootloader, so the
            // image can be written.
            if(mSingleton.effacement_flash_application_effectue == true && SingletonATEC.TypeConnection == SingletonATEC.TYPE_CONNECTION_BOOTLOADER) {

                EcritureZoneProgramme(typeMAJ[0]);

                // After an application update the board is told to start the application. After a
                // bootloader update it is told to reset, and the flag asks for an application
                // update on the next connection.
                if( (typeMAJ[0]==TYPE_MAJ_APPLICATION )|| (typeMAJ[0]==TYPE_MAJ_APPLICATION_APRES_BOOTLOAD))
                {
                    ProtocoleRadioATEC.LancementApplication();
                }
                else
                {
                    mSingleton.LancerMAJAppProchaineConnexion =true;
                    ProtocoleRadioATEC.ResetBootDepuisBoot();
                }
                return 0;
            }

            // Connected to the application: the "b" command is sent between short pauses, then the
            // link is purged and the next connection is expected to be the bootloader.
            if(SingletonATEC.TypeConnection ==SingletonATEC.TYPE_CONNECTION_APPLICATION)
            {

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                LanceBootloaderCarte();

                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                activity.PurgeConnectionBluetooth();
                mSingleton.ExpectBootLoadProchaineConnection = true;
                // Marking the link as not connected makes the erase branch below skip this pass.
                SingletonATEC.TypeConnection = SingletonATEC.TYPE_CONNECTION_NON_CONNECTE;




            }

            //effacement de la flash depuis le boot.

            if( (mSingleton.effacement_flash_application_effectue == false)&&( SingletonATEC.TypeConnection != SingletonATEC.TYPE_CONNECTION_NON_CONNECTE  )) {
                if(typeMAJ[0]==TYPE_MAJ_APPLICATION) {
                    ProtocoleRadioATEC.EffacementPartielFlashDepuisBoot();
                }
                else {
                    // Full sector erase, targeted at the pgm_presence address, so
                    // MiseAJourAdresseEnteteProgramme must have run for a board whose application
                    // header is not at 0x18000.
                    ProtocoleRadioATEC.EffacementSecteurFlashDepuisBoot(AsyncMiseAJourProgram.TYPE_CARTE_AGYLUS, mSingleton.NumeroRadio, mSingleton.MapParamBootLoader.get("pgm_presence").Adresse);
                }
                try {
                    // Waits 10 s before the loop checks the erase flag again.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            if (isCancelled()) {
                break;
            }

        }

        return 1;
    }

    /**
     * Sends the part of image_exec chosen by typeMAJ to the board in 64-byte frames. The first
     * frame is sent as 0xFF and its real content is sent last. AdrDebutApplicationRecupereHex must
     * have been set by a parse.
     */
    public void EcritureZoneProgramme(int typeMAJ)
    {

        // Application updates send from the application header to ADRESSE_FIN_PARTIEL_FLASH, or to
        // ADRESSE_FIN_FLASH after a bootloader update, at the address the board reports in
        // bl_adresse_flash_appli.
        if(typeMAJ==TYPE_MAJ_APPLICATION) {
            AdrDebutImage =  AdrDebutApplicationRecupereHex;
            AdrFinImage = ADRESSE_FIN_PARTIEL_FLASH;
            AdrDebutFlash = (int)DeviceScanActivity.mSingleton.MapParamBootLoader.get("bl_adresse_flash_appli").Valeur;

        }
        else if(typeMAJ==TYPE_MAJ_APPLICATION_APRES_BOOTLOAD) {
            AdrDebutImage =  AdrDebutApplicationRecupereHex;
            AdrFinImage = ADRESSE_FIN_FLASH;
            AdrDebutFlash = (int)DeviceScanActivity.mSingleton.MapParamBootLoader.get("bl_adresse_flash_appli").Valeur;

        }
        else if(typeMAJ==TYPE_MAJ_BOOTLOAD) {
            // Image offset 0xE00 goes to flash 0x20000 and 0xE40 to 0x20040; the range stops just
            // before the application header.
            AdrDebutImage =  ADRESSE_FLASH_DEBUT_ENTETE_BOOTLOAD;
            AdrFinImage = AdrDebutApplicationRecupereHex-1;
            AdrDebutFlash = ADRESSE_MILIEU_FLASH; //l'image commence à l'adresse 0. Il faut commencer à écrire dans la deuxiem bank de la flash.

        }
        int iADrecourFlash = 0;
        boolean bTram_nonvide = false;
        byte[] trame = new byte[TAILLE_TRAME_BLE];
        byte[] tramePourBoot = new byte[TAILLE_TRAME_BLE];
        //initialisation.
        nombreTrameTotaleMaj = 0;
        nombreTrameEnvoyeesOK = 0;

        // Start addresses stay below AdrFinImage, but the last frame runs on past it: with the
        // header at 0x18000, the last frame ends at 0x17FFF for a bootloader update and at 0x3FFFF
        // for a full application update.
        for(int iAdrCourante  = AdrDebutImage; iAdrCourante < AdrFinImage; iAdrCourante = iAdrCourante + TAILLE_TRAME_BLE, iADrecourFlash = iADrecourFlash + TAILLE_TRAME_BLE) {
            // The first frame holds the header start: the presence byte at +4 and, for the
            // bootloader header, the checksum at +20. Until the final send, those bytes stay 0xFF
            // on the board.
            if (iAdrCourante == AdrDebutImage)
            {
                //la premiere trame est d'abord ecrite a 0xFF, son contenu est envoye en dernier.
                for (int i = 0; i < TAILLE_TRAME_BLE; i++)
                    tramePourBoot[i] = (byte) 0XFF;
                ProtocoleRadioATEC.EnvoiByteArrayBoot(String.format("0x%08x", AdrDebutFlash + iADrecourFlash) , tramePourBoot);
                nombreTrameTotaleMaj++;



                for (int i = 0; i < TAILLE_TRAME_BLE; i++)
                    tramePourBoot[i] = image_exec[iAdrCourante + i];


            } else {
                // An all-zero frame is not sent, so the flash keeps whatever the erase left at
                // that address, and it does not count in nombreTrameTotaleMaj.
                bTram_nonvide = false;
                for (int i = 0; i < TAILLE_TRAME_BLE; i++) {
                    trame[i] = image_exec[iAdrCourante + i];
                    if (trame[i] != 0) bTram_nonvide = true;
                }
                if (bTram_nonvide == true) {
                    ProtocoleRadioATEC.EnvoiByteArrayBoot(String.format("0x%08x", AdrDebutFlash+iADrecourFlash) , trame);

                    nombreTrameTotaleMaj++;
                }
            }
        }
        // Done only when the board's pgm_version value is below 1.0: two extra memory writes, each
        // counted as a frame.
        if((float)DeviceScanActivity.mSingleton.MapParamBootLoader.get("pgm_version").Valeur < 1.0) {

            String valeurModif = "0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";

            ProtocoleRadioATEC.EcritureMemoireBoot(TYPE_CARTE_AGYLUS, mSingleton.NumeroRadio, mSingleton.MapParamAgylus.get("pass_type_alarme_sur_entree").Adresse, valeurModif, false);

            nombreTrameTotaleMaj++;

            ProtocoleRadioATEC.EcritureMemoireBoot(TYPE_CARTE_AGYLUS, mSingleton.NumeroRadio, mSingleton.MapParamAgylus.get("repere_fin_flash").Adresse, "55667788", true);
            nombreTrameTotaleMaj++;
        }

        // The saved first frame, with its real content, goes to the start of the target zone and
        // completes the write.
        ProtocoleRadioATEC.EnvoiByteArrayBoot(String.format("0x%08x", AdrDebutFlash) , tramePourBoot);
        nombreTrameTotaleMaj++;


    }
    /**
     * Sends the single-letter "b" command through ProtocoleRadioATEC.
     */
    public void LanceBootloaderCarte() {
        ProtocoleRadioATEC.EnvoiCommandeProtocole("b");
    }


    /**
     * Rebuilds the descriptors for the bootloader header at 0xE00 and for an application header at
     * the default 0x18000. Each one gets a hex address string, a byte size (4, or 16 for text) and
     * a value type.
     */
    public static void PeuplementListParametresBootLoader()
    {
        mSingleton.MapParamBootLoader.clear();
        // Always true right after the clear, so the map is refilled on every call.
        if(mSingleton.MapParamBootLoader.isEmpty() == true)
        {
            mSingleton.MapParamBootLoader.put("bl_type_entete", new Parametre("type entete :Launcher, BL , Appli", "", "", (double) 0, String.format("0x%08x", (ADRESSE_FLASH_DEBUT_ENTETE_BOOTLOAD)), 4, "long", (float)1.0, (float) 0.0, (float) -1, true, (float) 0.0, false,null,null));
            mSingleton.MapParamBootLoader.put("bl_presence", new Parametre("bl_presence", "", "", (double) 0, String.format("0x%08x", (ADRESSE_FLASH_DEBUT_ENTETE_BOOTLOAD+ENTETE_BOOTLOAD_OFFSET_PRESENCE_PGM)), 4, "long", (float)1.0, (float) 0.0, (float) -1, true, (float) 0.0, false,null,null));
            mSingleton.MapParamBootLoader.put("bl_version_boot", new Parametre("bl version_boot", "", "", (double) 0, String.format("0x%08x", (ADRESSE_FLASH_DEBUT_ENTETE_BOOTLOAD+ENTETE_BOOTLOAD_OFFSET_VERSION_PGM)), 4, "float", (float)1.0, (float) 0.0, (float) -1, true, (float) 0.0, false,null,null));
            // Header offset +12 (0xE0C) has no named constant.
            mSingleton.MapParamBootLoader.put("bl_ptr_reset_boot", new Parametre("bl_ptr_reset_boot", "", "", (double) 0, String.format("0x%08x", (ADRESSE_FLASH_DEBUT_ENTETE_BOOTLOAD+12)), 4, "long", (float)1.0, (float) 0.0, (float) -1, true, (float) 0.0, false,null,null));
            mSingleton.MapParamBootLoader.put("bl_adresse_flash_appli", new Parametre("adresse_flash_appli", "", "", (double) 0, String.format("0x%08x", (ADRESSE_FLASH_DEBUT_ENTETE_BOOTLOAD+ENTETE_BOOTLOAD_OFFSET_ADR_APPLI)), 4, "long", (float)1.0, (float) 0.0, (float) -1, true, (float) 0.0, false,null,null));

            // These six application header addresses are placeholders until
            // MiseAJourAdresseEnteteProgramme moves them to the address the board reports.
            mSingleton.MapParamBootLoader.put("type_entete", new Parametre("type_entete", "", "", (double) 0, String.format("0x%08x", (ADRESSE_FLASH_DEBUT_ENTETE_APPLI_DEFAUT)), 4, "long", (float)1.0, (float) 0.0, (float) -1, true, (float) 0.0, false,null,null));
            mSingleton.MapParamBootLoader.put("pgm_presence", new Parametre("pgm_presence", "", "", (double) 0, String.format("0x%08x", (ADRESSE_FLASH_DEBUT_ENTETE_APPLI_DEFAUT+ENTETE_PGM_OFFSET_PRESENCE_PGM)), 4, "long", (float)1.0, (float) 0.0, (float) -1, true, (float) 0.0, false,null,null));
            mSingleton.MapParamBootLoader.put("pgm_version", new Parametre("pgm_version", "", "", (double) 0, String.format("0x%08x", (ADRESSE_FLASH_DEBUT_ENTETE_APPLI_DEFAUT+ENTETE_PGM_OFFSET_VERSION_PGM)), 4, "float", (float)1.0, (float) 0.0, (float) -1, true, (float) 0.0, false,null,null));
            mSingleton.MapParamBootLoader.put("pgm_nom", new Parametre("pgm_nom", "", "", (double) 0, String.format("0x%08x", (ADRESSE_FLASH_DEBUT_ENTETE_APPLI_DEFAUT+ENTETE_PGM_OFFSET_NOM_PGM)), 16, "string", (float)1.0, (float) 0.0, (float) -1, true, (float) 0.0, false,null,null));
            mSingleton.MapParamBootLoader.put("pgm_description", new Parametre("pgm_description", "", "", (double) 0, String.format("0x%08x", (ADRESSE_FLASH_DEBUT_ENTETE_APPLI_DEFAUT+ENTETE_PGM_OFFSET_DESCRIPTION)), 16, "string", (float)1.0, (float) 0.0, (float) -1, true, (float) 0.0, false,null,null));
            mSingleton.MapParamBootLoader.put("pgm_checksum", new Parametre("pgm_checksum", "", "", (double) 0, String.format("0x%08x", (ADRESSE_FLASH_DEBUT_ENTETE_APPLI_DEFAUT+ENTETE_PGM_OFFSET_CS_FLASH)), 4, "long", (float)1.0, (float) 0.0, (float) -1, true, (float) 0.0, false,null,null));

        }

    }

    /**
     * Moves the application header descriptors onto the board's bl_adresse_flash_appli value: with
     * 0x1A000, pgm_version moves to 0x1A008 and pgm_checksum to 0x1A034. The map must already be
     * filled and that value already read, or get returns null.
     */
    public static void MiseAJourAdresseEnteteProgramme()
    {
         DeviceScanActivity.mSingleton.MapParamBootLoader.get("type_entete").Adresse= String.format("0x%08x", (int)DeviceScanActivity.mSingleton.MapParamBootLoader.get("bl_adresse_flash_appli").Valeur);
         DeviceScanActivity.mSingleton.MapParamBootLoader.get("pgm_presence").Adresse = String.format("0x%08x", ((int)DeviceScanActivity.mSingleton.MapParamBootLoader.get("bl_adresse_flash_appli").Valeur+ENTETE_PGM_OFFSET_PRESENCE_PGM));
         DeviceScanActivity.mSingleton.MapParamBootLoader.get("pgm_version").Adresse = String.format("0x%08x", ((int)DeviceScanActivity.mSingleton.MapParamBootLoader.get("bl_adresse_flash_appli").Valeur+ENTETE_PGM_OFFSET_VERSION_PGM));
         DeviceScanActivity.mSingleton.MapParamBootLoader.get("pgm_nom").Adresse = String.format("0x%08x", ((int)DeviceScanActivity.mSingleton.MapParamBootLoader.get("bl_adresse_flash_appli").Valeur+ENTETE_PGM_OFFSET_NOM_PGM));
         DeviceScanActivity.mSingleton.MapParamBootLoader.get("pgm_description").Adresse = String.format("0x%08x", ((int)DeviceScanActivity.mSingleton.MapParamBootLoader.get("bl_adresse_flash_appli").Valeur+ENTETE_PGM_OFFSET_DESCRIPTION));
         DeviceScanActivity.mSingleton.MapParamBootLoader.get("pgm_checksum").Adresse = String.format("0x%08x", ((int)DeviceScanActivity.mSingleton.MapParamBootLoader.get("bl_adresse_flash_appli").Valeur+ENTETE_PGM_OFFSET_CS_FLASH));
    }

}
