/*
 * Sends one text to a list of contacts, one message at a time, through static state shared by the
 * start method, the SENT receiver and the helper that sends the next message. EnvoiSMS stores the
 * list, the text and an application context, registers a receiver for the SENT broadcast, then
 * sends the first message. Each SENT broadcast raises the count, and the next contact is sent
 * until the count reaches the list size.
 */
package fr.ixrirel.Agylus;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;

import java.util.List;

public class SendSMS {

    public static final String INTENT_FILTER_DELIVERED = "SMS_DELIVERED";
    public static final String INTENT_FILTER_SENT = "SMS_SENT";

    private static List<ContactTelephoneSMS> mlistContactTelephonique;
    private static String mTextMessage;
    private static Context mContext;
    /**
     * Both the index of the next contact and the number of SENT broadcasts received. With three
     * contacts, 0 sends the first; broadcasts bring it to 1 and 2, each sending the next; at 3
     * sending stops.
     */
    private static int mMessageSentCount;

    private static BroadcastReceiver receiverSent;

    private static BroadcastReceiver receiverDelivered;

    /**
     * Sends the text to every number of the list, one after the other: each SMS reported sent
     * starts the next one.
     */
    public static void EnvoiSMS(Context context, List<ContactTelephoneSMS> listContactTelephonique, String textMessage) {
        if (listContactTelephonique.isEmpty()) {
            return;
        }
        // A sending still in progress is dropped with its receiver.
        if (receiverSent != null) {
            try {
                mContext.unregisterReceiver(receiverSent);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // The application context, so the receiver does not hold on to the calling screen.
        mContext = context.getApplicationContext();
        mlistContactTelephonique = listContactTelephonique;
        mTextMessage = textMessage;
        mMessageSentCount = 0;

        receiverSent = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The result code is not read, so a failed send also moves on to the next contact.
                // The receiver stays registered after the last message until the next EnvoiSMS
                // call removes it.
                mMessageSentCount++;
                if (mMessageSentCount < mlistContactTelephonique.size()) {
                    EnvoiSMSSuivant();
                }
            }
        };
        // The flag argument exists from API 33. The SENT intent is made explicit to this package,
        // so the non-exported receiver still gets it.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(receiverSent, new IntentFilter(INTENT_FILTER_SENT), Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiverSent, new IntentFilter(INTENT_FILTER_SENT));
        }
        EnvoiSMSSuivant();
    }

    private static void EnvoiSMSSuivant() {
        // Request code 0 and an equal intent each time, so every message gets the same
        // PendingIntent back.
        PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, new Intent(INTENT_FILTER_SENT).setPackage(mContext.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent deliveredPI = PendingIntent.getBroadcast(mContext, 0, new Intent(INTENT_FILTER_DELIVERED).setPackage(mContext.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        // Sends to the contact at index mMessageSentCount, as a single-part message, with null for
        // the service centre address.
        SmsManager.getDefault().sendTextMessage(mlistContactTelephonique.get(mMessageSentCount).numero, null, mTextMessage, sentPI, deliveredPI);
    }
}
