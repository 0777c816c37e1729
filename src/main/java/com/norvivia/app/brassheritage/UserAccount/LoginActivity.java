package com.norvivia.app.brassheritage.UserAccount;

import android.os.Bundle;
import android.widget.EditText;

import com.norvivia.app.brassheritage.Dashboard.MainActivity;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.LoginListener;

/**
 * Manual login with an e-mail or phone number and a password. NewLoginActivity sets
 * "school_login" before opening it: a school login goes to Klacify, any other to the app's own
 * login. On success the app starts the way NewLoginActivity.startMainApp does.
 */
public class LoginActivity extends ManagedActivity {

    EditText emailView, passwordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("Login");

        emailView = findViewById(R.id.login_email);
        passwordView = findViewById(R.id.login_password);

        findViewById(R.id.login_button).setOnClickListener(v -> login());
    }

    private void login() {
        String phone = emailView.getText().toString().trim();
        String password = passwordView.getText().toString();

        if (phone.length() < 1) {
            toast("Enter your e-mail or phone number");
            return;
        }
        if (password.length() < 1) {
            toast("Enter your password");
            return;
        }

        LoginListener loginListener = new LoginListener() {
            @Override
            public void onLoggedIn() {
                startMainApp();
            }

            @Override
            public void onFail(String response) {
                showAlert(response);
            }
        };

        if (isSchoolLogin()) {
            LoginToKlacify(phone, password, loginListener, true, "", true);
        } else {
            Login(phone, password, loginListener, true);
        }
    }

    private void startMainApp() {
        toast("Login successful");
        finish();
        startActivity(MainActivity.class);
    }
}
