/*
 * Runs the home screen. It inflates the layout, shows the action bar and wires three image buttons
 * (scan, diagnostic and quick alarm) to the host DeviceScanActivity and to the state shared in
 * SingletonATEC. The scan and diagnostic buttons record the chosen interface, clear the pending
 * alarm, purge the Bluetooth state, and then either start a scan or, when already connected, grey
 * out the icons. The quick alarm button asks for a four-character code until the feature is
 * enabled; after that it opens a dialog of trigger and stop buttons that call QuickAlarmOnOff. The
 * views are held in static fields so the static refresh methods can repaint them from outside,
 * which means onCreateView must have run before any of those methods is called.
 */
package fr.ixrirel.Agylus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The views are stored in static fields, so the static methods below always draw on the hierarchy
 * from the most recent onCreateView.
 */
public class SwitchMainFragment extends Fragment {

	public static final boolean DEBUG = false;
	
	private static final String TAG_DEBUG = "AGYLUS";

	/**
	 * These are the two values TypeInterfaceChoisie can take: the scan button sets the first and
	 * the diagnostic button sets the second.
	 */
	public static final int TYPE_INTERFACE_CLASSIQUE = 0;
	public static final int TYPE_INTERFACE_DIAGNOSTIC = 1;
	
	/**
	 * The scan and diagnostic click handlers write this field just before they start a scan or
	 * purge the connection.
	 */
	public int TypeInterfaceChoisie = TYPE_INTERFACE_CLASSIQUE;

	/**
	 * This field, like the static views below, is null until onCreateView first runs and is
	 * replaced each time the layout is inflated again.
	 */
	static TextView tv_VersionApp;

	static TextView tv_BoutonScan;
	static TextView tv_BoutonDiagnostic;
	static TextView tv_BoutonQuickAlarm;

	/**
	 * The scan and diagnostic icons switch between blue and grey drawables; the quick alarm icon
	 * switches between on and off drawables and between 0.2 and full opacity.
	 */
	static ImageView iv_BoutonSCAN;
	static ImageView iv_BoutonDiagnostic;
	static ImageView iv_BoutonQuickAlarm;

	// Ignore le premier rafraichissement apres connexion
	static boolean absorption1erRafraichissement;

	/**
	 * This dialog is kept so QuickAlarmOnOff can close it once an alarm has been handled.
	 */
	private AlertDialog alertDialogChoixQuickAlarm;
	/**
	 * This dialog is kept as a field while the code entry dialog is showing.
	 */
	private AlertDialog alertDialogCodeActivationFonctionQuickAlarm;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		// The view is not attached to the container here, because the fragment manager adds the
		// returned view itself.
		final View rootView = inflater.inflate(R.layout.fragment_switch_main, container, false);


		((DeviceScanActivity)getActivity()).getSupportActionBar().show();

		// These assignments overwrite the static fields, so from now on every static refresh
		// method targets this new view hierarchy.
		iv_BoutonSCAN = (ImageView)rootView.findViewById(R.id.imageViewBoutonScan);
		iv_BoutonDiagnostic = (ImageView) rootView.findViewById(R.id.imageViewBoutonDiagnostic);
		iv_BoutonQuickAlarm = (ImageView) rootView.findViewById(R.id.imageViewBoutonQuickAlarm);

		tv_BoutonScan = (TextView) rootView.findViewById(R.id.textViewBoutonScan);
		tv_BoutonDiagnostic = (TextView) rootView.findViewById(R.id.textViewBoutonDiagnostic);
		tv_BoutonQuickAlarm = (TextView) rootView.findViewById(R.id.textViewBoutonQuickAlarm);
		tv_VersionApp = (TextView)rootView.findViewById(R.id.textViewVersionApp);


		// The version text is hard-coded here rather than read from the package information.
		tv_VersionApp.setText("1.49");

		tv_BoutonScan.setText(R.string.scan);
		tv_BoutonDiagnostic.setText(R.string.diagnostic);

