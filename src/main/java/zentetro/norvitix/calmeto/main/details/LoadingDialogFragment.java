/*
 * A small centred loading dialog, 120dp square on a transparent background, shows a frame
 * animation and an optional caption taken from the "text" argument. The spinner's layout is pushed
 * down by marginTop when that value is positive and centred otherwise. The animation starts on the
 * first resume only. onDestroy stops it and then notifies closeListener, if one is present.
 */
package zentetro.norvitix.calmeto.main.details;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.android.lib.strongswan.R;

import com.common.unit.AppLogger;

public class LoadingDialogFragment extends DialogFragment {

    private ImageView loadingImage;
    private ImageView overlayImage;
    /**
     * A positive value becomes the spinner layout's top margin; zero or less centres it in the
     * parent.
     */
    private int marginTop;

    private TextView loadingText;
    private CloseListener closeListener;
    /**
     * Makes onResume start the animation and reveal the overlay only once per instance.
     */
    boolean firstResume = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppLogger.i("200713p-LoadingDialogFragment-onCreate-01->");
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
    }

    @Override
    public void onStart() {
        AppLogger.i("200713p-LoadingDialogFragment-onStart-01->");
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = metrics.widthPixels;
        params.height = metrics.heightPixels;

        // These values replace the screen-sized ones just assigned, so the window ends up 120dp by
        // 120dp.
        params.width = getResources().getDimensionPixelSize(R.dimen.dimen_120dp);
        params.height = getResources().getDimensionPixelSize(R.dimen.dimen_120dp);
        window.setAttributes(params);
    }

    /**
     * A null view is ignored. The cast requires progress_loading_anim to resolve to an
     * AnimationDrawable, or it throws ClassCastException.
     */
    private void startLoadingAnimation(ImageView imageView) {
        if (imageView != null) {
            imageView.setImageResource(R.drawable.progress_loading_anim);
            AnimationDrawable animation = (AnimationDrawable) imageView.getDrawable();
            animation.start();
        }
    }

    /**
     * Stops the AnimationDrawable that the view holds once the resource is set; a null view is
     * ignored.
     */
    private void stopLoadingAnimation(ImageView imageView) {
        if (imageView != null) {
            imageView.setImageResource(R.drawable.progress_loading_anim);
            AnimationDrawable animation = (AnimationDrawable) imageView.getDrawable();
            animation.stop();
        }
    }

    @Override
    public void onResume() {
        AppLogger.i("200713p-LoadingDialogFragment-onResume-01->");
        super.onResume();
        if (firstResume) {
            firstResume = false;
            startLoadingAnimation(loadingImage);
            // The null check lets the overlay step be skipped whenever overlayImage is unset.
            if (overlayImage != null){
                overlayImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(zentetro.norvitix.video.downloader.R.layout.loading_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        AppLogger.i("200713p-ListDownDialogFragment-onViewCreated-01->");
        super.onViewCreated(view, savedInstanceState);
        loadingText = (TextView) view.findViewById(zentetro.norvitix.video.downloader.R.id.tv_text);
        // An absent bundle or an empty "text" value keeps whatever caption the layout supplies.
        if (getArguments() != null) {
            String textInfo = getArguments().getString("text", "");
            if (textInfo != null && !textInfo.equals("")) {
                loadingText.setText(textInfo);
            }
        }
        loadingImage = (ImageView) view.findViewById(zentetro.norvitix.video.downloader.R.id.pbLoading);
        RelativeLayout loadLayout = (RelativeLayout) view.findViewById(zentetro.norvitix.video.downloader.R.id.pbLoading_layout);
        // The cast assumes the spinner layout's parent is a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loadLayout.getLayoutParams();
        if (marginTop > 0) {
            layoutParams.setMargins(0, marginTop, 0, 0);
        } else {
            // Centring is added only when there is no top margin, so the two placements never
            // combine.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }
        loadLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // The caller's tag is replaced with this instance's string form, so only this same
            // object already being added blocks the transaction.
            tag = "" + this;
            if (!this.isAdded() && manager.findFragmentByTag(tag) == null) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Errors from stopping the animation or from the listener are caught, so super.onDestroy
        // still runs.
        try {
            stopLoadingAnimation(loadingImage);
            if (closeListener != null) {
                closeListener.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * Notified from onDestroy, after the loading animation has been stopped.
     */
    public interface CloseListener {
        void close();
    }


}
