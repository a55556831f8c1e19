/*
 * Runs a third-party sign-in and turns its result into a stored backend session. A click starts
 * the matching helper, and each activity result is forwarded to both helpers, which report back
 * through onAccountListener or onFBProfile. A success goes to submitAccount, whose reply is moved
 * onto the main thread. It ends either in onSignedIn, which stores the user, posts the event and
 * finishes, or in onSignInFailed, which leaves the screen open. mFrom comes from the starting
 * intent and is carried to the event.
 */
package zentetro.norvitix.calmeto.main.account.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.util.EventBusUtils;
import com.common.unit.util.JsonUtils;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONException;
import org.json.JSONObject;

import zentetro.norvitix.calmeto.main.account.bean.LoginResp;
import zentetro.norvitix.calmeto.main.account.bean.LoginStatus;
import zentetro.norvitix.calmeto.main.account.bean.UserInfo;
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.calmeto.main.account.signin.FBSignInHelper;
import zentetro.norvitix.calmeto.main.account.signin.GoogleSignInHelper;
import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import zentetro.norvitix.calmeto.main.start.BaseActivity;
import zentetro.norvitix.calmeto.main.start.binding.SignInActivityBinding;
import zentetro.norvitix.video.downloader.R;

/**
 * The sign-in screen: Google or Facebook, each through its helper. The account a provider
 * returns is sent to the backend with its token (HttpApi.submitSpeedToken); the user and access
 * token in the reply are stored through UserInfoUtils and a LoginEvent is posted. A cancelled
 * sign-in changes nothing; a failed one shows the error and leaves the user signed out.
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener,
        FBSignInHelper.OnFBProfileListener, GoogleSignInHelper.OnAccountListener {

    private static final String TAG = "SignInActivity";
    /**
     * Key of the extra that start() writes and onCreate reads into mFrom.
     */
    private static final String EXTRA_FROM = "from";

    private SignInActivityBinding mBinding;
    private GoogleSignInHelper mGoogleSignInHelper;
    private FBSignInHelper mFbSignInHelper;
    /**
     * Where the sign-in was asked for ("me_page", "vpn", ...), handed on with the LoginEvent.
     */
    private String mFrom;

    /**
     * Opens the sign-in screen; a null context opens nothing.
     */
    public static void start(Context context, String from) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, SignInActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        // Android refuses to start an activity from a context that is not an Activity, such as an
        // application or service context, unless FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrom = getIntent().getStringExtra(EXTRA_FROM);
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_signin);
        mBinding.toolbar.setNavigationOnClickListener(v -> finish());
        mBinding.googleSignIn.setOnClickListener(this);
        mBinding.facebookSignIn.setOnClickListener(this);

        // Both helpers are made here, before any click or activity result can reach them; the
        // Facebook helper is bound to the layout's fbLoginButton.
        mGoogleSignInHelper = new GoogleSignInHelper(this);
        mGoogleSignInHelper.signInPrepare();
        mFbSignInHelper = new FBSignInHelper(mBinding.fbLoginButton, this);
        mFbSignInHelper.signInPrepare();
    }

    @Override
    public void onClick(View v) {
        if (v == mBinding.googleSignIn) {
            mGoogleSignInHelper.startSignIn();
        } else if (v == mBinding.facebookSignIn) {
            mFbSignInHelper.startSignIn();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each helper ignores the request codes that are not its own.
        mGoogleSignInHelper.onSignInActivityResult(requestCode, resultCode, data);
        mFbSignInHelper.onSignInActivityResult(requestCode, resultCode, data);
    }

    // Status 256: signed in, 257: signed out, 258: sign-in error
    @Override
    public void onAccountListener(int status, GoogleSignInAccount account) {
        // A success without an account, and status 257, fall through and change nothing.
        if (status == 256 && account != null) {
            submitAccount(account.getId(), account.getDisplayName(), account.getEmail(),
                    account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null,
                    "google.com", account.getIdToken());
        } else if (status == 258) {
            onSignInFailed(UserInfoUtils.ERROR_PLATFORM_ERROR);
        }
    }

    // Status 256: signed in with the Graph profile as JSON, 257: signed out, 258: sign-in error
    @Override
    public void onFBProfile(int status, String data) {
        if (status == 256) {
            String id = null;
            String name = null;
            String email = null;
            String avatar = null;
            try {
                JSONObject object = new JSONObject(data);
                id = object.optString("id", null);
                name = object.optString("name", null);
                email = object.optString("email", null);
                JSONObject picture = object.optJSONObject("picture");
                // Each step is optional, so a profile without picture or picture.data leaves
                // avatar null instead of throwing.
                JSONObject pictureData = picture != null ? picture.optJSONObject("data") : null;
                if (pictureData != null) {
                    avatar = pictureData.optString("url", null);
                }
            } catch (JSONException | NullPointerException e) {
                Log.e(TAG, "onFBProfile: ", e);
            }
            // The Facebook SDK's current token is sent as the provider token; when there is none,
            // null is sent.
            AccessToken token = AccessToken.getCurrentAccessToken();
            submitAccount(id, name, email, avatar, "facebook.com", token != null ? token.getToken() : null);
        } else if (status == 258) {
            onSignInFailed(UserInfoUtils.ERROR_PLATFORM_ERROR);
        }
    }

    /**
     * Sends the provider's account to the backend; its reply signs the user in.
     */
    private void submitAccount(String uid, String name, String email, String photoUrl, String providerId, String token) {
        HttpApi.submitSpeedToken(uid, name, email, photoUrl, null, providerId, token, new DefaultRequestCallback() {
            @Override
            public void onResponse(String response) {
                LoginResp resp = null;
                try {
                    // A reply that does not parse leaves resp null, and it is reported below as a
                    // server error.
                    resp = JsonUtils.fromJson(response, LoginResp.class);
                } catch (Exception e) {
                    Log.e(TAG, "onResponse: ", e);
                }
                // A reply counts as success only with code 0 and at least one user. Otherwise the
                // failure code is the reply's own, or ERROR_SERVER_ERROR when no reply could be
                // parsed.
                if (resp == null || resp.getCode() != 0 || resp.getData() == null || resp.getData().isEmpty()) {
                    int code = resp == null ? UserInfoUtils.ERROR_SERVER_ERROR : resp.getCode();
                    // The UI work goes through runOnUiThread, which runs at once on the main
                    // thread and posts the work otherwise.
                    runOnUiThread(() -> onSignInFailed(code));
                    return;
                }
                // Only the first user in the reply is used.
                UserInfo user = resp.getData().get(0);
                // email is the address the provider gave; onSignedIn falls back to it when the
                // server's user has none.
                runOnUiThread(() -> onSignedIn(user, email));
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                runOnUiThread(() -> onSignInFailed(errorCode));
            }
        });
    }

    private void onSignedIn(UserInfo user, String email) {
        UserInfoUtils.putUserId(user.getId());
        UserInfoUtils.putUserName(user.getDisplay_name());
        UserInfoUtils.putUserAvatarUrl(user.getPhoto_url());
        UserInfoUtils.putAccessToken(user.getAccess_token());
        UserInfoUtils.putUserScore(user.getScore());
        // The ad-free and VPN periods are seconds counted from this update time.
        UserInfoUtils.putUserUpdateTime(System.currentTimeMillis());
        UserInfoUtils.putUserAdExpire(user.getAds_expire());
        UserInfoUtils.putUserVpnExpire(user.getVpn_expire());
        // The server's email wins, and the provider's email is only the fallback.
        String accountEmail = TextUtils.isEmpty(user.getEmail()) ? email : user.getEmail();
        // Any provider other than "facebook.com" is stored as the Google email.
        if ("facebook.com".equals(user.getProvider_id())) {
            UserInfoUtils.putUserFacebookEmail(accountEmail);
        } else {
            UserInfoUtils.putUserGoogleEmail(accountEmail);
        }
        // Status and event come last, after every user field is written, and the event carries
        // mFrom to its receivers.
        UserInfoUtils.putLoginStatus(LoginStatus.LOGIN);
        EventbusEvents.LoginEvent event = new EventbusEvents.LoginEvent();
        event.from = mFrom;
        EventBusUtils.post(event);
        // Closing the screen ends the flow on success; after a failure the screen stays open for
        // another try.
        finish();
    }

    /**
     * Shows why the sign-in failed; nothing is stored, so the user stays signed out.
     */
    private void onSignInFailed(int errorCode) {
        // LoginStatus.ERROR is recorded before the message is shown.
        UserInfoUtils.putLoginStatus(LoginStatus.ERROR);
        UserInfoUtils.showLoginError(this, errorCode);
    }
}
