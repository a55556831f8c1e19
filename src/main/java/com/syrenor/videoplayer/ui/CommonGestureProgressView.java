/*
 * Overlay shown while the user drags to seek. It inflates a layout holding a current-time text, a
 * total-duration text and a direction icon, and turns a percentage into a formatted time.
 * lastProgress keeps the previous percentage so the icon can follow the drag direction, mirrored
 * for right-to-left layouts. showSeekOffset reuses the same icon and text to show a jump size in
 * seconds.
 */
package com.syrenor.videoplayer.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenor.videoplayer.R;
import com.syrenor.videoplayer.util.TimeFormatter;
import com.common.unit.AppStateChecker;

public class CommonGestureProgressView extends RelativeLayout {
    private TextView durationText;
    private TextView currentTimeText;
    private ImageView directionIcon;

    /**
     * Starts at -1 before any update, so the first call with a progress of 0 or more counts as
     * moving forward.
     */
    private int lastProgress = -1;

    public CommonGestureProgressView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.news_video_player_ges_progress, this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        durationText = (TextView) findViewById(R.id.v_ges_duration);
        currentTimeText = (TextView) findViewById(R.id.v_ges_current_time);
        directionIcon = (ImageView) findViewById(R.id.v_ges_direction_logo);
    }

    public void updateProgress(int progress, int totalTime, int currentTime) {
        if (lastProgress != progress) {
            // Moving forward selects the icon in a right-to-left layout and unselects it in a
            // left-to-right one; moving back does the opposite. An unchanged progress leaves the
            // icon as it is.
            if (progress > lastProgress) {
                directionIcon.setSelected(AppStateChecker.isRtl(getContext()));
            } else if (progress < lastProgress) {
                directionIcon.setSelected(!AppStateChecker.isRtl(getContext()));
            }
        }
        // The currentTime argument is replaced by a value derived from the percentage. For
        // example, totalTime 200 at progress 30 gives 200 * 30 / 100 = 60, multiplying before the
        // integer division.
        currentTime = totalTime * progress / 100;
        String currentDuration = TimeFormatter.formatTime(currentTime);
        currentTimeText.setText(currentDuration);
        String totalDuration = "/" + TimeFormatter.formatTime(totalTime);
        durationText.setText(totalDuration);
        lastProgress = progress;
    }

    public void showSeekOffset(boolean fastForward, int seconds) {
        // Uses the same direction mapping as updateProgress. The time text then shows the offset
        // alone, such as "10s".
        directionIcon.setSelected(AppStateChecker.isRtl(getContext()) ? fastForward : !fastForward);
        currentTimeText.setText(seconds + "s");
    }
}
