/* Stand-in for Google Play services (see DataLayer): the called members only. */
package com.google.android.gms.wearable;

/**
 * A concrete class here; in Play services MessageEvent is an interface.
 */
public class MessageEvent {
    private final String sourceNodeId;
    private final String path;
    private final byte[] data;

    public MessageEvent(String sourceNodeId, String path, byte[] data) {
        this.sourceNodeId = sourceNodeId;
        this.path = path;
        this.data = data;
    }

    public String getSourceNodeId() {
        return sourceNodeId;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}
