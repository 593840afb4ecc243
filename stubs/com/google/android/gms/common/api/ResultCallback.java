/* Stand-in for Google Play services (see wearable/DataLayer): the called members only. */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
