/*
 * Holds a bind reply's status code, message and a non-null list of UserInfo records.
 */
package zentetro.norvitix.calmeto.main.account.bean

data class BindResp(
    val code: Int,
    val msg: String,
    var data: List<UserInfo>
)
