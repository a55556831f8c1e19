/*
 * onCreate builds a three-column grid and asks for storage permission. When it is granted, the
 * save folder is created and StatusSaverManager loads the statuses, whose result is moved to the
 * UI thread for show; when it is denied, the empty state appears. Saving a row copies the file on
 * a background thread and redraws only that row. onResume redraws the grid when the manager's
 * update flag is set.
 */
package zentetro.norvitix.download.ytb.home.saver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.unit.CacheDirectories;

import java.io.File;
import java.util.List;

import us.zaltemex.common.utils.ThreadUtils;
import zentetro.norvitix.calmeto.main.start.BaseActivity;
import zentetro.norvitix.download.ytb.home.saver.adapter.StatusSaverAdapter;
import zentetro.norvitix.download.ytb.home.saver.data.StatusSaverManager;
import zentetro.norvitix.download.ytb.home.saver.dialog.HowToUseDialog;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.download.DownloadFacade;
import zentetro.norvitix.video.downloader.music.LocalAudioBean;
import zentetro.norvitix.video.downloader.permission.PermissionManager;

/**
 * The status saver page: the messenger's statuses (StatusSaverManager, shown through
 * StatusSaverAdapter), each marked once saved. A tap opens the detail screen; a row's download
 * button saves the status into SAVE_PATH. The grid's WhatsApp shortcut opens it while
 * "mmkv_key_whatsapp_switch_config" is on.
 */
public class StatusSaverActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built once, when the class loads, from the external storage root. It ends with "/", so a
     * file name can be appended directly.
     */
    public static final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/StatusSaver/";

    private StatusSaverAdapter adapter;
    private RecyclerView list;
    private View emptyView;

    /**
     * Adds the "from" and "source" extras; of these, this screen reads only "source", for the help
     * dialog. A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(Context context, String from, String source) {
        Intent intent = new Intent(context, StatusSaverActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("source", source);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_saver);
        list = findViewById(R.id.status_saver_list);
        emptyView = findViewById(R.id.status_saver_empty);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new StatusSaverAdapter(this);
        adapter.setOnDownloadClickListener(this::save);
        list.setAdapter(adapter);
        findViewById(R.id.status_saver_back).setOnClickListener(this);
        findViewById(R.id.status_saver_help).setOnClickListener(this);

        PermissionManager.getInstance().requestStoragePermission(this, new PermissionManager.PermissionListener() {
            @Override
            public void onGranted() {
                // mkdirs' result is ignored; it returns false when the folder already exists.
                new File(SAVE_PATH).mkdirs();
                // show touches views, so the load's result is posted to the UI thread.
                StatusSaverManager.getInstance().load(null, items -> runOnUiThread(() -> show(items)));
            }

            @Override
            public void onDenied() {
                // On denial the adapter gets null and only the empty view shows.
                show(null);
            }
        }, "status saver");
    }

    /** The loaded statuses, or the empty state when there are none. */
    private void show(List<LocalAudioBean> items) {
        // A null list and an empty one both count as empty.
        boolean empty = items == null || items.isEmpty();
        adapter.setData(items);
        adapter.notifyDataSetChanged();
        list.setVisibility(empty ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A status saved on the detail screen shows as saved here.
        if (StatusSaverManager.getInstance().isUpdate()) {
            // The flag is cleared before the redraw, so each save on the detail screen causes one
            // refresh here.
            StatusSaverManager.getInstance().setUpdate(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.status_saver_back) {
            finish();
        } else if (v.getId() == R.id.status_saver_help) {
            new HowToUseDialog(this, getIntent().getStringExtra("source")).show();
        }
    }

    /** A row's download button: the status is copied into SAVE_PATH, as the detail screen saves it. */
    private void save(int position) {
        // position indexes the manager's item list, so the adapter must be showing that same list
        // in the same order. The item is taken on the UI thread, before the background copy
        // starts.
        LocalAudioBean item = StatusSaverManager.getInstance().getItems().get(position);
        ThreadUtils.runInBackground(() -> {
            // Only a result of 0 marks the item saved and passes the copy's path to
            // DownloadFacade's addLocalFolder; any other result leaves the row unchanged.
            if (CacheDirectories.copyFile(item.getFileAbsName(), SAVE_PATH + item.getDisplayName()) == 0) {
                item.setDownload(true);
                DownloadFacade.holder.getInstance().addLocalFolder(SAVE_PATH + item.getDisplayName());
                // Only the saved row is redrawn, on the UI thread, because the adapter's views may
                // not be touched from the background thread.
                runOnUiThread(() -> adapter.notifyItemChanged(position));
            }
        });
    }
}
