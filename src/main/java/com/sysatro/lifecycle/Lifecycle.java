package com.sysatro.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import java.lang.ref.WeakReference;

/**
 * Activity / Fragment / View のライフサイクルイベントを統合し、
 * ON / OFF / TOGGLE 条件で状態遷移を管理するクラス。
 *
 * <p>
 * Activity / Fragment は参照を保持せず identityHashCode のみを保存し、
 * 最新のイベントは {@link ContextRegistry} から取得する。
 * View は WeakReference で保持する。
 * </p>
 */
public final class Lifecycle {

    /**
     * ライフサイクル状態の表現。
     * <p>
     * イベントそのものではなく、条件評価の結果を表す。
     */
    public abstract static class ContextKind {
        /**
         * Codes 1, 2 and 4 give the order recomputeState uses to pick the highest state.
         */
        private final int code;

        private ContextKind(int code) {
            this.code = code;
        }

        public final int getCode() {
            return code;
        }

        /**
         * 初期状態。ON 条件がすべて一致した場合もこの状態になる。
         */
        public static final class LifecycleState extends ContextKind {
            public static final LifecycleState INITIALIZED2 = new LifecycleState();
            private LifecycleState() {
                super(0x0001);
            }
        }

        /**
         * OFF 条件のいずれかが一致した状態
         */
        public static final class Created extends ContextKind {
            public static final Created CREATED = new Created();
            private Created() {
                super(0x0002);
            }
        }

        /**
         * TOGGLE 条件のいずれかが一致した状態
         */
        public static final class LifecycleStateKind extends ContextKind {
            public static final LifecycleStateKind RESUMED = new  LifecycleStateKind();
            private LifecycleStateKind() {
                super(0x0004);
            }
        }
    }

    // ========================================================
    // Context から Activity を解決するヘルパー
    // ========================================================
    public static final ActivityResolver resolver = new ActivityResolver();

    public static final class ActivityResolver{
        private ActivityResolver(){}

        /**
         * 指定された Context から Activity を解決します。
         *
         * <pre>
         * 解決ルール:
         *   1) Context が Activity の場合はそのまま返す
         *   2) ContextWrapper の場合は baseContext を再帰的に探索
         *   3) 上記以外は null を返す
         * </pre>
         *
         * @param context 任意の Context
         * @return 見つかった Activity、なければ null
         */
        private Activity searchActivity(Context context) {
            // (1) Context が Activity の場合
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // (2) ContextWrapper の場合は再帰的に解決
            if (context instanceof ContextWrapper) {
                // Unwraps one layer per call until an Activity or a non-wrapper is reached. A null
                // base context ends at null.
                return searchActivity(((ContextWrapper) context).getBaseContext());
            }
            // (3) 無効な Context
            return null;
        }
    }

    // ========================================================
    // ライフサイクルイベント定義
    // ------------------------------------------------------------------------
    // Activity / Fragment / View に対応するイベントを定義し、
    // ライフサイクルの変化を内部で表現します。
    //
    // 各イベントにはビットフラグが割り当てられており、
    // 複数イベントの組み合わせを bitwise OR (|) で表現できるようにします。
    //
    // 例) ActivityResumed | ViewAttached | FragmentStopped
    //
    // ========================================================

    /**
     * ライフサイクルイベントのクラス。
     * 各イベントはビットフラグとして表現され、
     * 複数のイベントを bitwise OR でまとめて扱うことができます。
     */
    public static class LifecycleEvent {

        // ------------------------------------------------------------
        // イベントに対応するビットフラグ
        // ------------------------------------------------------------
        private final int code;

        /**
         * The constructor is public so callers can build arbitrary bit sets for the ON/OFF/TOGGLE
         * setters. The dispatch methods accept only the typed singletons.
         */
        public LifecycleEvent(int code) {
            this.code = code;
        }

        /** ビットフラグを返します（engine内部で使用）。 */
        public final int getCode() {
            return code;
        }

        /**
         * 複数のイベントを OR して合成する。
         */
        public final LifecycleEvent combineWith(LifecycleEvent other) {
            // Returns a new instance; neither operand is changed.
            return new LifecycleEvent(this.code | other.code);
        }
    }

    // --------------------------------------------------------
    // Activity イベント（0x0000003F）
    // --------------------------------------------------------
    public static abstract class ActivityEvent extends LifecycleEvent {

        /**
         * The constructor is private and the subclasses are final, so the six singletons are the
         * only ActivityEvents. A dispatch therefore leaves exactly one Activity bit set.
         */
        private ActivityEvent(int code) {
            super(code);
        }

        /** Activity.onCreate() に対応 */
        public static final class ActivityCreated extends ActivityEvent {
            public static final ActivityCreated ACTIVITY_CREATED = new ActivityCreated();
            private ActivityCreated() { super(0x00000001); }
        }

        /** Activity.onStart() に対応 */
        public static final class ActivityStarted extends ActivityEvent {
            public static final ActivityStarted ACTIVITY_STARTED = new ActivityStarted();
            private ActivityStarted() { super(0x00000002); }
        }

        /** Activity.onResume() に対応 */
        public static final class ActivityResumed extends ActivityEvent {
            public static final ActivityResumed ACTIVITY_RESUMED = new ActivityResumed();
            private ActivityResumed() { super(0x00000004); }
        }

