/*
 * Editable user record: every property is a var, so it can be changed in place.
 */
package zentetro.norvitix.calmeto.main.account.bean

/**
 * Follow fields are strings here, and the expiry values are Int.
 */
data class UserInfo(
    var id: Int,
    var uid: String,
    var display_name: String,
    var email: String,
    var photo_url: String,
    var phone_number: String,
    var provider_id: String,
    var access_token: String,
    var following:String,
    var follower:String,
    var follow_status:String,
    var score:Long,
    var ads_expire: Int,
    var vpn_expire: Int
)
