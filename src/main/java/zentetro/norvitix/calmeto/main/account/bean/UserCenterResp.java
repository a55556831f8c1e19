/*
 * Typed response wrapper that passes the code, message and `UserCenterInfo` payload unchanged to
 * `BaseResp`.
 */
package zentetro.norvitix.calmeto.main.account.bean;

public final class UserCenterResp extends BaseResp<UserCenterInfo> {

    public UserCenterResp(int code, String msg, UserCenterInfo data) {
        super(code, msg, data);
    }

}
