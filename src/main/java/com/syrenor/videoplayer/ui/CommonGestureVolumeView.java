/*
 * Full-size overlay that shows a volume level. It inflates a layout holding an icon and a progress
 * bar. setVolume logs the value and moves the bar, and setIcon swaps the icon image by resource
 * id.
 */
package com.syrenor.videoplayer.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syrenor.videoplayer.R;
import com.syrenor.videoplayer.util.Logger;

public class CommonGestureVolumeView extends RelativeLayout {
    private ImageView volumeIcon;
    private final ProgressBar volumeProgressBar;

    public CommonGestureVolumeView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.news_video_player_ges_volume, this);
        volumeIcon = (ImageView) findViewById(R.id.volume_icon);

        // Matching the parent in both directions makes the overlay fill whatever container it is
        // added to.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT));

        volumeProgressBar = (ProgressBar) findViewById(R.id.volume_ges_progressbar);
    }

    public void setVolume(int volume, int originVolume) {
        Logger.error("CommonGestureVolumeView", "volume", volume);
        // The value is shown as given on the bar, which keeps it within its own 0 to max range.
        volumeProgressBar.setProgress(volume);
    }

    public void setIcon(int id) {
        volumeIcon.setImageResource(id);
    }
}