        /** Activity.onPause() に対応 */
        public static final class ActivityPaused extends ActivityEvent {
            public static final ActivityPaused ACTIVITY_PAUSED = new ActivityPaused();
            private ActivityPaused() { super(0x00000008); }
        }

        /** Activity.onStop() に対応 */
        public static final class ActivityStopped extends ActivityEvent {
            public static final ActivityStopped ACTIVITY_STOPPED = new ActivityStopped();
            private ActivityStopped() { super(0x00000010); }
        }

        /** Activity.onDestroy() に対応 */
        public static final class ActivityDestroyed extends ActivityEvent {
            public static final ActivityDestroyed ACTIVITY_DESTROYED = new ActivityDestroyed();
            private ActivityDestroyed() { super(0x00000020); }
        }
    }

    // --------------------------------------------------------
    // Fragment イベント（0x007FF000）
    // --------------------------------------------------------
    public static abstract class FragmentEvent extends LifecycleEvent {

        /**
         * As with ActivityEvent, only these singletons exist, so the Fragment group holds one bit
         * after a dispatch.
         */
        private FragmentEvent(int code) {
            super(code);
        }

        /** Fragment.onAttach() に対応 */
        public static final class FragmentAttached extends FragmentEvent {
            public static final FragmentAttached FRAGMENT_ATTACHED = new FragmentAttached();
            private FragmentAttached() { super(0x00001000); }
        }

        /** Fragment.onCreate() に対応 */
        public static final class FragmentCreated extends FragmentEvent {
            public static final FragmentCreated FRAGMENT_CREATED = new FragmentCreated();
            private FragmentCreated() { super(0x00002000); }
        }

        /** Fragment.onStart() に対応 */
        public static final class FragmentStarted extends FragmentEvent {
            public static final FragmentStarted FRAGMENT_STARTED = new FragmentStarted();
            private FragmentStarted() { super(0x00004000); }
        }

        /** Fragment.onResume() に対応 */
        public static final class FragmentResumed extends FragmentEvent {
            public static final FragmentResumed FRAGMENT_RESUMED = new FragmentResumed();
            private FragmentResumed() { super(0x00008000); }
        }

        /** Fragment.onPause() に対応 */
        public static final class FragmentPaused extends FragmentEvent {
            public static final FragmentPaused FRAGMENT_PAUSED = new FragmentPaused();
            private FragmentPaused() { super(0x00010000); }
        }

        /** Fragment.onStop() に対応 */
        public static final class FragmentStopped extends FragmentEvent {
            public static final FragmentStopped FRAGMENT_STOPPED = new FragmentStopped();
            private FragmentStopped() { super(0x00020000); }
        }

        /** Fragment.onDestroyView() に対応 */
        public static final class FragmentViewDestroyed extends FragmentEvent {
            public static final FragmentViewDestroyed FRAGMENT_VIEW_DESTROYED = new FragmentViewDestroyed();
            private FragmentViewDestroyed() { super(0x00040000); }
        }

        /** Fragment.onViewCreated() に対応 */
        public static final class FragmentViewCreated extends FragmentEvent {
            public static final FragmentViewCreated FRAGMENT_VIEW_CREATED = new FragmentViewCreated();
            private FragmentViewCreated() { super(0x00080000); }
        }

        /** Fragment.onDetach() に対応 */
        public static final class FragmentDetached extends FragmentEvent {
            public static final FragmentDetached FRAGMENT_DETACHED = new FragmentDetached();
            private FragmentDetached() { super(0x00100000); }
        }

        /** Fragment.onSaveInstanceState() に対応 */
        public static final class FragmentSaveState extends FragmentEvent {
            public static final FragmentSaveState FRAGMENT_SAVE_STATE = new FragmentSaveState();
            private FragmentSaveState() { super(0x00200000); }
        }

        /** Fragment.onDestroy() に対応 */
        public static final class FragmentDestroyed extends FragmentEvent {
            public static final FragmentDestroyed FRAGMENT_DESTROYED = new FragmentDestroyed();
            private FragmentDestroyed() { super(0x00400000); }
        }
    }

    // --------------------------------------------------------
    // View イベント（0x00000300）
    // --------------------------------------------------------
    public static abstract class ViewEvent extends LifecycleEvent {

        /**
         * Only VIEW_ATTACHED and VIEW_DETACHED exist, so the View group holds one of 0x100 or
         * 0x200 after a dispatch.
         */
        private ViewEvent(int code) {
            super(code);
        }

        /** View が Attach された */
        public static final class ViewAttached extends ViewEvent {
            public static final ViewAttached VIEW_ATTACHED = new ViewAttached();
            private ViewAttached() { super(0x00000100); }
        }

        /** View が Detach された */
        public static final class ViewDetached extends ViewEvent {
            public static final ViewDetached VIEW_DETACHED = new ViewDetached();
            private ViewDetached() { super(0x00000200); }
        }
    }

    // ========================================================
    // Lifecycle 本体
    // ========================================================

