/*
 * Callback that passes an address string on success and nothing on failure.
 */
package com.zalrodor.mayanksinghal.rentlal.interfaces;

public interface CustomLocationAddress {

    public void onSuccess(String address);
    public void onFailure();
}
