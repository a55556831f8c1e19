package zentetro.norvitix.download.ytb.home.saver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;

/**
 * The status saver page: lists the statuses saved into SAVE_PATH (the detail pages copy them
 * there). The grid's WhatsApp shortcut opens it while "mmkv_key_whatsapp_switch_config" is on.
 */
public class StatusSaverActivity extends Activity {

    public static final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/StatusSaver/";

    public static void start(Context context, String from, String source) {
        Intent intent = new Intent(context, StatusSaverActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("source", source);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] names = new File(SAVE_PATH).list();
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names == null ? new String[0] : names));
        setContentView(list);
    }
}
