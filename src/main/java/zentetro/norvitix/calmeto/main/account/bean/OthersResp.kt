/*
 * Reply with a status code, message and a single UserInfo rather than a list.
 */
package zentetro.norvitix.calmeto.main.account.bean

data class OthersResp(
    val code: Int,
    val msg: String,
    var data: UserInfo
)
