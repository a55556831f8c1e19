/*
 * Shows one page of download rows and keeps it in step with the download store. The finished page
 * queries the database on each resume and whenever DownloadFacade reports a single item, then
 * drops private rows. The unfinished page filters DownloadFacade's live list of all rows. Both
 * feed the view model's dataList, whose observer redraws the adapter along with the shared
 * selectedList, so a selection survives reloads. Row taps, menu picks and checks come back through
 * DownloadItemMenuListener. Selection counts and long-press edit mode go up to the parent when it
 * is a MyFileFragmentV2.
 */
package zentetro.norvitix.calmeto.main.myfile.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.common.unit.net.DefaultRequestCallback;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sysatro.async.BusyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zentetro.norvitix.calmeto.main.details.VideoDetailsActiv;
import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.calmeto.main.myfile.MyFileFragmentV2;
import zentetro.norvitix.calmeto.main.myfile.download.ui.DownloadAdapter;
import zentetro.norvitix.calmeto.main.myfile.download.ui.DownloadViewModel;
import zentetro.norvitix.calmeto.main.myfile.privacy.PrivacyFileActivity;
import zentetro.norvitix.calmeto.main.search.bean.SuggestKeyBean;
import zentetro.norvitix.calmeto.main.search.bean.SuggestKeyData;
import zentetro.norvitix.calmeto.main.start.binding.DownloadPageBase;
import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.dao.gen.DownloadItemDao;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.download.DownloadFacade;
import zentetro.norvitix.video.downloader.download.DownloadScheduler;
import zentetro.norvitix.video.downloader.music.AudioBean;
import zentetro.norvitix.video.downloader.music.PlaylistManager;

/**
 * One page of the my-files screen: the finished downloads (type 1) or the unfinished ones (type 0),
 * as DownloadAdapter draws them. A finished file opens in the player, or in another app when it is
 * no video or audio; its menu renames (the private folder's rename dialog), deletes, moves it to the private folder or opens it elsewhere. An unfinished row's action
 * button pauses or resumes it. An empty page shows titles to search for.
 */
public class DownloadFragment extends Fragment implements DownloadItemMenuListener {
    /**
     * Argument keys: newInstance writes them and onCreate reads them back, so both must use the
     * same names.
     */
    private static final String ARG_TYPE = "type";
    private static final String ARG_FROM = "from";

    /**
     * 1 for the finished page; any other value means the unfinished page, since every check here
     * compares against 1.
     */
    private int type;
    /**
     * Where the page was opened from, passed on to the details screen, with null turned into an
     * empty string.
     */
    private String from;
    private DownloadPageBase binding;
    private DownloadAdapter adapter;
    private DownloadViewModel viewModel;

    /**
     * The values go through the argument bundle rather than fields, so they come back when the
     * system recreates the fragment.
     */
    public static DownloadFragment newInstance(int type, String from) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was built without newInstance.
        type = requireArguments().getInt(ARG_TYPE);
        from = requireArguments().getString(ARG_FROM);
        // Scoped to this fragment, so each page has its own dataList, selection and edit mode, and
        // these are kept across configuration changes.
        viewModel = new ViewModelProvider(this).get(DownloadViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.dvb_fragment_download_n, container, false);
        // The adapter is rebuilt with each view, so its data comes from the observers below and
        // not from an earlier view.
        adapter = new DownloadAdapter(type);
        adapter.setListener(this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.setAdapter(adapter);
        binding.emptyTip.setText(type == 1 ? R.string.download_no_file : R.string.download_no_task);
        binding.interestedList.setOnItemTitleClickListener((position, title) -> ((MyFileFragmentV2) getParentFragment()).openSearch(title));
        loadInterested();

        // The observers use the view's lifecycle, so they stop when the view is destroyed and do
        // not stack up when the view is recreated while the fragment lives on.
        viewModel.dataList.observe(getViewLifecycleOwner(), this::showList);
        viewModel.isEditMode.observe(getViewLifecycleOwner(), adapter::setEditMode);
        if (type == 1) {
            // A download that just finished joins the list.
            DownloadFacade.getInstance().getSingleItemLiveData().observe(getViewLifecycleOwner(), item -> loadDownloaded());
        } else {
            // The unfinished page has no query of its own: it gets every row from the facade and
            // filters it in showUnfinished.
            DownloadFacade.getInstance().getAllDownloadingLiveData().observe(getViewLifecycleOwner(), this::showUnfinished);
        }
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The finished page reloads from the database each time it comes back into view, while the
        // unfinished page is kept current by its live list.
        if (type == 1) {
            loadDownloaded();
        }
    }

