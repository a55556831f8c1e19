/*
 * Holds one saved credential: realm, origin, form action, username and password. The no-argument
 * constructor sets every field to empty, isValid requires a non-empty realm, username and
 * password, and matchesCredentials compares only the username and password.
 */
package zentetro.norvitix.video.downloader.login;

import android.text.TextUtils;

public class LoginAuthItem {
    public String action;
    public String mOrigin;
    public String password;
    public String signonRealm;
    public String username;

    public LoginAuthItem() {
        this.signonRealm = "";
        this.mOrigin = "";
        this.action = "";
        this.username = "";
        this.password = "";
    }

    /**
     * Arguments are stored as given, and null values are accepted.
     */
    public LoginAuthItem(String signonRealm, String origin, String action, String username, String password) {
        this.signonRealm = signonRealm;
        this.mOrigin = origin;
        this.action = action;
        this.username = username;
        this.password = password;
    }

    /**
     * TextUtils.isEmpty counts null as empty, so a null field also makes the item invalid.
     */
    public boolean isValid() {
        return (TextUtils.isEmpty(this.signonRealm) || TextUtils.isEmpty(this.username) || TextUtils.isEmpty(this.password)) ? false : true;
    }

    /**
     * Realm, origin and action are ignored. This item's username or password being null throws
     * NullPointerException.
     */
    public boolean matchesCredentials(LoginAuthItem loginAuthItem) {
        if (loginAuthItem == null) {
            return false;
        }
        return this.username.equals(loginAuthItem.username) && this.password.equals(loginAuthItem.password);
    }
}
