/*
 * Starts the wrapped animator when run, so the start can be queued or posted.
 */
package zentetro.norvitix.video.downloader.home

import android.animation.ObjectAnimator

internal class StartAnimationRunnable(private val animator: ObjectAnimator) : Runnable {
    override fun run() {
        animator.start()
    }
}
