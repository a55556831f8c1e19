/*
 * Base for home content pages: it owns a placeholder container that shows either a no-network view
 * with a retry button or a skeleton list whose shaded blocks pulse in colour. Subclasses assign
 * defaultContainer and recyclerView, call showDefaultView while loading, fill the placeholder
 * through setEmptyState, and call hideDefaultViewDelayed once data arrives. Each pulsing block
 * keeps its ValueAnimator in its view tag, and stopAnim cancels those animators before a new
 * skeleton starts, when the placeholder is removed and when the view is destroyed. resumed mirrors
 * onResume and onPause and gates the scroll nudge.
 */
package zentetro.norvitix.video.downloader.home.contentflow;

import us.zaltemex.common.app.AppContextHolder;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import zentetro.norvitix.calmeto.main.home.view.AutoPlayRecyclerView;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.bean.HomeChannelNavBean;

import java.util.ArrayList;
import java.util.List;

public abstract class HomeContentBaseFragment extends Fragment {
    protected FrameLayout defaultContainer;
    protected LinearLayout emptyLayout;
    protected View noDataContainer;
    protected AutoPlayRecyclerView recyclerView;
    protected boolean resumed;
    protected int channelPosition;
    protected HomeChannelNavBean.DataBean.ListBean channelInfo = null;
    /**
     * Views whose animators are running; replaced with each new skeleton and read by stopAnim.
     */
    private List<View> animViews;
    private View defaultView;
    private TextView tipsText;
    private android.view.View.OnClickListener retryListener;
    /**
     * Accumulator shared by every level of the collectAnimViews recursion; initAnimViews clears it
     * before each walk.
     */
    private List<View> viewList = new ArrayList<>();

