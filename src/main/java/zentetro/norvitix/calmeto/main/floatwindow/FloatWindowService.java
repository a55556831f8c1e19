/*
 * Foreground service that shows a draggable 4:3 overlay window above other apps. onCreate reads
 * screen size and density and starts the foreground notification through OverlayHelper. The first
 * onStartCommand builds the window parameters from position and width saved through
 * SharedPrefsUtil, inflates the layout and adds it to the WindowManager. Dragging moves the window
 * and saves its position once the movement passes the touch slop. The button animates the width up
 * to the screen width, saving it as it grows, and onDestroy removes the view.
 */
package zentetro.norvitix.calmeto.main.floatwindow;

import android.animation.ValueAnimator;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import zentetro.norvitix.video.downloader.R;

import us.zaltemex.common.utils.SharedPrefsUtil;

public class FloatWindowService extends Service {
    private WindowManager windowManager;
    private View floatView;

    private WindowManager.LayoutParams layoutParams;

    /**
     * Offset of the current drag from its ACTION_DOWN point, in raw screen pixels; reset to 0 on
     * each down, so a tap without movement reads as no drag.
     */
    private float x;
    private float y;
    /**
     * Raw finger position at ACTION_DOWN, the origin the drag offset is measured from.
     */
    private float touchStartRawX;
    private float touchStartRawY;
    /**
     * Window position at ACTION_DOWN; during a move the new position is this plus the offset.
     */
    private float startParamX;
    private float startParamY;

    /**
     * Screen size in pixels, read once in onCreate; the width is both the default base and the
     * animation's end width.
     */
    private int screenWidth ;
    private int screenHeight ;

    /**
     * Turns the 100dp default offset into pixels.
     */
    private float density;

    private String videoUrl = "";

    @Override
    public void onCreate() {
        super.onCreate();
        density = getApplicationContext().getResources().getDisplayMetrics().density;
        screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getApplicationContext().getResources().getDisplayMetrics().heightPixels;

        // Runs in onCreate, right after startForegroundService, so startForeground is called
        // within the time Android 8 and later allow.
        OverlayHelper.getInstance().startForegroundNotification(getApplicationContext(),this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The window is set up once, while no overlay view exists yet. A start carrying a
        // non-empty VIDEO_URL stores that URL.
        boolean firstStart = floatView == null;
        if (firstStart) {
            setupWindow();
        }

        if (intent != null) {
            String videoUrl = intent.getStringExtra("VIDEO_URL");
            if (videoUrl != null && !videoUrl.isEmpty()) {
                this.videoUrl = videoUrl;
            }
        }
        onReady();

        // START_NOT_STICKY: if the process is killed the system does not recreate the service, so
        // the overlay stays gone until it is started again.
        return START_NOT_STICKY;
    }

    private void onReady() {
    }

    private void setupWindow() {
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY is the overlay type apps must use from Android 8; TYPE_TOAST is
        // used from KitKat up to but not including 7.1 (N_MR1), and TYPE_PHONE for every other
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE leaves key input and the keyboard with the app underneath while the
        // overlay still gets touches.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Top-left gravity makes x and y offsets from the screen's top-left corner, which the drag
        // arithmetic depends on.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        //4:3
        layoutParams.width = (int) SharedPrefsUtil.getDownData(getApplicationContext(), OverlayHelper.keyParamsWidth, (Integer) (-1)) == -1 ? screenWidth / 2 : (int) SharedPrefsUtil.getDownData(getApplicationContext(), OverlayHelper.keyParamsWidth, (Integer) (-1));
        layoutParams.height = layoutParams.width * 3/4;
        // With no saved position the window starts 100dp from the left and top; at density 3.0
        // that is 300 pixels each.
        layoutParams.x = (int) SharedPrefsUtil.getDownData(getApplicationContext(), OverlayHelper.keyParamsX, (Integer) (-1)) == -1 ? (int) (100 * density) : (int)SharedPrefsUtil.getDownData(getApplicationContext(), OverlayHelper.keyParamsX, (Integer) (-1));
        layoutParams.y =  (int)SharedPrefsUtil.getDownData(getApplicationContext(), OverlayHelper.keyParamsY, (Integer) (-1)) == -1 ? (int) (100 * density) : (int)SharedPrefsUtil.getDownData(getApplicationContext(), OverlayHelper.keyParamsY, (Integer) (-1));

        inflateFloatView();

        // OverlayHelper starts this service only after its overlay permission check has passed.
        windowManager.addView(floatView, layoutParams);
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartRawX = motionEvent.getRawX();
                        touchStartRawY = motionEvent.getRawY();

                        x = 0;
                        y = 0;
                        startParamX = layoutParams.x;
                        startParamY = layoutParams.y;

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: down at raw (200, 300) with the window at (100, 100), then a
                        // move to (260, 340) gives an offset of (60, 40) and moves the window to
                        // (160, 140).
                        x = motionEvent.getRawX() - touchStartRawX;
                        y = motionEvent.getRawY() - touchStartRawY;

                        layoutParams.x = (int) (x + startParamX);
                        layoutParams.y = (int) (y + startParamY);

                        try {
                            if (windowManager != null) {
                                windowManager.updateViewLayout(floatView, layoutParams);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        // Only movement past the system touch slop counts as a drag; then the
                        // position is saved for the next setupWindow and the event is reported
                        // handled, while smaller movement returns false.
                        if (Math.abs(x)  > ViewConfiguration.get(FloatWindowService.this).getScaledTouchSlop() || Math.abs(y) > ViewConfiguration.get(FloatWindowService.this).getScaledTouchSlop()) {
                            SharedPrefsUtil.putDownData(getApplicationContext(),OverlayHelper.keyParamsX,layoutParams.x);
                            SharedPrefsUtil.putDownData(getApplicationContext(),OverlayHelper.keyParamsY,layoutParams.y);

                            return true;
                        }

                        break;
                }

                return false;
            }
        });
    }

    private void inflateFloatView() {
        // Inflated with a null parent because the window manager, not a view hierarchy, hosts it;
        // its size comes from layoutParams.
        floatView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.floating_layout, null);

        ImageView btn = floatView.findViewById(R.id.btn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grows the window from its current width to the full screen width.
                animateWidth(layoutParams.width, screenWidth);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The null checks cover a service destroyed before setupWindow ran; a failing
            // removeView is logged rather than thrown.
            if (windowManager != null && floatView != null) {
                windowManager.removeView(floatView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound.
        return null;
    }

    private void animateWidth(int startWidth, int endWidth) {
        ValueAnimator animator = ValueAnimator.ofInt(startWidth, endWidth);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    if (windowManager != null && layoutParams != null && floatView != null) {
                        int newWidth = (int) animation.getAnimatedValue();

                        layoutParams.width = newWidth;
                        // The multiplication happens before the division, so width 541 gives
                        // 1623/4 = 405, with the remainder dropped.
                        layoutParams.height = layoutParams.width * 3/4;

                        windowManager.updateViewLayout(floatView, layoutParams);

                        // Saved on every frame, so once the animation ends the stored width is the
                        // screen width, and setupWindow reads it back on the next start.
                        SharedPrefsUtil.putDownData(getApplicationContext(),OverlayHelper.keyParamsWidth,layoutParams.width);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The width change runs over 250 milliseconds.
        animator.setDuration(250);
        animator.start();
    }
}
