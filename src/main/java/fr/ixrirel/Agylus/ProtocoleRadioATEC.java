package fr.ixrirel.Agylus;

import java.util.Locale;


public class ProtocoleRadioATEC {
	
	private static final String TAG_DEBUG = "EOLESENSE";
	
	/**
	 * getInstance runs once, when the class loads. Every map lookup below assumes its key is
	 * present, because a missing key fails on .Adresse.
	 */
	static volatile SingletonATEC mSingleton = SingletonATEC.getInstance();
	
	/**
	 * These uppercase digits set the case of every hex string built from byte arrays.
	 */
	protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();
	
	public static final String CODE_ASCII_V = "56"; //lettre V
	public static final String CODE_ASCII_M = "4D"; //lettre M
	public static final String CODE_ASCII_C = "43"; //lettre C
	
	/**
	 * Formate une commande de lecture en RAM de la voie radio
	 * @param Adresse
	 * @param nbOctets
	 */
	public static void LectureMemoireRAM(String zone, String numeroRadio, String Adresse, int nbOctets) {
		String envoi;
		// The byte count is always sent as two hex digits, e.g. 2 becomes "02" and 64 becomes
		// "40". Counts of 255 or more match neither branch and queue no frame.
		if ((nbOctets) < 16) {
			// substring(2) drops the two leading characters of the address, the "0x" that the
			// String.format calls in this class produce. Every address passed in must carry such a
			// prefix.
			envoi = "(L" + zone + numeroRadio + Adresse.substring(2, Adresse.length()) + "0"+Integer.toHexString(nbOctets).toUpperCase(Locale.getDefault());
			ThreadGestionProtocole.PutInlistEmission(envoi);
		} else if ((nbOctets >= 16) && (nbOctets < 255)) {
			envoi = "(L" + zone + numeroRadio + Adresse.substring(2, Adresse.length()) + Integer.toHexString(nbOctets).toUpperCase(Locale.getDefault());
			ThreadGestionProtocole.PutInlistEmission(envoi);
		}
	}
	/**
	 * Formate une commande d'écriture en RAM de la voie radio
	 * @param Adresse
	 * @param valeur
	 */
	public static void EcritureMemoire(String zone, String numeroRadio,String Adresse, String valeur, boolean reorganisation) {

		String envoi;

		// When true, the whole value goes through the reordering. Callers that prefix a command
		// letter pass false and reorder only the numeric operand, so the letter stays first.
		if (reorganisation == true) {
			valeur = ThreadGestionProtocole.ReordonnnementTrameLittleBigEndian(valeur);
		}
		envoi = "(E" + zone + numeroRadio + Adresse.substring(2, Adresse.length()) + valeur;
		ThreadGestionProtocole.PutInlistEmission(envoi);
	}
	/**
	 * Formate une commande de lecture en Boot de la voie radio
	 * @param Adresse
	 * @param nbOctets
	 */
	public static void LectureMemoireRAMBoot(String zone, String numeroRadio,String Adresse, int nbOctets) {
		String envoi;
		// Same two-digit count rule as LectureMemoireRAM, but the frame opens with "{" for the
		// boot loader instead of "(".
		if ((nbOctets) < 16) {
			envoi = "{L" + zone + numeroRadio + Adresse.substring(2, Adresse.length()) + "0"+Integer.toHexString(nbOctets).toUpperCase(Locale.getDefault());
			ThreadGestionProtocole.PutInlistEmission(envoi);
		} else if ((nbOctets >= 16) && (nbOctets < 255)) {
			envoi = "{L" + zone + numeroRadio + Adresse.substring(2, Adresse.length()) + Integer.toHexString(nbOctets).toUpperCase(Locale.getDefault());
			ThreadGestionProtocole.PutInlistEmission(envoi);
		}
	}
	
