package com.norvivia.app.brassheritage.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.MyBase64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebLoginActivityTest extends AppTestCase {

    /** Scans a QR code of this text with the screen's scanner (the scanner stand-in reads barcode.image). */
    private void scan(WebLoginActivity web, String text) throws Exception {
        web.findViewById(R.id.scanner).performClick();
        scanPicture(web, qr(text));
    }

    @Test
    public void scanningThePortalCodeLogsThePortalIn() throws Exception {
        // The portal's relay: passes every message on to the clients, and the portal acks a login for its uuid.
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        try (ServerSocket free = new ServerSocket(0)) {
            config.setPort(free.getLocalPort());
        }
        SocketIOServer relay = new SocketIOServer(config);
        List<JSONObject> received = new CopyOnWriteArrayList<>();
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
        try {
            System.setProperty("brassheritage.socket", "http://127.0.0.1:" + relay.getConfiguration().getPort());
            signInAsTeacher("teacher@greenfield.example");
            WebLoginActivity web = start(WebLoginActivity.class, new Intent());
            shadowOf(web.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            TextView texter = web.findViewById(R.id.texter);
            waitFor(() -> texter.getText().toString().contains("app_message"));   // the screen's hello came back
            scan(web, "https://portal.example/login");
            assertEquals("You scanned an invalid qrcode", ShadowToast.getTextOfLatestToast());

            scan(web, "https://portal.example/scanclient/5f3a-77&school=1");
            awaitAlert("You will be logged in now");

            JSONObject login = received.stream().filter(m -> m.has("uuid")).findFirst().get();
            assertEquals("5f3a-77", login.getString("uuid"));
            assertEquals("Tunde", login.getString("name"));
            assertEquals("Greenfield College", login.getString("school"));
            assertTrue(MyBase64.decodeToString(login.getString("data")).contains("admin@company.example"));
            assertTrue(texter.getText().toString().contains("ack"));
        } finally {
            System.clearProperty("brassheritage.socket");
            relay.stop();
        }
    }
}
