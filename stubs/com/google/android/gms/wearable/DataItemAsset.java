/* Stand-in for Google Play services (see DataLayer): the called members only. */
package com.google.android.gms.wearable;

public class DataItemAsset {
    final byte[] data;
    private final String key;

    DataItemAsset(String key, byte[] data) {
        this.key = key;
        this.data = data;
    }

    public String getDataItemKey() {
        return key;
    }
}
