package us.zaltemex.common.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import us.zaltemex.common.app.DisplayProvider;

/**
 * Gets the screen width in pixels. For three listed brands it first reads the logicalWidth field
 * of the display's hidden DisplayInfo by reflection. On any failure, or for other brands, it falls
 * back to getRealMetrics, which is also called by reflection.
 */
public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        int width = -1;
        if (Build.BRAND.equalsIgnoreCase("asus") || Build.BRAND.equalsIgnoreCase("huawei") || Build.BRAND.equalsIgnoreCase("honor")) {
            try {
                Display display = DisplayProvider.INSTANCE.getDisplay(context);
                Field field = Display.class.getDeclaredField("mDisplayInfo");
                if (field != null) {
                    field.setAccessible(true);
                    // Reads the DisplayInfo object held by this Display instance.
                    Object displayInfo = field.get(display);
                    Class<?> clsDisplayInfo = Class.forName("android.view.DisplayInfo");
                    Field widthField = clsDisplayInfo.getDeclaredField("logicalWidth");
                    width = widthField.getInt(displayInfo);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // -1 means the reflective read was skipped or threw.
        if (width == -1) {
            width = getRealScreenWidth(context);
        }
        return width;
    }

    public static int getRealScreenWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = DisplayProvider.INSTANCE.getDisplay(context);
            Method method = Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // If getRealMetrics cannot be invoked, metrics stays freshly constructed, and its
        // widthPixels of 0 is returned.
        return metrics.widthPixels;
    }
}
