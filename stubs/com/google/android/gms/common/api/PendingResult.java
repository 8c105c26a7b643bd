// Stand-in for Google Play services' PendingResult: wraps the work that produces a result. await()
// runs it on the calling thread (once; the result is kept); setResultCallback runs it on the calling
// thread too and delivers the result to the callback on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class PendingResult<R extends Result> {
    private final Callable<R> work;
    private R result;

    public PendingResult(Callable<R> work) { this.work = work; }

    public synchronized R await() {
        if (result == null) {
            try {
                result = work.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        // The caller blocks until the work is done, unlike Play services, where setResultCallback
        // returns at once.
        final R r = await();
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(r));
    }
}
