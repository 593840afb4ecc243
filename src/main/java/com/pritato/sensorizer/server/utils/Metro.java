package com.pritato.sensorizer.server.utils;

/**
 * A metronome that ticks a given number of times a second. tick() answers how many ticks have
 * passed since the last tick it reported, so a caller polling faster than the rate gets 0 between
 * ticks.
 */
public class Metro {

    private final long periodNanos;
    private long lastTick = System.nanoTime();

    public Metro(int ticksPerSecond) {
        periodNanos = 1000000000L / ticksPerSecond;
    }

    public synchronized int tick() {
        long ticks = (System.nanoTime() - lastTick) / periodNanos;
        lastTick += ticks * periodNanos;
        return (int) ticks;
    }
}
