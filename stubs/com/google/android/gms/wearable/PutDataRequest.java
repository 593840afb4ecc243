/* Stand-in for Google Play services (see DataLayer): the called members only. */
package com.google.android.gms.wearable;

import java.util.LinkedHashMap;
import java.util.Map;

public class PutDataRequest {
    public static final String WEAR_URI_SCHEME = "wear";

    private final String path;
    private byte[] data = new byte[0];
    private final Map<String, Asset> assets = new LinkedHashMap<>();

    private PutDataRequest(String path) {
        this.path = path;
    }

    /**
     * Accepts any path, unlike Play services, which throws IllegalArgumentException unless it
     * starts with a single slash.
     */
    public static PutDataRequest create(String path) {
        return new PutDataRequest(path);
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }

    public PutDataRequest setData(byte[] data) {
        this.data = data;
        return this;
    }

    public PutDataRequest putAsset(String key, Asset asset) {
        assets.put(key, asset);
        return this;
    }

    Map<String, byte[]> assetBytes() {
        Map<String, byte[]> bytes = new LinkedHashMap<>();
        for (Map.Entry<String, Asset> asset : assets.entrySet()) {
            bytes.put(asset.getKey(), asset.getValue().data);
        }
        return bytes;
    }
}
