/*
 * One related user; every field is a String, and only follow_status is var, so it can change in
 * place.
 */
package zentetro.norvitix.calmeto.main.account.bean

data class RelationBean(
    val uid: String,
    val photo_url: String,
    val display_name: String,
    var follow_status:String,
    val follower: String
)
