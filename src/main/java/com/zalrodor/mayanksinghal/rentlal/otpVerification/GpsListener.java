/*
 * Callback contract for reporting a boolean status, as GpsReceiver does.
 */
package com.zalrodor.mayanksinghal.rentlal.otpVerification;

public interface GpsListener {
    void getStatus(Boolean getStatus);
}
