package co.galdafen.start;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.quaterel.sensorizer.QuateRelActivity_;
import com.quaterel.sensorizer.android.AssetDownloaderPrefs_;
import com.quaterel.sensorizer.android.SensorizerService_;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

import java.io.File;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone app run from its launcher by a returning user (sound banks downloaded, Bluetooth on),
 * with a WebSocket client in the web UI's place.
 */
public class Phone {

    public final Host host = new Host();
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final WebSocketClient ui;

    public Phone() throws Exception {
        new AssetDownloaderPrefs_(host.app).hasDownloadedFiles().put(true);
        Host.writeBank(new File(host.app.getCacheDir(), "samples/Hip-Hop.dpsoundbank"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        host.launch(QuateRelActivity_.class);
        long end = System.currentTimeMillis() + 20000;
        while (!PhoneStart.answers(14231)) {
            if (System.currentTimeMillis() > end) {
                fail("the WebSocket server never answered");
            }
            host.step();
            Thread.sleep(20);
        }
        ui = new WebSocketClient(new URI("ws://127.0.0.1:14231"), new Draft_17()) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                received.add(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        ui.connectBlocking();
    }

    /**
     * Sends a request as the web UI does and returns the first message holding the text.
     */
    public String request(String request, String expected) throws InterruptedException {
        ui.send(request);
        return await(expected);
    }

    /**
     * Sends a request that has no answer, then a reload, and returns the preset that answers it.
     */
    public String sendThenReload(String request) throws InterruptedException {
        ui.send(request);
        return request("/sensorizer/presets/reload", "sensorInputs");
    }

    /**
     * Messages received and not yet awaited.
     */
    public BlockingQueue<String> received() {
        return received;
    }

    public String await(String expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            host.step();
            String message = received.poll(20, TimeUnit.MILLISECONDS);
            if (message != null && message.contains(expected)) {
                return message;
            }
        }
        throw new AssertionError("no message with " + expected);
    }

    /**
     * Lets the host run for a while, e.g. until the service's debounced work is done.
     */
    public void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            host.step();
            Thread.sleep(20);
        }
    }

    /**
     * Stops the service as its notification's Stop does, and waits for the port to close.
     */
    public void stop() throws InterruptedException {
        // closed first and completely: the library deadlocks when the server stops while a
        // client's close is under way; the host goes on meanwhile, as the server may wait for it
        ui.close();
        for (int i = 0; i < 250 && ui.getReadyState() != org.java_websocket.WebSocket.READYSTATE.CLOSED; i++) {
            run(20);
        }
        host.app.startService(new Intent(host.app, SensorizerService_.class).setAction("com.quaterel.sensorizer.ACTION_STOP"));
        long end = System.currentTimeMillis() + 10000;
        while (PhoneStart.answers(14231) && System.currentTimeMillis() < end) {
            host.step();
            Thread.sleep(20);
        }
    }
}
