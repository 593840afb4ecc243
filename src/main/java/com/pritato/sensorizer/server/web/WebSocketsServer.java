package com.pritato.sensorizer.server.web;

import com.pritato.sensorizer.devices.Debug;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Collection;

/**
 * A WebSocket server on 127.0.0.1 that logs its clients and sends raw text to all of them.
 */
public class WebSocketsServer extends WebSocketServer {

    public WebSocketsServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    /**
     * Sends the text to every open client.
     */
    public void sendRaw(String message) {
        Collection<WebSocket> clients = connections();
        synchronized (clients) {
            for (WebSocket client : clients) {
                if (client.isOpen()) {
                    client.send(message);
                }
            }
        }
    }

    /**
     * Stops the server and frees its port, which this version of the library leaves bound.
     */
    @Override
    public void stop() throws IOException, InterruptedException {
        super.stop();
        try {
            // the listening channel is freed once it is closed and its selector too
            for (String name : new String[] {"server", "selector"}) {
                Field field = WebSocketServer.class.getDeclaredField(name);
                field.setAccessible(true);
                Closeable closeable = (Closeable) field.get(this);
                if (closeable != null) {
                    closeable.close();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IOException("Failed to close the server socket", e);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Debug.logInfo("WebSocket client connected: " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Debug.logInfo("WebSocket client closed: " + reason);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Debug.verbose("WebSocket message: " + message);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        Debug.errorWithCause("WebSocket error", ex);
    }
}
