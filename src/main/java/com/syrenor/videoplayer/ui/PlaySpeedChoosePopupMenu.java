/*
 * Shows a panel of five playback-speed options, 0.75, normal (1.0), 1.25, 1.5 and 2.0, inflated
 * from a layout into this LinearLayout, and lets the user pick one by tapping. Every restyle first
 * runs resetStyles, which puts all options back to small, plain, unbacked text with 24dp top
 * margins, and then enlarges, colours, bolds and backs the chosen option and tightens its margins
 * and the next option's. A tap restyles, stores the new speed in mSpeed, hides the panel and then
 * calls the DismissListener. Callers preset the highlight through setSpeed and read the choice
 * through getMSpeed.
 */
package com.syrenor.videoplayer.ui;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrenor.videoplayer.R;
import com.common.unit.util.DensityUtils;

/**
 * The view is its own click listener, so one onClick serves all five options and tells them apart
 * by view id.
 */
public final class PlaySpeedChoosePopupMenu extends LinearLayout implements View.OnClickListener {

    /**
     * Get now play speed.
     *
     * @return play speed number
     */
    public final float getMSpeed() {
        // After a tap this already holds the tapped option's value when the dismiss listener runs,
        // so the listener can read the new speed from here.
        return this.mSpeed;
    }

    /**
     * Set now play speed.
     *
     * @param mSpeed play speed number
     */
    public final void setMSpeed(float mSpeed) {
        // Only stores the value; unlike setSpeed it does not restyle, so the highlighted option
        // stays as it was until setSpeed or a tap redraws it.
        this.mSpeed = mSpeed;
    }

    /**
     * Null until setOnDismissListener is called; onClick skips the callback while it is null.
     */
    private DismissListener mOnDismissListener;

    /**
     * Each option field is null if the inflated layout has no view with its id; every later use
     * checks for null, so a missing option is simply skipped.
     */
    private TextView mSpeed075Text;
    private TextView mSpeedNormalText;
    private TextView mSpeed125Text;
    private TextView mSpeed15Text;
    private TextView mSpeed20Text;

    /**
     * Starts at 1F, the normal option's value, but the constructor does not restyle, so no option
     * looks selected until setSpeed or a tap.
     */
    private float mSpeed = 1F;

    /**
     * Views are inflated and the option fields filled here, so they are ready before any setter
     * can be called on the instance.
     */
    public PlaySpeedChoosePopupMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Set play speed to display now speed.
     *
     * @param mSpeed play speed
     */
    public final void setSpeed(float mSpeed) {
        // Stores the value before highlightSelected, which reads mSpeed to pick the branch; a
        // value matching none of the five options leaves every option in the reset style.
        this.mSpeed = mSpeed;
        highlightSelected();
    }

    private void initViews() {
        // Passing this as the parent attaches the layout's children to this view, so the id
        // lookups below search this view's own children.
        View root = LinearLayout.inflate(getContext(), R.layout.video_player_speed_choose_layout, this);

        mSpeed075Text = root.findViewById(R.id.speed_0_75);
        // Registers this view as the click handler; onClick tells options apart by id.
        if (mSpeed075Text != null) mSpeed075Text.setOnClickListener(this);

        mSpeedNormalText = root.findViewById(R.id.speed_normal);
        if (mSpeedNormalText != null) mSpeedNormalText.setOnClickListener(this);

        mSpeed125Text = root.findViewById(R.id.speed_1_25);
        if (mSpeed125Text != null) mSpeed125Text.setOnClickListener(this);

        mSpeed15Text = root.findViewById(R.id.speed_1_5);
        if (mSpeed15Text != null) mSpeed15Text.setOnClickListener(this);

        mSpeed20Text = root.findViewById(R.id.speed_2_0);
        if (mSpeed20Text != null) mSpeed20Text.setOnClickListener(this);
    }

