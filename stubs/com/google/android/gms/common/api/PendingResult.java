/* Stand-in for Google Play services (see wearable/DataLayer): the called members only. The data
 * layer answers at once, so a result is ready when it is handed out. */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
