/*
 * Adds parallelExecute, which runs the task on the shared AsyncTask thread pool where the platform
 * allows it, instead of the serial default that plain execute uses from HONEYCOMB on.
 */
package zentetro.norvitix.video.downloader.common;

import android.os.AsyncTask;
import android.os.Build;

import zentetro.norvitix.lib.util.BLog;

public abstract class ParallelAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	
	@SuppressWarnings("unchecked")
	public final ParallelAsyncTask<Params, Progress, Result> parallelExecute(
			Params... params) {
		
		try {
			
			// Below DONUT nothing runs and null is returned; below HONEYCOMB plain execute is
			// used, because executeOnExecutor only exists from HONEYCOMB.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
				
				return null;
				
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				
				return (ParallelAsyncTask<Params, Progress, Result>) super
						.execute(params);
				
			} else {
				
				return (ParallelAsyncTask<Params, Progress, Result>) super
						.executeOnExecutor(THREAD_POOL_EXECUTOR,
						params);
				
			}
			
		} catch (Throwable e) {
			
			BLog.d("ParallelAsyncTask", "ParallelAsyncTask executing rejected, will not crash.");
			e.printStackTrace();
			
		}

		return this;
		
	}

}
