/*
 * Parses SMS PDUs from the broadcast and, for senders whose address contains senderId, passes the
 * text after the first colon to one statically bound SmsListener.
 */
package com.zalrodor.mayanksinghal.rentlal.otpVerification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver {

        private static SmsListener mListener;
        /**
         * Per-instance filter; if it was never set, contains(null) at the check below throws.
         */
        private String senderId;
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle data = intent.getExtras();

            // Without extras or a "pdus" entry this dereference throws, and nothing here catches
            // it.
            Object[] pdus = (Object[]) data.get("pdus");

            for (int i = 0; i < pdus.length; i++) {
                SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);

                String sender = smsMessage.getDisplayOriginatingAddress();
                Log.d("getting sender id", "onReceive: get sender id " + getSenderId());
                //You must check here if the sender is your provider and not another one with same text.

                //Pass on the text after the colon to our listener; a body without one holds no code.
                String[] parts = smsMessage.getDisplayMessageBody().split(":");
                // Substring match, so senderId "ABCDEF" accepts "AD-ABCDEF"; the parts check skips
                // bodies with no colon.
                if (sender.contains(senderId) && parts.length > 1) {
                    String message = parts[1];
                    Log.i("SmsReceiver", "senderNum:message " + message);
                    mListener.messageReceived(message);
                }
            }
        }

        /**
         * Static, so one listener serves every instance; bind it before messages arrive.
         */
        public static void bindListener(SmsListener listener) {
            mListener = listener;
        }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }
}
