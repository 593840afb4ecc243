/* Stand-in for Google Play services (see DataLayer): the called members only. */
package com.google.android.gms.wearable;

import android.net.Uri;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataItem {
    final String nodeId;
    private final String path;
    private final byte[] data;
    final Map<String, byte[]> assetBytes;

    DataItem(String nodeId, String path, byte[] data, Map<String, byte[]> assetBytes) {
        this.nodeId = nodeId;
        this.path = path;
        this.data = data == null ? new byte[0] : data;
        this.assetBytes = assetBytes;
    }

    public Uri getUri() {
        return new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME).authority(nodeId).path(path).build();
    }

    public byte[] getData() {
        return data;
    }

    public Map<String, DataItemAsset> getAssets() {
        Map<String, DataItemAsset> assets = new LinkedHashMap<>();
        for (Map.Entry<String, byte[]> asset : assetBytes.entrySet()) {
            assets.put(asset.getKey(), new DataItemAsset(asset.getKey(), asset.getValue()));
        }
        return assets;
    }

    /**
     * Returns the same object, not a copy as Play services does.
     */
    public DataItem freeze() {
        return this;
    }

    boolean sameAs(DataItem other) {
        if (other == null || !Arrays.equals(data, other.data) || !assetBytes.keySet().equals(other.assetBytes.keySet())) {
            return false;
        }
        for (Map.Entry<String, byte[]> asset : assetBytes.entrySet()) {
            if (!Arrays.equals(asset.getValue(), other.assetBytes.get(asset.getKey()))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "DataItem{" + getUri() + "}";
    }
}
