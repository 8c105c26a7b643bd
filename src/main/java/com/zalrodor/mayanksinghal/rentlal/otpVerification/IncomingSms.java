/*
 * Reads incoming SMS PDUs from the broadcast. For messages from two fixed sender addresses, it
 * takes the text after the first colon, drops its last character and rebroadcasts it locally under
 * the action "otp" with the extra "message". Any exception while parsing is caught and logged,
 * which ends processing of the remaining PDUs.
 */
package com.zalrodor.mayanksinghal.rentlal.otpVerification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

public class IncomingSms extends BroadcastReceiver{
// Get the object of SmsManager
    final SmsManager sms = SmsManager.getDefault();
    /**
     * recMsgString gains every PDU's user-data bytes and is never cleared in this class, so it
     * grows across messages.
     */
    String recMsgString = "",  fromAddress = "";
    SmsMessage recMsg = null;
    byte[] data = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Retrieves a map of extended data from the intent.
        final Bundle bundle = intent.getExtras();

        if (bundle != null) {

            try {

                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                Log.d("pdos","pdos length " + pdusObj.length);
                for (int i = 0; i < pdusObj.length; i++) {

                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);

                    // raw user data of the message
                    try {
                        // If getUserData throws, data keeps the value from an earlier PDU.
                        data = currentMessage.getUserData();
                    }
                    //just a fail check
                    catch (Exception e) {
                        Log.e("error", "Exception with recMsg.getUserData()");
                    }
                    if(data != null) {
                        for (int i1 = 0; i1 < data.length; ++i1) {

                            // Each byte is widened to a char directly, so 0x41 becomes 'A' but
                            // negative bytes become chars from 0xFF80 up.
                            char c = (char)data[i1];
                            recMsgString += Character.toString(c);
                        }
                    }
                    String phoneNumber = currentMessage.getDisplayOriginatingAddress();

                    if(phoneNumber.equals("HP-TESTIN") || phoneNumber.equals("DZ-TESTIN")){
                        // Takes the text between the first and second colon, so "Code:1234."
                        // yields "1234."; a body with no colon throws into the outer catch.
                        String message = currentMessage.getDisplayMessageBody().split(":")[1];
                        Log.i("SmsReceiver", "senderNum:message " + message);
                        // Drops the final character, turning "1234." into "1234"; an empty piece
                        // throws here.
                        message = message.substring(0,message.length()-1);
                        Log.i("SmsReceiver", "senderNum:message modified " + message);
                        // pass the otp on to local receivers
                        Intent otpIntent = new Intent("otp").putExtra("message",message);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(otpIntent);
                    }
                }

            } catch (Exception e) {
                Log.e("SmsReceiver", "Exception smsReceiver" +e);

            }
        }


    }
}
