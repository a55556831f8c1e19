/*
 * Adapts a FileBrowseState's items to an AbsListView, binding names, sizes and dates at once and
 * loading icons on a background thread. getView queues each item lacking a drawable in
 * pendingItems and releases one loadPermits permit; the ThumbnailLoader thread, started by the
 * first notifyDataSetChanged, takes permits, builds and caches the drawable, and posts message 0
 * with the row position to handler, which sets the icon only if the row still shows that item.
 * notifyDataSetChanged clears queue, permits and posted messages before each refresh, and
 * onDestroy stops the loader and drops the shared static icons.
 */
package zentetro.norvitix.video.downloader.filebrowser;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.logging.BitmapDecoder;
import zentetro.norvitix.video.logging.ScreenUtils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

public class FileListAdapter extends BaseAdapter {

    public final float density;

    protected FileBrowseState browseState;

    protected final int iconSizePx;

    protected AbsListView listView = null;

    protected Context mContext;

    protected int mode;

    protected Resources resources;

    protected PackageManager packageManager;

    protected PackageInfo packageInfo;

    protected LayoutInflater inflater;

    final int thumbSizePx;

    /**
     * These icons are static and shared by every adapter instance; initIcons builds them once and
     * onDestroy clears them.
     */
    public static Drawable folderIcon;

    public static Drawable parentFolderIcon;

    public static Drawable textIcon;

    public static Drawable htmlIcon;

    public static Drawable movieIcon;

    public static Drawable musicIcon;

    public static Drawable pictureIcon;

    public static Drawable apkIcon;

    public static Drawable zipIcon;

    public static Drawable unknownIcon;

    static String tag = "FileDialog";

    private boolean showFileSize = true;
    private boolean showFileDate = false;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the adapter; the loader posts here so view changes happen on that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The position comes from the loader thread; indexOf may have given -1 and the
                // list may have changed since, so out-of-range positions are dropped.
                if (msg.arg1 < 0 || msg.arg1 >= getCount()) {
                    return;
                }

