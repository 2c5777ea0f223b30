/*
 * Stand-in for Google Sign-In's GoogleSignInOptions (play-services-auth is not served here),
 * written from WelcomeActivity: Builder(DEFAULT_SIGN_IN).requestIdToken(..).requestEmail().build().
 * Only whether an ID token was requested matters to the stand-ins; the e-mail is always given.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false);

    final boolean idTokenRequested;

    private GoogleSignInOptions(boolean idTokenRequested) {
        this.idTokenRequested = idTokenRequested;
    }

    public static final class Builder {
        private boolean idTokenRequested;

        public Builder(GoogleSignInOptions options) {
            idTokenRequested = options.idTokenRequested;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenRequested = true;
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenRequested);
        }
    }
}
