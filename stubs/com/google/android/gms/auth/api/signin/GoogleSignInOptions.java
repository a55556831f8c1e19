// Stand-in for Google sign-in's options (play-services-auth, not served): what the app asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * All flags are false here, unlike the SDK's DEFAULT_SIGN_IN, which already requests the user
     * ID and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false, false);

    final boolean email;
    final boolean profile;
    final boolean id;

    private GoogleSignInOptions(boolean email, boolean profile, boolean id) {
        this.email = email;
        this.profile = profile;
        this.id = id;
    }

    public static final class Builder {
        private boolean email;
        private boolean profile;
        private boolean id;

        public Builder(GoogleSignInOptions options) {
            email = options.email;
            profile = options.profile;
            id = options.id;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, profile, id);
        }
    }
}
