/* Stand-in for the relivethefuture OSC library (see OscPacket): sends packets over UDP through
 * JavaOSC's OSCPortOut. */
package com.relivethefuture.osc.transport;

import com.illposed.osc.transport.OSCPortOut;
import com.relivethefuture.osc.data.OscPacket;

import java.net.InetSocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OscClient {
    private static final Logger logger = Logger.getLogger(OscClient.class.getName());

    private OSCPortOut port;

    public OscClient(boolean udp) {
    }

    public void connect(InetSocketAddress address) {
        try {
            port = new OSCPortOut(address);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to open OSC port to " + address, e);
        }
    }

    public void sendPacket(OscPacket packet) throws InterruptedException {
        if (port == null) {
            logger.severe("OSC port not open");
            return;
        }
        try {
            port.send(packet.toOSCPacket());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to send OSC packet", e);
        }
    }
}
