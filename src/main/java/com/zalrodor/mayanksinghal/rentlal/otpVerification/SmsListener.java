/*
 * Callback contract receiving the code text extracted from an SMS.
 */
package com.zalrodor.mayanksinghal.rentlal.otpVerification;

public interface SmsListener {
    void messageReceived(String messageText);
}
