// Stand-in for the speed calculator of the OkDownload fork that the code names: OkDownload's own SpeedCalculator under the fork's member names.
package com.ok.download;

import com.liulishuo.okdownload.SpeedCalculator;

public class DownloadSpeedCalc extends SpeedCalculator {

    public void update(long increaseBytes) {
        downloading(increaseBytes);
    }

    public String getSpeedText() {
        return speed();
    }
}
