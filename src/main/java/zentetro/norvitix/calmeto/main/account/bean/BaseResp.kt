package zentetro.norvitix.calmeto.main.account.bean

/**
 * The backend's reply envelope: code 0 is success, msg the server's message and data the payload,
 * absent on failure.
 */
open class BaseResp<T>(
    val code: Int,
    val msg: String?,
    val data: T?
)
