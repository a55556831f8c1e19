/*
 * Puts Facebook login behind the ISignInHelper contract and reports profile results to a listener
 * as integer state codes. signInPrepare must run first: it creates the CallbackManager, sets the
 * requested permissions and auth type, and registers this object as the button's login callback.
 * The host forwards activity results through onSignInActivityResult into that manager, which then
 * calls onSuccess, onCancel or onError. A successful login, or an access token already present
 * when the status is checked, leads to a Graph request for the user's profile. Codes sent to the
 * listener are 256 with the raw profile body, 257 on sign-out and 258 on failure.
 */
package zentetro.norvitix.calmeto.main.account.signin;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

public class FBSignInHelper implements FacebookCallback<LoginResult>, ISignInHelper {
    private static final String TAG = "FBSignInHelper";

    private static final String PUBLIC_PROFILE = "public_profile";
    private static final String EMAIL = "email";
    private static final String USER_POSTS = "user_posts";

    /**
     * Auth type that makes the login dialog ask again for permissions the user declined earlier.
     */
    private static final String AUTH_TYPE = "rerequest";

    private final LoginButton mLoginButton;

    /**
     * Null until signInPrepare runs, so onSignInActivityResult must not be called before that.
     */
    private CallbackManager mCallbackManager;

    /**
     * May be null; each place that notifies it checks first.
     */
    private OnFBProfileListener mListener;

    public FBSignInHelper(LoginButton loginButton, OnFBProfileListener listener) {
        mLoginButton = loginButton;
        mListener = listener;
    }

    @Override
    public void signInPrepare() {
        mCallbackManager = CallbackManager.Factory.create();
        mLoginButton.setPermissions(Arrays.asList(new String[]{EMAIL, USER_POSTS, PUBLIC_PROFILE}));
        mLoginButton.setAuthType(AUTH_TYPE);
        mLoginButton.registerCallback(
                mCallbackManager, this);

    }

    @Override
    public void checkSignInStatus() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no current token nothing is fetched and the listener is not called.
        if (accessToken != null) {
            makeGraphRequest();
        }
    }

    @Override
    public void startSignIn() {
        // Simulates a tap so the login flow goes through the callback registered on the button.
        mLoginButton.performClick();
    }

    @Override
    public void signOut() {
        LoginManager.getInstance().logOut();
        if (mListener != null) {
            mListener.onFBProfile(257, null);
        }
    }

    @Override
    public void onSignInActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void makeGraphRequest() {
        // The response arrives asynchronously on the callback. The listener gets the raw body, or
        // the error code when the response carries an error.
        GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me?fields=id,email,name,picture",
                null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.d(TAG, "GraphRequest: " + response.toString());
                if (mListener != null) {
                    if (response.getError() != null) {
                        mListener.onFBProfile(258, null);
                    } else {
                        mListener.onFBProfile(256, response.getRawResponse());
                    }
                }
            }
        });
        graphRequest.executeAsync();
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        Log.d(TAG, "login succeed, start to fetch user profile");
        // These profile values are only logged; the listener gets its data from the Graph request
        // below.
        Profile profile = Profile.getCurrentProfile();
        if (profile != null) {
            Uri uri = profile.getProfilePictureUri(200, 200);
            String name = profile.getName();
            Log.d(TAG, "onSuccess: " + uri + " " + name);
        }
        makeGraphRequest();
    }

    @Override
    public void onCancel() {
        // A cancelled login only logs and sends nothing to the listener.
        Log.d(TAG, "onCancel: ");
    }

    @Override
    public void onError(FacebookException error) {
        Log.e(TAG, "onError: ", error);
        if (mListener != null) {
            mListener.onFBProfile(258, null);
        }
    }

    public interface OnFBProfileListener {

        /**
         * stateCode is 256, 257 or 258 as used in this class; data is non-null only with 256.
         */
        void onFBProfile(int stateCode, String data);

    }
}
