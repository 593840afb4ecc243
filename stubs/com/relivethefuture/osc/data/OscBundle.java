/* Stand-in for the relivethefuture OSC library (see OscPacket). */
package com.relivethefuture.osc.data;

import com.illposed.osc.OSCBundle;
import com.illposed.osc.OSCPacket;
import com.illposed.osc.argument.OSCTimeTag64;

import java.util.ArrayList;
import java.util.List;

public class OscBundle extends OscPacket {
    /**
     * The OSC time tag that means "now".
     */
    public static final long IMMEDIATELY = OSCTimeTag64.IMMEDIATE_RAW;

    private final List<OscPacket> packets = new ArrayList<>();
    private long timestamp = IMMEDIATELY;

    public void addPacket(OscPacket packet) {
        packets.add(packet);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public OSCPacket toOSCPacket() {
        List<OSCPacket> encoded = new ArrayList<>(packets.size());
        for (OscPacket packet : packets) {
            encoded.add(packet.toOSCPacket());
        }
        return new OSCBundle(encoded, OSCTimeTag64.valueOf(timestamp));
    }
}
