/*
 * Marker subtype with no state; its implicit constructor calls the public no-argument super
 * constructor.
 */
package com.pritato.sensorizer.server.devices.home.philips;

public class HomeAutomationDeviceAuthenticationRequiredException extends HomeAutomationDeviceException {

}
