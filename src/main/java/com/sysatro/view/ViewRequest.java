package com.sysatro.view;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.sysatro.async.BusyTask;
import com.sysatro.lifecycle.Lifecycle;

/**
 * Base of the requests that load something into a view: the placeholder shown while loading,
 * the drawable shown on failure, and the lifecycle that loads run under (an Activity's, and the
 * view's own attach state when bindToView is on). T is the concrete request, so setters chain.
 */
public abstract class ViewRequest<T extends ViewRequest<T>> {
    private final BusyTask.BusyTaskBuilder taskBuilder;
    private int placeholderRes;
    private Drawable placeholder;
    private int errorRes;
    private Drawable error;
    private Lifecycle lifecycle;
    private boolean bindToView;

    /** The builder of the task that does the loading; settings made here go into it. */
    protected ViewRequest(BusyTask.BusyTaskBuilder taskBuilder) {
        this.taskBuilder = taskBuilder;
    }

    /**
     * The cast holds only while each subclass names itself as T, as in class X extends
     * ViewRequest<X>.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public final BusyTask.BusyTaskBuilder getTaskBuilder() {
        return taskBuilder;
    }

    public final T placeholder(int resId) {
        this.placeholderRes = resId;
        // Setting one form clears the other, so between a resource id and a drawable the last call
        // wins. The same holds for error.
        this.placeholder = null;
        return self();
    }

    public final T placeholder(Drawable drawable) {
        this.placeholder = drawable;
        this.placeholderRes = 0;
        return self();
    }

    public final T error(int resId) {
        this.errorRes = resId;
        this.error = null;
        return self();
    }

    public final T error(Drawable drawable) {
        this.error = drawable;
        this.errorRes = 0;
        return self();
    }

    /** Null when no placeholder was set. */
    public final Drawable getPlaceholderDrawable(Resources resources) {
        // A drawable that was set takes precedence over the resource id. An id of 0 means no
        // placeholder.
        return placeholder != null ? placeholder : drawable(resources, placeholderRes);
    }

    /** Null when no error drawable was set. */
    public final Drawable getErrorDrawable(Resources resources) {
        return error != null ? error : drawable(resources, errorRes);
    }

    private static Drawable drawable(Resources resources, int resId) {
        // The drawable is resolved on every call with no theme, so each call returns a new
        // Drawable.
        return resId != 0 ? resources.getDrawable(resId, null) : null;
    }

    public final Lifecycle getLifecycle() {
        return lifecycle;
    }

    public final T setLifecycle(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        return self();
    }

    public final boolean isBindToView() {
        return bindToView;
    }

    /** Load only while the view is attached to a window. */
    public final T bindToView(boolean bindToView) {
        // Defaults to false, in which case loads follow only the lifecycle.
        this.bindToView = bindToView;
        return self();
    }

    /** How the last load into a view went; kept in a view tag. */
    public abstract static class LoadState {
        /**
         * The constructor is private, so only the three nested states can extend LoadState.
         */
        private LoadState() {
        }

        public static final class Loading extends LoadState {
            /**
             * Each state is a single instance, so states compare by identity.
             */
            public static final Loading INSTANCE = new Loading();
        }

        public static final class Success extends LoadState {
            public static final Success INSTANCE = new Success();
        }

        public static final class Failure extends LoadState {
            public static final Failure INSTANCE = new Failure();
        }
    }
}
