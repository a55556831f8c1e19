package zentetro.norvitix.calmeto.main.start;

import android.app.Activity;

import com.common.unit.DebugLog;

import org.json.JSONObject;

/**
 * builds a fixed sample JSON object and passes a string-building lambda to TaskRunner; any JSON
 * error is swallowed
 */
public class MainData extends BaseActivity {
    public static Boolean flagEnabled;
    public static int counter=0;
    /** Status bar height in pixels, saved by the main screen; 0 until then. */
    public static int statusBarHeight;
    /** {width, height} of the screen, taken when the main screen first attaches. */
    public static int[] screenInfo;
    /** Whether the display has a notch; null until checked once a window is attached. */
    public static Boolean hasNotch;
    public static Boolean hasNotchInScreen;
    public static int notchHeight;

    /** The volume-down shortcut of the main screen: counts the presses. */
    public static void onVolumeDown(Activity activity) {
        counter++;
    }

    public static void logAddTorrent(Activity activity){
        try {
            JSONObject object = new JSONObject();
            object.put("item1","value1");
            object.put("age",12);
            object.put("name","tom");
            DebugLog.logLazy(()-> {
                return "201125p-AddTorrentActivity-addTorrent-object2.toString()->" + object.toString();
            });
        }catch (Exception e){

        }
    }
}
