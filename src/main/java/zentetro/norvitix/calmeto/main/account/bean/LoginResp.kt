/*
 * Login reply with status code, message and a UserInfo list that, unlike BindResp, may be null.
 */
package zentetro.norvitix.calmeto.main.account.bean

data class LoginResp(
    val code: Int,
    val msg: String,
    var data: List<UserInfo>?
)
