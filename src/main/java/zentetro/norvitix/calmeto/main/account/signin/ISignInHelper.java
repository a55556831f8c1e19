/*
 * Common sign-in contract: prepare once, check cached status, start sign-in, sign out, and forward
 * activity results.
 */
package zentetro.norvitix.calmeto.main.account.signin;

import android.content.Intent;

public interface ISignInHelper {

    void signInPrepare();

    void checkSignInStatus();

    void startSignIn();

    void signOut();

    void onSignInActivityResult(int requestCode, int resultCode, Intent data);

}