    // 内部状態
    /** バインドされた Activity のハッシュ値（identityHashCode）。0 の場合は未バインド。 */
    private int activityHash = 0;
    /** バインドされた Fragment のハッシュ値（identityHashCode）。0 の場合は未バインド。 */
    private int fragmentHash = 0;
    /** 現在有効となっているイベントのビットマスク。 */
    private int eventMask = 0;
    /** ON / OFF / TOGGLE 条件のイベントマスク。 */
    private int onMask, offMask, toggleMask;

    /** 監視中の View を保持する WeakReference。GC による解放を妨げずに、View の存在を追跡する。 */
    private WeakReference<View> viewRef;
    /** View の Attach / Detach を監視するリスナー。監視を停止するときに View から解除するため保持する。 */
    private View.OnAttachStateChangeListener attachListener;

    /** eventMask が変化した際にイベントを通知するリスナー。null の場合は通知しない。 */
    private Function1<? super LifecycleEvent, Unit> stateListener;
    /** イベントと前回の currentState、新しい状態を通知するリスナー。 */
    private Function3<? super LifecycleEvent, ? super ContextKind, ? super ContextKind, Unit> transitionListener;
    /** 監視のオン/オフ状態。true のとき監視有効。 */
    private boolean attached;

    // ========================================================
    // コンストラクタ
    // ========================================================
    public Lifecycle() {
        // The defaults are disjoint: ON 0x00020104, OFF 0x00080210, TOGGLE 0x00600020. No setter
        // strips bits from another here, but reordering calls with overlapping events would change
        // which category keeps them.
        setOnEvent(ActivityEvent.ActivityResumed.ACTIVITY_RESUMED
                .combineWith(ViewEvent.ViewAttached.VIEW_ATTACHED)
                .combineWith(FragmentEvent.FragmentStopped.FRAGMENT_STOPPED)
        );
        setOffEvent(ActivityEvent.ActivityStopped.ACTIVITY_STOPPED
                .combineWith(ViewEvent.ViewDetached.VIEW_DETACHED)
                .combineWith(FragmentEvent.FragmentViewCreated.FRAGMENT_VIEW_CREATED)
        );
        setToggleEvent(ActivityEvent.ActivityDestroyed.ACTIVITY_DESTROYED
                .combineWith(FragmentEvent.FragmentSaveState.FRAGMENT_SAVE_STATE)
                .combineWith(FragmentEvent.FragmentDestroyed.FRAGMENT_DESTROYED)
        );

        // ------------------------------------------------------------
        // 初期の eventMask は ON 条件と同じイベントの組み合わせ
        // ------------------------------------------------------------
        eventMask = ActivityEvent.ActivityResumed.ACTIVITY_RESUMED
                .combineWith(ViewEvent.ViewAttached.VIEW_ATTACHED)
                .combineWith(FragmentEvent.FragmentStopped.FRAGMENT_STOPPED)
                .getCode();
        // resolveState falls back to currentState, so it must be non-null before any bind or
        // dispatch.
        currentState = ContextKind.LifecycleState.INITIALIZED2;
    }
    private int getAllEventsMask() {
        return   ActivityEvent.ActivityCreated.ACTIVITY_CREATED.getCode()
                | ActivityEvent.ActivityStarted.ACTIVITY_STARTED.getCode()
                | ActivityEvent.ActivityResumed.ACTIVITY_RESUMED.getCode()
                | ActivityEvent.ActivityPaused.ACTIVITY_PAUSED.getCode()
                | ActivityEvent.ActivityStopped.ACTIVITY_STOPPED.getCode()
                | ActivityEvent.ActivityDestroyed.ACTIVITY_DESTROYED.getCode()
                | ViewEvent.ViewAttached.VIEW_ATTACHED.getCode()
                | ViewEvent.ViewDetached.VIEW_DETACHED.getCode()
                | FragmentEvent.FragmentAttached.FRAGMENT_ATTACHED.getCode()
                | FragmentEvent.FragmentCreated.FRAGMENT_CREATED.getCode()
                | FragmentEvent.FragmentStarted.FRAGMENT_STARTED.getCode()
                | FragmentEvent.FragmentResumed.FRAGMENT_RESUMED.getCode()
                | FragmentEvent.FragmentPaused.FRAGMENT_PAUSED.getCode()
                | FragmentEvent.FragmentStopped.FRAGMENT_STOPPED.getCode()
                | FragmentEvent.FragmentViewDestroyed.FRAGMENT_VIEW_DESTROYED.getCode()
                | FragmentEvent.FragmentViewCreated.FRAGMENT_VIEW_CREATED.getCode()
                | FragmentEvent.FragmentDetached.FRAGMENT_DETACHED.getCode()
                | FragmentEvent.FragmentSaveState.FRAGMENT_SAVE_STATE.getCode()
                | FragmentEvent.FragmentDestroyed.FRAGMENT_DESTROYED.getCode()
                ;
    }

    // ========================================================
    // currentState
    // ========================================================

    // 現在のライフサイクル状態
    private ContextKind currentState;

    /** 現在のライフサイクル状態を返します（外部から状態を読み取るための getter）。 */
    public final ContextKind getCurrentState() {
        return currentState;
    }

    /**
     * バインドされたActivityハッシュを返します。
     * @return Activity のハッシュ値（identityHashCode）、未バインドの場合は 0
     */
    public final int getActivityHash() {
        return activityHash;
    }

