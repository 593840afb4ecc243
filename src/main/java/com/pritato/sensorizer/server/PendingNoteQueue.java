package com.pritato.sensorizer.server;

import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.devices.MidiDevice;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Simple helper for scheduling NOTE OFF events for a time in the future. This prevents a note from
 * locking if it is scheduled twice simultaneously.
 */
public class PendingNoteQueue {
    /**
     * One scheduler thread serves every queue, so all NOTE OFF tasks run one at a time on that
     * thread.
     */
    private static final ScheduledExecutorService scheduler = Executors
            .newSingleThreadScheduledExecutor();

    /**
     * A note waiting for its NOTE OFF, with the number of times it has been scheduled.
     */
    private static class PendingNote {
        public int count = 1;
        public int channel;
        public int note;

        public PendingNote(int channel, int note) {
            super();
            this.channel = channel;
            this.note = note;
        }
    }

    /**
     * Holds at most one entry per channel and note, and count is the number of its NOTE OFF tasks
     * not yet run. The list's own monitor guards it on both the caller's thread and the scheduler
     * thread.
     */
    private LinkedList<PendingNote> pendingNotes = new LinkedList<PendingNote>();

    public void scheduleNoteOff(final MidiDevice outputDevice, final int channel,
            final int noteNumber, int duration) {

        // invalid durations or durations over one minute fall back to 100 ms
        if (duration <= 0 || duration > 60000) {
            // For example, 0, -5 and 90000 all become 100.
            duration = 100;
        }

        // create the NOTE OFF task
        Runnable task = new Runnable() {

            @Override
            public void run() {
                synchronized (pendingNotes) {
                    ListIterator<PendingNote> iterator = pendingNotes.listIterator();

                    while (iterator.hasNext()) {
                        PendingNote note = iterator.next();
                        if (note.channel == channel && note.note == noteNumber) {
                            // Only the last outstanding task for a note sends NOTE OFF. Scheduled
                            // at 0 ms and again at 50 ms, each for 100 ms: the task at 100 ms
                            // drops count to 1 and stays silent, and the one at 150 ms sends NOTE
                            // OFF.
                            if (--note.count <= 0) {
                                outputDevice.sendNote(false, channel, noteNumber, 0);
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
            }
        };

        // find the pending note if it exists yet
        PendingNote pendingNote = null;
        synchronized (pendingNotes) {
            ListIterator<PendingNote> iterator = pendingNotes.listIterator();

            while (iterator.hasNext()) {
                PendingNote note = iterator.next();

                if (note.channel == channel && note.note == noteNumber) {
                    pendingNote = note;
                    break;
                }
            }

            // This is a retrigger. The sounding note is stopped now and its count raised, so the
            // earlier timer cannot cut the new note short.
            if (pendingNote != null) {
                // increment the count, and cancel the premature NOTE OFF
                pendingNote.count++;
                outputDevice.sendNote(false, channel, noteNumber, 0);
            } else {
                pendingNotes.add(new PendingNote(channel, noteNumber));
            }
        }

        try {
            scheduler.schedule(task, duration, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // A rejected task is only logged, and the caller sees no exception.
            Debug.errorWithCause("Failed to schedule note off", e);
        }
    }
}
