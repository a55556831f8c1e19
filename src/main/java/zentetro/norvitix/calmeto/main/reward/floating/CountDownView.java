/*
 * A draggable floating widget that shows countdown progress toward a coin reward and plays a coin
 * animation when a circle completes. FloatingRewardManager hands it FloatingRewardEvents through
 * onCountDownEvent, and progress is shown in 100 ms steps of the shared CountDownManager's circle
 * duration. On a full circle it reports the watch through HttpApi with a CoinReportCallback,
 * starts the coin animation and records lastCoinTime; the callback later reaches showAddedCoins
 * through the static accessors. Events that arrive mid-drag are parked and re-dispatched when the
 * touch ends, and a login-status observer plus resumeCountDown rebuild the display from the
 * manager's last event time.
 */
package zentetro.norvitix.calmeto.main.reward.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.report.StatReport;
import com.sysatro.chain.FlowContext;
import com.sysatro.lifecycle.Lifecycle;
import com.sysatro.observable.StickyFlowObserver;

import zentetro.norvitix.calmeto.main.account.activity.SignInActivity;
import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.video.downloader.activity.WebViewActivity;
import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.video.downloader.AnalyticsProxy;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.downwebvideo.WebVideoUtils;
import zentetro.norvitix.video.downloader.settings.SettingObservable;
import zentetro.norvitix.video.logging.ScreenUtils;
import zentetro.norvitix.video.logging.SystemBarHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.log.Logger;

import java.util.Arrays;
import java.util.Locale;

public final class CountDownView extends FrameLayout {
    private Context mContext;
    private CountDownProgress progressBar;
    private LottieAnimationView coinAnimation;
    private TextView addCoinText;
    private View addCoinBg;
    private boolean animating;
    /**
     * Holds only the newest event received while dragging; an earlier parked event is overwritten
     * and never shown.
     */
    private FloatingRewardEvent pendingEvent;

    /**
     * Last move position seen by onInterceptTouchEvent, in this view's local coordinates.
     */
    private float lastX, lastY;
    private int screenWidth;
    private int maxBottom; //屏幕高度减去状态栏高度
    /**
     * Edges the view would have after the current move, clamped to 0..screenWidth horizontally and
     * 0..maxBottom vertically.
     */
    private float left = 0;
    private float top = 0;
    private float right = 0;
    private float bottom = 0;
    /**
     * Set during a move when the unclamped position crossed the left or right screen edge; both
     * are cleared at the start of each move.
     */
    private boolean moveLeft = false;
    private boolean moveRight = false;
    /**
     * Touch-down point in local coordinates, recorded by onInterceptTouchEvent and used by
     * onTouchEvent as the origin for each move's delta.
     */
    private float downX;
    private float downY;
    private boolean dragging; //判断是否滑动
    private boolean snapLeft; //自动移向左边
    private int totalDeltaX; //水平方向累计偏移
    private int totalDeltaY; //垂直方向累计偏移

    private int layoutRes;
    /**
     * When false, both touch handlers defer to FrameLayout and the view cannot be dragged.
     */
    private boolean draggable = true;
    /**
     * Sent as the analytics action when the coin is clicked.
     */
    private String from;
    /**
     * Wall-clock milliseconds when the coin animation last started, or -1 before the first one;
     * CoinReportCallback delays the +coins label until 1500 ms after it.
     */
    private long lastCoinTime = -1L;

    // 供同包的回调类访问
    public static final long getLastCoinTime(CountDownView view) {
        return view.lastCoinTime;
    }

    public static final void displayAddedCoins(CountDownView view, int coins) {
        view.showAddedCoins(coins);
    }

