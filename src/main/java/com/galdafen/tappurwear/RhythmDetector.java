package com.galdafen.tappurwear;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Handles receiving taps, and grouping them into separate rhythms. A rhythm ends when
 * no taps have occurred within a certain timeout, or when MAX_TAPS taps have been received.
 */
public class RhythmDetector {

    public interface RhythmListener {
        void onRhythmDetected(int numTaps);
    }

    // The time between two successive taps must be less than TIMEOUT milliseconds for the taps to be
    // considered to be part of the same "gesture".
    private static final long TIMEOUT = 400;

    // The maximum number of taps in a single "gesture".
    private static final int MAX_TAPS = 3;

    // The time of the last tap that was received.
    private long timeLastTriggered = 0;

    // The number of taps received so far. Once it reaches MAX_TAPS, the rhythm is sent.
    private int curTapCount = 0;

    /**
     * The pending send for the current gesture. It is replaced on every tap that stays below
     * MAX_TAPS.
     */
    private ScheduledFuture rhythmEndTimer = null;

    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private final Runnable delayedRhythmSender = new Runnable() {
        public void run() {
            sendRhythm();
        }
    };

    private RhythmListener listener;

    public RhythmDetector(RhythmListener listener) {
        this.listener = listener;
    }

    /**
     * Example: taps at 0, 300 and 600 ms send 3 at the third tap. Taps at 0 and 300 ms send 2 at
     * 700 ms, when the timer fires. The first tap always resets, since timeLastTriggered starts at
     * 0.
     */
    public synchronized void trigger() {
        long triggeredTime = System.currentTimeMillis();

        // If too much time has elapsed since the last trigger, then reset the counter
        if (triggeredTime - timeLastTriggered > TIMEOUT) {
            curTapCount = 0;
        }

        curTapCount++;

        // Sends right away once MAX_TAPS taps are reached; otherwise waits for the next tap.
        if (curTapCount < MAX_TAPS) {
            waitForNextTap();
        } else {
            sendRhythm();
        }

        timeLastTriggered = triggeredTime;
    }

    private synchronized void sendRhythm() {
        listener.onRhythmDetected(curTapCount);
        curTapCount = 0;

        // Cancels the timer left by the previous tap, so reaching MAX_TAPS does not also trigger a
        // later send with a count of 0.
        rhythmEndTimer.cancel(true);
    }

    private void waitForNextTap() {
        if (rhythmEndTimer != null) {
            // Passing false lets a send that is already running finish instead of interrupting it.
            rhythmEndTimer.cancel(false);
        }

        rhythmEndTimer = scheduler.schedule(delayedRhythmSender, TIMEOUT, TimeUnit.MILLISECONDS);
    }
}
