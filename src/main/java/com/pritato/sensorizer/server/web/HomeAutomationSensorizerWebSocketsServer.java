/*
 * Adds Hue lighting commands to the WebSocket command server and pushes Hue events to clients.
 * While clients are connected, one event-bus subscription forwards each HueEvent as a "uiEvent"
 * message without a requestId. That subscription is replaced on every open and dropped once no
 * connections remain. Hue commands are matched in handleRequest before falling back to the base
 * class. Each one subscribes to an observable from the PhilipsHueDevice singleton, sends its
 * result or an error tagged with the request text, and calls PhilipsHueDevice.release() from the
 * completion callback.
 */
package com.pritato.sensorizer.server.web;

import com.pritato.sensorizer.eventbus.UIEventBus;
import com.pritato.sensorizer.server.SensorizerException;
import com.pritato.sensorizer.server.devices.home.philips.HueEvent;
import com.pritato.sensorizer.server.devices.home.philips.PhilipsHueDevice;
import com.pritato.sensorizer.server.devices.home.philips.model.HueScene;
import com.pritato.sensorizer.server.gson.GsonCreator;
import com.pritato.sensorizer.server.utils.Utils;
import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.model.PHBridge;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;

import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;

/**
 * This websocket server has built-in lighting support, for example, Hue lights.
 */
public class HomeAutomationSensorizerWebSocketsServer extends SensorizerWebSocketsServer {

	/**
	 * Holds at most one live subscription, shared by all connections of this server.
	 */
	private Subscription hueEventSubscription = null;

	public HomeAutomationSensorizerWebSocketsServer(int port) {
		super(port);
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		super.onOpen(conn, handshake);


		// Unsubscribing first means repeated opens never leave several subscriptions sending the
		// same event.
		disconnectHueEvents();
		
		this.hueEventSubscription = UIEventBus.getInstance().ofType(HueEvent.class)
		.subscribe(new Action1<HueEvent>() {
			
			@Override
			public void call(HueEvent event) {
				handleHueEvent(event);
			}
			
			public void handleHueEvent(HueEvent event) {
				String json = GsonCreator.getGson(false).toJson(event, HueEvent.class);
				
				// A null requestId leaves the JSON as {"uiEvent":...} with no requestId field.
				sendEvent("uiEvent", json, null);
			}
		});
	}

	private void disconnectHueEvents() {
		if (hueEventSubscription != null) {
			hueEventSubscription.unsubscribe();
			hueEventSubscription = null;
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		// Hue events keep going while any other client is connected.
		if (connections().isEmpty()) {
			disconnectHueEvents();
		}
		
		super.onClose(conn, code, reason, remote);
	}
	
	@Override
	protected void handleRequest(final String input, String[] tokens, String cmd) throws SensorizerException {
		// The whole input line serves as the requestId, so replies carry the client's original
		// message. For connect, tokens[1] is everything after the first space, taken as the bridge
		// IP; without it the command falls through to the base class.
		if ("/sensorizer/devices/hue/bridges".equals(cmd)) {
			sendHueBridges(input);
		}
		else if ("/sensorizer/devices/hue/scenes".equals(cmd)) {
			sendHueScenes(input);
		}
		else if ("/sensorizer/devices/hue/status".equals(cmd)) {
			sendHueStatus(input);
		}
		else if ("/sensorizer/devices/hue/bridges/connect".equals(cmd) && tokens.length > 1) {
			connectBridge(tokens[1], input);
		}
		else {
			super.handleRequest(input, tokens, cmd);
		}
	}
	
	private void connectBridge(String ipAddress, final String requestId) {
		// RxJava calls the completion action only after a successful stream, so release runs on
		// success but not after an error.
		PhilipsHueDevice.getInstance().connectToBridge(ipAddress, null).subscribe(new Action1<PHBridge>() {
			@Override
			public void call(PHBridge bridge) {
				handleBridge(bridge);
			}
			
			public void handleBridge(PHBridge bridge) {
				String ip = bridge.getResourceCache().getBridgeConfiguration().getIpAddress();
				// Replies {"hueStatus":"<ip>"} using the IP from the connected bridge's
				// configuration.
				sendEvent("hueStatus", "\"" + Utils.escapeJson(ip) + "\"", requestId);
			}
			
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable e) {
				handleError(e);
			}
			
			public void handleError(Throwable e) {
				sendError(requestId, "Not logged in.", e);
			}
		}, new Action0() {
			@Override
			public void call() {
				PhilipsHueDevice.release();
			}
		});
	}

