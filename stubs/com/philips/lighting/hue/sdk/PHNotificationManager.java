/* Stand-in for the Philips Hue SDK (not served by any registry): the called members only. */
package com.philips.lighting.hue.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls the registered listeners, one callback at a time on the SDK's own thread, as the SDK does.
 */
public class PHNotificationManager {

    public interface Notification {
        void notify(PHSDKListener listener);
    }

    private final List<PHSDKListener> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService thread = Executors.newSingleThreadExecutor();

    public void registerSDKListener(PHSDKListener listener) {
        listeners.add(listener);
    }

    public void unregisterSDKListener(PHSDKListener listener) {
        listeners.remove(listener);
    }

    void post(final Notification notification) {
        if (thread.isShutdown()) {
            // the SDK was destroyed: nobody listens any more
            return;
        }
        thread.execute(new Runnable() {
            @Override
            public void run() {
                for (PHSDKListener listener : listeners) {
                    notification.notify(listener);
                }
            }
        });
    }

    void shutdown() {
        listeners.clear();
        thread.shutdown();
    }
}
