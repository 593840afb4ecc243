/*
 * Checked exception base for device failures, built with or without a message.
 */
package com.pritato.sensorizer.server.devices.home.philips;

public class HomeAutomationDeviceException extends Exception {

    /**
     * Package-private, so only code in this package can attach a message.
     */
    HomeAutomationDeviceException(String message) {
        super(message);
    }

    public HomeAutomationDeviceException() {
    }
}
