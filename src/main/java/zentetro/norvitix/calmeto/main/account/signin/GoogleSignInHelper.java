/*
 * Runs Google sign-in through the hosting Activity, which must implement OnAccountListener.
 * signInPrepare builds the sign-in client, and it must run before startSignIn and signOut, which
 * use that client. startSignIn launches the sign-in screen with request code 256; the Activity
 * must pass its result to onSignInActivityResult, which resolves the account and reports it
 * through the listener. Listener codes are 256 for signed in, 257 for signed out and 258 for a
 * failed sign-in. Each sign-in result from the screen is also sent to analytics with action
 * "Google" and ext "yes" or "no".
 */
package zentetro.norvitix.calmeto.main.account.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.common.unit.report.StatReport;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import zentetro.norvitix.video.downloader.AnalyticsProxy;

public class GoogleSignInHelper implements ISignInHelper {

    /**
     * Request code used to recognise this helper's result among all results the Activity receives.
     */
    private static final int RC_SIGN_IN = 256;

    private static final String TAG = "GoogleSignInHelper";

    private final Activity mContext;

    private GoogleSignInClient mGoogleSignInClient;

    private final OnAccountListener mListener;

    public GoogleSignInHelper(Activity context) {
        mContext = context;

        try {
            // The Activity itself serves as the listener; the catch rethrows with a message naming
            // the interface it lacks.
            mListener = (OnAccountListener) context;
        } catch (ClassCastException ce) {
            throw new ClassCastException("OnAccountListener must be implemented");
        }

    }

    @Override
    public void signInPrepare() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestId()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);
    }

    @Override
    public void checkSignInStatus() {
        // Reuses an account from an earlier sign-in and reports 256 without showing any screen;
        // with no such account nothing is reported.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
        if (account != null) {
            if (mListener != null) {
                mListener.onAccountListener(256, account);
            }
        }
    }

    @Override
    public void startSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mContext.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void signOut() {
        mGoogleSignInClient.signOut();
        if (mListener != null) {
            mListener.onAccountListener(257, null);
        }
    }

    @Override
    public void onSignInActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the Activity can forward every result here.
        if (requestCode == RC_SIGN_IN) {
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Throws ApiException when the sign-in task failed, sending control to the catch
            // block.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            if (mListener != null) {
                mListener.onAccountListener(256, account);

                // The success analytics event is sent only when a listener exists.
                StatReport.ReportEvent.SegBean segBean = new StatReport.ReportEvent.SegBean();
                segBean.setAction("Google");
                segBean.setExt("yes");
                AnalyticsProxy.fetchConfig("tvp_me_login_page_click", segBean);
            }
        } catch (ApiException e) {
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode() +
                    " reason: " + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));

            // Signs out and revokes access after a failure so the next attempt starts with no
            // cached account; the guard covers a client that signInPrepare never built.
            if (mGoogleSignInClient != null) {
                mGoogleSignInClient.signOut();
                mGoogleSignInClient.revokeAccess();
            }

            if (mListener != null) {
                mListener.onAccountListener(258, null);

                StatReport.ReportEvent.SegBean segBean = new StatReport.ReportEvent.SegBean();
                segBean.setAction("Google");
                segBean.setExt("no");
                // Error code text is the numeric status code, a space, then the status code's
                // readable name.
                segBean.setErrcode(e.getStatusCode() + " " + GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode()));
                AnalyticsProxy.fetchConfig("tvp_me_login_page_click", segBean);
            }
        }
    }

    public interface OnAccountListener {
        /**
         * account is non-null only when stateCode is 256.
         */
        void onAccountListener(int stateCode, GoogleSignInAccount account);
    }

}
