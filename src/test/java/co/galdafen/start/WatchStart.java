/*
 * Runs the watch app as an interactive session until start.seconds runs out. A daemon thread
 * copies trimmed lines from standard input into a queue. The test thread owns every view: each
 * pass, about every 20 ms, it steps the host, prints the quick-launch grid's labels if they differ
 * from the last ones printed, and turns queued "tap N" lines into grid clicks.
 */
package co.galdafen.start;

import android.widget.GridView;
import android.widget.ListAdapter;

import co.galdafen.galdafen.GaldafenSwiperService_;
import co.galdafen.galdafen.R;
import co.galdafen.hue.models.models.TriggerIcon;

import com.galdafen.tappurwear.GaldafenActivity;
import com.galdafen.tappurwear.GaldafenWearApplication;
import com.galdafen.tappurwear.QuickLaunchActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The watch app's start: boots GaldafenWearApplication, GaldafenActivity (and with it the pull-tab
 * overlay) and QuickLaunchActivity_ under Robolectric. Lines "tap N" on standard input are the
 * touch screen's part, a click on grid item N; the grid's labels are printed whenever they change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GaldafenWearApplication.class)
public class WatchStart {

    @Test
    public void run() throws Exception {
        // Hands lines from the reader thread to the test thread, so only the test thread ever
        // touches views.
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        lines.add(line.trim());
                    }
                } catch (Exception e) {
                    // standard input closed
                }
            }
        });
        // As a daemon, the reader, which may sit blocked in readLine, does not keep the JVM alive
        // once the test method returns.
        reader.setDaemon(true);
        reader.start();

        Host host = new Host();
        host.launch(GaldafenActivity.class);
        QuickLaunchActivity_ quickLaunch = host.launch(QuickLaunchActivity_.class);

        long seconds = Long.getLong("start.seconds", 0L);
        // With start.seconds at 0 or below, the deadline is Long.MAX_VALUE and the loop runs until
        // the process is stopped. 30 gives now plus 30000 ms.
        long end = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
        String shown = null;
        while (System.currentTimeMillis() < end) {
            host.step();
            // Looked up again on every pass, since the grid may not exist yet; labels() then
            // returns null and nothing is printed.
            GridView grid = quickLaunch.findViewById(R.id.icon_grid);
            String labels = labels(grid);
            // shown starts as null, so the first non-null label string is always printed.
            if (labels != null && !labels.equals(shown)) {
                shown = labels;
                System.out.println("grid: " + labels);
            }
            String line;
            while ((line = lines.poll()) != null) {
                // Only lines of exactly "tap " plus digits count; others are dropped. A tap that
                // arrives while the grid is null is dropped too, not kept for later.
                if (line.matches("tap \\d+") && grid != null) {
                    // Taps are numbered from 1: "tap 3" gives substring "3", item 3, and a click
                    // at position 2.
                    int item = Integer.parseInt(line.substring(4));
                    grid.performItemClick(null, item - 1, item - 1);
                    System.out.println("tapped " + item + (host.service(GaldafenSwiperService_.class) != null ? " (pull tab up)" : ""));
                }
            }
            Thread.sleep(20);
        }
    }

    /**
     * Returns null if there is no grid or no adapter. Otherwise it joins each cell's title with "
     * | ", adding the scene name in brackets, e.g. "Kick | Relax [Relax]". Every adapter item must
     * be a TriggerIcon or the cast fails.
     */
    static String labels(GridView grid) {
        ListAdapter adapter = grid == null ? null : grid.getAdapter();
        if (adapter == null) {
            return null;
        }
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TriggerIcon icon = (TriggerIcon) adapter.getItem(i);
            labels.add(icon.getTitle() + (icon.getScene() != null ? " [" + icon.getScene().getName() + "]" : ""));
        }
        return String.join(" | ", labels);
    }
}
