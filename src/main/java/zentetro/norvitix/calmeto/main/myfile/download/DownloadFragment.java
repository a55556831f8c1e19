package zentetro.norvitix.calmeto.main.myfile.download;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.sysatro.async.BusyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import zentetro.norvitix.calmeto.main.details.VideoDetailsActiv;
import zentetro.norvitix.calmeto.main.myfile.MyFileFragmentV2;
import zentetro.norvitix.calmeto.main.myfile.download.ui.DownloadAdapter;
import zentetro.norvitix.calmeto.main.myfile.download.ui.DownloadViewModel;
import zentetro.norvitix.calmeto.main.start.binding.DownloadPageBase;
import zentetro.norvitix.video.dao.DaoManager;
import zentetro.norvitix.video.dao.gen.DownloadItemDao;
import zentetro.norvitix.video.dao.gen.DownloadItemData;
import zentetro.norvitix.video.downloader.BrowserHelper;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.download.DownloadFacade;
import zentetro.norvitix.video.downloader.download.DownloadManager2;
import zentetro.norvitix.video.downloader.music.AudioBean;
import zentetro.norvitix.video.downloader.music.PlaylistManager;

/**
 * One page of the my-files screen: the finished downloads (type 1) or the unfinished ones (type 0),
 * as DownloadAdapter draws them. A finished file opens in the player, or in another app when it is
 * no video or audio; its menu renames, deletes, moves it to the private folder or opens it elsewhere. An unfinished row's action
 * button pauses or resumes it.
 */
public class DownloadFragment extends Fragment implements DownloadItemMenuListener {
    private static final String ARG_TYPE = "type";
    private static final String ARG_FROM = "from";

    private int type;
    private String from;
    private DownloadPageBase binding;
    private DownloadAdapter adapter;
    private DownloadViewModel viewModel;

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
        type = requireArguments().getInt(ARG_TYPE);
        from = requireArguments().getString(ARG_FROM);
        viewModel = new ViewModelProvider(this).get(DownloadViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.dvb_fragment_download_n, container, false);
        adapter = new DownloadAdapter(type);
        adapter.setListener(this);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.setAdapter(adapter);
        binding.emptyTip.setText(type == 1 ? R.string.download_no_file : R.string.download_no_task);

