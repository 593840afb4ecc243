/*
 * Lazily created, process-wide bus for Hue events, shared by every caller of getInstance.
 */
package com.pritato.sensorizer.server.devices.home.philips;

import com.pritato.sensorizer.eventbus.EventBus;

public class HueBridgeEventBus extends EventBus<HueEvent> {

    private static HueBridgeEventBus instance;
    /**
     * Guards creation so concurrent first calls still build just one instance.
     */
    private static final Object lock = new Object[0];


    protected HueBridgeEventBus() {

        super(false);
    }

    public static HueBridgeEventBus getInstance() {
        // Each call takes the lock, even after creation, so every caller gets the same instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new HueBridgeEventBus();
            }

            return instance;
        }
    }
}
