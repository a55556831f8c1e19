/*
 * Downloads files and HLS playlists through OkDownload and keeps each download's state in a Room
 * table, updating progress, status and notifications and telling registered listeners. A plain
 * file is one DownloadTask. An HLS item first downloads its playlist file; when that task
 * completes, parsePlayList reads it. A master playlist sends its first variant back through a
 * single task, while a media playlist turns every segment into one parallel DownloadContext. When
 * the last segment finishes, a local playlist that points at the downloaded segment files is
 * written. currentRunnable counts active downloads and currentContextList holds the running
 * segment contexts, and both are shared by the listeners and the pause/remove methods.
 */
package zentetro.norvitix.video.downloader.download.base;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.ParsingMode;
import com.iheartradio.m3u8.PlaylistParser;
import com.iheartradio.m3u8.PlaylistWriter;
import com.iheartradio.m3u8.data.MasterPlaylist;
import com.iheartradio.m3u8.data.MediaPlaylist;
import com.iheartradio.m3u8.data.Playlist;
import com.iheartradio.m3u8.data.PlaylistData;
import com.iheartradio.m3u8.data.TrackData;
import com.iheartradio.m3u8.data.TrackInfo;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadContextListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import zentetro.norvitix.lib.util.BLog;
import us.zaltemex.common.app.AppContextHolder;
import zentetro.norvitix.video.downloader.common.Observable;
import zentetro.norvitix.video.downloader.download.DownloadItem;
import zentetro.norvitix.video.downloader.download.DownloadNotification;
import zentetro.norvitix.video.downloader.download.DownloadRoomDatabase;
import zentetro.norvitix.video.downloader.common.ParallelAsyncTask;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.utils.DottingUtil;
import zentetro.norvitix.video.downloader.utils.FileManager;
import us.zaltemex.common.utils.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class DownloadManager extends Observable<DownloadSyncInterface> {
    private static String TAG = DownloadManager.class.getSimpleName();
    private Context mContext;
    private DownloadNotification mNotifier;
    private RealSystemFacade mSystemFacade;
    /**
     * Process-wide singleton, created lazily in getInstance; volatile so that the double-checked
     * locking there never hands out a half-built object.
     */
    public static volatile DownloadManager mInstance;
    /**
     * Count of active downloads as reported by getRunningCount. A single task adds one when it is
     * enqueued and takes one away when it completes, is cancelled or finally fails. A segment
     * context adds one when it starts and takes one away in queueEnd. pauseAll resets it to zero.
     */
    AtomicInteger currentRunnable = new AtomicInteger(0);
    //running m3u8 download contexts, keyed by item id
    private ConcurrentHashMap<Long, DownloadContext> currentContextList = new ConcurrentHashMap<Long, DownloadContext>();

    /**
     * Takes the application context from AppContextHolder and builds the system facade and the
     * notifier that the notification and broadcast helpers use.
     */
    private DownloadManager() {
        mContext = AppContextHolder.getContext();
        // The context is handed to OkDownloadProvider before any OkDownload.with() call in this
        // class, so the library can set itself up with the application context.
        OkDownloadProvider.context = mContext;
        if (mSystemFacade == null) {
            mSystemFacade = new RealSystemFacade(mContext);
        }

        mNotifier = new DownloadNotification(mContext, mSystemFacade);
    }


    /**
     * Double-checked locking: the unsynchronized null check keeps later calls lock-free, and the
     * second check inside the class lock stops two threads from each building an instance.
     */
    public static DownloadManager getInstance() {
        if (mInstance == null) {
            synchronized (DownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new DownloadManager();
                }
            }
        }
        return mInstance;
    }



    /**
     * Runs on a background thread after the playlist file of an HLS item has downloaded. It reads
     * that file from data.getHideM3U8File() and sends a master playlist and a media playlist down
     * different paths. If the file is missing or cannot be parsed, the item is stored with status
     * FAILED and nothing is enqueued.
     */
    private void parsePlayList(DownloadItem data) {

        try {
            File file = new File(data.getHideM3U8File());
            FileInputStream inputStream = new FileInputStream(file);
            // LENIENT parsing accepts playlists with tags the parser does not strictly expect, so
            // slightly non-standard server output can still be read.
            final PlaylistParser parser = new PlaylistParser(inputStream, Format.EXT_M3U, Encoding.UTF_8,
                    ParsingMode.LENIENT);
            Playlist playlist = parser.parse();
            // A playlist that is neither master nor media falls through both branches and leaves
            // the item unchanged.
            if (playlist.hasMasterPlaylist()) {
                parseMasterList(playlist, data);
            } else if (playlist.hasMediaPlaylist()) {
                parseMediaList(playlist, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            data.status = DownloadManager.STATUS_FAILED;
            DownloadRoomDatabase.getInstance(mContext).downloadDao().updateItem(data);
        }

    }


    /**
     * Resolves a master playlist to one variant and downloads that variant as a new playlist file.
     * The new task goes through the same mDownloadListener, so its completion calls parsePlayList
     * again with the updated url.
     */
    private void parseMasterList(Playlist mPlaylist, DownloadItem data) {
        MasterPlaylist masterPlaylist = mPlaylist.getMasterPlaylist();
        if (masterPlaylist.getPlaylists().size() > 0) {
            // Only the first listed variant is used; bandwidth and resolution are not compared.
            PlaylistData playlist1 = masterPlaylist.getPlaylists().get(0);
            try {
                URL url = new URL(new URL(data.url), playlist1.getUri());
                data.url = url.toString();
                DownloadTask task = buildDownloadTask(data);
                task.enqueue(mDownloadListener);
                data.couldId = task.getId();
                DownloadRoomDatabase.getInstance(mContext).downloadDao().updateItem(data);
                // Balances the decrement that the COMPLETED branch of taskEnd made for the master
                // playlist task, so the new variant task counts as running.
                currentRunnable.incrementAndGet();
            } catch (Exception e) {
                e.printStackTrace();
                data.status = DownloadManager.STATUS_FAILED;
                DownloadRoomDatabase.getInstance(mContext).downloadDao().updateItem(data);
            }
        } else {
            //masterlist empty
            data.status = DownloadManager.STATUS_FAILED;
            DownloadRoomDatabase.getInstance(mContext).downloadDao().updateItem(data);
            BLog.i(TAG, "masterlist  = 0");
        }
    }

    /**
     * Turns a media playlist into one parallel DownloadContext with one task per segment, saved
     * into hideFileFolder. The context's own listener tracks progress, failure and completion, and
     * writes the final local playlist.
     */
    private void parseMediaList(Playlist mPlaylist, DownloadItem data) {
        MediaPlaylist mediaPlaylist = mPlaylist.getMediaPlaylist();
        List<TrackData> tracksfiles = mediaPlaylist.getTracks();
        List<String> baseUris = new ArrayList<String>();
        for (TrackData trackData : tracksfiles) {
            try {
                // With an empty data.url, new URL("") throws, so every track is dropped through
                // the catch below and the item ends as FAILED. Any single track whose URI cannot
                // be resolved is skipped, which shortens the segment list.
                String UrlBase = "";
                if (!TextUtils.isEmpty(data.url)) {
                    UrlBase = data.url;
                }
                URL url = new URL(new URL(UrlBase), trackData.getUri());
                baseUris.add(url.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (baseUris.size() > 0) {
            File parentFile = new File(data.hideFileFolder);
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            Gson gson = new Gson();
            // The stored header JSON is parsed into multi-valued header fields, and every segment
            // request of the queue carries the same headers as the playlist request.
            Map<String, List<String>> headerMap = gson.fromJson(data.header, new TypeToken<Map<String, List<String>>>() {
            }.getType());
            //SetBuilder could restore m3u index ,and continue.
            DownloadContext.QueueSet queueSet = new DownloadContext.QueueSet()
                    .setParentPathFile(parentFile);
            queueSet.setHeaderMapFields(headerMap);
            // setPassIfAlreadyCompleted(true) lets a restarted queue skip segment files that are
            // already complete. With auto UI callbacks off, taskEnd runs on the download threads.
            DownloadContext.Builder builder1 = queueSet
                    .setMinIntervalMillisCallbackProcess(Constants.mininterval)
                    .setPassIfAlreadyCompleted(true)
                    .setAutoCallbackToUIThread(false)
                    .commit();

            for (int i = 0; i < baseUris.size(); i++) {
                String filename = i + "." + FileManager.getExtensionName(baseUris.get(i));
                builder1.bind(new DownloadTask.Builder(baseUris.get(i), parentFile).setFilename(filename));
            }
            // Counted once for the whole segment queue; queueEnd takes it back when the queue
            // ends.
            currentRunnable.incrementAndGet();
            DownloadContext context = builder1.setListener(new DownloadContextListener() {
                @Override
                public void taskEnd(final DownloadContext context, final DownloadTask task, final EndCause cause, final Exception realCause, final int remainCount) {
                    // Each end event does its database work on a background thread, away from the
                    // download thread.
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            switch (cause) {
                                case COMPLETED:
                                    try {
                                        DownloadItem m3u8data = DownloadRoomDatabase.getInstance(mContext).downloadDao().findM3U8DownloadItemData(parentFile.getAbsolutePath());
                                        if (m3u8data != null) {
                                            // Progress is the share of finished segments, rounded
                                            // by integer division. With 3 tasks and remainCount 1:
                                            // 1*100/3 = 33, so the progress is 67. With
                                            // remainCount 0 it is 100.
                                            int progress = 100 - (remainCount * 100 / context.getTasks().length);
                                            m3u8data.progress = progress;
                                            DownloadRoomDatabase.getInstance(mContext).downloadDao().updateItem(m3u8data);

                                            // When the last segment ends, every task's file must
                                            // exist. One missing file marks the whole item FAILED.
                                            // Otherwise the collected paths, in task order, become
                                            // the tracks of the local playlist.
                                            if (remainCount == 0) {
                                                List<String> baseUris = new ArrayList<String>();
                                                boolean isError = false;
                                                for (DownloadTask tmp_task : context.getTasks()) {
                                                    File f = tmp_task.getFile();
                                                    if (f != null && f.exists()) {
                                                        baseUris.add(f.getAbsolutePath());
                                                    } else {
                                                        isError = true;
                                                        break;
                                                    }
                                                }
                                                if (isError) {
                                                    m3u8data.status = DownloadManager.STATUS_FAILED;
                                                    m3u8data.lastmod = System.currentTimeMillis();
                                                    DownloadRoomDatabase.getInstance(mContext).downloadDao().updateItem(m3u8data);
                                                } else {
                                                    // createNewM3u8 sets the item's final status and
                                                    // stores it; the completion broadcast follows only
                                                    // on this path.
                                                    createNewM3u8(m3u8data, baseUris);
                                                    sendIntentIfRequested(m3u8data);
                                                }
                                                hideNotification(m3u8data);
                                            } else {
                                                currentRunnable.get();
                                            }
                                        }

                                        // The context leaves the map only after its last segment,
                                        // so pauseOne and remove can still stop it while segments
                                        // remain.
                                        if (remainCount == 0) {
                                            currentContextList.remove(data.id);
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }

                                    break;
                                // A cancelled segment, caused for example by pauseOne or remove
                                // stopping the context, marks the whole HLS item STOP and drops
                                // its context.
                                case CANCELED:
                                    try {
                                        if (parentFile.getPath() != null) {
                                            File parentFileCancelled = parentFile;
                                            DownloadItem m3u8data = DownloadRoomDatabase.getInstance(mContext).downloadDao().findM3U8DownloadItemData(parentFileCancelled.getAbsolutePath());
                                            m3u8data.lastmod = System.currentTimeMillis();
                                            m3u8data.status = DownloadManager.STATUS_STOP;
                                            DownloadRoomDatabase.getInstance(mContext).downloadDao().updateItem(m3u8data);
                                        }
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                    currentContextList.remove(data.id);
                                    break;
                                // Any failing segment stops the whole context and marks the item
                                // FAILED. Unlike single tasks, segments are not retried.
                                case ERROR:
                                case PRE_ALLOCATE_FAILED:
                                case SAME_TASK_BUSY:
                                case FILE_BUSY:
                                    context.stop();
                                    if (parentFile.getPath() != null) {
                                        File parentFileCancelled = parentFile;
                                        DownloadItem m3u8data = DownloadRoomDatabase.getInstance(mContext).downloadDao().findM3U8DownloadItemData(parentFileCancelled.getAbsolutePath());
                                        m3u8data.lastmod = System.currentTimeMillis();
                                        m3u8data.status = DownloadManager.STATUS_FAILED;
                                        DownloadRoomDatabase.getInstance(mContext).downloadDao().updateItem(m3u8data);
                                    }
                                    currentContextList.remove(data.id);
                                    break;
                            }
                        }
                    });
                }

                // Called once when the queue has ended, whether it completed or was stopped, so it
                // pairs with the increment made before the context was built.
                @Override
                public void queueEnd(final DownloadContext context) {
                    currentRunnable.decrementAndGet();
                }
            }).build();
            //start
            context.startOnParallel(null);
            // The context is recorded under the item id so pauseOne, remove and
            // deleteDownloadWithoutFile can stop all of its segments at once.
            currentContextList.put(data.id, context);
        } else {
            // No segment URL could be resolved, so there is nothing to download and the item is
            // stored as FAILED.
            data.status = DownloadManager.STATUS_FAILED;
            data.lastmod = System.currentTimeMillis();
            DownloadRoomDatabase.getInstance(mContext).downloadDao().updateItem(data);
        }
    }


    /**
     * Pushes one item's new state to every registered DownloadSyncInterface while holding the
     * listener list lock, so the list cannot change during the loop.
     */
    private void notify(DownloadItem item) {
        synchronized (mListeners) {
            updateLocked();
            for (WeakReference<DownloadSyncInterface> ref : mListeners) {
                DownloadSyncInterface target = ref.get();
                target.notifyItem(item);
            }
        }
    }

    /**
     * Both notification helpers lock on the item itself, so updates and hides for the same item do
     * not interleave.
     */
    public void updateNotification(DownloadItem item) {
        synchronized (item) {
            if (mNotifier != null)
                mNotifier.updateNotification(item);
        }
    }

    public void hideNotification(DownloadItem item) {
        synchronized (item) {
            if (mNotifier != null)
                mNotifier.hideNotification(item);
        }
    }



    /**
     * Status values are separate bits: PENDING 1, RUNNING 2, STOP 4, COMPLETED 8, FAILED 16.
     * COMPLETED uses the 1<<3 bit and FAILED the 1<<4 bit.
     */
    private static final int STATUS_PENDING = 1;
    private static final int STATUS_RUNNING = 1 << 1;

    private static final int STATUS_STOP = 1 << 2;
    private static final int STATUS_FAILED = 1 << 4;
    private static final int STATUS_COMPLETED = 1 << 3;


    /**
     * Entry point for a new download. It requires a non-empty url and parentFolder; otherwise it
     * only logs. It picks a free file name, stores a PENDING row and starts the task. Exceptions
     * are caught and printed, so a failure may leave no row or a row without a running task.
     */
    public void enqueue(DownloadParam param) {
        if (!TextUtils.isEmpty(param.url) && !TextUtils.isEmpty(param.parentFolder)) {

            try {
                int i = 1;
                String origFileeName = param.fileName;
                List<DownloadItem> items = DownloadRoomDatabase.getInstance(AppContextHolder.getContext()).downloadDao().findItemByFileName(param.fileName, param.parentFolder);
                // Renames while either the database already has an item with this name in the
                // folder or a file of that name exists on disk. Each pass asks
                // FileManager.getFullFileName for a candidate built from the original name and a
                // counter that starts at 1.
                while (null != items && items.size() > 0
                        || new File(param.getFileAbsName()).exists()) {
                    final String curfileName = FileManager.getFullFileName(origFileeName, i);
                    param.setFileName(curfileName);
                    i++;
                    items = DownloadRoomDatabase.getInstance(AppContextHolder.getContext()).downloadDao().findItemByFileName(param.fileName, param.parentFolder);
                }
                // buildDownloadTask adds the caller header to param.headerMap, so it has to run
                // before buildDataByParam for the stored header JSON to include that header.
                DownloadTask task = buildDownloadTask(param);
                final DownloadItem data = buildDataByParam(param);
                data.status = DownloadManager.STATUS_PENDING;
                data.lastmod = System.currentTimeMillis();
                // couldId links the row to the OkDownload task id. The listener callbacks find the
                // row through findDownloadItemData(task.getId()), and pause and remove cancel by
                // it.
                data.couldId = task.getId();
                DownloadRoomDatabase.getInstance(mContext).downloadDao().insertItem(data);
                // If the dispatcher already runs an identical task, the row is still inserted but
                // no second task is enqueued and the counter is not raised.
                if (!OkDownload.with().downloadDispatcher().isRunning(task)) {
                    task.enqueue(mDownloadListener);
                    currentRunnable.incrementAndGet();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        BLog.i(TAG, "enqueue ignored , please check your params");
    }


    private void createNewM3u8(DownloadItem data, List<String> localPathRes) {
        try {


            final File file = new File(data.parentFolder, data.title);
            if (file.exists()) {
                file.delete();
                file.createNewFile();
            } else {
                file.createNewFile();
            }
            final List<TrackData> tracks = new ArrayList<>();
            // Sums the segment durations in milliseconds. For segments of 4000 and 6000 ms,
            // mediaDuration becomes 10000 and the tracks get 4.0 and 6.0 seconds.
            int mediaDuration = 0;
            for (String condinatePath : localPathRes) {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(condinatePath);
                // videoRotation holds the METADATA_KEY_DURATION string in milliseconds. A segment
                // without that metadata makes parseInt throw, which sends the whole item to the
                // FAILED branch below.
                String videoRotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mediaDuration += Integer.parseInt(videoRotation);
                File subFile = new File(condinatePath);
                tracks.add(new TrackData.Builder().withTrackInfo(new TrackInfo(Float.parseFloat(videoRotation) / 1000, subFile.getName())).withUri(Uri.fromFile(subFile).toString()).build());
            }

            // The target duration is fixed at 15 seconds and is not derived from the track
            // durations.
            final MediaPlaylist mediaPlaylist = new MediaPlaylist.Builder()
                    .withTracks(tracks)
                    .withTargetDuration(15)
                    .build();
            final Playlist playlist = new Playlist.Builder().withMediaPlaylist(mediaPlaylist).build();
            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                final PlaylistWriter writer = new PlaylistWriter(outputStream, Format.EXT_M3U, Encoding.UTF_8);
                writer.write(playlist);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Total size is the size of the hidden segment folder, not of the playlist file
            // written above.
            long totalBytes = FileManager.getFolderSize(new File(data.hideFileFolder));
            data.duration = mediaDuration;
            data.totalBytes = totalBytes;
            data.status = STATUS_COMPLETED;
            data.lastmod = System.currentTimeMillis();
            // The completed item is written with insertItem, not updateItem, and the failure
            // branch below does the same.
            DownloadRoomDatabase.getInstance(mContext).downloadDao().insertItem(data);
        } catch (Exception e) {
            e.printStackTrace();
            data.status = STATUS_FAILED;
            data.lastmod = System.currentTimeMillis();
            DownloadRoomDatabase.getInstance(mContext).downloadDao().insertItem(data);
        }
    }

    /**
     * Reports the active-download counter; see the rules at its field.
     */
    public int getRunningCount() {
        return currentRunnable.get();
    }


    /**
     * Stops and deletes the given items together with their files. It first cancels each single
     * task by couldId and stops any segment context. Then it deletes each row in the background
     * and removes each item's file and hidden folder.
     */
    public void remove(List<DownloadItem> datas) {
        for (int i = 0; i < datas.size(); i++) {
            DownloadItem item = datas.get(i);
            if (item.couldId > 0) {
                hideNotification(item);
                OkDownload.with().downloadDispatcher().cancel((int) item.couldId);
            }
            DownloadContext downloadContext = currentContextList.get(item.id);
            if (downloadContext != null) {
                downloadContext.stop();
            }

        }
        final List<String> downloadingList = new ArrayList<>();
        final List<String> downloadedList = new ArrayList<>();
        for (final DownloadItem data : datas) {
            // Items stored as RUNNING are kept apart because their tasks were only just cancelled
            // above.
            if (data.status == STATUS_RUNNING) {
                downloadingList.add(data.getFileAbsName());
                if (!TextUtils.isEmpty(data.hideFileFolder))
                    downloadingList.add(data.hideFileFolder);
            } else {
                downloadedList.add(data.getFileAbsName());
                if (!TextUtils.isEmpty(data.hideFileFolder))
                    downloadedList.add(data.hideFileFolder);
            }
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadRoomDatabase.getInstance(mContext).downloadDao().delete(data);
                }
            });
        }
        if (downloadingList.size() > 0) {
            // Running items' files are deleted only after 1500 ms, and then on a worker thread, so
            // the cancel issued above has time to take effect before the files go.
            ThreadUtils.postOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    ThreadUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            for (String path : downloadingList) {
                                File file = new File(path);
                                if (file.isDirectory()) {
                                    FileManager.deleteDir(file);
                                } else if (file.exists()) {
                                    file.delete();
                                }
                            }
                        }
                    });
                }
            }, 1500);

        }
        // Finished, stopped or failed items have no active writer, so their files are deleted at
        // once in the background.
        if (downloadedList.size() > 0) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    for (String path : downloadedList) {
                        File file = new File(path);
                        if (file.isDirectory()) {
                            FileManager.deleteDir(file);
                        } else if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            });
        }

    }

    /**
     * Broadcasts ACTION_DOWNLOAD_COMPLETED with the item title and the absolute file path as
     * extras. It is called for finished single files and for finished HLS items.
     */
    private void sendIntentIfRequested(DownloadItem info) {
        Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETED);
        intent.putExtra("title", info.title);
        intent.putExtra("filepath", info.getFileAbsName());
        mSystemFacade.sendBroadcast(intent);
    }


    /**
     * Re-enqueues an existing item if the same task is not already running, and records it as
     * PENDING with its new task id. A null item is ignored.
     */
    private void startDownload(final DownloadItem data) {
        if (data == null) {
            return;
        }
        DownloadTask task = buildDownloadTask(data);
        if (!OkDownload.with().downloadDispatcher().isRunning(task)) {
            task.enqueue(mDownloadListener);
            data.status = DownloadManager.STATUS_PENDING;
            data.couldId = task.getId();
            currentRunnable.incrementAndGet();

            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadRoomDatabase.getInstance(mContext).downloadDao().insertItem(data);
                }
            });
        }
    }


    /**
     * Shared listener for every single DownloadTask, meaning plain files and HLS playlist files.
     * Segment tasks report to their context's listener instead. Because these tasks use auto UI
     * callbacks, each callback that touches the database hands the work to ThreadUtils.execute.
     */
    DownloadListener4WithSpeed mDownloadListener = new DownloadListener4WithSpeed() {
        @Override
        public void taskStart(DownloadTask task) {

        }

        // Once the server has answered, the total length goes into totalBytes, and a start event
        // is logged with type "1" for items whose caller is "detect" and "0" otherwise.
        @Override
        public void infoReady(final DownloadTask task, final BreakpointInfo info, boolean fromBreakpoint, final Listener4SpeedAssistExtend.Listener4SpeedModel model) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadItem data = DownloadRoomDatabase.getInstance(mContext).downloadDao().findDownloadItemData(task.getId());
                    if (null != data) {
                        data.totalBytes = info.getTotalLength();
                        data.lastmod = System.currentTimeMillis();
                        DownloadRoomDatabase.getInstance(mContext).downloadDao().updateItem(data);
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("type", null != data && "detect".equalsIgnoreCase(data.caller)?"1":"0");
                    DottingUtil.onEvent(AppContextHolder.getContext(), "tvp_browser_dl_start", map);
                }
            });
        }

        @Override
        public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {

        }

        @Override
        public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {

        }

        @Override
        public void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset, SpeedCalculator blockSpeed) {
            BLog.i(TAG, "progressBlock oncall  blockIndex =" + blockIndex + ", taskname = " + task.getFilename());
        }

        // Writes the byte offset, RUNNING status and speed text for the task's row, then tells
        // listeners. HLS rows are skipped, so a playlist file download does not overwrite their
        // progress.
        @Override
        public void progress(final DownloadTask task, final long currentOffset, SpeedCalculator taskSpeed) {
            BLog.i(TAG, "progress oncall  && taskSpeed =" + taskSpeed.speed());
            final String speed = taskSpeed.speed();

            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadItem data = DownloadRoomDatabase.getInstance(mContext).downloadDao().findDownloadItemData(task.getId());
                    if (null != data) {
                        if (data.m3u8)
                            return;
                        data.currentBytes = currentOffset;
                        data.status = DownloadManager.STATUS_RUNNING;
                        data.speed = speed;
                        DownloadRoomDatabase.getInstance(mContext).downloadDao().updateItem(data);
                        //notify listeners
                        getInstance().notify(data);
                    }
                }
            });
        }

        @Override
        public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {

        }

        // Decides the outcome of a finished single task. A completed plain file becomes COMPLETED
        // or FAILED, and a completed HLS playlist is parsed. A cancel becomes STOP. Errors are
        // retried up to three times before the item is marked FAILED.
        public void taskEnd(final DownloadTask task, final EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
            BLog.i(TAG, "taskEnd cause =" + cause.name());

            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    switch (cause) {
                        case COMPLETED:
                            DownloadItem curItem = DownloadRoomDatabase.getInstance(mContext).downloadDao().findDownloadItemData(task.getId());
                            // The counter drops for every completed task, including HLS playlist
                            // files; parseMasterList and parseMediaList raise it again for the
                            // work that follows.
                            currentRunnable.decrementAndGet();
                            if (null != curItem) {
                                curItem.couldId = -1;
                                curItem.lastmod = System.currentTimeMillis();
                                // A task that ended as completed but saw neither a known total
                                // length nor any bytes is treated as a failed download.
                                if (curItem.totalBytes <= 0 && curItem.currentBytes == 0) {
                                    curItem.status = STATUS_FAILED;
                                } else {
                                    // For an HLS item the finished file is a playlist. The row
                                    // stays RUNNING and the method returns right after parsing, so
                                    // the notification, listener update and success event below
                                    // are skipped for this step.
                                    if (curItem.m3u8) {
                                        curItem.status = STATUS_RUNNING;
                                        DownloadRoomDatabase.getInstance(mContext).downloadDao().updateItem(curItem);
                                        parsePlayList(curItem);
                                        return;
                                    } else {
                                        curItem.status = STATUS_COMPLETED;
                                        sendIntentIfRequested(curItem);
                                    }
                                }
                                hideNotification(curItem);
                                getInstance().notify(curItem);
                                DownloadRoomDatabase.getInstance(mContext).downloadDao().updateItem(curItem);
                                Map<String, String> map = new HashMap<>();
                                // The success event uses the same type rule as the start event:
                                // "1" when the caller is "detect".
                                map.put("type", "detect".equalsIgnoreCase(curItem.caller)?"1":"0");
                                DottingUtil.onEvent(AppContextHolder.getContext(), "tvp_browser_dl_succ", map);
                            }
                            break;
                        case CANCELED:
                            DownloadItem t_item = DownloadRoomDatabase.getInstance(mContext).downloadDao().findDownloadItemData(task.getId());
                            if (null != t_item) {
                                t_item.couldId = -1;
                                t_item.lastmod = System.currentTimeMillis();
                                t_item.status = STATUS_STOP;
                                DownloadRoomDatabase.getInstance(mContext).downloadDao().updateItem(t_item);
                                getInstance().notify(t_item);
                                hideNotification(t_item);
                            }
                            currentRunnable.decrementAndGet();
                            break;
                        // The retry count is read back from the task through TagUtil. Counts 0, 1
                        // and 2 re-enqueue and store count+1, and only a task already at 3 is
                        // marked FAILED and reset to 0. So a task gets at most three retries.
                        case ERROR:
                        case PRE_ALLOCATE_FAILED:
                        case SAME_TASK_BUSY:
                        case FILE_BUSY:
                            int retryCount = TagUtil.getKeyRetrycount(task);
                            StatusUtil.getStatus(task);
                            if (retryCount < 3) {
                                DownloadTask retryTask = task;
                                // On the second retry (count 1) the saved breakpoint is removed
                                // and the task is rebuilt with a single connection, so the
                                // download starts over from byte zero instead of resuming.
                                if (retryCount == 1) {
                                    // in second retry, delete the breakpoint file
                                    OkDownload.with().breakpointStore().remove(task.getId());
                                    retryTask = task.toBuilder().setConnectionCount(1).build();
                                }
                                retryTask.enqueue(mDownloadListener);
                                TagUtil.saveRetrycount(retryTask, retryCount + 1);

                            } else {
                                // The count is reset so that a later manual restart of the same
                                // task id starts with a full set of retries.
                                TagUtil.saveRetrycount(task, 0);
                                DownloadItem allocateFailedItem = DownloadRoomDatabase.getInstance(mContext).downloadDao().findDownloadItemData(task.getId());
                                if (null != allocateFailedItem) {
                                    allocateFailedItem.lastmod = System.currentTimeMillis();
                                    allocateFailedItem.status = STATUS_FAILED;
                                    allocateFailedItem.couldId = -1;
                                    DownloadRoomDatabase.getInstance(mContext).downloadDao().updateItem(allocateFailedItem);
                                    getInstance().notify(allocateFailedItem);
                                    hideNotification(allocateFailedItem);
                                }
                                currentRunnable.decrementAndGet();
                            }
                            break;
                    }
                }
            });
        }
    };

    /**
     * Restarts an item from scratch: its existing file is deleted in the background, and then a
     * new task is built and enqueued. Progress, byte count and status are reset to PENDING before
     * the row is updated.
     */
    public void restartDownload(DownloadItem data) {
        if (data == null)
            return;
        ParallelAsyncTask<DownloadItem, Void, DownloadItem[]> restartTask = new ParallelAsyncTask<DownloadItem, Void, DownloadItem[]>() {
            @Override
            protected DownloadItem[] doInBackground(DownloadItem... params) {
                if (params != null && params.length > 0) {
                    for (DownloadItem parama : params) {
                        if (!TextUtils.isEmpty(parama.getFileAbsName())) {
                            File file = new File(parama.getFileAbsName());
                            file.delete();

                        }
                    }
                }
                return params;
            }

            @Override
            protected void onPostExecute(DownloadItem... realDataList) {
                if (realDataList != null)
                    for (final DownloadItem realdata : realDataList) {

                        DownloadTask task2 = buildDownloadTask(realdata);
                        task2.enqueue(mDownloadListener);
                        realdata.currentBytes = 0;
                        realdata.status = DownloadManager.STATUS_PENDING;
                        realdata.progress = 0;
                        realdata.couldId = task2.getId();
                        currentRunnable.incrementAndGet();

                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                DownloadRoomDatabase.getInstance(mContext).downloadDao().updateItem(realdata);
                            }
                        });
                    }
            }

        };
        restartTask.parallelExecute(data);
    }

    /**
     * Cancels every dispatcher task, sets the counter to zero and forgets all segment contexts.
     * Then it marks every PENDING or RUNNING row as STOP in one batch update on a worker thread.
     */
    public void pauseAll() {
        OkDownload.with().downloadDispatcher().cancelAll();
        currentRunnable.set(0);
        currentContextList.clear();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                List<DownloadItem> list = DownloadRoomDatabase.getInstance(mContext).downloadDao().findRunningItems(STATUS_PENDING, STATUS_RUNNING);
                if (list != null) {
                    for (DownloadItem item : list) {
                        item.status = STATUS_STOP;
                    }
                    DownloadRoomDatabase.getInstance(mContext).downloadDao().updateList(list);
                }

            }
        });

    }

    /**
     * Pauses one item. A single task is cancelled through its couldId when that id is positive,
     * and an HLS item's segment context is stopped if one is registered. The row is saved as STOP
     * on a worker thread.
     */
    public void pauseOne(final DownloadItem info) {
        long id = info.id;
        BLog.i(TAG, "pauseOne oncall idis" + id);

        if (info.couldId > 0) {
            OkDownload.with().downloadDispatcher().cancel((int) info.couldId);
        }
        DownloadContext context = currentContextList.get(info.id);
        if (context != null) {
            context.stop();
        }
        info.status = STATUS_STOP;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                DownloadRoomDatabase.getInstance(mContext).downloadDao().updateItem(info);
            }
        });
    }

    /**
     * Stops the given items' tasks and contexts just as remove does, but deletes only their
     * database rows and leaves the downloaded files on disk.
     */
    public void deleteDownloadWithoutFile(final List<DownloadItem> ids) {
        for (int i = 0; i < ids.size(); i++) {
            DownloadItem item = ids.get(i);
            if (item.couldId > 0) {
                hideNotification(item);
                OkDownload.with().downloadDispatcher().cancel((int) item.couldId);
            }
            DownloadContext downloadContext = currentContextList.get(item.id);
            if (downloadContext != null) {
                downloadContext.stop();
            }
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                DownloadRoomDatabase.getInstance(mContext).downloadDao().deleteList(ids);
            }
        });
    }


    private static final String ACTION_DOWNLOAD_COMPLETED = "zentetro.norvitix.video.downloader.DOWNLOAD_COMPLETED";

    /**
     * Rebuilds a task from a stored row. Headers come from the row's JSON, and the folder is
     * hideFileFolder for HLS items, parentFolder for others, or the browser's default download
     * folder when the matching field is empty.
     */
    private DownloadTask buildDownloadTask(DownloadItem data) {
        Map<String, List<String>> headerMap = null;
        Gson gson = new Gson();
        headerMap = gson.fromJson(data.header, new TypeToken<Map<String, List<String>>>() {

        }.getType());
        String storDirPath = BrowserSettings.instance.getDefaultDownloadDir();
        if (data.m3u8 && !TextUtils.isEmpty(data.hideFileFolder)) {
            storDirPath = data.hideFileFolder;
        } else if (!data.m3u8 && !TextUtils.isEmpty(data.parentFolder)) {
            storDirPath = data.parentFolder;
        }

        // A fixed default address is used when the row has no url, so the builder always gets a
        // non-empty URL.
        String url = "https://m.baidu.com";
        if (!TextUtils.isEmpty(data.url)) {
            url = data.url;
        }
        // Settings shared with the other builder: one connection, no skipping of completed files,
        // throttled progress callbacks, and callbacks delivered on the UI thread.
        DownloadTask task = new DownloadTask.Builder(url, storDirPath, data.title)
                .setHeaderMapFields(headerMap)
                .setConnectionCount(1)
                .setPassIfAlreadyCompleted(false)
                .setMinIntervalMillisCallbackProcess(Constants.mininterval)
                // the minimal interval millisecond for callback progress
                .setAutoCallbackToUIThread(true)
                .build();
        return task;

    }

    private DownloadTask buildDownloadTask(DownloadParam param) {
        // add custom caller
        param.addHeader("monster_caller", param.caller);
        // HLS playlists are saved into the hidden folder and plain files into the visible parent
        // folder, both under param.fileName.
        DownloadTask task = new DownloadTask.Builder(param.url, param.m3u8 ? param.hideFileFolder : param.parentFolder, param.fileName)
                .setHeaderMapFields(param.headerMap)
                .setConnectionCount(1)
                .setPassIfAlreadyCompleted(false)
                .setMinIntervalMillisCallbackProcess(Constants.mininterval)
                // the minimal interval millisecond for callback progress
                .setAutoCallbackToUIThread(true)
                .build();
        return task;

    }

    /**
     * Copies a request into a new database row. Status, couldId and lastmod are left for the
     * caller to set.
     */
    private DownloadItem buildDataByParam(DownloadParam param) {
        DownloadItem item = new DownloadItem();
        item.url = param.url;
        // The header map is stored as JSON text. Both buildDownloadTask(DownloadItem) and
        // parseMediaList later read it back as a map of string lists.
        item.header = new JSONObject(param.headerMap).toString();
        item.title = param.fileName;
        item.parentFolder = param.parentFolder;
        item.method = param.method;
        item.mimeType = param.mimeType;
        // A known file size pre-fills totalBytes; zero or a negative value leaves it for infoReady
        // to set.
        if (param.fileSize > 0) {
            item.totalBytes = param.fileSize;
        }
        item.m3u8 = param.m3u8;
        item.hideFileFolder = param.hideFileFolder;
        item.postBody = param.postData;
        item.caller = param.caller;
        item.videoCodec = param.codecs;
        return item;
    }
}