    public CountDownView(Context context) {
        super(context);
        mContext = context;
        // Views created in code use the full-detail layout and are draggable; the XML constructor
        // reads both settings from attributes instead.
        layoutRes = R.layout.view_count_down_for_full_detail;
        draggable = true;
        init();
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CountDownView, 0, 0);
        // Styleable index 1 gives the layout resource (default: the header layout) and index 0
        // gives the draggable flag (default true).
        layoutRes = a.getResourceId(1, R.layout.view_count_down_for_header);
        draggable = a.getBoolean(0, true);
        a.recycle();
        init();
    }


    public final String getFrom() {
        return this.from;
    }

    public final void setFrom(String from) {
        this.from = from;
    }

    private void init() {
        View view = LayoutInflater.from(this.getContext()).inflate(layoutRes, this, true);
        this.coinAnimation = view.findViewById(R.id.coin_lottie);
        this.progressBar = view.findViewById(R.id.progress);
        this.progressBar.setProgress(0.0F);
        // Max is the circle duration in 100 ms steps, e.g. 30000 ms gives 300; progress values are
        // divided by 100 the same way.
        this.progressBar.setMax((int) (CountDownManager.Companion.getInstance().getCircleDurationMillis() / (long) 100));
        this.addCoinText = view.findViewById(R.id.add_coin);
        this.addCoinBg = view.findViewById(R.id.bg_add_coin);
        this.coinAnimation.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                int loginStatus = UserInfoUtils.getLoginStatus();
                // A login status other than 256 sends the user to sign-in, while 256 opens the
                // task center; the analytics ext records "no" or "yes" to match.
                if (loginStatus != 256) {
                    SignInActivity.start(v.getContext(), "other");
                } else {
                    WebViewActivity.startTaskCenter(CountDownView.this.getContext(), "home");
                }

                AnalyticsProxy.fetchConfigCompat("tvp_wz_watch_circle_click", (new StatReport.ReportEvent.SegBean.SegBeanBuilder()).action(CountDownView.this.getFrom()).ext(loginStatus != 256 ? "no" : "yes").build());
            }
        });
        // Paints the current state immediately, before any event arrives.
        this.resumeCountDown();
        // Re-syncs the display on each login-status change, using a lifecycle bound to this view's
        // context.
        StickyFlowObserver observer = new StickyFlowObserver(new Function2<FlowContext<Unit>, SettingObservable.SettingLoginStatus, Unit>() {
            @Override
            public Unit invoke(FlowContext<Unit> context, SettingObservable.SettingLoginStatus data) {
                onFlowEvent(context, data);
                return Unit.INSTANCE;
            }

            public final void onFlowEvent(FlowContext context, SettingObservable.SettingLoginStatus data) {
                CountDownView.this.resumeCountDown();
            }
        });
        observer.onMain();
        observer.setObserverLifecycle((new Lifecycle()).bindActivity(this.getContext()));
        SettingObservable.INSTANCE.registerObserver(observer);
    }

    /**
     * Applies the same test as resumeCountDown (login status 256 and task status at most 2). On
     * failure it resets the view to the watch-more prompt as a side effect, so callers need not
     * reset it again.
     */
    private final boolean isEligible() {
        if (UserInfoUtils.getLoginStatus() == 256 && CountDownManager.Companion.getInstance().getTaskStatus() <= 2) {
            return true;
        } else {
            this.resetView();
            return false;
        }
    }

    public final void resetView() {
        this.progressBar.setProgress(0.0F);
        this.addCoinText.setText(this.getContext().getString(co.android.lib.strongswan.R.string.watch_video_more));
        this.addCoinText.setVisibility(View.VISIBLE);
        this.addCoinBg.setVisibility(View.VISIBLE);
    }

    /**
     * Restores progress from the manager's last event time; e.g. 12500 becomes 125.0 on the 100 ms
     * scale. The label stays hidden unless a +coins animation is running, and the view is reset
     * when not eligible.
     */
    public final void resumeCountDown() {
        int loginStatus = UserInfoUtils.getLoginStatus();
        int taskStatus = CountDownManager.Companion.getInstance().getTaskStatus();
        if (loginStatus == 256 && 2 >= taskStatus) {
            this.progressBar.setProgress((float)CountDownManager.Companion.getInstance().getLastEventTime() * 1.0F / (float)100);
            if (!this.animating) {
                this.addCoinText.setVisibility(View.INVISIBLE);
                this.addCoinBg.setVisibility(View.INVISIBLE);
            }
        } else {
            this.resetView();
        }

    }

    public final void onCountDownEvent(FloatingRewardEvent event) {
        // While a drag is in progress, the event is parked instead of drawn; onTouchEvent
        // re-dispatches it when the gesture ends.
        if(dragging) {
            pendingEvent = event;
            return;
        }
        // An ineligible event is dropped here after isEligible has already reset the view.
        if (!this.isEligible()) {
        } else {
            // PAUSE leaves both the progress and the label exactly as they are.
            if (FloatingRewardEvent.EventStatus.PAUSE == event.getStatus()) {
                return;
            }

            if (FloatingRewardEvent.EventStatus.TASK_FINISH == event.getStatus()) {
                this.addCoinText.setText(co.android.lib.strongswan.R.string.watch_video_more);
                this.addCoinText.setVisibility(View.VISIBLE);
                this.addCoinBg.setVisibility(View.VISIBLE);
            } else {
                // Max is re-read from the manager on every event, so a changed circle duration
                // takes effect on the next tick.
                this.progressBar.setMax((int)(CountDownManager.Companion.getInstance().getCircleDurationMillis() / (long)100));
                // A negative time shows as 0; otherwise e.g. 4550 ms becomes 45.5.
                this.progressBar.setProgress(((Number)(event.getCurrentTime() < 0L ? 0 : (float)event.getCurrentTime() * 1.0F / (float)100)).floatValue());
                Logger.error("hjy-cdv", "refreshView: progress = " + this.progressBar.getProgress() + '@' + this.mContext);
                if (!this.animating) {
                    this.addCoinText.setVisibility(View.INVISIBLE);
                    this.addCoinBg.setVisibility(View.INVISIBLE);
                }

                // The reward fires only when a CIRCLE_FINISH event carries a time exactly equal to
                // the circle duration. Any other event cancels the coin animation and rewinds it.
                if (FloatingRewardEvent.EventStatus.CIRCLE_FINISH == event.getStatus() && event.getCurrentTime() == CountDownManager.Companion.getInstance().getCircleDurationMillis()) {
                Logger.error("CountDownManagerV2", "get coin " + event.getCurrentTime());
                // The server's reply goes to CoinReportCallback, which later shows the awarded
                // amount.
                HttpApi.reportVideoWatch((DefaultRequestCallback)(new CoinReportCallback(this)), CountDownManager.Companion.getInstance().getTaskType());
                this.playCoinAnimation(this.coinAnimation, true);
            } else {
                this.playCoinAnimation(this.coinAnimation, false);
            }

            }
        }
    }

    /**
     * View.post moves the label update and animation onto the UI thread.
     */
    private final void showAddedCoins(int coins) {
        this.addCoinText.post((Runnable)(new Runnable() {
            @Override
            public void run() {
                CountDownView.this.addCoinText.setText((CharSequence)String.format(Locale.ENGLISH, "+%d", Arrays.copyOf(new Object[]{coins}, 1)));
                CountDownView.this.addCoinText.setVisibility(View.VISIBLE);
                CountDownView.this.addCoinBg.setVisibility(View.VISIBLE);
                // With 8 keyframes over 3000 ms, each segment lasts about 430 ms. The label slides
                // up 28 scaled px in the first segment and then holds; the label and its
                // background fade in over the first segment and fade out over the last.
                ObjectAnimator a1 = ObjectAnimator.ofFloat((View)CountDownView.this.addCoinText, View.TRANSLATION_Y, new float[]{(float)ScreenUtils.scaledPx(AppContextHolder.getContext(), 28.0F), 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F});
                ObjectAnimator a2 = ObjectAnimator.ofFloat((View)CountDownView.this.addCoinText, View.ALPHA, new float[]{0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F});
                ObjectAnimator a3 = ObjectAnimator.ofFloat(CountDownView.this.addCoinBg, View.ALPHA, new float[]{0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F});
                AnimatorSet set = new AnimatorSet();
                set.setDuration(3000L);
                set.addListener((Animator.AnimatorListener)(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd( Animator animation) {
                        CountDownView.this.addCoinText.setVisibility(View.INVISIBLE);
                        CountDownView.this.addCoinBg.setVisibility(View.INVISIBLE);
                        CountDownView.this.animating = false;
                    }
                }));
                set.playTogether(new Animator[]{(Animator)a1, (Animator)a2, (Animator)a3});
                set.start();
                // While set, resumeCountDown and onCountDownEvent leave the label visible;
                // onAnimationEnd clears it.
                CountDownView.this.animating = true;
            }
        }));
    }

    /**
     * With play true, this starts the Lottie animation and stamps lastCoinTime; with play false,
     * it cancels the animation and rewinds it to frame 0. Exceptions from the animation view are
     * caught so event handling carries on.
     */
    private final void playCoinAnimation(LottieAnimationView view, boolean play) {
        try {
            if (play) {
                view.playAnimation();
                this.lastCoinTime = System.currentTimeMillis();
            } else {
                view.cancelAnimation();
                view.setProgress(0.0F);
            }
        } catch (Exception e) {
        }

    }

    public final boolean getMoveRight() {
        return moveRight;
    }

    public final void setMoveRight(boolean moveRight) {
        this.moveRight = moveRight;
    }

    public final boolean getMoveLeft() {
        return moveLeft;
    }

    public final void setMoveLeft(boolean moveLeft) {
        this.moveLeft = moveLeft;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        screenWidth = WebVideoUtils.getScreenWidth(getContext());
        maxBottom = WebVideoUtils.getScreenHeight(getContext()) - SystemBarHelper.INSTANCE.getStatusBarHeight(getContext());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!draggable) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean intercept = false;
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();

                break;
            case MotionEvent.ACTION_MOVE:
                lastX = ev.getX();
                lastY = ev.getY();
                // The gesture is taken from children such as the clickable coin only once the move
                // reaches 5 px on both axes. For example, dx=40 with dy=2 stays with the child.
                if (Math.abs(lastX - downX) < 5 || Math.abs(lastY - downY) < 5) {
                    intercept = false;
                } else {
                    intercept = true;
                }
                break;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!draggable) {
            return super.onTouchEvent(ev);
        }
        final int action = ev.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                // 手指按下屏幕移动位置，同时更新按钮的位置
                dragging = true;
                moveRight = false;
                moveLeft = false;
                float curX = ev.getX();
                float curY = ev.getY();
                float deltaX = curX - downX;
                float deltaY = curY - downY;
                left = getLeft() + deltaX;
                top = getTop() + deltaY;
                right = getRight() + deltaX;
                bottom = getBottom() + deltaY;
                //限制不可超出屏幕宽高
                if (left < 0) {
                    moveLeft = true;
                    left = 0;
                    right = left + getWidth();
                }
                if (right > screenWidth) {
                    moveRight = true;
                    right = (float) screenWidth;
                    left = right - getWidth();
                }
                if (top < 0) {
                    top = 0;
                    bottom = top + getHeight();
                }
                if (bottom > maxBottom) {
                    bottom = (float) maxBottom;
                    top = bottom - getHeight();
                }
                totalDeltaX += (int)deltaX; //右移正值，左移负值
                totalDeltaY += (int)deltaY; //下移正值，上移负值
                offsetLeftAndRight((int) deltaX);
                offsetTopAndBottom((int) deltaY);
                if (moveLeft) {
                    offsetLeftAndRight(-getLeft()); //超出左边界，移回左边
                }
                if (moveRight) {
                    offsetLeftAndRight(screenWidth - getRight()); // 超出右边界，移回右边
                }
                break;

            case MotionEvent.ACTION_UP:
                //判断位置，是靠左还是靠右
                int mx = (int) ev.getRawX();
                // getRawX is screen-relative; with screenWidth 1080, a release at x=600 snaps
                // right and one at x=540 snaps left.
                if (mx > screenWidth / 2) {
                    snapLeft = false; //靠右
                    offsetLeftAndRight(screenWidth - getRight());
                    invalidate();
                } else {
                    snapLeft = true; //靠左
                    offsetLeftAndRight(-getLeft());
                    invalidate();
                }

                // 顶部超出部分需下移。
                if (getTop() < 0) {
                    totalDeltaY += -getTop();
                    offsetTopAndBottom(-getTop());
                }
                // 超出底部部分上移
                if (getBottom() > maxBottom) {
                    totalDeltaY += (int)(maxBottom - getBottom());
                    offsetTopAndBottom((int)(maxBottom - getBottom()));
                }
                // Ending the drag replays any event parked during it; dispatchEvent ignores null
                // when nothing was parked.
                dragging = false;
                FloatingRewardManager.getInstance().dispatchEvent(pendingEvent);
                pendingEvent = null;
                break;

            // Ends the drag like ACTION_UP does, but without snapping to a side or pulling back
            // inside the top and bottom bounds.
            case MotionEvent.ACTION_POINTER_UP:
                dragging = false;
                FloatingRewardManager.getInstance().dispatchEvent(pendingEvent);
                pendingEvent = null;
                break;

            // A cancelled gesture also ends the drag without snapping, so a parked event is not
            // lost.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                FloatingRewardManager.getInstance().dispatchEvent(pendingEvent);
                pendingEvent = null;
                break;
        }
        return true;
    }


}