	/**
	 * Formate une commande d'écriture en Boot de la voie radio
	 * @param Adresse
	 * @param valeur
	 */
	public static void EcritureMemoireBoot(String zone, String numeroRadio,String Adresse, String valeur, boolean reorganisation) {
	
		String envoi;
		if (reorganisation == true) {
			valeur = ThreadGestionProtocole.ReordonnnementTrameLittleBigEndian(valeur);
		}
		envoi = "{E" + zone + numeroRadio + Adresse.substring(2, Adresse.length()) + valeur;
		ThreadGestionProtocole.PutInlistEmission(envoi);
	}
	/**
	 * Formate une commande d'effacement d'un secteur Flash de l'Atec
	 * @param Adresse
	 */
	public static void EffacementSecteurFlash(String zone, String numeroRadio,String Adresse) {
		String envoi;
		envoi = "(F" + zone + numeroRadio + Adresse.substring(2, Adresse.length());
		ThreadGestionProtocole.PutInlistEmission(envoi);
	}
	/**
	 * Formate une commande d'effacement d'un secteur Flash de l'Atec, commande utilisée pour le boot loader
	 * @param Adresse
	 */
	public static void EffacementSecteurFlashDepuisBoot(String zone, String numeroRadio,String Adresse) {
		String envoi;
		envoi = "{F" + zone + numeroRadio + Adresse.substring(2, Adresse.length());
		ThreadGestionProtocole.PutInlistEmission(envoi);
	}
	/**
	 * Formate une commande d'effacement de la zone programme de l'ATEC
	 */
	public static void EffacementPartielFlashDepuisBoot() {
		String envoi;
		// The zone "TR" is built into the prefix here, so this frame has no zone parameter.
		envoi = "{HTR" + SingletonATEC.NumeroRadio + mSingleton.MapParamBootLoader.get("pgm_presence").Adresse.substring(2, mSingleton.MapParamBootLoader.get("pgm_presence").Adresse.length());
		ThreadGestionProtocole.PutInlistEmission(envoi);
	}
	
