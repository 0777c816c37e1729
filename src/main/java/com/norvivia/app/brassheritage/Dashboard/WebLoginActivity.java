/*
 * Links a web session to the signed-in app user through a scanned QR code and a socket.io
 * connection. onCreate connects, registers onNewMessage for "message" events and sends a greeting;
 * button2 sends the same greeting again. A scan whose text holds "scanclient/<uuid>" stores that
 * uuid, gets login data, shows a progress dialog and sends a login message carrying the uuid. When
 * an "ack" message with the same uuid comes back, the dialog is dismissed and the activity closes
 * once the user confirms. The socket is disconnected in onDestroy.
 */
package com.norvivia.app.brassheritage.Dashboard;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.LoginListener;
import com.norvivia.app.brassheritage.Utils.MyBase64;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.norvivia.app.brassheritage.Utils.User;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebLoginActivity extends ManagedActivity {

    /**
     * Shared by onCreate, the click and scan handlers, and onDestroy; it is set only if IO.socket
     * succeeds.
     */
    Socket socket;
    /**
     * Created only after a scan's login data arrives, which is why the ack handler wraps dismiss
     * in a try.
     */
    public ProgressDialog pd;
    /**
     * Holds the uuid from the latest valid scan; an ack is acted on only when its uuid matches
     * this value, ignoring case.
     */
    String scannedUUID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_login);

        setTitle("Web Login");

        try {
            // The server address comes from a system property, with a default if it is unset.
            socket = IO.socket(System.getProperty("brassheritage.socket", "http://socket.example:3000"));
            socket.connect();

            socket.on("message", onNewMessage);
            JSONObject object = new JSONObject();
            object.put("name","auto_title");
            object.put("message","app_message");

            // The payload is sent as a JSON string, not as a JSONObject.
            socket.emit("message", object.toString());
            Log.d("alsfkjalsdfjasfas","connected..."+socket.connected());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("alsfkjalsdfjasfas",e.toString());
        }

        findViewById(R.id.button2).setOnClickListener(view -> {
            try {
                Log.d("alsfkjalsdfjasfas","sending event "+socket.connected());

                JSONObject object = new JSONObject();
                object.put("name","auto_title");
                object.put("message","app_message");

                socket.emit("message", object.toString());
            } catch (Exception e) {

            }
        });

        findViewById(R.id.scanner).setOnClickListener(view -> scanBarCode(o -> {

            String sc = (String)o;

            Log.d("alsfkjalsdfjasfas",sc);
            // Expected QR content: ".../scanclient/<uuid>&..."
            if(sc.contains("scanclient")){
                // Example: ".../scanclient/abc123&x=1" gives "abc123&x=1" after "scanclient/",
                // then "abc123" before "&".
                String s  = Global.split(Global.split(sc, "scanclient/")[1], "&")[0];
                scannedUUID  = s;

                // An empty uuid, as in ".../scanclient/&x", stops here and nothing is sent.
                if(s.length() > 0){

                    getAdminLoginData(new OnActionCompleteListener() {
                        @Override
                        public void onComplete(Object result) {
                            try {
                                playsound(R.raw.bleep_loud);
                                pd = new ProgressDialog(WebLoginActivity.this);
                                pd.setMessage("Logging you in");
                                pd.setIndeterminate(true);
                                pd.setCanceledOnTouchOutside(false);
                                pd.show();

                                JSONObject object = new JSONObject();
                                object.put("login", "true");
                                object.put("uuid", s);
                                object.put("name", getMyAccountSingleton().getFirstname());
                                object.put("school", getMyAccountSingleton().getOrganizationName());
                                // The login data is encoded with MyBase64 before it goes over the
                                // socket.
                                object.put("data", MyBase64.encode((String)result));

                                socket.emit("message", object.toString());
                            } catch (Exception e) {
                                showAlert(e.toString());
                            }
                        }
                    });

                }

            }else {
                playsound(R.raw.buzz_cut);
                toast("You scanned an invalid qrcode");
            }


        },false, "Scan QR Code"));

    }

    // Waits for the web client's acknowledgement of the scanned session
    private Emitter.Listener onNewMessage = args -> runOnUiThread(() -> {

        // Socket callbacks run off the main thread, so the handler is wrapped in runOnUiThread
        // before touching views. The first argument is expected to be a JSONObject.
        JSONObject object = (JSONObject) args[0];
        String postId = "-";
        Log.d("alsfkjalsdfjasfas","new msg >>>"+String.valueOf(args[0]));

        try {
            // The "message" field is itself a JSON string. It is parsed only if it contains "ack";
            // a parse failure is caught and ignored.
            postId = object.getString("message");
            if(postId.contains("ack")){
                JSONObject jsonObject1 = new JSONObject(postId);
                String s  = jsonObject1.getString("uuid");
                Log.d("alsfkjalsdfjasfas",">>>>"+s);

                if(s.equalsIgnoreCase(scannedUUID)){
                    try {
                        pd.dismiss();
                    }catch (Exception e){

                    }

                    showAlert("You will be logged in now", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "OK");

                }

            }

        } catch (JSONException e) {

        }

        // Every received object is appended to the texter view, whether or not it was an ack or
        // parsed cleanly.
        TextView textView = findViewById(R.id.texter);
        textView.setText(textView.getText()+">>>>"+object);

        Log.d("alsfkjalsdfjasfas",">>>"+postId);
    });

    /**
     * Logs in with fixed credentials for the current organization ID. It parses the JSON array it
     * gets back and passes the first User's string form to the caller. If the array is malformed,
     * the caller is never called back.
     */
    void getAdminLoginData(OnActionCompleteListener onActionCompleteListener){

        LoginToKlacify("admin@company.example", "YOUR_ADMIN_PASSWORD", new LoginListener() {
            @Override
            public void onLoggedIn() {

            }

            @Override
            public void onFail(String reason) {
                showAlert(reason);
            }

        }, true, getMyKlacifyAccountSingleton().getOrganizationID(), null,null,false, true, new OnActionCompleteListener() {
            @Override
            public void onComplete(Object result) {
                try {
                    JSONArray arr = new JSONArray((String)result);
                    User admin = (User) User.parse(arr).get(0);

                    onActionCompleteListener.onComplete(admin.toString());
                }catch (JSONException e)
                {

                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects so the "message" listener stops firing after the activity is gone.
        socket.disconnect();
    }

}
