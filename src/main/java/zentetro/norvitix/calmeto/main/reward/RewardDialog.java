/*
 * Shows a themed dialog with a reward message and a button whose click handler the caller
 * supplies; the layout is inflated in onCreate.
 */
package zentetro.norvitix.calmeto.main.reward;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import zentetro.norvitix.video.downloader.R;

public final class RewardDialog extends Dialog {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_reward);
    }

    /**
     * Looks the view up in the inflated layout, so call this only after show() or create() has run
     * onCreate; before that the lookup returns null.
     */
    public final void setMessage(String rewardStr) {
        TextView rewardView = (TextView)this.findViewById(R.id.tv_reward);
        rewardView.setText(rewardStr);
    }

    public final void setButtonClickListener(View.OnClickListener onClickPosBtn) {
        TextView getCoinButton = (TextView)this.findViewById(R.id.btn_get_coin);
        getCoinButton.setOnClickListener(onClickPosBtn);
    }

    public RewardDialog(Context context) {
        super(context, R.style.dialog);
    }
}