    /**
     * バインドされたFragmentハッシュを返します。
     * @return Fragment のハッシュ値（identityHashCode）、未バインドの場合は 0
     */
    public final int getFragmentHash() {
        return fragmentHash;
    }

    // ========================================================
    // Listener の登録
    // ========================================================

    /**
     * eventMask の変化を引き起こしたイベントを受け取るリスナーを設定します。
     *
     * <p>
     * 監視が有効な場合にのみ呼び出されます。</p>
     *
     */
    public final void setStateListener(Function1<? super LifecycleEvent, Unit> listener) {
        this.stateListener = listener;
    }

    /**
     * 状態遷移リスナーを返します。
     */
    public final Function3<LifecycleEvent, ContextKind, ContextKind, Unit> getTransitionListener() {
        return (Function3<LifecycleEvent, ContextKind, ContextKind, Unit>) transitionListener;
    }

    /**
     * 状態遷移リスナーを設定します。
     *
     * <pre>
     * パラメータ順:
     *   (event, previous, current)
     * </pre>
     *
     * 監視が有効な間に状態遷移が発生した場合に呼び出されます。
     *
     * <ul>
     * <li><b>event</b>：状態変化を引き起こしたLifecycleイベント</li>
     * <li><b>previous</b>：遷移前の状態</li>
     * <li><b>current</b>：遷移後の状態</li>
     * </ul>
     */
    public final void setTransitionListener(
            Function3<? super LifecycleEvent, ? super ContextKind, ? super ContextKind, Unit> value
    ) {
        this.transitionListener = value;
    }

    /**
     * Context から Activity を解決してバインドします。
     *
     * <p>
     * 解決ロジック:
     * <pre>
     *   (1) context が Activity の場合はそのまま使用
     *   (2) ContextWrapper の場合は baseContext を再帰的に探索
     * </pre>
     *
     * <p>
     * 一度 Activity がバインドされると、以降の呼び出しは no-op となります。
     * </p>
     *
     * @param context Activityまたはそのラッパー
     * @return 自身（メソッドチェーン対応）
     */
    public final Lifecycle bindActivity(Context context) {
        // Binding is one-shot while the hash is non-zero. Only the identity hash is kept, so no
        // Activity reference outlives this call. A null context resolves to null and binds
        // nothing.
        if (activityHash == 0){
            Activity activity = resolver.searchActivity(context);
            if(activity != null){
                // 参照を保持せず、ハッシュ値だけを保存
                activityHash = System.identityHashCode(activity);
                // 状態を同期
                ActivityEvent activityEvent = ContextRegistry.INSTANCE.getState(activityHash);
                if (activityEvent != null) {
                    dispatchActivityEvent(activityEvent, false);
                } else {
                    // With no Registry entry the Activity is treated as destroyed. Under the
                    // default masks this resolves to RESUMED through TOGGLE.
                    dispatchActivityEvent(ActivityEvent.ActivityDestroyed.ACTIVITY_DESTROYED, false);
                }
            }
        }
        return this;
    }

    /**
     * Fragment インスタンスをバインドします。
     *
     * 既に Fragment がバインドされている場合は何もしません。
     *
     * @param fragment Fragment インスタンス
     * @return 自身（メソッドチェーン対応）
     */
    public final Lifecycle bindFragment(Fragment fragment) {
        // System.identityHashCode(null) is 0, so a null fragment leaves fragmentHash at 0 and a
        // later call can still bind. The lookup and dispatch below still run with hash 0.
        if (fragmentHash == 0){
            // 参照を保持せず、ハッシュ値だけを保存
            fragmentHash = System.identityHashCode(fragment);
            // 状態を同期
            FragmentEvent fragmentEvent = ContextRegistry.INSTANCE.getEvent(fragmentHash);
            if (fragmentEvent != null) {
                dispatchFragmentEvent(fragmentEvent, false);
            } else {
                // A missing Registry entry is treated as FRAGMENT_DESTROYED, which is a TOGGLE
                // event by default.
                dispatchFragmentEvent(FragmentEvent.FragmentDestroyed.FRAGMENT_DESTROYED, false);
            }
        }
        return this;
    }

    /**
     * View をバインドします。
     * null を渡した場合や既に View がバインドされている場合は何もせず、既存 View も維持します。
     *
     *   WeakReference で保持されるため、View の解放を妨げません。
     *   現在の View 状態を即時チェックします（startObserving() の前でも可）。
     *
     * @param view ライフサイクルを監視する View（null 可）
     * @return 自身（メソッドチェーン対応）
     */
    public final Lifecycle bindView(View view) {
        // A View bound after startObserving gets its current state dispatched here but no attach
        // listener, because that listener is added only in startObserving.
        if (view != null && viewRef == null) {
            viewRef = new WeakReference<>(view);
            // 現在の状態を即時ディスパッチ
            if (isViewAttached(view)) {
                dispatchViewEvent(ViewEvent.ViewAttached.VIEW_ATTACHED, false);
            } else {
                dispatchViewEvent(ViewEvent.ViewDetached.VIEW_DETACHED, false);
            }
        }
        return this;
    }

