/*
 * Shows the user center screen: its layout embeds the fragment directly, and the activity then
 * gives that fragment arguments marking it as opened from the menu.
 */
package zentetro.norvitix.calmeto.main.account.activity

import android.os.Bundle
import zentetro.norvitix.calmeto.main.account.fragment.UserCenterFragment
import zentetro.norvitix.calmeto.main.start.BaseActivity
import zentetro.norvitix.video.downloader.R

class UserCenterActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_center)
        val fm = supportFragmentManager
        // The cast throws if this id finds no fragment or a fragment of another type.
        val userCenterFragment = fm.findFragmentById(R.id.user_center_fragment) as UserCenterFragment
        val args = Bundle()
        args.putString("arg_from", "menu")
        userCenterFragment.arguments = args
    }

    override fun onResume() {
        super.onResume()
    }
}
