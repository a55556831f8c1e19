/*
 * Holds one game entry; sort is a String, so comparing it directly orders by text, not number.
 */
package zentetro.norvitix.calmeto.main.account.bean

data class GameDataItem(
    val load_logo_url: String,
    val logo_url: String,
    val sort: String,
    val title: String,
    val url: String
)
