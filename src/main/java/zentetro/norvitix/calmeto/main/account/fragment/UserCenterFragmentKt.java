/*
 * Shared constants: an avatar upload request code and an argument key.
 */
package zentetro.norvitix.calmeto.main.account.fragment;

public final class UserCenterFragmentKt {
    public static final int UPLOAD_AVATAR_REQUEST_CODE = 100;
    public static final String ARG_FROM = "arg_from";

}