	/**
	 * Formate une commande de lecture du niveau de batteries (en mV) de l'Agylus
	 */
	public static void LectureNiveauPileAgylus() {
		
		LectureMemoireRAM("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("image_Mes_Piles_mV").Adresse,2);
	}
	/**
	 * Formate une commande de lecture de l'état de l'Agylus
	 */
	public static void LectureEtatgylus() {
		
		// Two frames are queued in this order, process state first, then the current alarm.
		LectureMemoireRAM("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("etat_process").Adresse,3);     //Etat sortie Agylus + heure
		LectureMemoireRAM("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("alarme_en_cours_type").Adresse,8); //Alarme
		
	}
	/**
	 * Formate une commande de lecture du sélecteur de mode silencieux
	 */
	public static void LectureModeSilencieux() {
		
		LectureMemoireRAM("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("mode_silencieux").Adresse,4);
	}
	/**
	 * Formate une commande de lecture de l'heure relative de l'Agylus
	 */
	public static void LectureHeureRelativeAgylus() {
		LectureMemoireRAM("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("temps_relatif_sec").Adresse,4);
	}
	/**
	 * Formate une commande de lecture des réglages de l'Agylus
	 */
	public static void LectureReglagesAgylus() {
			
		// Radio settings and relay settings are read as two separate frames.
		LectureMemoireRAM("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("canal_radio").Adresse,64);         //config radio
		
		LectureMemoireRAM("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("config_relais").Adresse,28);         //config_relais
	}
	
	
	/**
	 * Formate une commande de lecture de l'historique
	 * @param premier
	 * @param dernier
	 */
	public static void LectureJournalEvenementAgylus(int premier, int dernier) {

		// 0/0 is the special request for the index of the last event, not a range.
		if ((premier == 0) && (dernier == 0)) { //lecture de l'indice du dernier événement

			LectureMemoireRAM("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("histo_indice_dernier_evt").Adresse,4);
			
		} else if (dernier > premier) {  //lecture sur plage que si dernier > premier

			// Each journal entry is 16 bytes from base 0x3A804. For premier=2 and dernier=5 this
			// reads 64 bytes from 0x0003a824. Ranges over 15 entries exceed 254 bytes, so
			// LectureMemoireRAM queues nothing for them.
			LectureMemoireRAM("TR", SingletonATEC.NumeroRadio, String.format("0x%08x", (0x3A804 + (premier * T4R3.TAILLE_EVENEMENT))),(dernier- premier +1)*T4R3.TAILLE_EVENEMENT);
		
		} else if ((dernier < premier) && (premier > 250) && (dernier < 5)){ //gestion roulant sur derniere plage ou avant derniere

			// Wrap-around in two frames: the tail from premier, then the head from entry 0 to
			// dernier. For premier=252 and dernier=2 this reads 32 bytes from 0x0003b7c4, then 48
			// bytes from 0x0003a804. Other cases with dernier <= premier, apart from 0/0, queue
			// nothing.
			LectureMemoireRAM("TR", SingletonATEC.NumeroRadio, String.format("0x%08x", (0x3A804 + (premier * T4R3.TAILLE_EVENEMENT))),(T4R3.INDEX_MAX_LISTE_EVENEMENT_AGYLUS-premier)* T4R3.TAILLE_EVENEMENT);
			LectureMemoireRAM("TR", SingletonATEC.NumeroRadio, String.format("0x%08x", (0x3A804 + (0))),(dernier + 1) * T4R3.TAILLE_EVENEMENT);
		}
	}
	/**
	 * Formate une commande de lecture du carnet de contacts
	 * @param premier
	 * @param nombre
	 */
	public static void LectureCarnetContactsAgylus(int premier, int nombre) {

		if (premier==0) {  //On lit la surveillance du carnet de contact
			LectureMemoireRAM("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("detection_disparition_membre").Adresse,1);
		} 
		// Each contact is 20 bytes from 0x20002D8C, so at most 12 contacts fit under the 254-byte
		// limit of one read. Index 0 first queues the surveillance flag read.
		LectureMemoireRAM("TR", SingletonATEC.NumeroRadio,String.format("0x%08x", T4R3.ADRESSE_DEBUT_CARNET_CONTACT_AGYLUS + (premier * T4R3.TAILLE_CONTACT)),nombre*T4R3.TAILLE_CONTACT);
		
	}
	
	/**
	 * Formate une commande d'annulation de surveillance d'un contact
	 * @param numeroRadioContact
	 */
	public static void EnvoiCommandeSuppressionSurveillanceContact(int numeroRadioContact) {
		
		// Frame data is the ASCII hex of the letter ("d" gives "64"), then the 8-digit hex of
		// numeroRadioContact after reordering.
		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("commande_prot").Adresse , ConversionBytesToHex(("d").getBytes()).toUpperCase() + ThreadGestionProtocole.ReordonnnementTrameLittleBigEndian(String.format("%08x",numeroRadioContact)), false);
	}
	/**
	 * Formate une commande de réintégration de surveillance d'un contact
	 * @param numeroRadioContact
	 */
	public static void EnvoiCommandeReintegrationSurveillanceContact(int numeroRadioContact) {
		
		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("commande_prot").Adresse , ConversionBytesToHex(("D").getBytes()).toUpperCase() + ThreadGestionProtocole.ReordonnnementTrameLittleBigEndian(String.format("%08x",numeroRadioContact)), false);
	}
	/**
	 * Formate une commande de jeu de mélodie sur appui d'une touche d'un contact
	 * @param numeroRadioContact
	 */
	public static void EnvoiCommandeMelodieSurContact(int numeroRadioContact) {
		
		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("commande_prot").Adresse , ConversionBytesToHex(("S").getBytes()).toUpperCase() + ThreadGestionProtocole.ReordonnnementTrameLittleBigEndian(String.format("%08x",numeroRadioContact)), false);
	}
	
	/**
	 * Formate une commande de lecture des paramètres en Flash de l'Agylus
	 */
	public static void LectureParamFlashAgylus() {
		
		LectureMemoireRAM("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("repere_debut_flash").Adresse,128);
	}
	/**
	 * Formate une commande de lecture de l'identification de l'Agylus
	 */
	public static void LectureIdentiteAgylus() {
		
		LectureMemoireRAM("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("nom_programme").Adresse,22);
		LectureMemoireRAM("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("alias_T4R3").Adresse,32);
	}
	/**
	 * Formate une commande de lecture de la version du logiciel de l'Agylus
	 */
	public static void LectureVersionSoftAgylus() {
		
		LectureMemoireRAM("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("version_programme").Adresse,4);   //version SW
	
	}
	/**
	 * Formate une commande de lecture des compteurs sauvegardés de l'Agylus
	 */
	public static void LectureCompteurAgylus() {
			
		LectureMemoireRAM("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("temps_relatif_sec").Adresse,72); //lecture des compteurs
		// This reads 43 bytes from last_id_google, the same area that EcritureIdGoogleRamSauv
		// writes.
		LectureMemoireRAM("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("last_id_google").Adresse,43);    //lecture de l'ID Google sauvegardée dans l'ATEC
	}
	/**
	 * Formate une commande d'écriture du mode silencieux de l'Agylus
	 */
	public static void EcritureModeSilencieux(int mode) {
		
		// "%08x" always gives 8 digits, and a negative mode gives its two's complement. The
		// reordering then applies to the whole value.
		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("mode_silencieux").Adresse , String.format("%08x",(mode)) , true);
	}
	/**
	 * Formate une commande d'écriture du son d'avertissement de changement de position du sélecteur mode silencieux de l'Agylus
	 */
	public static void EcritureModeSilencieuxDefaut(int mode) {
		
		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("son_defaut_actif").Adresse , String.format("%08x",(mode)),true);
	}
	/**
	 * Formate une commande d'écriture du mode flash de l'Agylus
	 */
	public static void EcritureModeFlashActif(int mode) {

		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("flash_actif").Adresse , String.format("%08x",(mode)),true);
	}
	/**
	 * Formate une commande d'écriture du numéro de la zone d'alarme
	 */
	public static void EcritureZoneAlarme(int numeroZone) {

		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("nr_zone_alarme").Adresse , String.format("%08x",(numeroZone)),true);
	}
	/**
	 * Formate une commande d'écriture du numéro de la zone site
	 */
	public static void EcritureZoneSite(int numeroZone) {

		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("nr_zone_site").Adresse , String.format("%08x",(numeroZone)),true);
	}
	/**
	 * Formate une commande d'écriture du numéro de la zone détection
	 */
	public static void EcritureZoneDeclenchement(int numeroZone) {

		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("nr_zone_detection").Adresse , String.format("%08x",(numeroZone)),true);
	}
	/**
	 * Formate une commande d'écriture du canal radio de l'Agylus
	 */
	public static void EcritureCanalRadio(int canalRadio) {

		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("canal_radio").Adresse , String.format("%08x",(canalRadio)),true);
	}
	/**
	 * Formate une commande d'écriture du type alarme de l'Agylus
	 */
	public static void EcritureTypeAlarme(int typeAlarme) {

		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("type_alarme").Adresse , String.format("%08x",(typeAlarme)),true);
	}
	/**
	 * Formate une commande d'écriture de l'alias T4R3
	 */
	public static void EcritureAliasT4R3(String valeur) {

		// The "00" byte after the text ends the string in device memory. Characters outside ASCII
		// may take several bytes under the default charset.
		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("alias_T4R3").Adresse , ConversionBytesToHex((valeur).getBytes()).toUpperCase()+ "00", false);
	}
	/**
	 * Formate une commande d'écriture du mode solo
	 */
	public static void EcritureModeSolo(int modeSolo) {

		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("mode_solo").Adresse , String.format("%08x",(modeSolo)),true);
	}
	/**
	 * Formate une commande d'écriture du mode sonnerie école de l'Agylus
	 */
	public static void EcritureActivationSonnerieEcole(int etatActivationSonnerieEcole) {

		// "%02x" sends a single byte here, where most writes send four bytes with "%08x". Values
		// above 0xFF produce extra digits.
		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("sonnerie_ecole_active").Adresse , String.format("%02x",(etatActivationSonnerieEcole)),true);
	}
	/**
	 * Formate une commande d'écriture de l'ID Google en RAM Agylus
	 */
	public static void EcritureIdGoogleRamSauv(String idGoogle) {

		// Same NUL-terminated layout as the alias write.
		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("last_id_google").Adresse , ConversionBytesToHex((idGoogle).getBytes()).toUpperCase() + "00", false);
	}
	
