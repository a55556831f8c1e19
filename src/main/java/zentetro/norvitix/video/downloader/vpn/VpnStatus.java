/*
 * Holds a Context and a dialogShown flag, both private, with no way to read either.
 */
package zentetro.norvitix.video.downloader.vpn;

import android.content.Context;

public class VpnStatus {
    private boolean dialogShown = false;
    private Context context;

    public VpnStatus(Context context){
        this.context = context;
    }

}
