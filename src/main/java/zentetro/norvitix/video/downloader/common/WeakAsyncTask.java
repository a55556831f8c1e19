/*
 * An AsyncTask that holds its target only through a weak reference, so a pending task does not
 * keep the target reachable. Each final lifecycle callback looks the target up again and forwards
 * to the matching target-taking overload only while it still exists. Subclasses must implement
 * doInBackground(target, params) and may override the pre and post hooks, which do nothing by
 * default.
 */
package zentetro.norvitix.video.downloader.common;

import java.lang.ref.WeakReference;

public abstract class WeakAsyncTask<Params,Progress,Result,WeakTarget> extends
        ParallelAsyncTask<Params, Progress, Result> {
    protected WeakReference<WeakTarget> mTarget;

    public WeakAsyncTask(WeakTarget target){
        mTarget = new WeakReference<WeakTarget>(target);
    }

    @Override
    final protected void onPreExecute() {
        WeakTarget target = mTarget.get();
        if (target != null) {
            onPreExecute(target);
        }
    }

    @Override
    final protected Result doInBackground(Params... params) {
        WeakTarget target = mTarget.get();
        if (target != null) {
            return doInBackground(target, params);
        }
        // When the target has been collected the background work is skipped and null becomes the
        // result, which onPostExecute then drops as well if the target is still gone.
        return null;
    }

    @Override
    final protected void onPostExecute(Result result) {
        WeakTarget target = mTarget.get();
        if (target != null) {
            onPostExecute(target, result);
        }
    }

    protected abstract Result doInBackground(WeakTarget target, Params... params);

    protected void onPreExecute(WeakTarget target){}

    protected void onPostExecute(WeakTarget target, Result result){}
}
