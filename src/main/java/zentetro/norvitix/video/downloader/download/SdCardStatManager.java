/*
 * Fetches the volume list from SDCardUtils once, off the main thread, and shares it through a
 * single lazily created instance. A caller either gets the cached list straight away or joins a
 * pending set that is notified and emptied when the background task finishes. onDestory cancels
 * the task, drops waiting listeners and releases the instance, so the next getInstance builds a
 * fresh one with an empty cache.
 */
package zentetro.norvitix.video.downloader.download;

import android.os.AsyncTask;

import zentetro.norvitix.lib.util.BLog;

import java.util.ArrayList;
import java.util.HashSet;

public class SdCardStatManager {
    private static final String TAG = "SdCardStatManager" ;
    public ArrayList<SDCardUtils.SDCardStat> sdCardStatList = null;
    /**
     * A set, so adding the same listener twice before the task ends still gives it one callback.
     */
    private HashSet<SdCardStatListener> mPendingListener = new HashSet<SdCardStatListener>();
    private static class SDCardStatTask extends AsyncTask<Void, Void, ArrayList<SDCardUtils.SDCardStat>> {

        SdCardStatListener listener;

        SDCardStatTask(SdCardStatListener listener) {
            this.listener = listener;
        }

        @Override
        protected ArrayList<SDCardUtils.SDCardStat> doInBackground(Void... params) {
            ArrayList<SDCardUtils.SDCardStat> stats = null;
            try {
				stats = SDCardUtils.getSDCardStats();
            } catch (Exception e) {
                BLog.d("GetSDMemoryTask", e.getMessage());
            }

            return stats;
        }

        @Override
        protected void onPostExecute(final ArrayList<SDCardUtils.SDCardStat> sdcardList) {
            if (listener != null) {
                listener.onSuccess(sdcardList);
            }
        }
    }

   private SDCardStatTask mTask;

    private static SdCardStatManager sInstace = null;

    /**
     * Double-checked creation; the field is not volatile.
     */
    public static SdCardStatManager getInstance(){
        if(null ==sInstace){
            synchronized (SdCardStatManager.class){
                if(null == sInstace){
                    sInstace = new SdCardStatManager();
                }
            }
        }
       return sInstace;
    }

    public interface SdCardStatListener {
        void onSuccess(ArrayList<SDCardUtils.SDCardStat> sdcardList);
    }

    /**
     * Stores the list before notifying, so a listener that asks again from inside its callback
     * gets it immediately.
     */
    private  void notifyOnSuccess(ArrayList<SDCardUtils.SDCardStat> sdcardList){
        sdCardStatList = sdcardList;
        for(SdCardStatListener mListener : mPendingListener){
            mListener.onSuccess(sdCardStatList);
        }
        mPendingListener.clear();
    }

    /**
     * Restarting the task is harmless for earlier callers: a cancelled AsyncTask skips
     * onPostExecute, and the new task's callback notifies the whole shared pending set, old
     * listeners included.
     */
    public void asynGetSDdCardStat(final SdCardStatListener listener) {
        if(null != sdCardStatList){
            listener.onSuccess(sdCardStatList);
        }else {
            mPendingListener.add(listener);
            if (mTask != null) {
                if (!mTask.isCancelled()) {
                    mTask.cancel(true);
                }
            }
            mTask = new SDCardStatTask(new SdCardStatListener() {
                @Override
                public void onSuccess(ArrayList<SDCardUtils.SDCardStat> sdcardList) {
                    notifyOnSuccess(sdcardList);
                }
            });
            mTask.execute();
        }
    }

    public void  onDestory(){
        if (mTask != null) {
            mTask.cancel(true);
        }
        if(null != mPendingListener && mPendingListener.size() > 0){
            mPendingListener.clear();
        }

        sInstace = null;
    }
}
