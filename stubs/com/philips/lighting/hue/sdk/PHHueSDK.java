/* Stand-in for the Philips Hue SDK (not served by any registry): the called members only.
 * A search finds the stand-in bridges whose IPs the hue.bridges system property lists
 * (comma separated; none when unset). */
package com.philips.lighting.hue.sdk;

import com.philips.lighting.model.PHBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PHHueSDK {

    private static PHHueSDK instance;

    private final PHNotificationManager notificationManager = new PHNotificationManager();
    private final PHBridgeSearchManager searchManager = new PHBridgeSearchManager(this);
    private final List<PHAccessPoint> accessPointsFound = Collections.synchronizedList(new ArrayList<PHAccessPoint>());
    private final List<PHAccessPoint> disconnected = Collections.synchronizedList(new ArrayList<PHAccessPoint>());
    private final Map<String, Long> lastHeartbeat = new ConcurrentHashMap<>();
    private final Set<String> connected = Collections.synchronizedSet(new HashSet<String>());
    private PHBridge selectedBridge;
    private String appName;
    private String deviceName;

    public static synchronized PHHueSDK create() {
        return getInstance();
    }

    public static synchronized PHHueSDK getInstance() {
        if (instance == null) {
            instance = new PHHueSDK();
        }
        return instance;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public PHNotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * Service 1 is the bridge search.
     */
    public Object getSDKService(byte service) {
        return service == 1 ? searchManager : null;
    }

    /**
     * Reads hue.bridges instead of searching the network as the Hue SDK does; the upnp and portal
     * flags play no part.
     */
    void search() {
        final List<PHAccessPoint> found = new ArrayList<>();
        for (String ip : System.getProperty("hue.bridges", "").split(",")) {
            if (ip.trim().length() > 0) {
                found.add(new PHAccessPoint(ip.trim(), null));
            }
        }
        notificationManager.post(new PHNotificationManager.Notification() {
            @Override
            public void notify(PHSDKListener listener) {
                if (found.isEmpty()) {
                    listener.onError(1157, "No bridge found");
                } else {
                    listener.onAccessPointsFound(found);
                }
            }
        });
    }

    /**
     * Connects when the bridge knows the access point's username, else asks for authentication.
     */
    public void connect(final PHAccessPoint accessPoint) {
        final String ip = accessPoint.getIpAddress();
        final String username = accessPoint.getUsername();
        // Reachability is decided only by whether the hue.bridges text contains this IP; the Hue
        // SDK contacts the bridge itself.
        if (!System.getProperty("hue.bridges", "").contains(ip)) {
            notificationManager.post(new PHNotificationManager.Notification() {
                @Override
                public void notify(PHSDKListener listener) {
                    listener.onError(46, "Bridge not responding: " + ip);
                }
            });
        } else if (PHBridge.isUser(ip, username)) {
            connected.add(ip);
            final PHBridge bridge = new PHBridge(ip, username, new Runnable() {
                @Override
                public void run() {
                    cacheUpdated(ip);
                }
            });
            notificationManager.post(new PHNotificationManager.Notification() {
                @Override
                public void notify(PHSDKListener listener) {
                    listener.onBridgeConnected(bridge, username);
                }
            });
        } else {
            notificationManager.post(new PHNotificationManager.Notification() {
                @Override
                public void notify(PHSDKListener listener) {
                    listener.onAuthenticationRequired(accessPoint);
                }
            });
        }
    }

    /**
     * Cache updates come only after changes made through a stub PHBridge, and only for the
     * selected bridge; the Hue SDK also sends them from its heartbeat polls.
     */
    private void cacheUpdated(String ip) {
        final PHBridge bridge = selectedBridge;
        if (bridge != null && bridge.getResourceCache().getBridgeConfiguration().getIpAddress().equals(ip)) {
            notificationManager.post(new PHNotificationManager.Notification() {
                @Override
                public void notify(PHSDKListener listener) {
                    listener.onCacheUpdated(Collections.singletonList(PHMessageType.LIGHTS_CACHE_UPDATED), bridge);
                }
            });
        }
    }

    /**
     * Presses the stand-in bridge's link button, then connects with the username it grants.
     */
    public void startPushlinkAuthentication(PHAccessPoint accessPoint) {
        // Grants a username at once here; with the Hue SDK the user must press the bridge's button
        // while the SDK waits.
        PHAccessPoint granted = new PHAccessPoint(accessPoint.getIpAddress(),
                PHBridge.pressLinkButton(accessPoint.getIpAddress()));
        connect(granted);
    }

    public PHBridge getSelectedBridge() {
        return selectedBridge;
    }

    public void setSelectedBridge(PHBridge bridge) {
        selectedBridge = bridge;
    }

    public boolean isAccessPointConnected(PHAccessPoint accessPoint) {
        return connected.contains(accessPoint.getIpAddress());
    }

    /**
     * Does nothing here, whereas the Hue SDK heartbeat polls the bridge at this interval.
     */
    public void enableHeartbeat(PHBridge bridge, long intervalMs) {
    }

    public void disableHeartbeat(PHBridge bridge) {
    }

    public void disableAllHeartbeat() {
    }

    public void disconnect(PHBridge bridge) {
        connected.remove(bridge.getResourceCache().getBridgeConfiguration().getIpAddress());
        if (selectedBridge == bridge) {
            selectedBridge = null;
        }
    }

    public List<PHAccessPoint> getAccessPointsFound() {
        return accessPointsFound;
    }

    public List<PHAccessPoint> getDisconnectedAccessPoint() {
        return disconnected;
    }

    public Map<String, Long> getLastHeartbeat() {
        return lastHeartbeat;
    }

    public void destroySDK() {
        synchronized (PHHueSDK.class) {
            notificationManager.shutdown();
            if (instance == this) {
                instance = null;
            }
        }
    }
}
