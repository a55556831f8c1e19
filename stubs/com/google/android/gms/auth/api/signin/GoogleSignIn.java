// Stand-in for Google sign-in (play-services-auth, not served): nobody is signed in, and a sign-in
// ends cancelled, unless a test's own call (signInForTest) names the account that signs in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** The account that the sign-in page answers with; set only by a test. */
    private static GoogleSignInAccount pendingAccount;
    /** The account signed in on this device, kept until signed out. */
    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    /** For tests only: the next sign-in page answers with this account (null: it is cancelled). */
    public static void signInForTest(GoogleSignInAccount account) {
        pendingAccount = account;
    }

    /**
     * Options are ignored here.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    /** Reads the sign-in page's answer: the account a test named, else a cancelled sign-in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // The intent is ignored here; Google's reads the result from it.
        GoogleSignInAccount account = pendingAccount;
        pendingAccount = null;
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        lastAccount = account;
        return Tasks.forResult(account);
    }
}