        viewModel.dataList.observe(getViewLifecycleOwner(), this::showList);
        viewModel.isEditMode.observe(getViewLifecycleOwner(), adapter::setEditMode);
        if (type == 1) {
            // A download that just finished joins the list.
            DownloadFacade.getInstance().getSingleItemLiveData().observe(getViewLifecycleOwner(), item -> loadDownloaded());
        } else {
            DownloadFacade.getInstance().getAllDownloadingLiveData().observe(getViewLifecycleOwner(), this::showUnfinished);
        }
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (type == 1) {
            loadDownloaded();
        }
    }

    /** The finished downloads that are not in the private folder, newest first. */
    @SuppressWarnings("unchecked")
    private void loadDownloaded() {
        BusyManager.INSTANCE.post(() -> {
            List<DownloadItemData> rows = (List<DownloadItemData>) DaoManager.INSTANCE.getDatabase().getDownloadDao().queryBuilder()
                    .where(DownloadItemDao.Properties.INSTANCE.getStatusProperty().eq(DownloadItemData.TaskStatus.SucceededStatus.INSTANCE.getId()))
                    .orderDesc(DownloadItemDao.Properties.INSTANCE.getLastmodProperty())
                    .list();
            List<DownloadItemData> shown = new ArrayList<>();
            for (DownloadItemData row : rows) {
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
            if (row.getStatus() != DownloadItemData.TaskStatus.SucceededStatus.INSTANCE) {
                shown.add(row);
            }
        }
        viewModel.dataList.setValue(shown);
    }

    private void showList(List<DownloadItemData> list) {
        adapter.setData(list, viewModel.selectedList.getValue());
        binding.noFileLayout.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        binding.recyclerView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setEditMode(boolean editMode) {
        if (!editMode) {
            viewModel.selectedList.getValue().clear();
        }
        viewModel.isEditMode.setValue(editMode);
    }

    public void selectAll() {
        List<DownloadItemData> selected = viewModel.selectedList.getValue();
        selected.clear();
        selected.addAll(viewModel.dataList.getValue());
        adapter.setSelected(selected);
        onSelectionChanged();
    }

    public void deleteSelected() {
        List<DownloadItemData> selected = new ArrayList<>(viewModel.selectedList.getValue());
        for (DownloadItemData item : selected) {
            delete(item);
        }
    }

    private void delete(DownloadItemData item) {
        viewModel.deleteItem(item);
        dropRow(item);
    }

    private void dropRow(DownloadItemData item) {
        List<DownloadItemData> rest = new ArrayList<>(viewModel.dataList.getValue());
        rest.remove(item);
        viewModel.selectedList.getValue().remove(item);
        viewModel.dataList.setValue(rest);
    }

    @Override
    public void onItemClick(View view, DownloadItemData data) {
        int id = view.getId();
        if (type != 1 && id == R.id.download_action) {
            if (DownloadManager2.INSTANCE.isDownloading(data)) {
                BusyManager.INSTANCE.post(() -> DownloadManager2.INSTANCE.pauseTask(data));
            } else {
                viewModel.resumeAll(Collections.singletonList(data));
            }
        } else if (type == 1 && (id == R.id.download_root || id == R.id.download_action)) {
            open(data);
        }
    }

    private void open(DownloadItemData data) {
        if (!new File(data.getFileAbsName()).exists()) {
            Toast.makeText(requireContext(), R.string.file_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        zentetro.norvitix.video.downloader.download.ui.model.DownloadViewModel kind =
                zentetro.norvitix.video.downloader.download.ui.model.DownloadViewModel.INSTANCE;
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
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(data.getFileAbsName()));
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
        popup.setOnMenuItemClickListener(item -> onMenuItemClick(item, data));
    }

    private boolean onMenuItemClick(MenuItem menuItem, DownloadItemData data) {
        int id = menuItem.getItemId();
        if (id == R.id.rename) {
            showRenameDialog(data);
        } else if (id == R.id.delete_file) {
            delete(data);
        } else if (id == R.id.open_with) {
            openWith(data);
        } else if (id == R.id.move_to_private) {
            DownloadFacade.getInstance().setPrivateStatus(data, true);
            dropRow(data);
        } else if (id == R.id.go_to_website) {
            BrowserHelper.openUrl(requireContext(), data.getSrcUrl());
        } else {
            return false;
        }
        return true;
    }

    /** Renames the file; the name is edited without its extension, which the new name keeps. */
    private void showRenameDialog(DownloadItemData data) {
        String title = data.getTitle() == null ? "" : data.getTitle();
        int dot = title.lastIndexOf('.');
        String extension = dot > 0 ? title.substring(dot) : "";
        EditText edit = new EditText(requireContext());
        edit.setId(R.id.rename);
        edit.setText(dot > 0 ? title.substring(0, dot) : title);
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.rename)
                .setView(edit)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.rename_save, (dialog, which) -> {
                    String name = edit.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        return;
                    }
                    View root = binding.getRoot();
                    viewModel.renameItem(data, name + extension, result -> {
                        root.post(() -> onRenamed(result));
                        return Unit.INSTANCE;
                    });
                })
                .show();
    }

    private void onRenamed(int result) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        int text = result == 400 ? R.string.rename_failed_400 : result == 401 ? R.string.rename_failed_401 : R.string.rename_success;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemChecked(boolean isChecked, DownloadItemData data) {
        List<DownloadItemData> selected = viewModel.selectedList.getValue();
        if (isChecked && !selected.contains(data)) {
            selected.add(data);
        } else if (!isChecked) {
            selected.remove(data);
        }
        onSelectionChanged();
    }

    private void onSelectionChanged() {
        if (getParentFragment() instanceof MyFileFragmentV2) {
            ((MyFileFragmentV2) getParentFragment()).onSelectionChanged(viewModel.selectedList.getValue().size());
        }
    }

    @Override
    public void onItemLongClick(View view, DownloadItemData data) {
        if (getParentFragment() instanceof MyFileFragmentV2) {
            ((MyFileFragmentV2) getParentFragment()).setEditMode(true);
        }
        onItemChecked(true, data);
        adapter.setSelected(viewModel.selectedList.getValue());
    }
}
