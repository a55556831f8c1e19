/*
 * Screen for linking a Facebook or Google account to the user and for signing out. onCreate
 * prepares both sign-in helpers and then wires the views, whose setup reads the stored emails on a
 * background thread. Tapping an unlinked provider starts its sign-in. Results come back through
 * onActivityResult into the helpers, which then call onAccountListener or onFBProfile. A
 * successful sign-in sends the profile to the server, and the email is stored and shown only when
 * the reply has code 0. Otherwise the helper is signed out and an error is shown. Logout sets
 * mClearFlag so that the signed-out callbacks also clear the stored user data.
 */
package zentetro.norvitix.calmeto.main.account.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.util.EventBusUtils;
import com.common.unit.util.JsonUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import us.zaltemex.common.utils.ThreadUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import zentetro.norvitix.calmeto.main.start.BaseActivity;
import zentetro.norvitix.calmeto.main.account.bean.BindResp;
import zentetro.norvitix.calmeto.main.account.bean.LoginResp;
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.calmeto.main.account.signin.FBSignInHelper;
import zentetro.norvitix.calmeto.main.account.signin.GoogleSignInHelper;
import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import zentetro.norvitix.calmeto.main.start.binding.AccountInfoBinding;
import zentetro.norvitix.video.logging.SystemBarHelper;
import zentetro.norvitix.video.downloader.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSettingActivity extends BaseActivity implements View.OnClickListener, FBSignInHelper.OnFBProfileListener,
        GoogleSignInHelper.OnAccountListener {

    private static final String TAG = "AccountSettingActivity";
    private AccountInfoBinding mBinding;
    private FBSignInHelper mFbSignInHelper;
    private GoogleSignInHelper mGoogleSignInHelper;
    /**
     * Set only by the logout button; a signed-out callback clears stored user info only while this
     * flag is true, and then resets it.
     */
    private boolean mClearFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before the Facebook helper is built, because that helper is given
        // the binding's login button.
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_account_info);

        mGoogleSignInHelper = new GoogleSignInHelper(this);
        mGoogleSignInHelper.signInPrepare();

        mFbSignInHelper = new FBSignInHelper(mBinding.fbLoginButton, this);
        mFbSignInHelper.signInPrepare();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initViews() {
       // Pushes the toolbar below the status bar by setting its top margin to the status bar
       // height.
       ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mBinding.toolbar.getLayoutParams();
        if (lp != null) {
            lp.topMargin = SystemBarHelper.INSTANCE.getStatusBarHeight(this);
        }
        mBinding.toolbar.setTitle(co.android.lib.strongswan.R.string.common_account_settings);
        mBinding.toolbar.setTitleTextColor(Color.BLACK);
        mBinding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBinding.facebookLayout.setOnClickListener(this);
        mBinding.googleLayout.setOnClickListener(this);

        // Shared by both sources and emitted as the same array each time, so a pass may find the
        // Google slot still empty until the second source fills it.
        String[] input = new String[2];
        // concat runs the Facebook read and then the Google read, so the subscriber runs twice and
        // the second pass shows both emails.
        Observable.concat(Observable.<String[]>create(emitter -> {
                    input[0] = UserInfoUtils.getUserFacebookEmail();
                    emitter.onNext(input);
                    emitter.onComplete();
                }),
                Observable.<String[]>create(emitter -> {
                    input[1] = UserInfoUtils.getUserGoogleEmail();
                    emitter.onNext(input);
                    emitter.onComplete();
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.<String[]>autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(emails -> {
                    // An empty stored email means the account is not linked, so a highlighted
                    // "unbound" label is shown instead of the address.
                    if (TextUtils.isEmpty(emails[0])) {
                        mBinding.facebookEmail.setText(co.android.lib.strongswan.R.string.account_unbound);
                        mBinding.facebookEmail.setTextColor(Color.parseColor("#FF6D00"));
                    } else {
                        mBinding.facebookEmail.setText(emails[0]);
                        mBinding.facebookEmail.setTextColor(Color.parseColor("#777777"));
                    }
                    if (TextUtils.isEmpty(emails[1])) {
                        mBinding.googleEmail.setText(co.android.lib.strongswan.R.string.account_unbound);
                        mBinding.googleEmail.setTextColor(Color.parseColor("#FF6D00"));
                    } else {
                        mBinding.googleEmail.setText(emails[1]);
                        mBinding.googleEmail.setTextColor(Color.parseColor("#777777"));
                    }
                });
        // Signs out of both providers, then waits 500 ms before posting the login event and
        // closing, which gives the signed-out callbacks time to clear user data while mClearFlag
        // is set.
        mBinding.logoutText.setOnClickListener(view -> {
            mClearFlag = true;
            mFbSignInHelper.signOut();
            mGoogleSignInHelper.signOut();
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusUtils.post(new EventbusEvents.LoginEvent());
                    AccountSettingActivity.this.finish();
                }
            }, 500L);

        });
    }

    // Status 256: signed in, 257: signed out, 258: sign-in error
    @Override
    public void onAccountListener(int status, GoogleSignInAccount account) {
        Log.d(TAG, "onAccountListener: " + status + " " + (account != null ? account.getEmail() : "null"));
        // A sign-in without an account object is ignored.
        if (status == 256 && account != null) {
            // Sends the Google profile to the server; a missing photo URL is passed as null and
            // the provider is tagged "google.com".
            HttpApi.bindSpeedAccount(account.getId(), account.getDisplayName(), account.getEmail(),
                    account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null, null, "google.com",
                    new DefaultRequestCallback() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "onResponse: " + response);
                            // A reply that cannot be parsed gives null and is reported below with
                            // error code 101.
                            LoginResp resp = JsonUtils.fromJson(response, LoginResp.class);
                            if (resp != null) {
                                // Code 0 means the server accepted the link; only then is the
                                // email saved and shown.
                                if (resp.getCode() == 0) {
                                    UserInfoUtils.putUserGoogleEmail(account.getEmail());
                                    // The network callback may run off the main thread, so view
                                    // updates are posted to it.
                                    ThreadUtils.runOnMainThread(() ->
                                    mBinding.googleEmail.setText(account.getEmail()));
                                } else {
                                    // Signing out of the provider on a rejected link keeps the
                                    // provider from staying signed in while the screen shows the
                                    // account as unbound.
                                    mGoogleSignInHelper.signOut();
                                    runOnUiThread(() -> {
                                        UserInfoUtils.showLoginError(AccountSettingActivity.this, resp.getCode());
                                    });
                                }
                            } else {
                                mGoogleSignInHelper.signOut();
                                runOnUiThread(() -> {
                                    UserInfoUtils.showLoginError(AccountSettingActivity.this, 101);
                                });
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errMsg) {
                            mGoogleSignInHelper.signOut();
                            runOnUiThread(() -> {
                                UserInfoUtils.showLoginError(AccountSettingActivity.this, errorCode);
                            });
                        }
                    });
        } else if (status == 258) {
            // A sign-in error from the helper is shown as error code 100.
            UserInfoUtils.showLoginError(this, 100);
        } else if (status == 257) {
            // A signed-out status clears stored user info only when logout was requested here, not
            // when a failed link signed the provider out.
            if (mClearFlag) {
                UserInfoUtils.signOut();
                mClearFlag = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A provider that already has a stored email is not signed in again, so tapping it does
        // nothing.
        if (v.getId() == R.id.llGoogle) {
            if (TextUtils.isEmpty(UserInfoUtils.getUserGoogleEmail())) {
                Log.d(TAG, "onClick: bind google account");
                mGoogleSignInHelper.startSignIn();
            }
        } else if (v.getId() == R.id.llFacebook) {
            if (TextUtils.isEmpty(UserInfoUtils.getUserFacebookEmail())) {
                Log.d(TAG, "onClick: bind facebook account");
                mFbSignInHelper.startSignIn();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both helpers receive every result and each one handles the request codes it uses.
        mGoogleSignInHelper.onSignInActivityResult(requestCode, resultCode, data);
        mFbSignInHelper.onSignInActivityResult(requestCode, resultCode, data);
    }

    // Status 256: signed in, 257: signed out, 258: sign-in error
    @Override
    public void onFBProfile(int status, String data) {
        Log.d(TAG, "onFBProfile: " + data + " status: " + status);
        if (status == 256) {
            String email = null;
            String userName = null;
            String id = null;
            String avatar = null;
            try {
                // Reads name, id, email and the avatar URL nested under picture.data; any field
                // that is absent stays null.
                JSONObject object = new JSONObject(data);
                if (object.has("name")) {
                    userName = object.getString("name");
                }
                if (object.has("id")) {
                    id = object.getString("id");
                }
                if (object.has("email")) {
                    email = object.getString("email");
                }
                if (object.has("picture")) {
                    JSONObject picture = object.getJSONObject("picture");
                    if (picture.has("data")) {
                        JSONObject jdata = picture.getJSONObject("data");
                        if (jdata.has("url")) {
                            avatar = jdata.getString("url");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Copied into an effectively final local so the callbacks can use it.
            String finalEmail = email;
            HttpApi.bindSpeedAccount(id, userName, email, avatar, null, "facebook.com", new DefaultRequestCallback() {

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "onResponse: " + response);
                    // The bind reply is parsed as BindResp, while the Google path parses a
                    // LoginResp.
                    BindResp resp = JsonUtils.fromJson(response, BindResp.class);
                    if (resp != null) {
                        if (resp.getCode() == 0) {
                            // The email is stored only after the server confirms the link with
                            // code 0.
                            UserInfoUtils.putUserFacebookEmail(finalEmail);
                            Log.d(TAG, "onResponse: bind successful: " + finalEmail);
                            ThreadUtils.runOnMainThread(() ->
                                    mBinding.facebookEmail.setText(finalEmail));
                        } else {
                            mFbSignInHelper.signOut();
                            runOnUiThread(() -> {
                                UserInfoUtils.showLoginError(AccountSettingActivity.this, resp.getCode());
                            });
                        }
                    } else {
                        mFbSignInHelper.signOut();
                        runOnUiThread(() -> {
                            UserInfoUtils.showLoginError(AccountSettingActivity.this, 101);
                        });
                    }
                }

                @Override
                public void onFailure(int errorCode, String errMsg) {
                    Log.d(TAG, "onFailure: " + errorCode + " errMsg: " + errMsg);
                    mFbSignInHelper.signOut();
                    runOnUiThread(() -> {
                        UserInfoUtils.showLoginError(AccountSettingActivity.this, errorCode);
                    });
                }
            });
        } else if (status == 258) {
            UserInfoUtils.showLoginError(this, 100);
        } else if (status == 257) {
            if (mClearFlag) {
                UserInfoUtils.signOut();
                mClearFlag = false;
            }
        }
    }
}