    // Applies the selected style to the option matching mSpeed.
    private void highlightSelected() {
        // Resetting first clears the previous selection's colour, bold, size, background and
        // margins, so only the branch below leaves one option highlighted.
        resetStyles();
        // Exact float equality: 0.75, 1.0, 1.25, 1.5 and 2.0 are exact in binary, so values passed
        // as these literals match, while something like 1.1f matches no branch and only the reset
        // applies.
        if (mSpeed == 0.75f) {
            if (mSpeed075Text != null) {
                Context context = getContext();
                // The selected colour replaces the normal colour set by resetStyles.
                mSpeed075Text.setTextColor(context.getResources().getColor(R.color.speed_choose_popup_select));
            }
            if (mSpeed075Text != null) {
                TextPaint textPaint = mSpeed075Text.getPaint();
                if (textPaint != null) {
                    // Fake bold is a flag on the view's paint, so it stays on until resetStyles
                    // clears it.
                    textPaint.setFakeBoldText(true);
                }
            }
            // 18 against the 15 set in resetStyles; setTextSize(float) takes scaled pixels.
            if (mSpeed075Text != null) mSpeed075Text.setTextSize(18F);
            // The ripple drawable marks the selected row; resetStyles clears the background to
            // null.
            if (mSpeed075Text != null) mSpeed075Text.setBackground(getContext().getDrawable(R.drawable.video_player_speed_ripple));

            // Selecting 0.75 gives top margins of 12, 13, 24, 24 and 24 dp down the five options,
            // against 24 each after the reset.
            LayoutParams params06 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params06.setMargins(0, DensityUtils.dp2px(getContext(), 12F), 0, 0);
            if (mSpeed075Text != null) mSpeed075Text.setLayoutParams(params06);

            // The option after the selected one gets a 13dp top margin in place of the 24dp from
            // the reset.
            LayoutParams params10 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params10.setMargins(0, DensityUtils.dp2px(getContext(), 13F), 0, 0);
            if (mSpeedNormalText != null) mSpeedNormalText.setLayoutParams(params10);
        } else if (mSpeed == 1.0f) {
            if (mSpeedNormalText != null) {
                Context context = getContext();
                mSpeedNormalText.setTextColor(context.getResources().getColor(R.color.speed_choose_popup_select));
            }
            if (mSpeedNormalText != null) {
                TextPaint textPaint = mSpeedNormalText.getPaint();
                if (textPaint != null) {
                    textPaint.setFakeBoldText(true);
                }
            }
            if (mSpeedNormalText != null) mSpeedNormalText.setTextSize(18F);
            if (mSpeedNormalText != null) mSpeedNormalText.setBackground(getContext().getDrawable(R.drawable.video_player_speed_ripple));

            // New params replace the whole set, so the 24dp from resetStyles is overwritten rather
            // than adjusted.
            LayoutParams params10 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params10.setMargins(0, DensityUtils.dp2px(getContext(), 11.5F), 0, 0);
            if (mSpeedNormalText != null) mSpeedNormalText.setLayoutParams(params10);

            LayoutParams params125 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params125.setMargins(0, DensityUtils.dp2px(getContext(), 13F), 0, 0);
            if (mSpeed125Text != null) mSpeed125Text.setLayoutParams(params125);
        } else if (mSpeed == 1.25f) {
            if (mSpeed125Text != null) {
                Context context = getContext();
                mSpeed125Text.setTextColor(context.getResources().getColor(R.color.speed_choose_popup_select));
            }
            if (mSpeed125Text != null) {
                TextPaint textPaint = mSpeed125Text.getPaint();
                if (textPaint != null) {
                    textPaint.setFakeBoldText(true);
                }
            }
            if (mSpeed125Text != null) mSpeed125Text.setTextSize(18F);
            if (mSpeed125Text != null) mSpeed125Text.setBackground(getContext().getDrawable(R.drawable.video_player_speed_ripple));

            LayoutParams params125 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params125.setMargins(0, DensityUtils.dp2px(getContext(), 11.5F), 0, 0);
            if (mSpeed125Text != null) mSpeed125Text.setLayoutParams(params125);

            LayoutParams params15 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params15.setMargins(0, DensityUtils.dp2px(getContext(), 13F), 0, 0);
            if (mSpeed15Text != null) mSpeed15Text.setLayoutParams(params15);
        } else if (mSpeed == 1.5f) {
            if (mSpeed15Text != null) {
                Context context = getContext();
                mSpeed15Text.setTextColor(context.getResources().getColor(R.color.speed_choose_popup_select));
            }
            if (mSpeed15Text != null) {
                TextPaint textPaint = mSpeed15Text.getPaint();
                if (textPaint != null) {
                    textPaint.setFakeBoldText(true);
                }
            }
            if (mSpeed15Text != null) mSpeed15Text.setTextSize(18F);
            if (mSpeed15Text != null) mSpeed15Text.setBackground(getContext().getDrawable(R.drawable.video_player_speed_ripple));

            LayoutParams params15 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params15.setMargins(0, DensityUtils.dp2px(getContext(), 11.5F), 0, 0);
            if (mSpeed15Text != null) mSpeed15Text.setLayoutParams(params15);

            LayoutParams params20 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The 2.0 option is the next row here; because new params replace all margins, its
            // 24dp bottom margin from resetStyles has to be set again.
            params20.setMargins(0, DensityUtils.dp2px(getContext(), 13F), 0, DensityUtils.dp2px(getContext(), 24F));
            if (mSpeed20Text != null) mSpeed20Text.setLayoutParams(params20);
        } else if (mSpeed == 2.0f) {
            if (mSpeed20Text != null) {
                Context context = getContext();
                mSpeed20Text.setTextColor(context.getResources().getColor(R.color.speed_choose_popup_select));
            }
            if (mSpeed20Text != null) {
                TextPaint textPaint = mSpeed20Text.getPaint();
                if (textPaint != null) {
                    textPaint.setFakeBoldText(true);
                }
            }
            if (mSpeed20Text != null) mSpeed20Text.setTextSize(18F);
            if (mSpeed20Text != null) mSpeed20Text.setBackground(getContext().getDrawable(R.drawable.video_player_speed_ripple));

            LayoutParams params20 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // When 2.0 is selected its bottom margin shrinks from 24 to 13 dp along with the
            // 11.5dp top margin.
            params20.setMargins(0, DensityUtils.dp2px(getContext(), 11.5F), 0, DensityUtils.dp2px(getContext(), 13F));
            if (mSpeed20Text != null) mSpeed20Text.setLayoutParams(params20);
        }
    }

