/*
 * Shows centered toasts with a custom layout through one static CustomToast: the public short and
 * long methods resolve the text and pass a duration to showToast, which inflates a fresh layout
 * each time, fills its message view and shows it. Any failure while building or showing is printed
 * and swallowed.
 */
package com.common.unit.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import zentetro.norvitix.calmeto.res.R;

@SuppressLint("StaticFieldLeak")
public class ToastUtils {

    /**
     * Created once with the first context passed in and reused for every later message, so that
     * context is held in a static field.
     */
    private static CustomToast toast;
    //承载 Toast 自定义样式的View
    private static ViewGroup toastView;
    //显示的文字TextView
    private static TextView messageView;


    /**
     * 显示一个短时间的Toast。
     *
     * @param context 要展示Toast的Context。
     * @param message 要显示的消息。
     */
    public static void showShortToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * 显示一个短时间的Toast。
     *
     * @param context      要展示Toast的Context。
     * @param textResource 要显示的消息文字资源。
     */
    public static void showShortToast(Context context, int textResource) {
        String message = null;
        try {
            // An unknown resource id leaves message null, and the toast then shows with empty
            // text.
            message = context.getResources().getString(textResource);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * 显示一个长时间的Toast。
     *
     * @param context 要展示Toast的Context。
     * @param message 要显示的消息。
     */
    public static void showLongToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_LONG);
    }

    /**
     * 显示 toast
     *
     * @param context  当前 Context
     * @param message  toast 携带的内容
     * @param duration toast 显示的时长
     */
    private static void showToast(Context context, String message, int duration) {
        try {
            if (toast == null) {
                // Later calls only update duration, gravity and view on the existing instance.
                toast = new CustomToast(context);
            }
            toast.setDuration(duration);
            // 显示位置
            toast.setGravity(Gravity.CENTER, 0, 0);

            // A new layout is inflated on every call and replaces toastView, so the previous view
            // is discarded.
            toastView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
            if (toastView.getParent() != null && toastView.getParent() instanceof WindowManager) {
                ((WindowManager) toastView.getParent()).removeView(toastView);
            }
            // 显示文本
            messageView = toastView.findViewById(R.id.txt_toast);
            if (messageView != null) {
                messageView.setText(message);
            }
            if (toastView != null) {
                toast.setView(toastView);
            }
            toast.show();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

}
