/*
 * Callback with a single onCancel method; its boxed Boolean argument may be null.
 */
package com.zalrodor.mayanksinghal.rentlal.interfaces;

public interface AlertDialogCancelEvent {

    public void onCancel(Boolean cancel);
}
