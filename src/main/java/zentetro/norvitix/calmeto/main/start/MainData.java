package zentetro.norvitix.calmeto.main.start;

import android.app.Activity;

import com.badlogic.utils.TaskRunner;

import org.json.JSONObject;

/**
 * builds a fixed sample JSON object and passes a string-building lambda to TaskRunner; any JSON
 * error is swallowed
 */
public class MainData extends BaseActivity {
    public static Boolean flagEnabled;
    public static int counter=0;

    public static void logAddTorrent(Activity activity){
        try {
            JSONObject object = new JSONObject();
            object.put("item1","value1");
            object.put("age",12);
            object.put("name","tom");
            TaskRunner.execute(()-> {
                return "201125p-AddTorrentActivity-addTorrent-object2.toString()->" + object.toString();
            });
        }catch (Exception e){

        }
    }
}
