// Stand-in for the web portal's socket.io relay, which WebLoginActivity talks to (brassheritage.socket): a
// netty-socketio server on 127.0.0.1 that passes each message on to every client, and acks a login for its uuid as
// the portal does once it has logged that session in. ReplacementServer starts it once and points the setting at it.
package replacement;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PortalRelay {

    private static SocketIOServer relay;
    private static final List<JSONObject> received = new CopyOnWriteArrayList<>();

    /** Starts the relay, once for the process, and points brassheritage.socket at it. */
    static synchronized void start() throws IOException {
        if (relay == null) {
            Configuration config = new Configuration();
            config.setHostname("127.0.0.1");
            try (ServerSocket free = new ServerSocket(0)) {
                config.setPort(free.getLocalPort());
            }
            relay = new SocketIOServer(config);
            relay.addEventListener("message", String.class, (client, data, ack) -> {
                JSONObject message = new JSONObject(data);
                received.add(message);
                relay.getBroadcastOperations().sendEvent("message", Collections.singletonMap("message", data));
                if (message.has("uuid")) {
                    String ackText = new JSONObject().put("ack", true).put("uuid", message.getString("uuid")).toString();
                    relay.getBroadcastOperations().sendEvent("message", Collections.singletonMap("message", ackText));
                }
            });
            relay.start();
        }
        System.setProperty("brassheritage.socket", "http://127.0.0.1:" + relay.getConfiguration().getPort());
    }

    /** The messages the relay has passed on, oldest first. */
    public static List<JSONObject> received() {
        return received;
    }
}
