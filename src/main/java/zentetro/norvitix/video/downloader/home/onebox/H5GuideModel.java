/*
 * Serializable holder for two strings, act and k, exposed through getters and printed by toString;
 * no code here assigns them.
 */
package zentetro.norvitix.video.downloader.home.onebox;

import java.io.Serializable;

public class H5GuideModel implements Serializable {


    private String act;
    private String k;

    public String getAct() {

        return act;
    }

    public String getK() {

        return k;
    }


    @Override
    public String toString() {

        return "H5GuideModel{"

                + "act='" + act + '\''

                + ", k='" + k + '\''

                + '}';
    }
}
