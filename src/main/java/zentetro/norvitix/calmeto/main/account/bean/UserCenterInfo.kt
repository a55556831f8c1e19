/*
 * Immutable snapshot of a user's account-center profile, with identity, score and activity
 * counters, follow totals and expiry values for ads, VPN and VIP.
 */
package zentetro.norvitix.calmeto.main.account.bean

/**
 * Data-class equality compares all seventeen properties.
 */
data class UserCenterInfo(
    val uid:String,
    val display_name:String,
    val email:String,
    val photo_url:String,
    val score:Long,
    val upload_video:Long,
    val like:Long,
    val default_user:Int,
    val score_intvite:Int,
    val score_contribution:Int,
    val following:Int,
    val follower:Int,
    val ads_expire:Long,
    val vpn_expire:Long,
    val vip_expire:Long,
    val vip_product_name:String,
    val vip_first_reg:Long
)