    /**
     * The listener is attached when the no-network view is inflated, so it must be set before
     * showDefaultView(-1); changing it later does not affect an already shown view.
     */
    protected void setRetryListener(android.view.View.OnClickListener listener) {
        retryListener = listener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up by id in the subclass layout; findViewById gives null when the layout lacks
        // these ids.
        noDataContainer = view.findViewById(R.id.no_data_container);
        tipsText = view.findViewById(R.id.tips);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroyView() {
        // Animators repeat forever, so they are cancelled before the view hierarchy goes away.
        stopAnim();
        super.onDestroyView();
    }

    public abstract void onPageShown();

    public abstract void onPageHidden();

    public abstract void refreshContent();

    protected void nudgeRecyclerView() {
        // Nothing is scheduled unless the page is resumed. Otherwise, 500 ms later the list
        // scrolls down 1 px and straight back up.
        if (recyclerView != null && resumed) {
            recyclerView.postDelayed(() -> {
                // nudge & nudge back
                jiggleScroll();
            }, 500);
        }
    }

    private void jiggleScroll() {
        recyclerView.smoothScrollBy(0, 1);
        recyclerView.smoothScrollBy(0, -1);
    }

    protected void hideDefaultView(int visibility) {
        // Clears the placeholder immediately, without the delay used by hideDefaultViewDelayed,
        // and applies the given visibility to emptyLayout.
        if (defaultContainer != null) {
            defaultContainer.removeAllViews();
        }
        if (emptyLayout != null) {
            emptyLayout.setVisibility(visibility);
        }
    }

    /**
     * Type -1 is the no-network view, 0 the video skeleton, 1 the movie skeleton and 3 the shorts
     * skeleton. Any other value inflates nothing and re-adds the defaultView already held; if none
     * is held, the exception is caught and logged.
     */
    protected void showDefaultView(int showDefaultType) {
        Log.d("HomeContentBaseFragment", "showDefaultView: " + showDefaultType);
        // Without a container or an attached context there is nothing to inflate into.
        if (defaultContainer == null || getContext() == null) {
            return;
        }
        try {
            defaultContainer.removeAllViews();
            if (-1 == showDefaultType) {
                defaultView = LayoutInflater.from(getContext()).inflate(R.layout.layout_no_network, null);
                View retryTv = defaultView.findViewById(R.id.retry_tv);
                retryTv.setOnClickListener(retryListener);
            } else if (showDefaultType == 0) {
                defaultView = LayoutInflater.from(getContext()).inflate(R.layout.default_video_list, null);
                // Returning true consumes every touch, so taps on the skeleton are not passed on
                // to views beneath it.
                defaultView.setOnTouchListener((v, e) -> consumeVideoTouch(v, e));
            } else if (1 == showDefaultType) {
                defaultView = LayoutInflater.from(getContext()).inflate(R.layout.default_movie_list, null);
                defaultView.setOnTouchListener((v, e) -> consumeMovieTouch(v, e));
            } else if (3 == showDefaultType) {
                defaultView = LayoutInflater.from(getContext()).inflate(R.layout.default_shorts_list, null);
                defaultView.setOnTouchListener((v, e) -> consumeShortsTouch(v, e));
            }
            // A view that already has a parent cannot be added again; this matters when an older
            // defaultView is re-added.
            if (defaultView.getParent() != null) {
                ((ViewGroup) defaultView.getParent()).removeView(defaultView);
            }
            defaultContainer.addView(defaultView);
            // Only the skeletons pulse; the no-network view stays static.
            if (showDefaultType != -1) {
                Log.d("HomeContentBaseFragment", "showDefaultView: start anim" + showDefaultType);
                initAnimViews(showDefaultType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills in the defaultView currently held, which must come from a layout containing image,
     * textView and retry_tv, such as the one from showDefaultView(-1). Case 0 also hides retry;
     * cases 1 and 2 leave its visibility as it was. A missing view or a null defaultView ends in a
     * caught exception.
     */
    protected void setEmptyState(int state, String fromSource, int listTab) {
        switch (state) {
            case 0:
                try {
                    ImageView imageView = (ImageView) defaultView.findViewById(R.id.image);
                    imageView.setImageResource(R.drawable.ic_empty_video);
                    TextView textView = defaultView.findViewById(R.id.textView);
                    textView.setText(R.string.no_data_tip);
                    TextView retryTv = defaultView.findViewById(R.id.retry_tv);
                    retryTv.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // 加载数据有异常，提示重新加载
                try {
                    ImageView imageView = (ImageView) defaultView.findViewById(R.id.image);
                    imageView.setImageResource(R.drawable.ic_empty_fail);
                    TextView textView = defaultView.findViewById(R.id.textView);
                    textView.setText(R.string.retry_desc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    ImageView imageView = (ImageView) defaultView.findViewById(R.id.image);
                    imageView.setImageResource(R.drawable.ic_empty_fail);
                    TextView textView = defaultView.findViewById(R.id.textView);
                    textView.setText(R.string.search_hint_no_result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Depth-first walk that picks each child whose background is a solid colour other than white,
     * or any gradient shape. It recurses into every ViewGroup, even one already picked, and
     * appends to viewList, which it then returns.
     */
    private List<View> collectAnimViews(ViewGroup view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            Drawable backgroundDrawable = child.getBackground();
            if (backgroundDrawable instanceof ColorDrawable) {
                ColorDrawable colorDrawable = (ColorDrawable) backgroundDrawable;
                int color = colorDrawable.getColor();
                if (Color.WHITE != color) {
                    viewList.add(child);
                }
            } else if (backgroundDrawable instanceof GradientDrawable) {
                viewList.add(child);
            }
            if (child instanceof ViewGroup) {
                collectAnimViews((ViewGroup) child);
            }
        }
        return viewList;
    }

    /**
     * Views are collected afresh from the current defaultView on each call, and the animation
     * restarts on that set.
     */
    private void initAnimViews(int showDeefaultType) {
        Log.d("HomeContentBaseFragment", "initAnimViews: " + animViews);
        // The old animators are cancelled before animViews is replaced; otherwise their references
        // would be lost while they kept running.
        stopAnim();
        animViews = new ArrayList<>();
        // Needed because collectAnimViews only appends.
        viewList.clear();
        List<View> views;
        views = collectAnimViews((ViewGroup) defaultView);
        animViews.addAll(views);
        startAnim();
    }

    private void startAnim() {
        Log.d("HomeContentBaseFragment", "startAnim: ");
        GradientDrawable drawable = new GradientDrawable();
        // Each view pulses start, end, start colour over 900 ms and repeats without end. The start
        // is staggered by 50 ms per index, so the fifth view (i = 4) begins 200 ms after the
        // first, giving a wave down the list.
        for (int i = 0; i < animViews.size(); i++) {
            View view = animViews.get(i);
            ValueAnimator animator = ValueAnimator.ofArgb(ContextCompat.getColor(AppContextHolder.getContext(), R.color.default_anim_start), ContextCompat.getColor(AppContextHolder.getContext(), R.color.default_anim_end), ContextCompat.getColor(AppContextHolder.getContext(), R.color.default_anim_start));
            animator.setDuration(900);
            animator.setStartDelay(i * 50);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(animator1 -> updateBackgroundColor(view, (ValueAnimator) animator1));
            // The tag is how stopAnim later finds this animator.
            view.setTag(animator);
            animator.start();
        }
    }

    private static void updateBackgroundColor(View view, ValueAnimator animation) {
        int animatedValue = (int) animation.getAnimatedValue();
        // setBackgroundColor replaces a gradient background with a plain ColorDrawable, so rounded
        // shapes lose their shape once the pulse starts.
        view.setBackgroundColor(animatedValue);
    }

    private void stopAnim() {
        Log.d("HomeContentBaseFragment", "stopAnim: ");
        if (animViews == null) {
            return;
        }
        // animViews itself is not emptied; clearing each tag makes a repeated call skip views that
        // are already stopped.
        for (View view : animViews) {
            if (view.getTag() == null) {
                continue;
            }
            ValueAnimator animator = (ValueAnimator) view.getTag();
            if (animator != null) {
                animator.cancel();
                animator.end();
                view.setTag(null);
            }
        }
    }

    protected void hideDefaultViewDelayed(int i) {
        // defaultContainer must already be set. The integer argument has no effect; removal always
        // happens 500 ms later.
        defaultContainer.postDelayed(() -> {
            removeDefaultView();
        }, 500);
    }

    private void removeDefaultView() {
        stopAnim();

        if (defaultView != null) {
            defaultView.setVisibility(View.GONE);
        }
        // Once defaultView is null, later setEmptyState calls end in their caught exceptions until
        // showDefaultView runs again.
        defaultContainer.removeAllViews();
        defaultView = null;
    }

    private static boolean consumeMovieTouch(View view, MotionEvent e) {
        return true;
    }

    private static boolean consumeShortsTouch(View view, MotionEvent e) {
        return true;
    }

    private static boolean consumeVideoTouch(View view, MotionEvent e) {
        return true;
    }
}
