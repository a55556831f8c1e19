/*
 * Source-retained int annotation that limits login-state values to three constants, used by
 * `UserInfoUtils` when storing and reading the login status.
 */
package zentetro.norvitix.calmeto.main.account.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface LoginStatus {

    int LOGIN = 0x100;      //登录用户中心
    int LOGOUT = 0x101;     //退出用户中心或未登录
    int ERROR = 0x102;      //登录失败
}
