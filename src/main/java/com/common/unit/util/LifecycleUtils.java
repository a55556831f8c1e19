/*
 * Answers whether a Fragment, Activity, View or Context is still usable before UI work, through
 * static checks, and wraps one fragment or activity in an instance whose isAlive and getActivity
 * pick the matching check. Non-Activity contexts, including Application, count as alive.
 */
package com.common.unit.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class LifecycleUtils {

    /**
     * 判断Fragment是否存活
     */
    public static boolean isFragmentAlive(Fragment fragment) {
        //noinspection deprecation
        return !(fragment == null || fragment.isDetached() || fragment.getActivity() == null);
    }

    /**
     * 判断Activity是否存活
     */
    public static boolean isActivityAlive(Activity activity) {
        // Finishing counts as dead too, so an activity that has called finish() but is not yet
        // destroyed is rejected.
        return (activity != null && !(activity.isDestroyed() || activity.isFinishing()));
    }


    /**
     * 判断View是否被添加到了窗口
     */
    public static boolean isViewAttached(View view) {
        return (view != null && view.isAttachedToWindow() && view.getContext() != null);
    }

    /**
     * 当前Context在不在生命周期内
     */
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        // Application 视为一直存活
        boolean needDoAlive = !(context instanceof Application);
        if (needDoAlive) {
            if (context instanceof FragmentActivity) {
                return isActivityAlive((FragmentActivity) context);
            }
            //部分activity不是 FragmentActivity
            if (context instanceof Activity) {
                return isActivityAlive((Activity) context);
            }
            if (context instanceof ContextWrapper) {
                ContextWrapper contextWrapper = (ContextWrapper) context;
                // 结果不受影响，其余情况都视为存活
                if (contextWrapper.getBaseContext().getApplicationContext() != null) {
                }
            }
        }
        return true;
    }

    /**
     * Public so a caller can set an activity directly after the no-argument constructor;
     * getActivity falls back to it when no fragment is set.
     */
    public Activity mActivity;

    public Fragment fragment;

    public Context mContext;

    // 在使用哪个 context ?
    private boolean useActivity;

    public LifecycleUtils(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        this.fragment = fragment;
        // Fragment.getContext returns null while the fragment is not attached, so this stays null
        // for a fragment wrapped before attachment.
        this.mContext = fragment.getContext();
        this.useActivity = false;
    }

    public LifecycleUtils() {

    }

    public boolean isAlive() {
        if (useActivity) {
            return LifecycleUtils.isActivityAlive(mActivity);
        }
        // With no fragment set this reports false, since isFragmentAlive rejects null.
        return LifecycleUtils.isFragmentAlive(fragment);
    }

    public Activity getActivity() {
        if (fragment != null) {
            // The fragment takes priority and its activity is read on each call, so the result can
            // change or become null as the fragment attaches or detaches.
            return fragment.getActivity();
        } else if (mActivity != null) {
            return mActivity;
        }
        return null;
    }
}