                if (browseState == null
                        || browseState.files == null
                        || browseState.files.size() == 0) {
                    return;
                }
                FileItem file = browseState.files.get(msg.arg1);
                if (file == null)
                    return;
                ViewHolder holder = null;
                View view = file.getView();
                // An item whose row was never bound gets a fresh detached view, so its icon is set
                // on a view the list does not show.
                if (view == null) {
                    view = inflater.inflate(R.layout.download_path_file_item, null, false); // 使用默认
                    // parent
                    holder = new ViewHolder(view);
                    file.setView(view);
                } else {
                    file.setView(view);
                    Object tag = view.getTag();
                    if (tag != null) {
                        if (tag instanceof ViewHolder) {
                            holder = (ViewHolder) tag;
                        }
                    }
                }
                // A view whose tag is not a ViewHolder cannot be updated.
                if (holder == null) {
                    return;
                }
                // holder.item is set in getView; when a recycled row now shows another item, the
                // icon is skipped so it can't land on the wrong row.
                if (holder.item != null && holder.item != file) {
                    return;
                }
                Drawable drawable = file.getDrawable();
                if(null != drawable)
                    holder.iconView.setImageDrawable(drawable);
            }
        }

    };

    /**
     * Fair semaphore starting at zero; each release in getView matches one queued item, and the
     * loader blocks on it when it has nothing else to load.
     */
    protected Semaphore loadPermits = new Semaphore(0, true);

    /**
     * Copy-on-write, so the UI thread can add and clear while the loader reads index 0 without a
     * lock.
     */
    protected CopyOnWriteArrayList<FileItem> pendingItems = new CopyOnWriteArrayList<FileItem>();

    protected Thread loaderThread = new Thread(new ThumbnailLoader());

    /**
     * Guards loaderThread.start, because a Thread can be started only once.
     */
    private boolean started = false;

    /**
     * Scan cursor for the loader's preload pass; reset sets it to 0, and it wraps to 0 after
     * reaching the end.
     */
    protected int lastPosition = 0;

    /**
     * Counts loads since the last reset; the preload scan starts only once it reaches
     * getPreloadCount.
     */
    private int loadCount = 0;

    /**
     * Cleared by onDestroy to end the loader loop.
     */
    private boolean running = true;

    public FileListAdapter(Context context, FileBrowseState state, int mode) {

        mContext = context;
        browseState = state;
        // A null state becomes an empty one whose path defaults to "/sdcard".
        if (state == null) {
            browseState = new FileBrowseState(new ArrayList<FileItem>(), null, null);
        }
        resources = context.getResources();
        packageManager = context.getPackageManager();
        density = resources.getDisplayMetrics().density;
        // 32 dp rounded to pixels: density 2.0 gives (int) 64.5 = 64.
        iconSizePx = (int) (32 * density + 0.5f);
        // The density is rounded to a whole number before scaling by 45: density 2.0 gives (int)
        // 2.5 = 2, so 90 px, and density 1.5 gives (int) 2.0 = 2, also 90.
        thumbSizePx = (int) (1 * density + 0.5f) * 45;
        inflater = LayoutInflater.from(context);
        this.mode = mode;
        initIcons();
    }

    public void setPath(String path) {
        browseState.path = path;
    }

    public void setListView(AbsListView absView) {
        listView = absView;
    }

    private void initIcons() {

        // Only the first adapter after start-up, or after an onDestroy, builds the icons; all of
        // them share one background color.
        if (resources != null && folderIcon == null) {
            folderIcon = makeIcon(mContext.getResources().getColor(R.color.setting_ee), resources.getDrawable(R.drawable.abc_common_doc_d));
            parentFolderIcon = makeIcon(mContext.getResources().getColor(R.color.setting_ee), resources.getDrawable(R.drawable.file_type_folder_parent));
            textIcon = makeIcon(mContext.getResources().getColor(R.color.setting_ee), resources.getDrawable(R.drawable.file_type_txt));
            htmlIcon = makeIcon(mContext.getResources().getColor(R.color.setting_ee), resources.getDrawable(R.drawable.file_type_htm));
            movieIcon = makeIcon(mContext.getResources().getColor(R.color.setting_ee), resources.getDrawable(R.drawable.file_type_movie));
            musicIcon = makeIcon(mContext.getResources().getColor(R.color.setting_ee), resources.getDrawable(R.drawable.file_type_music));
            pictureIcon = makeIcon(mContext.getResources().getColor(R.color.setting_ee), resources.getDrawable(R.drawable.file_type_picture));
            apkIcon = makeIcon(mContext.getResources().getColor(R.color.setting_ee), resources.getDrawable(R.drawable.file_type_apk));
            zipIcon = makeIcon(mContext.getResources().getColor(R.color.setting_ee), resources.getDrawable(R.drawable.file_type_zip));
            unknownIcon = makeIcon(mContext.getResources().getColor(R.color.setting_ee), resources.getDrawable(R.drawable.file_type_unknow));
        }
    }

    @Override
    public int getCount() {
        if (browseState != null
                && browseState.files != null)
            return browseState.files.size();
        return 0;
    }

    /**
     * Returns the position itself, not the FileItem; callers map positions through
     * browseState.files.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected void bindItem(ViewHolder holder, FileItem item) {
        // Directories show only the folder name view; files show the container with name, size and
        // date.
        holder.folderNameView.setVisibility(item.directory ? View.VISIBLE : View.GONE);
        holder.fileContainer.setVisibility(item.directory ? View.GONE : View.VISIBLE);

        if(item.directory) {
            holder.folderNameView.setText(item.name);
        }
        else {
            holder.nameView.setText(item.name);

            // The size text comes from FileItem.formatSize, which reads the file from disk on
            // first use.
            if (showFileSize && !item.directory) {
                holder.sizeView.setText(item.formatSize(mContext));
            } else {
                holder.sizeView.setText("");
            }
            // showFileDate is private and starts false, and this class never sets it true, so the
            // date view is blanked.
            if (showFileDate) {
                holder.dateView.setText(item.getDateText());
            } else {
                holder.dateView.setText("");
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (browseState.files.size() == 0) {
            return null;
        }
        FileItem item = browseState.files.get(position);
        ViewHolder holder;
        // A new row gets a ViewHolder, whose constructor stores itself as the view's tag; recycled
        // rows read it back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.download_path_file_item, null, false); // 使用默认
            holder = new ViewHolder(convertView);
            // The item keeps its current row view so the loader and handler can reach it; a
            // recycled view can still be referenced by the item it showed before.
            item.setView(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
            item.setView(convertView);
        }
        // Records which item the row shows now; the handler checks this before setting an icon.
        holder.item = item;

        bindItem(holder, item);

        Drawable drawable = item.getDrawable();
        if (drawable == null) {
            holder.iconView.setImageDrawable(null);
            // Queues the item and adds one permit to wake the loader; an item rebound before it
            // loads is queued again.
            pendingItems.add(item);
            loadPermits.release();
        } else {
            holder.iconView.setImageDrawable(drawable);
        }
        // When the holder's colorDirty flag is set, restores black name text once and clears the
        // flag.
        if (holder.colorDirty) {
            holder.colorDirty = false;
            holder.nameView.setTextColor(Color.BLACK);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {

        // Drops work queued for the previous data before the list rebinds, so the loader does not
        // load icons for stale positions.
        reset();

        // The loader thread is started on the first refresh rather than in the constructor.
        if (!started) {
            if (!loaderThread.isAlive())
                loaderThread.start();
            started = true;
        }

        super.notifyDataSetChanged();
    }

    /**
     * Caches a row's child views; the constructor tags the root view with the holder, which
     * getView and the handler read back.
     */
    class ViewHolder {
        TextView nameView;
        TextView folderNameView;
        TextView sizeView;
        TextView dateView;
        ImageView iconView;
        View rootView;
        boolean colorDirty;
        View fileContainer;
        FileItem item;

        ViewHolder(View view) {
            rootView = view;
            rootView.setTag(this);
            iconView = (ImageView) rootView.findViewById(R.id.fileicon);
            nameView = (TextView) rootView.findViewById(R.id.filename);
            folderNameView = (TextView) rootView.findViewById(R.id.foldername);
            sizeView = (TextView) rootView.findViewById(R.id.filesize);
            dateView = (TextView) rootView.findViewById(R.id.filedate);
            fileContainer = (View) rootView.findViewById(R.id.file);
        }
    }

    /**
     * Background loader that resolves icons and thumbnails, first for items queued by getView,
     * then (after a few loads) for items still lacking a view or drawable.
     */
    class ThumbnailLoader implements Runnable {

        @Override
        public void run() {
            FileItem thumbnailNailItem = null;
            int position = 0;
            try {
                // Each pass picks one item: a queued one if a permit is free; otherwise, once
                // getPreloadCount items have loaded, the next item from lastPosition lacking a
                // view or drawable; otherwise it blocks for a permit. Any exception, including the
                // InterruptedException from onDestroy interrupting a blocked acquire, ends the
                // thread.
                while (running) {
                    // items taken from the pending queue are removed from it before loading
                    boolean fromQueue = true;
                    if (loadPermits.tryAcquire()) {
                        thumbnailNailItem = firstPending();
                        if (thumbnailNailItem == null)
                            continue;
                        // indexOf gives -1 if the item has left the list; the handler ignores that
                        // position.
                        position = browseState.files.indexOf(thumbnailNailItem);
                    } else {
                        int count = getCount();
                        boolean found = false;
                        // With the default preload count of 8, the first eight loads come only
                        // from the queue; from the ninth on, the loader also walks the list ahead
                        // of what getView has bound.
                        if (loadCount >= getPreloadCount()) {
                            for (int i = lastPosition; i < count; i++) {
                                FileItem item = browseState.files.get(i);
                                View view = item.getView();
                                Drawable drawable = item.getDrawable();
                                if (view == null || drawable == null) {
                                    found = true;
                                    thumbnailNailItem = item;
                                    position = i;
                                    lastPosition = i + 1;
                                    break;
                                }
                            }
                        }
                        if (found) {
                            fromQueue = false;
                        } else {
                            // After a full scan the cursor wraps to 0 and the loop retries without
                            // blocking.
                            if (lastPosition >= count) {
                                lastPosition = 0;
                                continue;
                            }
                            // Blocks until getView queues another item.
                            loadPermits.acquire();
                            thumbnailNailItem = firstPending();
                            if (thumbnailNailItem == null)
                                continue;
                            position = browseState.files.indexOf(thumbnailNailItem);
                        }
                    }
                    // Queued items are removed only after they are chosen; preloaded items were
                    // never queued.
                    if (fromQueue) {
                        pendingItems.remove(thumbnailNailItem);
                    }
                    loadAndNotify(thumbnailNailItem, position);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Returns null instead of throwing when the queue was emptied between taking the permit
         * and reading, for example by reset.
         */
        private FileItem firstPending() {
            try {
                return pendingItems.get(0);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        }

        /**
         * Makes sure the item has a row view, inflating a detached one with its holder if needed,
         * builds the drawable on this thread, then posts message 0 with the position so the UI
         * thread applies it.
         */
        private void loadAndNotify(FileItem item, int position) {

            FileItem file = item;
            loadCount += 1;
            View view = file.getView();
            if (view == null) {
                // create
                view = inflater.inflate(R.layout.download_path_file_item, null, false); // 使用默认
                // parent
                new ViewHolder(view);
                file.setView(view);
            } else {
                file.setView(view);
            }

            loadThumbnail(file);
            Message msg = handler.obtainMessage(0, position, 0);
            handler.sendMessage(msg);

        }

    }

    /**
     * Returns the item's cached drawable, or builds one from its type code and caches it on the
     * item: type 6 is decoded as a scaled image, type 7 uses the apk drawable, and other codes use
     * pickIcon.
     */
    public Drawable loadThumbnail(FileItem item) {
        Drawable drawable = item.getDrawable();
        if (drawable != null) {
            return drawable;
        }
        switch (item.type) {

            case 6:
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Two bytes per pixel with no alpha channel, half the memory of ARGB_8888.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // first decode only bounds
                options.inJustDecodeBounds = true;
                BitmapDecoder.decodeFile(item.path(), options);
                options.inJustDecodeBounds = false;
                // compute value inSampleSize
                if (options.outWidth > options.outHeight) {
                    options.inSampleSize = options.outWidth / thumbSizePx;
                } else {
                    options.inSampleSize = options.outHeight / thumbSizePx;
                }
                // second decode with inSampleSize
                Bitmap scaledBitmap = BitmapDecoder.decodeFile(item.path(), options);
                if (scaledBitmap != null) {
                    drawable = new BitmapDrawable(resources, scaledBitmap);
                } else {
                    // If decoding fails, pickIcon returns the picture icon for type 6.
                    drawable = pickIcon(item);
                }
                break;
            case 7:
                drawable = resources.getDrawable(R.drawable.file_type_apk);
                if (drawable == null) {
                    drawable = pickIcon(item);
                }
                break;
            default:
                drawable = pickIcon(item);
        }

        item.setDrawable(drawable);

        return drawable;
    }

    /**
     * Called from notifyDataSetChanged; tryAcquire drains every permit so the permit count matches
     * the emptied queue.
     */
    private void reset() {
        loadCount = 0;
        lastPosition = 0;

        handler.removeMessages(0);
        while (loadPermits.tryAcquire())
            ;
        pendingItems.clear();
    }

    /**
     * Clears running and interrupts the loader, which ends it when it is blocked in acquire;
     * nulling the static icons makes the next adapter's initIcons rebuild them. browseState and
     * inflater become null, so getView cannot be called afterwards.
     */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        running = false;
        if (loaderThread != null) {
            Thread loader = loaderThread;
            loaderThread = null;
            loader.interrupt();
        }
        folderIcon = null;
        parentFolderIcon = null;
        textIcon = null;
        htmlIcon = null;
        movieIcon = null;
        musicIcon = null;
        pictureIcon = null;
        apkIcon = null;
        zipIcon = null;
        unknownIcon = null;
        mContext = null;
        resources = null;
        browseState = null;
        inflater = null;
        packageManager = null;
        packageInfo = null;
        listView = null;
    }

    /**
     * Maps type codes 1 to 8 to the static icons, with the parent flag choosing between the two
     * folder icons for type 1; null or any other code gives unknownIcon. The result is null if
     * initIcons has not run or onDestroy cleared the icons.
     */
    public static final Drawable pickIcon(FileItem file) {
        if (file == null) {
            return unknownIcon;
        }
        switch (file.type) {
            case 1:
                return file.parent ? parentFolderIcon : folderIcon;
            case 2:
                return textIcon;
            case 3:
                return htmlIcon;
            case 4:
                return movieIcon;
            case 5:
                return musicIcon;
            case 6:
                return pictureIcon;
            case 7:
                return apkIcon;
            case 8:
                return zipIcon;
            default:
                return unknownIcon;
        }
    }

    /**
     * Places the foreground inset by ScreenUtils.dpToPx of 8 on each side over a colored oval that
     * fills the whole bounds.
     */
    public Drawable makeIcon(int color, Drawable foreground) {
        int[] bgs = {0, 0, 0, 0};
        int inset = ScreenUtils.dpToPx(mContext, 8.0F);
        int[] iconS = {inset, inset, inset, inset};
        return makeLayeredDrawable(mContext, color, foreground, bgs, iconS);
    }

    /**
     * Layer 0 is the oval and layer 1 the icon; each int array gives the left, top, right and
     * bottom insets in pixels for its layer.
     */
    public static Drawable makeLayeredDrawable(Context context, int color, Drawable iconLater, int[] bg, int[] iconS) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        Drawable[] arrayDrawable = new Drawable[] {shape, iconLater};
        LayerDrawable layerDrawable = new LayerDrawable(arrayDrawable);
        layerDrawable.setLayerInset(0, bg[0], bg[1], bg[2], bg[3]);
        layerDrawable.setLayerInset(1, iconS[0], iconS[1], iconS[2], iconS[3]);

        return layerDrawable;
    }

    /**
     * Subclasses can override this to change how many loads happen before the preload scan begins.
     */
    protected int getPreloadCount() {
        return 8;
    }
}