    /**
     * 監視対象のActivity、View またはFragmentが存在するかを確認します。
     * @return バインドされている場合は true
     */
    public final boolean isBound() {
        // Activity and Fragment count as bound by hash alone. The View counts only while its
        // referent has not been collected.
        return activityHash != 0  || (viewRef != null && viewRef.get() != null) || fragmentHash != 0;
    }

    // ========================================================
    // 監視の制御
    // ========================================================

    /**
     * 監視を有効にします。
     *
     * <p>
     * View に OnAttachStateChangeListener を登録し、
     * Attach / Detach イベントを自動的に {@code dispatchViewEvent()} に流します。
     * Activity / Fragment イベントは呼び出し側が明示的に dispatch してください。
     * 最後に現在の状態を強制再評価します。
     * </p>
     */
    public final void startObserving() {
        // This is set before the forced recompute so that recompute reaches the listeners.
        attached = true;
        // View リスナー登録
        if (viewRef != null) {
            View view = viewRef.get();
            if (view != null) {
                attachListener = new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        dispatchViewEvent(ViewEvent.ViewAttached.VIEW_ATTACHED, false);
                    }
                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        dispatchViewEvent(ViewEvent.ViewDetached.VIEW_DETACHED, false);
                    }
                };
                // The listener calls back into this Lifecycle. stopObserving removes it from the
                // View.
                view.addOnAttachStateChangeListener(attachListener);
            }
        }
        // 初回チェック
        recomputeState(true);
    }

    /**
     * 監視を停止します。
     *
     * <p>
     * 登録済みの {@code OnAttachStateChangeListener} を {@code View} から解除し、
     * View の参照をクリアします。
     * 監視フラグ（attached）もリセットされます。
     * </p>
     */
    public final void stopObserving() {
        if (viewRef != null) {
            View view = viewRef.get();
            if (view != null) {
                view.removeOnAttachStateChangeListener(attachListener);
            }
        }
        // Clearing viewRef unbinds the View. Its bits stay in eventMask, but the ON/OFF/TOGGLE
        // checks skip the group. Activity and Fragment hashes are kept.
        viewRef = null;
        attachListener = null;
        // 監視フラグを解除
        attached = false;
    }

    /**
     * 現在の状態を再評価します。
     *
     * <p>
     * 通常は eventMask の差分検知で自動評価されますが、
     * 任意のタイミングでの再評価が必要な場合に使用します。
     * </p>
     */
    public final void refreshState() {
        // This is not forced, so listeners fire only for actual changes.
        recomputeState(false);
    }

    // ========================================================
    // Activity イベントの通知
    // ========================================================

    /**
     * ActivityEvent を受け取り、対応するビットを eventMask に反映します。
     *
     * <p>
     * Activity 関連イベントのマスク（0x0000003F）のみを更新し、
     * View / Fragment のマスクを保持したまま新しい eventMask を適用します。
     * </p>
     *
     * @param event 呼び出し側が渡すイベント（例：ActivityEvent.ActivityResumed）
     * @param force true の場合、差分検知をスキップして強制再評価
     */
    public final void dispatchActivityEvent(ActivityEvent event, boolean force) {
        // ActivityEvent のマスク（0x0000003F）をクリアしてから新しいイベントを適用
        applyState(
                (eventMask & 0xFFFFFFC0) | (event.getCode() & 0x0000003F),
                event,
                force
        );
    }

    /**
     * ViewEvent を受け取り、対応するビットを eventMask に反映します。
     *
     * <p>
     * View 関連イベントのマスク（0x00000300）のみを更新し、
     * Activity / Fragment のマスクを保持したまま新しい eventMask を適用します。
     * 監視中は View の Attach / Detach リスナーから呼び出されます。
     * </p>
     *
     * @param viewEvent ViewEvent（ViewAttached / ViewDetached）
     * @param force true の場合、差分検知をスキップして強制再評価
     */
    private void dispatchViewEvent(ViewEvent viewEvent, boolean force) {
        // Clears the View group and sets the new bit. For example, mask 0x00020104 with
        // VIEW_DETACHED gives 0x00020004 | 0x200 = 0x00020204.
        applyState(
                (eventMask & 0xFFFFFCFF) | (viewEvent.getCode() & 0x00000300),
                viewEvent,
                force
        );
    }

    /**
     * FragmentEvent を受け取り、対応するビットを eventMask に反映します。
     *
     * <p>
     * Fragment 関連イベントのマスク（0x007FF000）のみを更新し、
     * Activity / View のマスクを保持したまま新しい eventMask を適用します。
     * </p>
     *
     * @param event 呼び出し側が渡すイベント（例：FragmentEvent.FragmentStopped）
     * @param force true の場合、差分検知をスキップして強制再評価
     */
    public final void dispatchFragmentEvent(FragmentEvent event, boolean force) {
        // Clears the Fragment group and sets the new bit. For example, 0x00020104 with
        // FRAGMENT_DESTROYED gives 0x00000104 | 0x00400000 = 0x00400104.
        applyState(
                (eventMask & 0xFF800FFF) | (event.getCode() & 0x007FF000),
                event,
                force
        );
    }

    /**
     * 新しい eventMask を適用してから notifyStateChanged に委譲します。
     *
     * <p>
     * force=false の場合で newMask が変わっていなければ何もしません。
     * force=true の場合は差分がなくても強制適用します。
     * 監視が無効な場合は stateListener への通知をスキップします。
     * </p>
     *
     * @param newMask 新しい eventMask
     * @param event 状態変化を引き起こした LifecycleEvent（stateListener に渡す）
     * @param force true の場合、差分なしでも強制適用
     */
    private void applyState(int newMask, LifecycleEvent event, boolean force){
        // With force, the stateListener fires and the state is re-resolved even when the mask is
        // unchanged. eventMask and currentState are updated whether or not observing is active;
        // only the listener calls depend on attached.
        if ((newMask != eventMask) || force) {
            eventMask = newMask;
            if (attached) {
                if (stateListener != null) {
                    stateListener.invoke(event);
                }
            }
            // The transition check here always receives force=false, so a forced apply still
            // reaches transitionListener only when the resolved state actually changes.
            notifyStateChanged(event, false);
        }
    }

    // ========================================================
    // Lifecycle 条件の評価
    // ========================================================

    /**
     * 全ての ON 条件が一致しているか判定します。
     * ※ バインドされていない対象（activityHash=0 / fragmentHash=0 / viewRef=null）は一致扱いとなります。
     */
    private boolean allOnMatched() {
        // The non-short-circuit & evaluates all three terms. They have no side effects, so the
        // result is the same as &&. When nothing is bound this is true, and resolveState yields
        // INITIALIZED2.
        return (activityHash == 0 || checkOnMask(0x003F))
                & (fragmentHash == 0 || checkOnMask(0x007FF000))
                & (viewRef == null || checkOnMask(0x00000300));
    }

    /**
     * いずれかの OFF 条件が一致しているか判定します。
     * ※ バインドされていない対象は判定に含めません。
     */
    private boolean anyOffMatched() {
        // Unbound groups count as not matching, the reverse of allOnMatched. A group that was
        // never bound can neither block INITIALIZED2 nor force CREATED.
        return (activityHash != 0 && checkOffMask(0x003F))
                | (fragmentHash != 0 && checkOffMask(0x007FF000))
                | (viewRef != null && checkOffMask(0x00000300));
    }

    /**
     * いずれかの TOGGLE 条件が一致しているか判定します。
     * ※ バインドされていない対象は判定に含めません。
     */
    private boolean anyToggleMatched() {
        return (activityHash != 0 && checkToggleMask(0x003F))
                | (fragmentHash != 0 && checkToggleMask(0x007FF000))
                | (viewRef != null && checkToggleMask(0x00000300));
    }

    /**
     * ON 条件判定。OnMask とイベントが一致しているか確認します。
     * @param groupMask 判定対象のイベントマスク
     */
    private boolean checkOnMask(int groupMask) {
        // Each bound group holds a single bit, so this is true when that group's current event is
        // one of the ON events. For example, the default onMask 0x00020104 matches Activity bit
        // 0x4.
        return (groupMask & eventMask & onMask) != 0;
    }

    /**
     * OFF 条件判定。OffMask とイベントが一致しているか確認します。
     * @param groupMask 判定対象のイベントマスク
     */
    private boolean checkOffMask(int groupMask) {
        return (groupMask & eventMask & offMask) != 0;
    }

    /**
     * TOGGLE 条件判定。ToggleMask とイベントが一致しているか確認します。
     * @param groupMask 判定対象のイベントマスク
     */
    private boolean checkToggleMask(int groupMask) {
        return (groupMask & eventMask & toggleMask) != 0;
    }

    // ========================================================
    // 状態再評価
    // ========================================================

    /**
     * 現在の状態を再評価します。
     *
     * <p>
     * force パラメータで差分検知をバイパスするかどうかを制御します。
     * </p>
     *
     * @param force true の場合、差分検知をスキップして強制的に状態通知
     */
    private void recomputeState(boolean force) {
        // View → Fragment → Activity の順に現在のイベントを同期し、
        // それまでで最も高い状態を生んだイベントを通知に使う
        LifecycleEvent dispatchEvent = ViewEvent.ViewDetached.VIEW_DETACHED;
        // State codes order INITIALIZED2(1) < CREATED(2) < RESUMED(4). resolveState never returns
        // less than INITIALIZED2, so the first group synced always sets dispatchEvent. Because the
        // test below is a strict <, a later group also takes over on a tie.
        ContextKind highestState = ContextKind.LifecycleState.INITIALIZED2;
        // VIEW_DETACHED remains the reported event only when no live View is held and neither hash
        // is bound.
        if(viewRef != null) {
            View view = viewRef.get();
            if (view != null) {
                ViewEvent viewEvent;
                // 現在の状態を即時ディスパッチ
                if (isViewAttached(view)) {
                    dispatchViewEvent(ViewEvent.ViewAttached.VIEW_ATTACHED, force);
                    viewEvent = ViewEvent.ViewAttached.VIEW_ATTACHED;
                } else {
                    dispatchViewEvent(ViewEvent.ViewDetached.VIEW_DETACHED, force);
                    viewEvent = ViewEvent.ViewDetached.VIEW_DETACHED;
                }
                // This resolves against the whole eventMask, so groups not yet synced in this pass
                // still contribute the bits they held before.
                ContextKind newState = resolveState();
                if(newState.getCode() < highestState.getCode()){
                    newState = null;
                }
                if(newState != null) {
                    dispatchEvent = viewEvent;
                    highestState = newState;
                }
            }
        }
        // fragmentHash から Registry の最新イベントを取得して同期
        if (fragmentHash != 0) {
            FragmentEvent fragmentEvent = ContextRegistry.INSTANCE.getEvent(fragmentHash);
            if (fragmentEvent != null) {
                dispatchFragmentEvent(fragmentEvent, force);
                if(fragmentEvent == null){
                    dispatchFragmentEvent( FragmentEvent.FragmentDestroyed.FRAGMENT_DESTROYED, force);
                    fragmentEvent = FragmentEvent.FragmentDestroyed.FRAGMENT_DESTROYED;
                }
            } else {
                dispatchFragmentEvent( FragmentEvent.FragmentDestroyed.FRAGMENT_DESTROYED, force);
                fragmentEvent = FragmentEvent.FragmentDestroyed.FRAGMENT_DESTROYED;
            }
            ContextKind newState = resolveState();
            if(newState.getCode() < highestState.getCode()){
                newState = null;
            }
            if(newState != null) {
                dispatchEvent = fragmentEvent;
                highestState = newState;
            }
        }

        // activityHash から Registry の最新イベントを取得して同期
        if(activityHash != 0) {
            ActivityEvent activityEvent = ContextRegistry.INSTANCE.getState(activityHash);
            if (activityEvent != null) {
                dispatchActivityEvent(activityEvent, force);
                if (activityEvent == null) {
                    dispatchActivityEvent(ActivityEvent.ActivityDestroyed.ACTIVITY_DESTROYED, force);
                    activityEvent = ActivityEvent.ActivityDestroyed.ACTIVITY_DESTROYED;
                }
            } else {
                dispatchActivityEvent( ActivityEvent.ActivityDestroyed.ACTIVITY_DESTROYED, force);
                activityEvent = ActivityEvent.ActivityDestroyed.ACTIVITY_DESTROYED;
            }
            ContextKind newState = resolveState();
            if(newState.getCode() < highestState.getCode()){
                newState = null;
            }
            if(newState != null) {
                dispatchEvent = activityEvent;
            }
        }
        // With force=true this final notify fires even if the state is unchanged. Each forced
        // dispatch above has already fired the stateListener once.
        notifyStateChanged(dispatchEvent, force);
    }

    /**
     * 状態通知するメソッド
     *
     * <p>
     * 状態変化を検知した場合、
     * 監視中であれば transitionListener に通知します。
     * </p>
     */
    private void notifyStateChanged(LifecycleEvent event, boolean force) {
        // 現在の状態を算出
        ContextKind newState = resolveState();

        // 状態が変化した場合のみ通知（差分検知）
        ContextKind oldState = currentState;
        // ContextKind does not override equals and its values are singletons, so this compares
        // identity.
        if (!newState.equals(oldState) || force) {
            currentState = newState;
            if (attached) {
                if (transitionListener != null) {
                    transitionListener.invoke(event, oldState, newState);
                }
                // RESUMED 状態になったら Registry から登録を解除する
                if(newState == ContextKind.LifecycleStateKind.RESUMED) {
                    // This runs only while observing, and on every notify that lands in RESUMED,
                    // including forced ones.
                    ContextRegistry.INSTANCE.unobserve(this);
                }
            }
        }
    }

    /**
     * 現在の状態を算出。
     *   priority 1: いずれかの TOGGLE 条件が一致 → RESUMED
     *   priority 2: いずれかの OFF 条件が一致 → CREATED
     *   priority 3: 全ての ON 条件が一致 → INITIALIZED2
     *   priority 4: その他 → 現在の状態を維持
     */
    private ContextKind resolveState(){
        // TOGGLE outranks OFF, which outranks ON, so an event placed in TOGGLE yields RESUMED even
        // if another group currently matches OFF.
        if(anyToggleMatched()){
            return ContextKind.LifecycleStateKind.RESUMED;
        } else if(anyOffMatched()) {
            return ContextKind.Created.CREATED;
        } else if (allOnMatched()) {
            return ContextKind.LifecycleState.INITIALIZED2;
        } else {
            // Nothing matched, so the previous state is kept. For example, ON requires
            // ACTIVITY_RESUMED but the Activity is at ACTIVITY_STARTED, with no OFF or TOGGLE hit.
            return currentState;
        }
    }

    private boolean isViewAttached(View view) {
        // isAttachedToWindow exists from API 19. Older versions use the window token instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return view.isAttachedToWindow();
        } else {
            return view.getWindowToken() != null;
        }
    }

    // ========================================================
    // Lifecycle Mask 設定メソッド
    // ========================================================

    /**
     * onMask を新しいイベントのビットで置き換え、offMask / toggleMask から自動的に削除します。
     *
     * <p>
     * ON 条件に分類されたイベントは、自動的に OFF 判定から除外されます。
     * 同時に TOGGLE 判定からも除外されます。
     * </p>
     *
     * @param newEventMask ON 条件のイベントマスク
     */
    private void setOnMask(int newEventMask) {
        // All defined bits are 0x3F | 0x300 | 0x7FF000 = 0x007FF33F. Masking with this drops bits
        // that no event defines.
        int onOffinversion = getAllEventsMask();

        // ON 条件に指定された全イベントをマスクに登録
        onMask = newEventMask & onOffinversion;

        // ON 条件に入れたイベントは OFF からも TOGGLE からも除外
        offMask &= (~onMask) & onOffinversion;
        // Later setters win. A bit placed in ON is removed from OFF and TOGGLE; for example,
        // offMask 0x14 with a new onMask of 0x4 becomes 0x10. Call order decides which category
        // keeps a shared bit.
        toggleMask &= (~onMask) & onOffinversion;
    }

    /**
     * ON 条件イベントを設定（既存の ON 条件は置き換え）。
     * （AND 条件設定）
     * @param event LifecycleEvent 定数（combineWith で合成可）
     * @return 自身（メソッドチェーン対応）
     */
    public final Lifecycle setOnEvent(LifecycleEvent event) {
        setOnMask(event.getCode());
        return this;
    }

    /**
     * offMask を新しいイベントのビットで置き換え、onMask / toggleMask から自動的に削除します。
     *
     * <p>
     * OFF 条件に分類されたイベントは、自動的に ON 判定から除外されます。
     * 同時に TOGGLE 判定からも除外されます。
     * </p>
     *
     * @param newEventMask OFF 条件のイベントマスク
     */
    private void setOffMask(int newEventMask) {
        int onOffinversion = getAllEventsMask();

        // OFF 条件に指定された全イベントをマスクに登録
        offMask = newEventMask & onOffinversion;

        // OFF 条件に入れたイベントは ON からも TOGGLE からも除外
        onMask &= (~offMask) & onOffinversion;
        // Mirrors setOnMask: OFF takes the bit away from ON and TOGGLE.
        toggleMask &= (~offMask) & onOffinversion;
    }

    /**
     * OFF 条件イベントを設定（既存の OFF 条件は置き換え）。
     * （OR 条件設定）
     * @param event LifecycleEvent 定数（combineWith で合成可）
     * @return 自身（メソッドチェーン対応）
     */
    public final Lifecycle setOffEvent(LifecycleEvent event) {
        setOffMask(event.getCode());
        return this;
    }

    /**
     * TOGGLE 条件イベントを置換（新しい条件に差し替え）。
     * 既存のトグルイベントは全て解除されます。
     */
    private void setToggleMask(int newEventMask) {
        int onOffinversion = getAllEventsMask();

        // TOGGLE 条件に指定された全イベントをマスクに登録
        toggleMask = newEventMask & onOffinversion;

        // TOGGLE 条件に入れたイベントは ON からも OFF からも除外
        onMask &= (~toggleMask) & onOffinversion;
        // Mirrors setOnMask: TOGGLE takes the bit away from ON and OFF.
        offMask &= (~toggleMask) & onOffinversion;
    }

    /**
     * TOGGLE 条件イベントを設定（既存の TOGGLE 条件は置き換え）。
     * （OR 条件設定）
     * @param event LifecycleEvent 定数（combineWith で合成可）
     * @return 自身（メソッドチェーン対応）
     */
    public final Lifecycle setToggleEvent(LifecycleEvent event) {
        setToggleMask(event.getCode());
        return this;
    }

    /**
     * TOGGLE 条件イベントを追加（既存の条件に OR で追加）。
     * 既存の ON / OFF 条件からは自動的に除外されます。
     */
    public final Lifecycle addToggleEvent(LifecycleEvent event){
        // Unlike setToggleEvent, this keeps the existing TOGGLE bits. The added ones are still
        // stripped from ON and OFF.
        int newMask = toggleMask | event.getCode();
        setToggleMask(newMask);
        return this;
    }

    /**
     * この Lifecycle クラスのインスタンスを新しいインスタンスにコピーします。
     *
     * <p>
     * activityHash・fragmentHash・eventMask・各種マスク（onMask / offMask / toggleMask）を引き継ぎ、
     * viewRef が存在する場合は同じ View をバインドし、現在の状態を再評価します。
     * 監視状態（attached / attachListener）・リスナーは引き継ぎません。
     * 新しいインスタンス側では改めて {@link #startObserving()} を呼ぶ必要があります。
     * </p>
     *
     * @return コピーされた新しい Lifecycle インスタンス
     */
    public final Lifecycle copy() {
        // The constructor sets default masks and INITIALIZED2. The fields copied below overwrite
        // them.
        Lifecycle target = new Lifecycle();

        // Only identity hashes are shared, so both instances read the same Registry entries.
        target.activityHash = this.activityHash;
        target.fragmentHash = this.fragmentHash;

        // イベントマスクをコピー
        target.eventMask = this.eventMask;

        // 監視条件（ON / OFF / TOGGLE）をコピー
        target.onMask = this.onMask;
        target.offMask = this.offMask;
        target.toggleMask = this.toggleMask;

        // View がある場合は同じ View をバインド
        if (this.viewRef != null) {
            View view = this.viewRef.get();
            if (view != null) {
                // The copied eventMask is already in place, so bindView dispatches against it.
                target.bindView(view);
            }
        }

        // 状態を再評価して同期
        target.refreshState();
        // attached is false and no listeners are set, so the refresh above notified no one.
        return target;
    }

}
