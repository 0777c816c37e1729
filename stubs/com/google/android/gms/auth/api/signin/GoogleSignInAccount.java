// Stand-in for Google Play services' GoogleSignInAccount (com.google.android.gms.auth.api.signin): the account chosen in SignInHubActivity.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String email;
    private final String givenName;
    private final String familyName;

    GoogleSignInAccount(String email, String givenName, String familyName) {
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    /**
     * Device accounts carry no photo.
     */
    public Uri getPhotoUrl() {
        return null;
    }
}
