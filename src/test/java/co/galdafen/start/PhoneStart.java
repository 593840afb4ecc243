package co.galdafen.start;

import co.galdafen.galdafen.R;
import com.quaterel.sensorizer.QuateRelActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The phone app's start: boots QuateRelApplication and QuateRelActivity_ under Robolectric, with
 * the host playing the phone's part, and keeps the app running for start.seconds seconds (0: until
 * stopped).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        // the user gives the notification access that music control needs
        host.agreedTo.add(host.app.getString(R.string.dialog_change_security_settings));
        host.launch(QuateRelActivity_.class);

        long seconds = Long.getLong("start.seconds", 0L);
        long end = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
        boolean answering = false;
        while (System.currentTimeMillis() < end) {
            host.step();
            if (!answering && answers(14231)) {
                answering = true;
                System.out.println("WebSocket server answering on ws://127.0.0.1:14231");
            }
            Thread.sleep(20);
        }
    }

    public static boolean answers(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