    /** The finished downloads that are not in the private folder, newest first. */
    @SuppressWarnings("unchecked")
    private void loadDownloaded() {
        // The query and the filter run in the task posted to BusyManager, and the result is handed
        // over with postValue, which may be called from any thread.
        BusyManager.INSTANCE.post(() -> {
            // Selects only rows with the succeeded status id, newest lastmod first; the private
            // flag is not part of the query, so it is applied in the loop below.
            List<DownloadItemData> rows = (List<DownloadItemData>) DaoManager.INSTANCE.getDatabase().getDownloadDao().queryBuilder()
                    .where(DownloadItemDao.Properties.INSTANCE.getStatusProperty().eq(DownloadItemData.TaskStatus.SucceededStatus.INSTANCE.getId()))
                    .orderDesc(DownloadItemDao.Properties.INSTANCE.getLastmodProperty())
                    .list();
            List<DownloadItemData> shown = new ArrayList<>();
            for (DownloadItemData row : rows) {
                // Rows moved to the private folder stay off this page on every reload.
                if (!row.privateStatus()) {
                    shown.add(row);
                }
            }
            viewModel.dataList.postValue(shown);
        });
    }

    /** The downloads list holds every row; this page shows the ones not finished. */
    private void showUnfinished(List<DownloadItemData> rows) {
        List<DownloadItemData> shown = new ArrayList<>();
        for (DownloadItemData row : rows) {
            // Every status except succeeded stays: of three rows where one has succeeded, two are
            // shown. setValue needs the main thread, which is where LiveData delivers this
            // callback.
            if (row.getStatus() != DownloadItemData.TaskStatus.SucceededStatus.INSTANCE) {
                shown.add(row);
            }
        }
        viewModel.dataList.setValue(shown);
    }