		// Both launch icons start in blue; the refresh methods and the click handlers later swap
		// them between blue and grey.
		iv_BoutonSCAN.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(),R.drawable.scan_bleu_accueil,null));
		iv_BoutonDiagnostic.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(),R.drawable.diag_bleu_accueil,null));

		// While the feature is not activated, the quick alarm icon shows the off drawable at 20%
		// opacity. Once activated, only the opacity is restored here, and
		// RafraichissementAffichage chooses between the on and off drawables.
		if(DeviceScanActivity.mSingleton.activationFonctionQuickAlarm == false) {

			iv_BoutonQuickAlarm.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.quick_alarm_off, null));
			iv_BoutonQuickAlarm.setAlpha(0.2f);
		}else {
			iv_BoutonQuickAlarm.setAlpha(1f);
		}


		iv_BoutonQuickAlarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// A click either asks for the activation code or, once the feature is active,
				// opens the dialog for choosing an alarm.
				if(DeviceScanActivity.mSingleton.activationFonctionQuickAlarm == false) {

					// A valid code sets activationFonctionQuickAlarm, so the next click on this
					// button goes to the else branch.
					DialogDemandeCodePin();

				}else {

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					LayoutInflater inflater = getActivity().getLayoutInflater();
					View titreChoix = inflater.inflate(R.layout.fragment_choix_quick_alarm, null);
					builder.setTitle(R.string.titre_choix_quick_alarm);
					builder.setView(titreChoix);
					builder.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

					alertDialogChoixQuickAlarm = builder.create();
					alertDialogChoixQuickAlarm.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
					// show() must run before getButton and findViewById below, because the
					// dialog's buttons and content views are only created once it is shown.
					try{alertDialogChoixQuickAlarm.show();} catch (Exception e) {e.printStackTrace();}

					Button btnNegative = alertDialogChoixQuickAlarm.getButton(DialogInterface.BUTTON_NEGATIVE);
					btnNegative.setTextColor(ContextCompat.getColor(appAgylus.getContext(), R.color.bleuAgylus));


					// The On images trigger an alarm and the Off images stop one. They are looked
					// up through the dialog because its layout was inflated into the dialog.
					ImageView iVOnAttentat = (ImageView) alertDialogChoixQuickAlarm.findViewById(R.id.imageViewQuickAlarmOnAttentat);
					ImageView iVOnMiseAbriSimple = (ImageView) alertDialogChoixQuickAlarm.findViewById(R.id.imageViewQuickAlarmOnMiseAbriSimple);
					ImageView iVOnMiseAbriAmeliore = (ImageView) alertDialogChoixQuickAlarm.findViewById(R.id.imageViewQuickAlarmOnMiseAbriAmeliore);
					ImageView iVOnEvacuation = (ImageView) alertDialogChoixQuickAlarm.findViewById(R.id.imageViewQuickAlarmOnEvacuation);

					ImageView iVOffAttentat = (ImageView) alertDialogChoixQuickAlarm.findViewById(R.id.imageViewQuickAlarmAttentatOff);
					ImageView iVOffMiseAbriSimple = (ImageView) alertDialogChoixQuickAlarm.findViewById(R.id.imageViewQuickAlarmMiseAbriSimpleOff);
					ImageView iVOffMiseAbriAmeliore = (ImageView) alertDialogChoixQuickAlarm.findViewById(R.id.imageViewQuickAlarmMiseAbriAmelioreOff);
					ImageView iVOffEvacuation = (ImageView) alertDialogChoixQuickAlarm.findViewById(R.id.imageViewQuickAlarmEvacuationOff);

					// Seul le bouton d'arret de l'alarme en cours reste actif
					if(SingletonATEC.AlarmeSoftPourAffichageBoutons == SingletonATEC.QUICK_ALARME_PPMS_ATTENTAT_ON) {
						iVOffAttentat.setAlpha(1f);
						iVOffMiseAbriSimple.setAlpha(0.2f);
						iVOffMiseAbriAmeliore.setAlpha(0.2f);
						iVOffEvacuation.setAlpha(0.2f);
					}else if(SingletonATEC.AlarmeSoftPourAffichageBoutons == SingletonATEC.QUICK_ALARME_PPMS_MAS_ON) {
						iVOffAttentat.setAlpha(0.2f);
						iVOffMiseAbriSimple.setAlpha(1f);
						iVOffMiseAbriAmeliore.setAlpha(0.2f);
						iVOffEvacuation.setAlpha(0.2f);
					}else if(SingletonATEC.AlarmeSoftPourAffichageBoutons == SingletonATEC.QUICK_ALARME_PPMS_MAA_ON) {
						iVOffAttentat.setAlpha(0.2f);
						iVOffMiseAbriSimple.setAlpha(0.2f);
						iVOffMiseAbriAmeliore.setAlpha(1f);
						iVOffEvacuation.setAlpha(0.2f);
					}else if(SingletonATEC.AlarmeSoftPourAffichageBoutons == SingletonATEC.QUICK_ALARME_PPMS_EVAC_ON) {
						iVOffAttentat.setAlpha(0.2f);
						iVOffMiseAbriSimple.setAlpha(0.2f);
						iVOffMiseAbriAmeliore.setAlpha(0.2f);
						iVOffEvacuation.setAlpha(1f);
					}else{
						// Any other value, such as the inactive code or a stop code, leaves all
						// four stop images opaque.
						iVOffAttentat.setAlpha(1f);
						iVOffMiseAbriSimple.setAlpha(1f);
						iVOffMiseAbriAmeliore.setAlpha(1f);
						iVOffEvacuation.setAlpha(1f);
					}


					// The trigger images have no guard, so any trigger can be sent whatever alarm
					// is currently recorded.
					iVOnAttentat.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							QuickAlarmOnOff(SingletonATEC.QUICK_ALARME_PPMS_ATTENTAT_ON);
						}
					});

					iVOnMiseAbriSimple.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							QuickAlarmOnOff(SingletonATEC.QUICK_ALARME_PPMS_MAS_ON);
						}
					});


					iVOnMiseAbriAmeliore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							QuickAlarmOnOff(SingletonATEC.QUICK_ALARME_PPMS_MAA_ON);
						}
					});

					iVOnEvacuation.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							QuickAlarmOnOff(SingletonATEC.QUICK_ALARME_PPMS_EVAC_ON);
						}
					});


					// Each stop handler sends its stop code only when none of the other three
					// triggers is the recorded alarm, so the dimmed images are enforced and not
					// just decorative. For example, with MAS_ON recorded, tapping this image does
					// nothing; with ATTENTAT_ON or any stop code recorded, it sends ATTENTAT_OFF.
					iVOffAttentat.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if((SingletonATEC.AlarmeSoftPourAffichageBoutons != SingletonATEC.QUICK_ALARME_PPMS_MAS_ON) &&
									(SingletonATEC.AlarmeSoftPourAffichageBoutons != SingletonATEC.QUICK_ALARME_PPMS_MAA_ON)&&
									(SingletonATEC.AlarmeSoftPourAffichageBoutons != SingletonATEC.QUICK_ALARME_PPMS_EVAC_ON)) {
								QuickAlarmOnOff(SingletonATEC.QUICK_ALARME_PPMS_ATTENTAT_OFF);
							}
						}
					});



					// This uses the same guard as the attack stop, but excludes the attack,
					// enhanced shelter and evacuation triggers.
					iVOffMiseAbriSimple.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if((SingletonATEC.AlarmeSoftPourAffichageBoutons != SingletonATEC.QUICK_ALARME_PPMS_ATTENTAT_ON) &&
									(SingletonATEC.AlarmeSoftPourAffichageBoutons != SingletonATEC.QUICK_ALARME_PPMS_MAA_ON)&&
									(SingletonATEC.AlarmeSoftPourAffichageBoutons != SingletonATEC.QUICK_ALARME_PPMS_EVAC_ON)) {
								QuickAlarmOnOff(SingletonATEC.QUICK_ALARME_PPMS_MAS_OFF);
							}
						}
					});


					// This uses the same guard, excluding the simple shelter, attack and
					// evacuation triggers.
					iVOffMiseAbriAmeliore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if((SingletonATEC.AlarmeSoftPourAffichageBoutons != SingletonATEC.QUICK_ALARME_PPMS_MAS_ON) &&
									(SingletonATEC.AlarmeSoftPourAffichageBoutons != SingletonATEC.QUICK_ALARME_PPMS_ATTENTAT_ON)&&
									(SingletonATEC.AlarmeSoftPourAffichageBoutons != SingletonATEC.QUICK_ALARME_PPMS_EVAC_ON)) {
								QuickAlarmOnOff(SingletonATEC.QUICK_ALARME_PPMS_MAA_OFF);
							}
						}
					});

					// This uses the same guard, excluding the simple shelter, enhanced shelter and
					// attack triggers.
					iVOffEvacuation.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if((SingletonATEC.AlarmeSoftPourAffichageBoutons != SingletonATEC.QUICK_ALARME_PPMS_MAS_ON) &&
									(SingletonATEC.AlarmeSoftPourAffichageBoutons != SingletonATEC.QUICK_ALARME_PPMS_MAA_ON)&&
									(SingletonATEC.AlarmeSoftPourAffichageBoutons != SingletonATEC.QUICK_ALARME_PPMS_ATTENTAT_ON)) {
								QuickAlarmOnOff(SingletonATEC.QUICK_ALARME_PPMS_EVAC_OFF);
							}
						}
					});


				}



			}
		});


		iv_BoutonDiagnostic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				TypeInterfaceChoisie = TYPE_INTERFACE_DIAGNOSTIC;
				// Clearing AlarmeSoft means a scan started from this button carries no pending
				// alarm; QuickAlarmOnOff sets it before calling LancementScan(true).
				SingletonATEC.AlarmeSoft = SingletonATEC.QUICK_ALARME_INACTIF;

				// When disconnected, the old connection state is purged and automatic reconnection
				// is stopped before a plain scan is started with false.
				if (DeviceScanActivity.mConnected == false) {

					((DeviceScanActivity) getActivity()).PurgeConnectionBluetooth();
					((DeviceScanActivity) getActivity()).ArretReconnectionAutomatique();

					((DeviceScanActivity) getActivity()).LancementScan(false);


				} else {

					((DeviceScanActivity) getActivity()).PurgeConnectionBluetooth();
					((DeviceScanActivity) getActivity()).ArretReconnectionAutomatique();


					// When connected, the connection is purged and no scan is started; the icons
					// go grey until a refresh method repaints them blue.
					iv_BoutonSCAN.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(),R.drawable.scan_gris_accueil,null));
					iv_BoutonDiagnostic.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(),R.drawable.diag_gris_accueil,null));

				}


			}
		});

		iv_BoutonSCAN.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				// This handler mirrors the diagnostic one and differs only in the interface type
				// it records.
				TypeInterfaceChoisie = TYPE_INTERFACE_CLASSIQUE;
				SingletonATEC.AlarmeSoft = SingletonATEC.QUICK_ALARME_INACTIF;

				if (DeviceScanActivity.mConnected == false) {

					((DeviceScanActivity) getActivity()).PurgeConnectionBluetooth();
					((DeviceScanActivity) getActivity()).ArretReconnectionAutomatique();

					((DeviceScanActivity) getActivity()).LancementScan(false);

				} else {


					((DeviceScanActivity) getActivity()).PurgeConnectionBluetooth();
					((DeviceScanActivity) getActivity()).ArretReconnectionAutomatique();


					iv_BoutonSCAN.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(),R.drawable.scan_gris_accueil,null));
					iv_BoutonDiagnostic.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(),R.drawable.diag_gris_accueil,null));


				}


			}
		});


		return rootView;
	}

	/**
	 * Repaints all three buttons from the shared state. When disconnected, both launch icons turn
	 * blue. When connected, they turn blue unless absorption1erRafraichissement is set; in that
	 * case this call only clears the flag, so exactly one connected refresh is skipped.
	 */
	public static void RafraichissementAffichage()
	{
		if (DeviceScanActivity.mConnected == false) {
			iv_BoutonSCAN.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.scan_bleu_accueil, null));
			iv_BoutonDiagnostic.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.diag_bleu_accueil, null));
		}
		else
		{
			if (absorption1erRafraichissement == false) {
				iv_BoutonSCAN.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.scan_bleu_accueil, null));
				iv_BoutonDiagnostic.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.diag_bleu_accueil, null));
			} else {
				absorption1erRafraichissement = false;
			}
		}
		// When the feature is off, the quick alarm icon is dimmed whatever value AlarmeSoft holds.
		if(DeviceScanActivity.mSingleton.activationFonctionQuickAlarm == false) {

			iv_BoutonQuickAlarm.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.quick_alarm_off, null));
			iv_BoutonQuickAlarm.setAlpha(0.2f);
		}else {
			iv_BoutonQuickAlarm.setAlpha(1f);

			// Codes impairs : alarme declenchee, codes pairs : alarme arretee
			switch (SingletonATEC.AlarmeSoft) {
				// There is no default case, so an AlarmeSoft value not listed here leaves the
				// current drawable in place.
				case SingletonATEC.QUICK_ALARME_INACTIF: iv_BoutonQuickAlarm.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(),R.drawable.quick_alarm_off,null)); break;
				case SingletonATEC.QUICK_ALARME_PPMS_ATTENTAT_ON: iv_BoutonQuickAlarm.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(),R.drawable.quick_alarm_on,null)); break;
				case SingletonATEC.QUICK_ALARME_PPMS_ATTENTAT_OFF: iv_BoutonQuickAlarm.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(),R.drawable.quick_alarm_off,null)); break;
				case SingletonATEC.QUICK_ALARME_PPMS_EVAC_ON: iv_BoutonQuickAlarm.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(),R.drawable.quick_alarm_on,null)); break;
				case SingletonATEC.QUICK_ALARME_PPMS_EVAC_OFF: iv_BoutonQuickAlarm.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(),R.drawable.quick_alarm_off,null)); break;
				case SingletonATEC.QUICK_ALARME_PPMS_MAS_ON: iv_BoutonQuickAlarm.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(),R.drawable.quick_alarm_on,null)); break;
				case SingletonATEC.QUICK_ALARME_PPMS_MAS_OFF: iv_BoutonQuickAlarm.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(),R.drawable.quick_alarm_off,null)); break;
				case SingletonATEC.QUICK_ALARME_PPMS_MAA_ON: iv_BoutonQuickAlarm.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(),R.drawable.quick_alarm_on,null)); break;
				case SingletonATEC.QUICK_ALARME_PPMS_MAA_OFF: iv_BoutonQuickAlarm.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(),R.drawable.quick_alarm_off,null)); break;
			}
		}

	}


	/**
	 * Forces the on drawable without checking connection, activation or AlarmeSoft, and leaves the
	 * opacity unchanged.
	 */
	public static void QuickAlarmFireAffichageOn() {
		iv_BoutonQuickAlarm.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(),R.drawable.quick_alarm_on,null));
	}

	/**
	 * Sends the SMS to every number in listNumeroTelephoneQA, then sends a notification mail that
	 * carries the status, the account name, the phone number, the radio number, and the date and
	 * time.
	 */
	public void EnvoiSMSetEmail(String statusQuickAlarm)
	{
		// The date and the time are formatted by two separate patterns, each using the device's
		// default time zone.
		SimpleDateFormat sdate = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat sHeure = new SimpleDateFormat("HH:mm:ss");
		String strDate = sdate.format(new Date());
		String strHeure = sHeure.format(new Date());

		// getNumTel returns an int, so a missing number shows here as 0, whereas QuickAlarmOnOff
		// skips writing a zero number to the radio.
		String TelNumero = String.format("%d", ((DeviceScanActivity) getActivity()).getNumTel());
		String TelId = ((DeviceScanActivity) getActivity()).getUsername();

		// The SMS body is the status title followed by " - " and the configured location text.
		SendSMS.EnvoiSMS(getActivity(), DeviceScanActivity.mSingleton.listNumeroTelephoneQA, statusQuickAlarm + " - " + DeviceScanActivity.mSingleton.texteLocalisation);

		EnvoiEmail m = new EnvoiEmail();
		m.sendMail("log.history@mail.example", "declenchement AGYLUS", "Declenchement " + statusQuickAlarm + " par :" + TelId + "@gmail.com (numéro tel : " + TelNumero + ") sur AGYLUS " +
				DeviceScanActivity.mSingleton.NumeroRadio + " le " + strDate + " a " + strHeure);
	}

	/**
	 * Records the alarm for button display first, so the next choice dialog dims its stop images
	 * according to this alarm, whichever path follows.
	 */
	public void QuickAlarmOnOff(int alarme)
	{
		SingletonATEC.AlarmeSoftPourAffichageBoutons = alarme;
		if (DeviceScanActivity.mConnected == false) {

			// Non connecte : l'alarme est memorisee puis envoyee apres le scan
			((DeviceScanActivity) getActivity()).PurgeConnectionBluetooth();
			((DeviceScanActivity) getActivity()).ArretReconnectionAutomatique();

			SingletonATEC.AlarmeSoft = alarme;
			((DeviceScanActivity) getActivity()).LancementScan(true);
		}
		else {


			// When connected, the alarm command is sent first. Then the account name is written,
			// and then the phone number, but only when it is nonzero.
			ProtocoleRadioATEC.EnvoiCommandeAlarme(alarme);
			ProtocoleRadioATEC.EcritureIdGoogleRamSauv(((DeviceScanActivity) getActivity()).getUsername());
			int numtel = ((DeviceScanActivity) getActivity()).getNumTel();
			if(numtel != 0) {
				ProtocoleRadioATEC.EcritureNumeroTelRamSauv(numtel);
			}

			// Only the four trigger codes show the on drawable; stop codes and the inactive code
			// show the off drawable.
			if((alarme == SingletonATEC.QUICK_ALARME_PPMS_ATTENTAT_ON)||(alarme == SingletonATEC.QUICK_ALARME_PPMS_EVAC_ON)||(alarme == SingletonATEC.QUICK_ALARME_PPMS_MAA_ON)||(alarme == SingletonATEC.QUICK_ALARME_PPMS_MAS_ON)) {
				iv_BoutonQuickAlarm.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.quick_alarm_on, null));
			}
			else {
				iv_BoutonQuickAlarm.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.quick_alarm_off, null));
			}
			alertDialogChoixQuickAlarm.cancel();
		}

		// Only an odd code (a trigger) sends the notification mail and the SMS.
		switch (alarme) {
			// This switch runs on both the connected and the disconnected path, so a trigger sends
			// the SMS and the mail even when the alarm was only stored to be sent after the scan.
			case SingletonATEC.QUICK_ALARME_INACTIF: break;
			case SingletonATEC.QUICK_ALARME_PPMS_ATTENTAT_ON: EnvoiSMSetEmail(getActivity().getResources().getString(R.string.titre_quick_alarm_attentat_on)); break;
			case SingletonATEC.QUICK_ALARME_PPMS_ATTENTAT_OFF: break;
			case SingletonATEC.QUICK_ALARME_PPMS_EVAC_ON: EnvoiSMSetEmail(getActivity().getResources().getString(R.string.titre_quick_alarm_evacuation_on)); break;
			case SingletonATEC.QUICK_ALARME_PPMS_EVAC_OFF: break;
			case SingletonATEC.QUICK_ALARME_PPMS_MAS_ON: EnvoiSMSetEmail(getActivity().getResources().getString(R.string.titre_quick_alarm_mise_abri_simple_on)); break;
			case SingletonATEC.QUICK_ALARME_PPMS_MAS_OFF: break;
			case SingletonATEC.QUICK_ALARME_PPMS_MAA_ON: EnvoiSMSetEmail(getActivity().getResources().getString(R.string.titre_quick_alarm_mise_abri_ameliore_on)); break;
			case SingletonATEC.QUICK_ALARME_PPMS_MAA_OFF: break;

		}
		alertDialogChoixQuickAlarm.cancel();
	}


	/**
	 * Unlike RafraichissementAffichage, this method greys both launch icons when disconnected and
	 * leaves the quick alarm icon alone. It uses the same rule of skipping one connected refresh
	 * and clearing absorption1erRafraichissement.
	 */
	public static void RafraichissementAffichageConnectionBL() {

		if (DeviceScanActivity.mConnected == false) {
			iv_BoutonSCAN.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.scan_gris_accueil, null));
			iv_BoutonDiagnostic.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.diag_gris_accueil, null));
		}
		else
		{
			if (absorption1erRafraichissement == false) {
				iv_BoutonSCAN.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.scan_bleu_accueil, null));
				iv_BoutonDiagnostic.setImageDrawable(ResourcesCompat.getDrawable(appAgylus.getContext().getResources(), R.drawable.diag_bleu_accueil, null));
			} else {
				absorption1erRafraichissement = false;
			}
		}
	}

	/**
	 * Opens a numeric input dialog that enables the quick alarm feature. The installer code is
	 * checked first, then the rotating code from the singleton. A match sets the access level,
	 * sets the activation flag, restores the icon's opacity and calls SauvegardeGson once both
	 * fields are updated.
	 */
	public void DialogDemandeCodePin() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.titre_code_installateur);

		// Set up the input
		final EditText input = new EditText(getActivity());
		input.setHint(R.string.hint_code_installateur);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);

		builder.setView(input);
		// Set up the buttons
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (input != null) {

					String code_demande = null;
					try {
						code_demande = input.getText().toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Length is checked before format. For example, "12" shows
					// toast_erreur_code_pin, while a four-character entry that fails hex parsing
					// shows message_dialog_erreur_code_pin.
					if (code_demande.length() == 4) {
						try {
							// The parsed value is discarded; this call only checks that the four
							// characters are hexadecimal digits.
							Long.parseLong(code_demande, 16);

						} catch (NumberFormatException e) {
							Toast.makeText(getActivity(), R.string.message_dialog_erreur_code_pin, Toast.LENGTH_LONG).show();
							return;
						}
						// The installer code is compared before the rotating code, so if both hold
						// the same value, the installer access level is the one granted.
						if (SingletonATEC.CODE_INSTALLATEUR.equals(code_demande)) {
							DeviceScanActivity.mSingleton.niveauAcces = SingletonATEC.NIVEAU_ACCES_INSTALLATEUR;
							DeviceScanActivity.mSingleton.activationFonctionQuickAlarm = true;
							iv_BoutonQuickAlarm.setAlpha(1f);
							DeviceScanActivity.mSingleton.SauvegardeGson();
						} else if (DeviceScanActivity.mSingleton.codeTournant.equals(code_demande)) {
							DeviceScanActivity.mSingleton.niveauAcces = SingletonATEC.NIVEAU_ACCES_TECH_IXRIREL;
							DeviceScanActivity.mSingleton.activationFonctionQuickAlarm = true;
							iv_BoutonQuickAlarm.setAlpha(1f);
							DeviceScanActivity.mSingleton.SauvegardeGson();
						} else {
							Toast.makeText(getActivity(), R.string.message_dialog_erreur_code_pin, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getActivity(), R.string.toast_erreur_code_pin, Toast.LENGTH_LONG).show();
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

		alertDialogCodeActivationFonctionQuickAlarm = builder.create();
		// This asks for the soft keyboard to be shown as soon as the dialog opens, so the code can
		// be typed straight away.
		alertDialogCodeActivationFonctionQuickAlarm.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		try{alertDialogCodeActivationFonctionQuickAlarm.show();} catch (Exception e) {
			e.printStackTrace();
		}
	}

}    // <-------------  FIN CLASSE
