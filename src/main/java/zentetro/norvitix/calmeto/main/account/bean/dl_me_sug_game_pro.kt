/*
 * Single-property wrapper around a list of GameDataItem entries.
 */
package zentetro.norvitix.calmeto.main.account.bean

data class dl_me_sug_game_pro(
    val list: List<GameDataItem>
)