	/**
	 * Formate une commande d'écriture du numéro de tel en RAM Agylus
	 */
	public static void EcritureNumeroTelRamSauv(int numeroTel) {

		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("last_num_tel").Adresse , String.format("%08x",(numeroTel)),true);
	}
	
	/**
	 * Formate une commande d'écriture du type de déclenchement d'un relais de l'Agylus
	 */
	public static void EcritureTypeDeclenchementRelais(int typeDeclenchement) {

		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("config_relais").Adresse , String.format("%08x",(typeDeclenchement)),true);
	}
	
	/**
	 * Formate une commande d'écriture du type d'alarme sur l'entrée de la passerelle
	 */
	public static void EcritureTypeAlarmeSurEntreePasserelle(int typeAlarme) {

		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("pass_type_alarme_sur_entree").Adresse , String.format("%08x",(typeAlarme)),true);
	}
	/**
	 * Formate une commande d'écriture du mode de fonctionnement du relais Agylus
	 */
	public static void EcritureModeFonctionnementRelais(int modeFonctionnement) {

		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("relais_mode_fnct").Adresse , String.format("%08x",(modeFonctionnement)),true);
	}
	/**
	 * Formate une commande d'écriture de la durée de déclenchement du relais Agylus
	 */
	public static void EcritureDureeActivationRelais(int duree) {

		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("relais_duree_imp_sec").Adresse , String.format("%08x",(duree)),true);
	}
	/**
	 * Formate une commande d'écriture du choix de sonnerie école de l'Agylus
	 */
	public static void EcritureChoixSonnerieEcole(int typeSon) {

		// One byte, as for the school bell activation flag.
		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("type_sonnerie_ecole").Adresse , String.format("%02x",(typeSon)),true);
	}
	/**
	 * Formate une commande d'écriture de la durée de sonnerie école de l'Agylus
	 */
	public static void EcritureDureeSonnerieEcole(int duree) {

		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("duree_sonnerie_ecole_sec").Adresse , String.format("%08x",(duree)),true);
	}
	/**
	 * Formate une commande d'effacement de l'historique de l'Agylus
	 */
	public static void EnvoiCommandeEffaceHistorique() {

		// The single letter "H" is written to the command area, with no operand.
		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("commande_prot").Adresse , ConversionBytesToHex(("H").getBytes()).toUpperCase() , false);
	}
	/**
	 * Formate une commande de remise à défaut des paramètres de l'Agylus
	 */
	public static void EnvoiCommandeRemiseADefautAgylus() {
		
		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("commande_prot").Adresse , ConversionBytesToHex(("E").getBytes()).toUpperCase() , false);
	}
	/**
	 * Formate une commande d'écriture en Boot d'un tableau d'octets
	 * @param Adresse
	 * @param valeur
	 */
	public static void EnvoiByteArray(String Adresse, byte[] valeur) {

		// This uses the boot write frame "{E", the same one EnvoiByteArrayBoot uses.
		EcritureMemoireBoot("TR", SingletonATEC.NumeroRadio,Adresse , ConversionBytesToHex(valeur).toUpperCase(), false);
	}
	
	/**
	 * Formate une commande d'écriture en Boot d'un tableau d'octets
	 * @param Adresse
	 * @param valeur
	 */
	public static void EnvoiByteArrayBoot(String Adresse, byte[] valeur) {

		EcritureMemoireBoot("TR", SingletonATEC.NumeroRadio,Adresse , ConversionBytesToHex(valeur).toUpperCase(), false);
	}
	
	/**
	 * Envoie une trame brute sans mise en forme
	 * @param trame
	 */
	public static void EnvoiTrameBrute(String trame) {

		// The frame is queued exactly as given, with no prefix, zone or hex conversion.
		ThreadGestionProtocole.PutInlistEmission(trame);
	}
	
	/**
	 * Formate une commande protocole écrite dans la zone commande de l'Agylus
	 * @param valeur
	 */
	public static void EnvoiCommandeProtocole(String valeur) {

		// Each character of valeur becomes its byte in hex, with no operand and no reordering.
		EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("commande_prot").Adresse , ConversionBytesToHex((valeur).getBytes()).toUpperCase() , false);
	}
	
	/**
	 * Formate une commande de lancement du programme de l'Agylus
	 */
	public static void LancementApplication() {
		// This start command is a fixed boot frame. Its only variable part is the radio number.
		ThreadGestionProtocole.PutInlistEmission( "{GTR" + SingletonATEC.NumeroRadio + "01");

	}
	
	/**
	 * Formate une commande de lecture en RAM de la voie radio de l'entête du bootloader
	 */
	public static void LectureEnteteBootLoaderDepuisBoot() {
		
		// The boot-side header read is 28 bytes, while LectureEnteteBootLoader reads 24 bytes
		// through the application frame.
		LectureMemoireRAMBoot("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamBootLoader.get("bl_version_boot").Adresse,28);
	}
	/**
	 * Formate une commande de lecture en Flash de l'ATEC de l'entête Application
	 */
	public static void LectureEnteteApplication() {
		LectureMemoireRAM("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamBootLoader.get("pgm_presence").Adresse,44);
		
	}
	/**
	 * Formate une commande de lecture en RAM de la voie radio de l'entête du bootloader
	 */
	public static void LectureEnteteBootLoader() {
		
		LectureMemoireRAM("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamBootLoader.get("bl_version_boot").Adresse,24);
	}
	/**
	 * Formate une commande de lecture de l'entête Application depuis le boot
	 */
	public static void LectureEnteteApplicationDepuisBoot() {

		LectureMemoireRAMBoot("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamBootLoader.get("pgm_presence").Adresse,44);
	}
	/**
	 * Formate une commande de redemarrage de l'Atec par reset Boot
	 */
	public static void ResetBootDepuisBoot() {
		String envoi;
		// The reset frame carries no address, only the radio number and "R".
		envoi = "{CTR" + SingletonATEC.NumeroRadio + "R";
		ThreadGestionProtocole.PutInlistEmission(envoi);
	}
	
	/**
	 * Formate une commande d'alarme
	 * @param typeAlarme
	 */
	public static void EnvoiCommandeAlarme(int typeAlarme) {

		// Only types 1 to 8 map to a command letter. Any other value queues nothing.
		switch (typeAlarme) {
		case SingletonATEC.QUICK_ALARME_PPMS_ATTENTAT_ON:
			EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("commande_prot").Adresse , ConversionBytesToHex(("F").getBytes()).toUpperCase() , false);
			break;
		case SingletonATEC.QUICK_ALARME_PPMS_ATTENTAT_OFF:
			EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("commande_prot").Adresse , ConversionBytesToHex(("G").getBytes()).toUpperCase() , false);
			break;
		case SingletonATEC.QUICK_ALARME_PPMS_EVAC_ON:
			EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("commande_prot").Adresse , ConversionBytesToHex(("M").getBytes()).toUpperCase() , false);
			break;
		case SingletonATEC.QUICK_ALARME_PPMS_EVAC_OFF:
			EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("commande_prot").Adresse , ConversionBytesToHex(("N").getBytes()).toUpperCase() , false);
			break;
		case SingletonATEC.QUICK_ALARME_PPMS_MAS_ON:
			EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("commande_prot").Adresse , ConversionBytesToHex(("V").getBytes()).toUpperCase() , false);
			break;
		case SingletonATEC.QUICK_ALARME_PPMS_MAS_OFF:
			EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("commande_prot").Adresse , ConversionBytesToHex(("W").getBytes()).toUpperCase() , false);
			break;
		case SingletonATEC.QUICK_ALARME_PPMS_MAA_ON:
			EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("commande_prot").Adresse , ConversionBytesToHex(("X").getBytes()).toUpperCase() , false);
			break;
		case SingletonATEC.QUICK_ALARME_PPMS_MAA_OFF:
			EcritureMemoire("TR", SingletonATEC.NumeroRadio,mSingleton.MapParamAgylus.get("commande_prot").Adresse , ConversionBytesToHex(("Y").getBytes()).toUpperCase() , false);
			break;
		}
	}
	/**
	 * Convertit un int en une string hexa d'au moins 8 caractères
	 * @param valueDecimal
	 */
	public static String ConversionIntToHex(int valueDecimal) {
		
		String Convert;
    	int Reste;
    	
    	// Negative values already give 8 digits in two's complement, so padding only applies to
    	// non-negative values. The output is lowercase, unlike ConversionBytesToHex.
    	Convert = Integer.toHexString(valueDecimal);
    	
		Reste=8-Convert.length();
		
		for (int a=0;a<Reste;a++){
			Convert = "0" + Convert;
		}
    	return Convert;
	}
	/**
	 * Convertit un long en une string hexa d'au moins 8 caractères
	 * @param valueDecimal
	 */
	public static String ConversionLongToHex(long valueDecimal) {

		String Convert;
    	int Reste;
    	
    	// Values above 0xFFFFFFFF give more than 8 digits and are not truncated.
    	Convert = Long.toHexString(valueDecimal);
    	
		Reste=8-Convert.length();
		
		for (int a=0;a<Reste;a++){
			Convert = "0" + Convert;
		}
    	return Convert;
	}
	/**
	 * Convertit un bytes[] en une string hexa 
	 * @param bytes
	 */
	public static String ConversionBytesToHex(byte[] bytes) {

	    char[] hexChars = new char[bytes.length * 2];
	    int v;
	    for ( int j = 0; j < bytes.length; j++ ) {
	        // Masking with 0xFF stops sign extension, so byte -1 becomes "FF" rather than an index
	        // out of range. An empty array gives "".
	        v = bytes[j] & 0xFF;
	        // The high nibble goes first, so the output keeps the byte order of the array.
	        // hexArray is uppercase, so the result is already uppercase.
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
	
}
