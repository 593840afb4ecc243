package com.pritato.sensorizer.server.devices;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class helps detect when a device has been disconnected.
 *
 * If {@link #updateHeartbeat()} is not called within the timeout, the listener is notified.
 */
public class DisconnectionDetector implements DisconnectableDevice {

    /**
     * All state, including listener callbacks, is guarded by this one lock.
     */
    private final Object lock = new Object[0];

    private OnDisconnectedListener disconnectedListener;
    protected ScheduledFuture<?> heartbeatTask;
    private long lastHeartbeat = 0;
    /**
     * The check runs every timeoutMs, so a silence is reported 5 to about 10 seconds after the
     * last heartbeat.
     */
    private static final long timeoutMs = 5000;

    private final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);

    {
        // The worker thread ends once idle, so a stopped and dropped detector leaves none behind.
        scheduler.setKeepAliveTime(timeoutMs, TimeUnit.MILLISECONDS);
        scheduler.allowCoreThreadTimeOut(true);
    }

    public void setOnDisconnectedListener(OnDisconnectedListener listener) {
        synchronized (lock) {
            // Cancels any earlier task, so only one check runs at a time.
            stopMonitoring();

            disconnectedListener = listener;

            // Resets the clock so that the first check does not fire at once on an old timestamp.
            updateHeartbeat();
            heartbeatTask = scheduler.scheduleAtFixedRate(new Runnable() {
                public void run() {
                    checkHeartbeat();
                }
            }, timeoutMs, timeoutMs, TimeUnit.MILLISECONDS);
        }
    }

    public void stopMonitoring() {
        synchronized (lock) {
            disconnectedListener = null;
            if (heartbeatTask != null) {
                // Passing false lets a check that is already running finish.
                heartbeatTask.cancel(false);
                heartbeatTask = null;
            }
        }
    }

    /**
     * Call this to tell the DisconnectionDetector you are still alive.
     */
    public void updateHeartbeat() {
        synchronized (lock) {
            lastHeartbeat = System.currentTimeMillis();
        }
    }

    protected void checkHeartbeat() {
        synchronized (lock) {
            // Zero means already reported, so one silence gives one notice until the next
            // heartbeat.
            if (lastHeartbeat > 0 && System.currentTimeMillis() - lastHeartbeat > timeoutMs) {
                notifyDisconnected("Device Unplugged");
            }
        }
    }

    public void notifyDisconnected(String reason) {
        synchronized (lock) {
            if (disconnectedListener != null) {
                // Runs while the lock is held.
                disconnectedListener.onDisconnected(reason);
            }
            // Stops repeat notices until updateHeartbeat is called again.
            lastHeartbeat = 0;
        }
    }

}