	private void sendHueStatus(final String requestId) {
		// Sends the same reply as connectBridge, but connects with stored credentials instead of
		// an address; a failure is reported as not logged in.
		PhilipsHueDevice.getInstance().connectWithSavedCredentials().subscribe(new Action1<PHBridge>() {
			@Override
			public void call(PHBridge bridge) {
				handleBridge(bridge);
			}
			
			public void handleBridge(PHBridge bridge) {
				String ip = bridge.getResourceCache().getBridgeConfiguration().getIpAddress();
				sendEvent("hueStatus", "\"" + Utils.escapeJson(ip) + "\"", requestId);
			}
			
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable e) {
				handleError(e);
			}
			
			public void handleError(Throwable e) {
				sendError(requestId, "Not logged in.", e);
			}
		}, new Action0() {
			@Override
			public void call() {
				PhilipsHueDevice.release();
			}
		});
	}
	
	private void sendHueScenes(final String requestId) {
		final PhilipsHueDevice hue = PhilipsHueDevice.getInstance();
		
		// add all-lights-off scene to list
		final StringBuilder builder = new StringBuilder();
		// Seeding the builder with the all-off scene means it is never empty. The length check
		// below therefore always adds a comma, and the list always starts with that scene, even
		// when no scenes are active.
		HueScene allOff = PhilipsHueDevice.getImageCache().getScene("GALDAFEN_SCENE_ID_ALL_OFF", null);
		appendSceneJson(builder, allOff.getSceneId(), "", allOff.getImagePath(), "images/galdafen/icons/lights.png", allOff.getName());
		
		// reduce emits once after all active scenes arrive, or emits the seed alone if there are
		// none; two active scenes produce three objects.
		hue.getActiveScenes().reduce(builder, new Func2<StringBuilder, HueScene, StringBuilder>() {

			@Override
			public StringBuilder call(StringBuilder sb, HueScene scene) {
				return appendScene(sb, scene);
			}
			
			public StringBuilder appendScene(StringBuilder sb, HueScene scene) {
				String imagePath = scene.getImagePath();
				String name = scene.getName();
				
				if (sb.length() > 0) {
					sb.append(",");
				}
				
				appendSceneJson(sb, scene.getSceneId(), "", imagePath, "images/galdafen/icons/lights.png", name);
				
				return sb;
			}
		})
		.subscribe(new Action1<StringBuilder>() {
			@Override
			public void call(StringBuilder sb) {
				handleScenes(sb);
			}
			
			public void handleScenes(StringBuilder sb) {
				// Wrapping produces a JSON array such as [{"name":...},{...}].
				sb.insert(0, "[");
				sb.append("]");
				
				sendEvent("hueScenes", sb.toString(), requestId);
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable e) {
				handleError(e);
			}
			
			public void handleError(Throwable e) {
				sendError(requestId, "Failed to get list of Hue scenes.", e);
			}
		}, new Action0() {
			@Override
			public void call() {
				PhilipsHueDevice.release();
			}
		});
	}

	private void sendHueBridges(final String requestId) {
		final PhilipsHueDevice hue = PhilipsHueDevice.getInstance();
		
		// Starts from an empty builder, so the first access point gets no comma, and finding no
		// bridges gives "[]".
		hue
		.searchAccessPoints()
		.reduce(new StringBuilder(), new Func2<StringBuilder, PHAccessPoint, StringBuilder>() {

			@Override
			public StringBuilder call(StringBuilder sb, PHAccessPoint ap) {
				return appendAccessPoint(sb, ap);
			}

			public StringBuilder appendAccessPoint(StringBuilder sb, PHAccessPoint ap) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				
				// Each bridge becomes one object with keys ipAddress and username.
				sb
				.append("{")
				.append("\"ipAddress\":\"").append(ap.getIpAddress()).append("\"")
				.append(",\"")
				.append("username\":\"").append(Utils.escapeJson(ap.getUsername())).append("\"")
				.append("}");
				
				return sb;
			}
		})
		.subscribe(new Action1<StringBuilder>() {
			@Override
			public void call(StringBuilder sb) {
				handleBridges(sb);
			}
			
			public void handleBridges(StringBuilder sb) {
				sb.insert(0, "[");
				sb.append("]");
				
				sendEvent("hueBridges", sb.toString(), requestId);
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable e) {
				handleError(e);
			}
			
			public void handleError(Throwable e) {
				sendError(requestId, "Failed to get list of Hue bridges.", e);
			}
		}, new Action0() {
			@Override
			public void call() {
				PhilipsHueDevice.release();
			}
		});
	}
	
	@Override
	public void sendError(String requestId, String msg, Throwable t) {
		super.sendError(requestId, msg, t);
	}

	/**
	 * Writes one object with keys name, sceneId, state, icon and imagePath, each passed through
	 * escapeJson; callers add the commas and brackets around it.
	 */
	protected void appendSceneJson(final StringBuilder sb, String sceneId, String state, String imagePath, String icon, String name) {
		sb
		.append("{")
		.append("\"name\":\"").append(Utils.escapeJson(name)).append("\"")
		.append(",\"").append("sceneId\":\"").append(Utils.escapeJson(sceneId)).append("\"")
		.append(",\"").append("state\":\"").append(Utils.escapeJson(state)).append("\"")
		.append(",\"").append("icon\":\"").append(Utils.escapeJson(icon)).append("\"")
		.append(",\"").append("imagePath\":\"").append(Utils.escapeJson(imagePath)).append("\"")
		.append("}");
	}

}
