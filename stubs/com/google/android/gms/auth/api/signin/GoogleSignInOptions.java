// Stand-in for Google Play services' GoogleSignInOptions (com.google.android.gms.auth.api.signin): whether the e-mail address is asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * This stub keeps only the e-mail flag; the real DEFAULT_SIGN_IN also asks for the user ID and
     * basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);
    private final boolean requestEmail;

    private GoogleSignInOptions(boolean requestEmail) {
        this.requestEmail = requestEmail;
    }

    boolean isEmailRequested() {
        return requestEmail;
    }

    public static class Builder {
        private boolean requestEmail;

        public Builder(GoogleSignInOptions options) {
            this.requestEmail = options.requestEmail;
        }

        public Builder requestEmail() {
            this.requestEmail = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestEmail);
        }
    }
}