    /**
     * Applies the same styling as highlightSelected for the tapped id, then records the speed,
     * hides the panel and notifies the listener, in that order.
     */
    @Override
    public void onClick(View v) {
        // Runs for any id; a click from a view with none of the five ids only resets the styles,
        // keeps mSpeed unchanged and still hides the panel.
        resetStyles();
        // Matched against the ids looked up in initViews, in the same order as the options.
        int id = v.getId();
        if (id == R.id.speed_0_75) {
            if (mSpeed075Text != null) {
                Context context = getContext();
                mSpeed075Text.setTextColor(context.getResources().getColor(R.color.speed_choose_popup_select));
            }
            if (mSpeed075Text != null) {
                TextPaint textPaint = mSpeed075Text.getPaint();
                if (textPaint != null) {
                    textPaint.setFakeBoldText(true);
                }
            }
            if (mSpeed075Text != null) mSpeed075Text.setTextSize(18F);
            if (mSpeed075Text != null) mSpeed075Text.setBackground(getContext().getDrawable(R.drawable.video_player_speed_ripple));

            LayoutParams params06 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params06.setMargins(0, DensityUtils.dp2px(getContext(), 12F), 0, 0);
            if (mSpeed075Text != null) mSpeed075Text.setLayoutParams(params06);

            LayoutParams params10 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params10.setMargins(0, DensityUtils.dp2px(getContext(), 13F), 0, 0);
            if (mSpeedNormalText != null) mSpeedNormalText.setLayoutParams(params10);

            // Set after the styling and before the dismissal below, so the listener sees the new
            // value through getMSpeed.
            mSpeed = 0.75f;
        } else if (id == R.id.speed_normal) {
            if (mSpeedNormalText != null) {
                Context context = getContext();
                mSpeedNormalText.setTextColor(context.getResources().getColor(R.color.speed_choose_popup_select));
            }
            if (mSpeedNormalText != null) {
                TextPaint textPaint = mSpeedNormalText.getPaint();
                if (textPaint != null) {
                    textPaint.setFakeBoldText(true);
                }
            }
            if (mSpeedNormalText != null) mSpeedNormalText.setTextSize(18F);
            if (mSpeedNormalText != null) mSpeedNormalText.setBackground(getContext().getDrawable(R.drawable.video_player_speed_ripple));

            LayoutParams params10 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params10.setMargins(0, DensityUtils.dp2px(getContext(), 11.5F), 0, 0);
            if (mSpeedNormalText != null) mSpeedNormalText.setLayoutParams(params10);

            LayoutParams params125 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params125.setMargins(0, DensityUtils.dp2px(getContext(), 13F), 0, 0);
            if (mSpeed125Text != null) mSpeed125Text.setLayoutParams(params125);

            // A tap on normal records 1.0, which highlightSelected maps back to this same option.
            mSpeed = 1.0f;
        } else if (id == R.id.speed_1_25) {
            if (mSpeed125Text != null) {
                Context context = getContext();
                mSpeed125Text.setTextColor(context.getResources().getColor(R.color.speed_choose_popup_select));
            }
            if (mSpeed125Text != null) {
                TextPaint textPaint = mSpeed125Text.getPaint();
                if (textPaint != null) {
                    textPaint.setFakeBoldText(true);
                }
            }

            if (mSpeed125Text != null) mSpeed125Text.setTextSize(18F);
            if (mSpeed125Text != null) mSpeed125Text.setBackground(getContext().getDrawable(R.drawable.video_player_speed_ripple));

            LayoutParams params125 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params125.setMargins(0, DensityUtils.dp2px(getContext(), 11.5F), 0, 0);
            if (mSpeed125Text != null) mSpeed125Text.setLayoutParams(params125);

            LayoutParams params15 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params15.setMargins(0, DensityUtils.dp2px(getContext(), 13F), 0, 0);
            if (mSpeed15Text != null) mSpeed15Text.setLayoutParams(params15);

            mSpeed = 1.25f;
        } else if (id == R.id.speed_1_5) {
            if (mSpeed15Text != null) {
                Context context = getContext();
                mSpeed15Text.setTextColor(context.getResources().getColor(R.color.speed_choose_popup_select));
            }
            if (mSpeed15Text != null) {
                TextPaint textPaint = mSpeed15Text.getPaint();
                if (textPaint != null) {
                    textPaint.setFakeBoldText(true);
                }
            }
            if (mSpeed15Text != null) mSpeed15Text.setTextSize(18F);
            if (mSpeed15Text != null) mSpeed15Text.setBackground(getContext().getDrawable(R.drawable.video_player_speed_ripple));

            LayoutParams params15 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params15.setMargins(0, DensityUtils.dp2px(getContext(), 11.5F), 0, 0);
            if (mSpeed15Text != null) mSpeed15Text.setLayoutParams(params15);

            LayoutParams params20 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params20.setMargins(0, DensityUtils.dp2px(getContext(), 13F), 0, DensityUtils.dp2px(getContext(), 24F));
            if (mSpeed20Text != null) mSpeed20Text.setLayoutParams(params20);

            mSpeed = 1.5f;
        } else if (id == R.id.speed_2_0) {
            if (mSpeed20Text != null) {
                Context context = getContext();
                mSpeed20Text.setTextColor(context.getResources().getColor(R.color.speed_choose_popup_select));
            }
            if (mSpeed20Text != null) {
                TextPaint textPaint = mSpeed20Text.getPaint();
                if (textPaint != null) {
                    textPaint.setFakeBoldText(true);
                }
            }
            if (mSpeed20Text != null) mSpeed20Text.setTextSize(18F);
            if (mSpeed20Text != null) mSpeed20Text.setBackground(getContext().getDrawable(R.drawable.video_player_speed_ripple));

            LayoutParams params20 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params20.setMargins(0, DensityUtils.dp2px(getContext(), 11.5F), 0, DensityUtils.dp2px(getContext(), 13F));
            if (mSpeed20Text != null) mSpeed20Text.setLayoutParams(params20);

            // Each branch stores one of the five values highlightSelected tests, so a later
            // setSpeed with getMSpeed's result restores this highlight.
            mSpeed = 2.0f;
        }

        // GONE removes the panel from layout as well as hiding it; this class never makes itself
        // visible again.
        setVisibility(View.GONE);
        // Called only after the panel is hidden and mSpeed is updated.
        if (mOnDismissListener != null) mOnDismissListener.onDismiss();
    }

