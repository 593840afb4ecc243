/* Stand-in for Google Play services' Wearable data layer (play-services-wearable before 17.1.0 is
 * not served, and later versions need the Play services app as host). Two processes on this
 * machine, the phone and the watch, link over loopback on the port of the wear.link.port setting
 * (default 14232): the first to start listens, the other connects, and a lost peer is looked for
 * again. Each process is one node, named by the wear.node setting. The link carries messages,
 * data items with their assets (a peer hears of an item only when it changed) and peer connects
 * and disconnects. Listener callbacks come on the main thread. */
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DataLayer {

    private static DataLayer instance;

    public static synchronized DataLayer get() {
        if (instance == null) {
            instance = new DataLayer(System.getProperty("wear.node", "node"),
                    Integer.parseInt(System.getProperty("wear.link.port", "14232")));
        }
        return instance;
    }

    /**
     * A listener of one kind with the client it was added through; it hears nothing while that
     * client is disconnected.
     */
    private static class Registration {
        final GoogleApiClient client;
        final Class<?> kind;
        final Object listener;

        Registration(GoogleApiClient client, Class<?> kind, Object listener) {
            this.client = client;
            this.kind = kind;
            this.listener = listener;
        }
    }

    private final Node localNode;
    private final int port;
    private final List<Registration> listeners = new CopyOnWriteArrayList<>();
    /**
     * Data items by node id and path, this node's and the peer's.
     */
    private final Map<String, DataItem> items = new LinkedHashMap<>();
    private volatile Node peer;
    private volatile DataOutputStream out;
    private volatile Thread linkThread;
    private volatile Socket socket;
    private volatile ServerSocket server;
    private final CountDownLatch settled = new CountDownLatch(1);

    public DataLayer(String nodeId, int port) {
        this.localNode = new Node(nodeId, nodeId);
        this.port = port;
    }

    public Node getLocalNode() {
        return localNode;
    }

    /**
     * Starts linking to the peer in the background, and waits up to two seconds until a running
     * peer has said hello (as Play services would already be linked); more calls do nothing.
     */
    public void start() {
        startLink();
        try {
            settled.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private synchronized void startLink() {
        if (linkThread == null) {
            linkThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    link();
                }
            }, "DataLayer-" + localNode.getId());
            linkThread.setDaemon(true);
            linkThread.start();
        }
    }

    /**
     * Takes this node off the link, as a watch that is switched off; a test playing the other
     * side calls it.
     */
    public void stop() {
        Thread thread = linkThread;
        if (thread != null) {
            thread.interrupt();
            closeQuietly(socket);
            closeQuietly(server);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    private void link() {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        while (!Thread.currentThread().isInterrupted()) {
            try (Socket socket = connectOrListen(loopback)) {
                this.socket = socket;
                if (socket != null) {
                    serve(socket);
                }
            } catch (IOException e) {
                // the peer is gone: look for it again
            }
            Node lost = peer;
            peer = null;
            out = null;
            if (lost != null) {
                notifyPeer(lost, false);
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private Socket connectOrListen(InetAddress loopback) throws IOException {
        try {
            return new Socket(loopback, port);
        } catch (ConnectException refused) {
            try (ServerSocket server = new ServerSocket(port, 1, loopback)) {
                this.server = server;
                settled.countDown();
                return server.accept();
            } catch (IOException taken) {
                return null;
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream output = new DataOutputStream(socket.getOutputStream());
        synchronized (this) {
            output.writeUTF("hello");
            output.writeUTF(localNode.getId());
            for (DataItem item : items.values()) {
                if (item.nodeId.equals(localNode.getId())) {
                    writeItem(output, item);
                }
            }
            output.flush();
            out = output;
        }
        while (true) {
            String type = in.readUTF();
            if ("hello".equals(type)) {
                String id = in.readUTF();
                peer = new Node(id, id);
                settled.countDown();
                notifyPeer(peer, true);
            } else if ("msg".equals(type)) {
                String path = in.readUTF();
                byte[] data = readBytes(in);
                deliverMessage(new MessageEvent(peer.getId(), path, data));
            } else if ("data".equals(type)) {
                String path = in.readUTF();
                byte[] data = readBytes(in);
                Map<String, byte[]> assets = new LinkedHashMap<>();
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    assets.put(in.readUTF(), readBytes(in));
                }
                store(new DataItem(peer.getId(), path, data, assets));
            }
        }
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
    }

    private static void writeItem(DataOutputStream output, DataItem item) throws IOException {
        output.writeUTF("data");
        output.writeUTF(item.getUri().getPath());
        output.writeInt(item.getData().length);
        output.write(item.getData());
        output.writeInt(item.assetBytes.size());
        for (Map.Entry<String, byte[]> asset : item.assetBytes.entrySet()) {
            output.writeUTF(asset.getKey());
            output.writeInt(asset.getValue().length);
            output.write(asset.getValue());
        }
    }

    /**
     * The connected peer, if any.
     */
    public List<Node> getConnectedNodes() {
        Node current = peer;
        return current == null ? new ArrayList<Node>() : Arrays.asList(current);
    }

    /**
     * Sends a message to the peer node; false when that node isn't connected.
     */
    public synchronized boolean sendMessage(String nodeId, String path, byte[] data) {
        Node current = peer;
        if (current == null || out == null || !current.getId().equals(nodeId)) {
            return false;
        }
        try {
            out.writeUTF("msg");
            out.writeUTF(path);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Stores this node's item and syncs it to the peer.
     */
    public synchronized DataItem putDataItem(PutDataRequest request) {
        DataItem item = new DataItem(localNode.getId(), request.getPath(), request.getData(), request.assetBytes());
        store(item);
        if (out != null) {
            try {
                writeItem(out, item);
                out.flush();
            } catch (IOException e) {
                // the link loop notices the lost peer
            }
        }
        return item;
    }

    /**
     * Items whose path is the URI's path, from every node.
     */
    public synchronized List<DataItem> getDataItems(String path) {
        List<DataItem> found = new ArrayList<>();
        for (DataItem item : items.values()) {
            if (item.getUri().getPath().equals(path)) {
                found.add(item);
            }
        }
        return found;
    }

    private void store(DataItem item) {
        DataItem previous;
        synchronized (this) {
            previous = items.put(item.nodeId + item.getUri().getPath(), item);
        }
        if (!item.sameAs(previous)) {
            final DataEventBuffer events = new DataEventBuffer(Arrays.asList(new DataEvent(DataEvent.TYPE_CHANGED, item)));
            for (final Registration registration : listeners) {
                if (registration.kind == DataApi.DataListener.class) {
                    onMain(registration, new Runnable() {
                        @Override
                        public void run() {
                            ((DataApi.DataListener) registration.listener).onDataChanged(events);
                        }
                    });
                }
            }
        }
    }

    private void deliverMessage(final MessageEvent event) {
        for (final Registration registration : listeners) {
            if (registration.kind == MessageApi.MessageListener.class) {
                onMain(registration, new Runnable() {
                    @Override
                    public void run() {
                        ((MessageApi.MessageListener) registration.listener).onMessageReceived(event);
                    }
                });
            }
        }
    }

    private void notifyPeer(final Node node, final boolean connected) {
        for (final Registration registration : listeners) {
            if (registration.kind == NodeApi.NodeListener.class) {
                onMain(registration, new Runnable() {
                    @Override
                    public void run() {
                        if (connected) {
                            ((NodeApi.NodeListener) registration.listener).onPeerConnected(node);
                        } else {
                            ((NodeApi.NodeListener) registration.listener).onPeerDisconnected(node);
                        }
                    }
                });
            }
        }
    }

    private void onMain(final Registration registration, final Runnable callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (registration.client == null || registration.client.isConnected()) {
                    callback.run();
                }
            }
        });
    }

    /**
     * Adds a listener of a kind (DataListener, MessageListener or NodeListener); a null client (a
     * peer played by a test) always hears.
     */
    public <T> void addListener(GoogleApiClient client, Class<T> kind, T listener) {
        listeners.add(new Registration(client, kind, listener));
    }

    public void removeListener(Class<?> kind, Object listener) {
        for (Registration registration : listeners) {
            if (registration.kind == kind && registration.listener == listener) {
                listeners.remove(registration);
            }
        }
    }
}
