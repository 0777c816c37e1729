/*
 * Entry screen that offers a normal login, which replaces this screen with NewLoginActivity, or a
 * demo login. The demo path registers a fixed demo account through ActionUtil, then logs in with
 * the same credentials. After login it stores two records through global and opens MainActivity; a
 * failed login shows the message in an alert.
 */
package com.norvivia.app.brassheritage.UserAccount;

import android.content.Intent;
import android.os.Bundle;

import com.norvivia.app.brassheritage.Dashboard.MainActivity;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.LoginListener;

public class LoginIntroActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_intro);

        findViewById(R.id.demo_login).setOnClickListener(v->startDemoLogin());

        findViewById(R.id.startbtn).setOnClickListener(v -> {
            startActivity(new Intent(this,NewLoginActivity.class));
            finish();
        });

    }

    /**
     * Public and static, and used both for registration and for the login that follows it.
     */
    public static String email="demo@login.example";
    private void startDemoLogin(){
        ActionUtil actionUtil=new ActionUtil(this);
        actionUtil.registerNewAccount(getCurrentUser(), "Demo", "Account", email, "08012345678", "@demo123", "", true, response -> {
            // Login starts only inside the registration callback, so it always follows the
            // register reply.
            Login(email, "@demo123", new LoginListener() {
                @Override
                public void onLoggedIn() {
                    // Marks the session as not a school login and stores the demo phone number
                    // before the main app opens.
                    global.saverec("school_login","false");
                    global.saverec("phonenum","08012345678");
                    startMainApp();
                }

                @Override
                public void onFail(String message) {
                    showAlert(message);
                }
            },true);
        },true,false);
    }

    final void startMainApp(){
        toast("Login successful");
        finish();
        startActivity(MainActivity.class);
    }
}