    /**
     * Set dismiss call back.
     *
     * @param listener dismiss call back
     */
    public final void setOnDismissListener(DismissListener listener) {
        // Holds one listener; a new call replaces the previous one and null turns the callback
        // off.
        this.mOnDismissListener = listener;
    }

    // Returns every option to the unselected style.
    private void resetStyles() {
        // Each option goes back to 15 sp, normal colour, no fake bold and no background.
        if (mSpeed075Text != null) mSpeed075Text.setTextSize(15F);
        if (mSpeed075Text != null) {
            Context context = getContext();
            mSpeed075Text.setTextColor(context.getResources().getColor(R.color.speed_choose_popup_normal));
        }
        if (mSpeed075Text != null) {
            TextPaint textPaint = mSpeed075Text.getPaint();
            if (textPaint != null) {
                textPaint.setFakeBoldText(false);
            }
        }
        if (mSpeed075Text != null) mSpeed075Text.setBackground(null);

        // Every option gets a fresh params object with a 24dp top margin, wiping any tightened
        // margins from an earlier selection.
        LayoutParams params075 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params075.setMargins(0, DensityUtils.dp2px(getContext(), 24F), 0, 0);
        if (mSpeed075Text != null) mSpeed075Text.setLayoutParams(params075);

        if (mSpeedNormalText != null) mSpeedNormalText.setTextSize(15F);
        if (mSpeedNormalText != null) {
            Context context = getContext();
            mSpeedNormalText.setTextColor(context.getResources().getColor(R.color.speed_choose_popup_normal));
        }
        if (mSpeedNormalText != null) {
            TextPaint textPaint = mSpeedNormalText.getPaint();
            if (textPaint != null) {
                textPaint.setFakeBoldText(false);
            }
        }
        if (mSpeedNormalText != null) mSpeedNormalText.setBackground(null);

        LayoutParams params10 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params10.setMargins(0, DensityUtils.dp2px(getContext(), 24F), 0, 0);
        if (mSpeedNormalText != null) mSpeedNormalText.setLayoutParams(params10);

        if (mSpeed125Text != null) mSpeed125Text.setTextSize(15F);
        if (mSpeed125Text != null) {
            Context context = getContext();
            mSpeed125Text.setTextColor(context.getResources().getColor(R.color.speed_choose_popup_normal));
        }
        if (mSpeed125Text != null) {
            TextPaint textPaint = mSpeed125Text.getPaint();
            if (textPaint != null) {
                textPaint.setFakeBoldText(false);
            }
        }
        if (mSpeed125Text != null) mSpeed125Text.setBackground(null);

        LayoutParams params125 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params125.setMargins(0, DensityUtils.dp2px(getContext(), 24F), 0, 0);
        if (mSpeed125Text != null) mSpeed125Text.setLayoutParams(params125);

        if (mSpeed15Text != null) mSpeed15Text.setTextSize(15F);
        if (mSpeed15Text != null) {
            Context context = getContext();
            mSpeed15Text.setTextColor(context.getResources().getColor(R.color.speed_choose_popup_normal));
        }
        if (mSpeed15Text != null) {
            TextPaint textPaint = mSpeed15Text.getPaint();
            if (textPaint != null) {
                textPaint.setFakeBoldText(false);
            }
        }
        if (mSpeed15Text != null) mSpeed15Text.setBackground(null);

        LayoutParams params15 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params15.setMargins(0, DensityUtils.dp2px(getContext(), 24F), 0, 0);
        if (mSpeed15Text != null) mSpeed15Text.setLayoutParams(params15);

        if (mSpeed20Text != null) mSpeed20Text.setTextSize(15F);
        if (mSpeed20Text != null) {
            Context context = getContext();
            mSpeed20Text.setTextColor(context.getResources().getColor(R.color.speed_choose_popup_normal));
        }
        if (mSpeed20Text != null) {
            TextPaint textPaint = mSpeed20Text.getPaint();
            if (textPaint != null) {
                textPaint.setFakeBoldText(false);
            }
        }
        if (mSpeed20Text != null) mSpeed20Text.setBackground(null);

        LayoutParams params20 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The last option also gets a 24dp bottom margin; the 2.0 and 1.5 branches set this bottom
        // margin again because their new params replace these.
        params20.setMargins(0, DensityUtils.dp2px(getContext(), 24F), 0, DensityUtils.dp2px(getContext(), 24F));
        if (mSpeed20Text != null) mSpeed20Text.setLayoutParams(params20);
    }
}