    private void showList(List<DownloadItemData> list) {
        // The current selection is passed along with the data, so rows still selected after a
        // reload keep their check.
        adapter.setData(list, viewModel.selectedList.getValue());
        // Exactly one of the empty layout and the list is visible at any time.
        binding.noFileLayout.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        binding.recyclerView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setEditMode(boolean editMode) {
        if (!editMode) {
            // Leaving edit mode drops the selection before the mode change is observed, so the
            // adapter redraws without checks.
            viewModel.selectedList.getValue().clear();
        }
        viewModel.isEditMode.setValue(editMode);
    }

    public void selectAll() {
        List<DownloadItemData> selected = viewModel.selectedList.getValue();
        // Fills the view model's selection list in place without setValue, so no observer fires;
        // the adapter is told directly and the parent's count is refreshed by hand.
        selected.clear();
        selected.addAll(viewModel.dataList.getValue());
        adapter.setSelected(selected);
        onSelectionChanged();
    }

    public void deleteSelected() {
        // Iterates over a copy, because delete removes each item from selectedList through
        // dropRow, and looping over the live list while it shrinks would throw
        // ConcurrentModificationException.
        List<DownloadItemData> selected = new ArrayList<>(viewModel.selectedList.getValue());
        for (DownloadItemData item : selected) {
            delete(item);
        }
    }

    private void delete(DownloadItemData item) {
        // The view model deletes the item, and the row then leaves this page at once instead of
        // waiting for a reload.
        viewModel.deleteItem(item);
        dropRow(item);
    }

    private void dropRow(DownloadItemData item) {
        // A new list is set rather than the old one changed, so observers get a fresh value and
        // showList redraws. The item also leaves the selection, so a later deleteSelected does not
        // include it.
        List<DownloadItemData> rest = new ArrayList<>(viewModel.dataList.getValue());
        rest.remove(item);
        viewModel.selectedList.getValue().remove(item);
        viewModel.dataList.setValue(rest);
    }

    @Override
    public void onItemClick(View view, DownloadItemData data) {
        int id = view.getId();
        // On the unfinished page only the action button acts: it pauses a running task or resumes
        // a stopped one. resumeAll takes a list, which is why the item is wrapped in a single-item
        // list.
        if (type != 1 && id == R.id.download_action) {
            if (DownloadScheduler.INSTANCE.isDownloading(data)) {
                BusyManager.INSTANCE.post(() -> DownloadScheduler.INSTANCE.pauseTask(data));
            } else {
                viewModel.resumeAll(Collections.singletonList(data));
            }
        } else if (type == 1 && (id == R.id.download_root || id == R.id.download_action)) {
            // On the finished page a tap on the row or on its action button opens the file; taps
            // on other views are ignored.
            open(data);
        }
    }

    private void open(DownloadItemData data) {
        // A row whose file no longer exists on disk only shows a toast.
        if (!new File(data.getFileAbsName()).exists()) {
            Toast.makeText(requireContext(), R.string.file_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        // This is a different DownloadViewModel from the imported one, which is why the full name
        // is used; here it only tells video and audio files apart by path.
        zentetro.norvitix.video.downloader.download.ui.model.DownloadViewModel kind =
                zentetro.norvitix.video.downloader.download.ui.model.DownloadViewModel.INSTANCE;
        // Files that are neither video nor audio go to another app through openWith.
        if (kind.isVideoFile(data.getFileAbsName()) || kind.isMusic(data.getFileAbsName())) {
            // The music player, opened from the details screen's audio button, plays the list's
            // audio files when an audio file was opened.
            PlaylistManager.INSTANCE.setPlaylist(kind.isMusic(data.getFileAbsName()) ? audioFiles() : null);
            VideoDetailsActiv.from = from == null ? "" : from;
            VideoDetailsActiv.playDownloadItem(requireContext(), data);
        } else {
            openWith(data);
        }
    }

    /** The shown list's audio files, as the music player's list. */
    private List<AudioBean> audioFiles() {
        // Keeps the shown list's order, so on the finished page the music list runs newest first.
        // Rows that are not audio are skipped, and each entry carries the row's title and a file
        // URI built from its path.
        List<AudioBean> audio = new ArrayList<>();
        for (DownloadItemData row : viewModel.dataList.getValue()) {
            if (zentetro.norvitix.video.downloader.download.ui.model.DownloadViewModel.INSTANCE.isMusic(row.getFileAbsName())) {
                AudioBean bean = new AudioBean();
                bean.setTitle(row.getTitle());
                bean.setContentUri(Uri.fromFile(new File(row.getFileAbsName())));
                audio.add(bean);
            }
        }
        return audio;
    }

    private void openWith(DownloadItemData data) {
        Context context = requireContext();
        // The authority is the package name plus .fileprovider and must match the provider
        // declared for the app; getUriForFile throws IllegalArgumentException for a file outside
        // that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(data.getFileAbsName()));
        // The read grant lets the chosen app read the content URI, and the row's stored MIME type
        // decides which apps are offered.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, data.getMimeType())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.open_with)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.file_not_exist, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMoreMenu(PopupMenu popup, DownloadItemData data) {
        // The row's data is captured so the handler knows which file a pick applies to.
        popup.setOnMenuItemClickListener(item -> onMenuItemClick(item, data));
    }

    private boolean onMenuItemClick(MenuItem menuItem, DownloadItemData data) {
        int id = menuItem.getItemId();
        // Returns true for the five handled ids and false for any other, leaving that item to
        // other handlers.
        if (id == R.id.rename) {
            // The dialog's callback redraws every row so the new title shows.
            PrivacyFileActivity.showRenameDialog(requireActivity(), data, adapter::notifyDataSetChanged);
        } else if (id == R.id.delete_file) {
            delete(data);
        } else if (id == R.id.open_with) {
            openWith(data);
        } else if (id == R.id.move_to_private) {
            // The item is flagged private, then dropped from the page at once rather than on the
            // next reload.
            DownloadFacade.getInstance().setPrivateStatus(data, true);
            dropRow(data);
        } else if (id == R.id.go_to_website) {
            BrowserHelper.openUrl(requireContext(), data.getSrcUrl());
        } else {
            return false;
        }
        return true;
    }

    /** The empty page's titles that users look for (the backend's "interested" list); a tap searches one. */
    private void loadInterested() {
        // The root view is captured so the result can be posted back to its thread once the
        // request answers.
        View root = binding.getRoot();
        HttpApi.getKeyList("interested", new DefaultRequestCallback() {
            @Override
            public void onResponse(String body) {
                // Reads the reply's data object into SuggestKeyData. A missing object or list
                // leaves titles empty, which keeps the section hidden.
                SuggestKeyData data = new Gson().fromJson(JsonParser.parseString(body).getAsJsonObject().get("data"), SuggestKeyData.class);
                List<String> titles = new ArrayList<>();
                if (data != null && data.getInterested() != null) {
                    for (SuggestKeyBean bean : data.getInterested()) {
                        titles.add(bean.getTitle());
                    }
                }
                root.post(() -> showInterested(titles));
            }

            // A failed request is ignored, so the empty page shows no titles.
            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    private void showInterested(List<String> titles) {
        // With no titles nothing changes here, so the heading's visibility stays as it was.
        if (titles.isEmpty()) {
            return;
        }
        binding.interestedTitle.setText(R.string.you_may_interested);
        binding.interestedTitle.setVisibility(View.VISIBLE);
        binding.interestedList.setData(titles);
    }

    @Override
    public void onItemChecked(boolean isChecked, DownloadItemData data) {
        List<DownloadItemData> selected = viewModel.selectedList.getValue();
        // A check adds the row only once and an uncheck removes it; either way the parent then
        // hears the new count.
        if (isChecked && !selected.contains(data)) {
            selected.add(data);
        } else if (!isChecked) {
            selected.remove(data);
        }
        onSelectionChanged();
    }

    private void onSelectionChanged() {
        // The count goes to the parent only when the parent is a MyFileFragmentV2.
        if (getParentFragment() instanceof MyFileFragmentV2) {
            ((MyFileFragmentV2) getParentFragment()).onSelectionChanged(viewModel.selectedList.getValue().size());
        }
    }

    @Override
    public void onItemLongClick(View view, DownloadItemData data) {
        // A long press enters edit mode through the parent, then selects the pressed row and
        // pushes the selection to the adapter so its check shows.
        if (getParentFragment() instanceof MyFileFragmentV2) {
            ((MyFileFragmentV2) getParentFragment()).setEditMode(true);
        }
        onItemChecked(true, data);
        adapter.setSelected(viewModel.selectedList.getValue());
    }
}
