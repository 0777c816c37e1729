// Stand-in for Google Play services' SignInHubActivity (com.google.android.gms.auth.api.signin): lists the Google accounts of the device and returns the chosen one; no account or cancel is a failed sign-in. No network.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SignInHubActivity extends Activity {
    static final String EXTRA_REQUEST_EMAIL = "request_email";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_GIVEN_NAME = "given_name";
    static final String EXTRA_FAMILY_NAME = "family_name";
    private static final String ACCOUNT_TYPE = "com.google";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setTitle("Choose an account");
        List<String> names = new ArrayList<>();
        for (Account account : accounts) {
            names.add(account.name);
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, resultFor(names.get(position)));
            finish();
        });
        setContentView(listView);
    }

    /**
     * The account name of a Google account is its e-mail address; the names are taken from the part before
     * the "@", split at dots, underscores or dashes: "ada.lovelace@..." gives "Ada" and "Lovelace".
     */
    private Intent resultFor(String accountName) {
        String localPart = accountName.contains("@") ? accountName.substring(0, accountName.indexOf('@')) : accountName;
        String[] parts = localPart.split("[._-]+");
        StringBuilder familyName = new StringBuilder();
        for (int i = 1; i < parts.length; i++) {
            if (familyName.length() > 0) {
                familyName.append(' ');
            }
            familyName.append(capitalize(parts[i]));
        }
        Intent data = new Intent();
        if (getIntent().getBooleanExtra(EXTRA_REQUEST_EMAIL, false)) {
            data.putExtra(EXTRA_EMAIL, accountName);
        }
        data.putExtra(EXTRA_GIVEN_NAME, capitalize(parts[0]));
        data.putExtra(EXTRA_FAMILY_NAME, familyName.toString());
        return data;
    }

    private static String capitalize(String word) {
        return word.isEmpty() ? word : word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1);
    }
}
