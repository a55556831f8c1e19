/*
 * Draws the flattened folder rows for the folder picker's ListView. Each row is indented by its
 * tree level, and the row matching the checked id gets a checked icon. Taps on a row's container
 * are forwarded to the ListView's own OnItemClickListener. Rows come from setDatas as a shared
 * list and are looked up by position in getView.
 */
package zentetro.norvitix.calmeto.main.account.bookmark;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zentetro.norvitix.video.dao.gen.Bookmark;
import zentetro.norvitix.video.storage.util.ScreenUtils;
import zentetro.norvitix.video.downloader.R;

import java.util.ArrayList;

public class BookmarksFolderAdapter extends BaseAdapter {
    /**
     * Compared with each folder's random id; 0 marks the root row as checked.
     */
    private long defaultCheckedId = 0;
    /**
     * Updated only as a side effect of getView, so it reflects the checked row that was drawn
     * last.
     */
    private int checkedPosition = 0;
    /**
     * A node without a Bookmark is drawn as the root row only when its id equals this value.
     */
    private String rootId = "0";
    private Context mCxt;
    private ArrayList<WrapTreeNode> datas = new ArrayList<>();

    public BookmarksFolderAdapter(Context context) {
        mCxt = context;
    }

    public void setCheckId(long id) {
        defaultCheckedId = id;
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    /**
     * Keeps the caller's list instance rather than a copy, so later changes to that list appear
     * after notifyDataSetChanged; null clears the current list.
     */
    public void setDatas(ArrayList<WrapTreeNode> list) {
        if (list == null) {
            datas.clear();
        } else {
            datas = list;
        }
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public WrapTreeNode getItem(int position) {
        if(datas != null && datas.size() > 0){
            return datas.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // A recycled view without a holder tag is inflated again rather than reused.
        if (convertView == null || convertView.getTag() == null) {
            view = LayoutInflater.from(mCxt).inflate(R.layout.bookmark_folder_item, null);
            holder = new ViewHolder();
            holder.rootView = view.findViewById(R.id.root_folder_item);
            holder.itemContainer = view.findViewById(R.id.item_container);
            holder.imageContent = (FrameLayout) view.findViewById(R.id.imageContent);
            holder.folder_item_image = (ImageView) view.findViewById(R.id.folder_item_image);
            holder.folderTitle = (TextView) view.findViewById(R.id.folder_item_title);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        WrapTreeNode treeNode = getItem(position);
        if (treeNode == null) {
            return null;
        }
        int level = treeNode.getLevel();
        Bookmark dataBean = treeNode.getInfo();
        boolean isEmptyFolder = false;
        // A node with neither a Bookmark nor the root id produces no view.
        if (dataBean == null) {
            if (treeNode.getId().equals(rootId)) {
                isEmptyFolder = true;
            } else {
                return null;
            }
        }

        //image icon display
        if (isEmptyFolder) {
            if (defaultCheckedId == 0) {
                holder.imageContent.setBackgroundResource(R.drawable.abc_edit_list_checked_d);
                holder.folder_item_image.setVisibility(View.GONE);
                checkedPosition = position;
            } else {
                holder.imageContent.setBackgroundResource(R.drawable.history_circle_background);
                holder.folder_item_image.setVisibility(View.VISIBLE);
            }
        } else {
            if (dataBean.getRandomId() == defaultCheckedId) {
                holder.imageContent.setBackgroundResource(R.drawable.abc_edit_list_checked_d);
                holder.folder_item_image.setVisibility(View.GONE);
                checkedPosition = position;
            } else {
                holder.imageContent.setBackgroundResource(R.drawable.history_circle_background);
                holder.folder_item_image.setVisibility(View.VISIBLE);
            }
        }

        //deal with left margin
        setLeftMargin(holder.itemContainer, level);

        //deal with root_folder_item rootView and click event
        holder.rootView.setClickable(true);

        //display folder name
        String name;
        if (isEmptyFolder) {
            name = treeNode.getName();
            holder.folderTitle.setText(name);
        } else {
            name = dataBean.getTitle();
            holder.folderTitle.setText(!TextUtils.isEmpty(name) ? name : "");
        }

        // A new forwarding listener is set on each bind, so the recycled container reports its
        // current position, passed as both position and id.
        holder.itemContainer.setOnClickListener(new OnItemViewClickListener((AdapterView) parent, holder.itemContainer, position, position));
        return view;
    }

    /**
     * Indents by 16dp plus one fav_folder_space per level: level 2 gives the pixel size of 16dp
     * plus twice the space. A negative level leaves the margins unchanged. The cast requires the
     * container's parent to use LinearLayout params.
     */
    private void setLeftMargin(View v, int level) {
        if (level < 0) {
            return;
        }
        LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) v.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        float prefix = 16.0F;
        int space = mCxt.getResources().getDimensionPixelSize(R.dimen.fav_folder_space);

        //left margin = base padding in dp + one folder space per nesting level
        int marginLeft = ScreenUtils.dpToPx(mCxt, prefix) + level * space;
        params.setMargins(marginLeft, params.topMargin, params.rightMargin, params.bottomMargin);
        v.setLayoutParams(params);
    }

    private static class ViewHolder {
        private View rootView;
        private View itemContainer;
        private FrameLayout imageContent;
        private ImageView folder_item_image;
        private TextView folderTitle;
    }

    /**
     * Calls the ListView's current item-click listener, if one is set, with the bound row, so taps
     * on the clickable container act like list item clicks.
     */
    private class OnItemViewClickListener implements View.OnClickListener {
        private int mPosition;
        private int mId;
        private AdapterView mAdapterView;
        private View mView;

        public OnItemViewClickListener(AdapterView adapterView, View view, int position, int id) {
            mPosition = position;
            mAdapterView = adapterView;
            mView = view;
            mId = id;
        }

        @Override
        public void onClick(View v) {
            AdapterView.OnItemClickListener listener = mAdapterView.getOnItemClickListener();
            if (listener != null) {
                listener.onItemClick(mAdapterView, mView, mPosition, mId);
            }
        }
    }
}
