/* Stand-in for the relivethefuture OSC library (not served by any registry): the called members
 * only. Encoding and sending are handed on to the served JavaOSC (com.illposed.osc). */
package com.relivethefuture.osc.data;

import com.illposed.osc.OSCPacket;

public abstract class OscPacket {
    /**
     * This packet as JavaOSC encodes it.
     */
    public abstract OSCPacket toOSCPacket();
}
