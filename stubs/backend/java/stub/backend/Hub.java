// Stand-in for the backend's SignalR hub of live driver positions: a WebSocket server on a loopback
// port speaking the SignalR JSON hub protocol (handshake, invocations, pings, close). A client
// invokes FollowOrder(orderId); each position the operator entry posts (POST admin/drivers/position)
// is relayed as DriverPosition({orderId, driverId, latitude, longitude}) to the clients following
// an order of that driver, and the driver's last known position is sent on FollowOrder.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static stub.backend.StubBackend.*;

final class Hub extends WebSocketServer {
    /** The record separator that ends every message of the JSON hub protocol. */
    private static final String RS = "\u001e";

    private final Store store;
    private final CountDownLatch bound = new CountDownLatch(1);
    /** Connections past the handshake, with the order each follows ("" before FollowOrder). */
    private final Map<WebSocket, String> clients = new ConcurrentHashMap<>();
    private final ScheduledExecutorService pings = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "hub-pings");
        t.setDaemon(true);
        return t;
    });

    private Hub(Store store) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.store = store;
        setReuseAddr(true);
    }

    /** Starts the hub on a free loopback port and waits until it listens. */
    static Hub start(Store store) {
        Hub hub = new Hub(store);
        hub.start();
        try {
            if (!hub.bound.await(10, TimeUnit.SECONDS) || hub.getPort() == 0) throw new IllegalStateException("the hub did not start");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // the client drops a server silent for 30 s: a ping every 15 s, as the protocol's servers do
        hub.pings.scheduleAtFixedRate(() -> hub.clients.keySet().forEach(c -> send(c, o("type", 6))), 15, 15, TimeUnit.SECONDS);
        return hub;
    }

    String url() {
        return "ws://127.0.0.1:" + getPort() + "/hub";
    }

    void close() {
        pings.shutdownNow();
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Sends a position posted by the operator entry to the clients following that driver's orders. */
    void relay(JsonObject position) {
        String driverId = str(position, "driverId");
        clients.forEach((conn, orderId) -> {
            JsonObject order = store.orders.get(orderId);
            if (order != null && driverId.equals(str(obj(order, "driver"), "id"))) send(conn, positionMessage(order, position));
        });
    }

    private static JsonObject positionMessage(JsonObject order, JsonObject position) {
        JsonArray args = new JsonArray();
        args.add(o("orderId", str(order, "id"), "driverId", str(position, "driverId"),
                "latitude", num(position, "latitude"), "longitude", num(position, "longitude")));
        return o("type", 1, "target", "DriverPosition", "arguments", args);
    }

    private static void send(WebSocket conn, JsonObject message) {
        if (conn.isOpen()) conn.send(GSON.toJson(message) + RS);
    }

    @Override
    public void onStart() {
        bound.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        if (!path.equals("/hub") && !path.startsWith("/hub?")) conn.close(1008, "no hub at " + path);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        for (String record : text.split(RS)) {
            if (record.isBlank()) continue;
            JsonObject m = JsonParser.parseString(record).getAsJsonObject();
            if (!clients.containsKey(conn)) {
                // handshake: {"protocol":"json","version":1} is answered by {} (or an error)
                if (!"json".equals(str(m, "protocol"))) {
                    send(conn, message("protocole " + str(m, "protocol") + " non pris en charge"));
                    conn.close();
                    return;
                }
                clients.put(conn, "");
                send(conn, new JsonObject());
                continue;
            }
            int type = (int) num(m, "type");
            if (type == 7) conn.close();
            if (type != 1) continue;
            String invocationId = str(m, "invocationId"), error = null;
            JsonArray args = arr(m, "arguments");
            if (!"FollowOrder".equals(str(m, "target")) || args.size() != 1 || args.get(0).isJsonNull()) {
                error = "méthode inconnue: " + str(m, "target");
            } else {
                synchronized (store) {
                    JsonObject order = store.orders.get(args.get(0).getAsString());
                    if (order == null) error = "commande inconnue";
                    else {
                        clients.put(conn, str(order, "id"));
                        String driverId = str(obj(order, "driver"), "id");
                        JsonObject last = driverId == null ? null : store.driverPositions.get(driverId);
                        if (last != null) send(conn, positionMessage(order, last));
                    }
                }
            }
            if (invocationId != null) send(conn, o("type", 3, "invocationId", invocationId, "error", error));
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        clients.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) bound.countDown();
    }
}
