/*
 * Banner adapter backed by a list. It prepares a context and a LayoutInflater for subclasses and
 * reports the list size as the count.
 */
package zentetro.norvitix.download.ytb.view.bannertext.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import zentetro.norvitix.download.ytb.view.bannertext.BannerTextView;

import java.util.List;

public abstract class BaseTextBannerAdapter<T> extends BannerTextView.BannerAdapter {

    protected Context mContext;
    protected LayoutInflater inflater;
    protected List<T> items;

    public BaseTextBannerAdapter(Context context, List<T> items){
        this(context);

        this.items = items;
    }

    public BaseTextBannerAdapter(Context context){
        mContext =context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so BannerTextView's refresh creates no views for it.
        return items == null ? 0 : items.size();
    }

}
