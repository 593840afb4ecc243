/* Stand-in for the relivethefuture OSC library (see OscPacket). */
package com.relivethefuture.osc.data;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPacket;

import java.util.ArrayList;
import java.util.List;

public class OscMessage extends OscPacket {
    private final String address;
    private final List<Object> arguments = new ArrayList<>();

    public OscMessage(String address) {
        this.address = address;
    }

    public void addArgument(Object argument) {
        arguments.add(argument);
    }

    public String getAddress() {
        return address;
    }

    public List<Object> getArguments() {
        return arguments;
    }

    @Override
    public OSCPacket toOSCPacket() {
        return new OSCMessage(address, arguments);
    }

    @Override
    public String toString() {
        return address + " " + arguments;
    }
}
