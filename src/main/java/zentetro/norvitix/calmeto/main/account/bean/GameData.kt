/*
 * Wraps one dl_me_sug_game_pro value, which may be null, so readers must check it first.
 */
package zentetro.norvitix.calmeto.main.account.bean

data class GameData(
    val dl_me_sug_game_pro: dl_me_sug_game_pro?
)
