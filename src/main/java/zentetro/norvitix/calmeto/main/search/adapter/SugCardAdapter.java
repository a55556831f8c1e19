/*
 * Shows suggestion cards in a RecyclerView, one per SugV2 item, each with a thumbnail, a name and
 * an IMDb score. Glide loads the thumbnail from the item's image address into a rounded image
 * view. Every card gets a click listener that goes to a static handler. The CardListener, action
 * and query given to this adapter are stored on it.
 */
package zentetro.norvitix.calmeto.main.search.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import zentetro.norvitix.calmeto.main.search.bean.SugSearchBean;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.ui.RoundImageView;

import java.util.List;

public class SugCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, and a null list shows no cards.
     */
    private List<SugSearchBean.SugV2> btList;
    public CardListener listener;
    private Context mContext;
    private String query;
    private String action;

    public SugCardAdapter(Context context, List<SugSearchBean.SugV2> list, String action, String query) {
        this.mContext = context;
        this.btList = list;
        this.action = action;
        this.query = query;
    }

    @Override
    public int getItemCount() {
        return this.btList != null ? this.btList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the context given to the constructor rather than the parent's context.
        return new SugCardViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.item_search_sug_download_card, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SugSearchBean.SugV2 sugV2 = this.btList.get(i);
        // Glide ties the request to the given context's lifecycle. Loading into a view that
        // already has a request replaces the earlier request, so reused cards do not show stale
        // images.
        RequestBuilder<Drawable> requestBuilder = Glide.with(this.mContext).load(sugV2.getImg());
        SugCardViewHolder sugCardViewHolder = (SugCardViewHolder) viewHolder;
        requestBuilder.into(sugCardViewHolder.thumbView);
        sugCardViewHolder.authorView.setText(sugV2.getName());
        sugCardViewHolder.scoreView.setText(sugV2.getImdb());
        viewHolder.itemView.setOnClickListener(view -> onCardClick(view));
    }

    public void setListener(CardListener cardListener) {
        this.listener = cardListener;
    }

    private static void onCardClick(View view) {
    }

    /**
     * Only the enclosing adapter sets the three views' contents, since the fields are private.
     */
    public static class SugCardViewHolder extends RecyclerView.ViewHolder {
        private TextView authorView;
        private TextView scoreView;
        private RoundImageView thumbView;

        public SugCardViewHolder(View view) {
            super(view);
            this.thumbView = (RoundImageView) view.findViewById(R.id.item_search_sug_sq_card_thumb);
            this.authorView = (TextView) view.findViewById(R.id.item_search_sug_sq_card_author);
            this.scoreView = (TextView) view.findViewById(R.id.item_search_sug_sq_card_score);
        }
    }

    /**
     * A single callback that the owner can register through setListener.
     */
    public interface CardListener {
        void onHide();
    }
}
