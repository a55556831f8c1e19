/*
 * A bound service that logs when it is bound and destroyed, and returns a new ClipBinder from
 * onBind; ClipBinder adds nothing to Binder.
 */
package zentetro.norvitix.calmeto.main.clipservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class HelpService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("ClipyService", "HelpService: onBind()");
        return new ClipBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d("ClipyService", "HelpService: onDestroy()");
    }

    public class ClipBinder extends Binder {

    }

}
