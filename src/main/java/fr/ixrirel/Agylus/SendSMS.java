package fr.ixrirel.Agylus;

import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.List;

/**
 * Static state for sending one text to a contact list. The two constants are the broadcast actions
 * for sent and delivered reports.
 */
public class SendSMS {

    public static final String INTENT_FILTER_DELIVERED = "SMS_DELIVERED";
    public static final String INTENT_FILTER_SENT = "SMS_SENT";

    private static List<ContactTelephoneSMS> mlistContactTelephonique;
    private static String mTextMessage;
    private static Context mContext;
    private static int mMessageSentCount;

    private static BroadcastReceiver receiverSent;

    private static BroadcastReceiver receiverDelivered;
}
