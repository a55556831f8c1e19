/*
 * Gives a BusyTask builder a two-second timeout; used for the preparing-rows query.
 */
package zentetro.norvitix.video.downloader.download

import com.sysatro.async.BusyTask.BusyTaskBuilder
import java.util.concurrent.TimeUnit

object TimeoutAction : Function1<BusyTaskBuilder,BusyTaskBuilder> {
    override fun invoke(it: BusyTaskBuilder) = it.setTimeout(2L, TimeUnit.SECONDS)

}
