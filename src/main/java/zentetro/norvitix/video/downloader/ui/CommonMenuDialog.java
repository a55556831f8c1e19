/*
 * Builds a themed menu dialog whose content, buttons and callbacks all come from one DialogParams
 * object. MenuDialogBuilder fills the params with defaults and the caller's choices, and build()
 * hands them to the dialog. fillContainer inflates the layout, hides every content block, shows
 * the one picked by contentType, and wires either the two-button or the single-button row. Check
 * state lives in the checked field for MESSAGE_OPTION and in the CommonCheckItemView list for
 * OPTIONS. The button handlers read that state, call the confirm or validate listeners and set
 * resultCode before dismissing. onDismiss reports resultCode and the same check values to the
 * dismiss listener, while applyBackground recolours the views that fillContainer found for day or
 * night.
 */
package zentetro.norvitix.video.downloader.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.util.TypedValue;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.storage.util.ScreenUtils;
import zentetro.norvitix.video.logging.ThemeColors;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CommonMenuDialog extends BaseDialog {
    private ObjectAnimator animator;
    /**
     * Tick state of the single MESSAGE_OPTION checkbox. fillContainer seeds it from
     * params.option.checked and each tap flips it. It is passed to the confirm, validate and
     * dismiss listeners, and for other content types it simply stays false.
     */
    private boolean checked;
    private View customMenuHorLine;
    private View customMenuVerLine;
    private ScrollView mContentScrollLayout;
    private LinearLayout mCustomLayout;
    private LinearLayout mImageLayout;
    private ImageView mImageView;
    private TextView mImageViewTipTv;
    private TextView mMessageOptionTv;
    private TextView mMessageTipTextview;
    private LinearLayout mOptionsLayout;
    /**
     * Holds one view per OptionItem, in list order, and is created only for OPTIONS content with a
     * non-empty list. Otherwise it stays null, which the button handlers and onDismiss check
     * before building a checks array.
     */
    private List<CommonCheckItemView> mOptionsViewList;
    private TextView mTitleTv;
    private TextView messageTextview;
    private TextView negativeTv;
    private TextView neutralTv;
    private TextView positiveTv;
    private DialogParams params;
    private TextView progressDescTv;
    private View progressLayout;
    private ImageView progressbarIv;
    private View rootLayout;
    private View rootView;
    /**
     * Records which button closed the dialog: 1 for negative, 2 for positive, 3 for neutral. It
     * stays 0 when the dialog closes without one of these buttons, and onDismiss hands it to
     * OnDismissListener.
     */
    private int resultCode = 0;

    /**
     * Chooses the positive button's text colour in applyPositiveTone, with one colour source per
     * value.
     */
    public enum ButtonTone {
        DESIRED,
        UNDESIRED,
        ADESIRED
    }

    /**
     * Only the negative button calls this. It passes one value for MESSAGE_OPTION or one per
     * option row for OPTIONS; the other content types never call it.
     */
    public interface OnConfirmListener {
        void onConfirm(boolean... checks);
    }

    /**
     * Receives resultCode and the check values read at close time. The varargs are empty for
     * content types other than MESSAGE_OPTION and OPTIONS, and for OPTIONS the listener is skipped
     * entirely when no rows were built.
     */
    public interface OnDismissListener {
        void onDismissResult(int resultCode, boolean... checks);
    }

    /**
     * Runs after the tap has flipped the state and redrawn the icon, so checked is already the new
     * value.
     */
    public interface OnToggleListener {
        void onToggle(CommonMenuDialog dialog, boolean checked);
    }

    /**
     * Receives the same check values as OnConfirmListener, and is asked only for MESSAGE_OPTION
     * and OPTIONS content. For every other type the positive button closes without consulting it.
     */
    public interface OnValidateListener {
        boolean onValidate(boolean... checks);
    }

    /**
     * OPTION shows a negative and a positive button with a divider between them. Any other value
     * shows only the neutral button.
     */
    public enum ButtonType {
        OPTION,
        CONFIRM
    }

    /**
     * Selects which content block fillContainer makes visible. MESSAGE_TIP and MESSAGE_OPTION show
     * the main message plus one extra line.
     */
    public enum ContentType {
        MESSAGE,
        MESSAGE_TIP,
        MESSAGE_OPTION,
        OPTIONS,
        IMAGE,
        CUSTOM
    }

    /**
     * Input for a checkbox row. The dialog reads label and checked once while filling the layout
     * and never writes the user's choice back here, so results arrive only through the listeners.
     */
    public static class OptionItem {
        public boolean checked;
        public String label;
        public OnToggleListener toggleListener;

        public OptionItem(String label, boolean checked, OnToggleListener listener) {
            this.label = label;
            this.checked = checked;
            this.toggleListener = listener;
        }
    }

    /**
     * Keeps the params object itself, not a copy, so the dialog shares that state with the builder
     * that created it.
     */
    public CommonMenuDialog(DialogParams params) {
        super(params.activity);
        this.params = params;
    }

    @Override // zentetro.norvitix.video.downloader.ui.BaseDialog
    public void fillContainer(ViewGroup parent) {
        // View.inflate with a non-null root attaches the layout to parent and returns parent, so
        // every lookup below searches the whole inflated tree.
        View inflate = View.inflate(getContext(), R.layout.common_dialog_menu, parent);
        this.rootLayout = inflate.findViewById(R.id.root_layout);
        this.rootView = inflate.findViewById(R.id.dialog_layout);
        this.mTitleTv = (TextView) inflate.findViewById(R.id.title_tv);
        this.mContentScrollLayout = (ScrollView) inflate.findViewById(R.id.content_scroll_layout);
        this.mMessageTipTextview = (TextView) inflate.findViewById(R.id.message_tip_tv);
        this.messageTextview = (TextView) inflate.findViewById(R.id.message_tv);
        this.mMessageOptionTv = (TextView) inflate.findViewById(R.id.message_option_tv);
        this.mOptionsLayout = (LinearLayout) inflate.findViewById(R.id.options_layout);
        this.mImageLayout = (LinearLayout) inflate.findViewById(R.id.image_layout);
        this.mImageView = (ImageView) inflate.findViewById(R.id.image_iv);
        this.mImageViewTipTv = (TextView) inflate.findViewById(R.id.image_tv);
        this.mCustomLayout = (LinearLayout) inflate.findViewById(R.id.custom_layout);
        this.negativeTv = (TextView) inflate.findViewById(R.id.negative_tv);
        this.positiveTv = (TextView) inflate.findViewById(R.id.positive_tv);
        this.neutralTv = (TextView) inflate.findViewById(R.id.neutral_tv);
        this.customMenuHorLine = inflate.findViewById(R.id.custom_menu_horline);
        this.customMenuVerLine = inflate.findViewById(R.id.custom_menu_verline);
        this.progressLayout = inflate.findViewById(R.id.progress_layout);
        this.progressbarIv = (ImageView) inflate.findViewById(R.id.progress_icon_iv);
        this.progressDescTv = (TextView) inflate.findViewById(R.id.progress_desc_tv);
        // A null or empty title removes the title row entirely instead of leaving blank space.
        if (!TextUtils.isEmpty(this.params.title)) {
            this.mTitleTv.setVisibility(View.VISIBLE);
            this.mTitleTv.setText(this.params.title);
        } else {
            this.mTitleTv.setVisibility(View.GONE);
        }
        // fixedHeight is written straight into the layout params, so it is in pixels. Scrollbar
        // fading is turned off so the scrollbar stays visible inside the capped box.
        if (this.params.heightFixed) {
            this.mContentScrollLayout.getLayoutParams().height = this.params.fixedHeight;
            this.mContentScrollLayout.requestLayout();
            this.mContentScrollLayout.setScrollbarFadingEnabled(false);
        } else {
            this.mContentScrollLayout.setScrollbarFadingEnabled(true);
        }
        // Every content block starts out GONE so that only the block chosen below becomes visible,
        // even when fillContainer runs again.
        hideAllContent();
        // All three message types share the main text. The plain message wins when both it and
        // spannedMessage are set, and if both are empty the text stays hidden.
        if (this.params.contentType == ContentType.MESSAGE || this.params.contentType == ContentType.MESSAGE_TIP || this.params.contentType == ContentType.MESSAGE_OPTION) {
            if (!TextUtils.isEmpty(this.params.message)) {
                this.messageTextview.setVisibility(View.VISIBLE);
                this.messageTextview.setText(this.params.message);
                // Keeps the current extra spacing and only replaces the multiplier. The builder
                // defaults, 1.0 spacing and Integer.MAX_VALUE lines, leave the text unscaled and
                // unclipped.
                this.messageTextview.setLineSpacing(this.messageTextview.getLineSpacingExtra(), this.params.lineSpacing);
                this.messageTextview.setMaxLines(this.params.maxLines);
            } else if (!TextUtils.isEmpty(this.params.spannedMessage)) {
                this.messageTextview.setVisibility(View.VISIBLE);
                this.messageTextview.setText(this.params.spannedMessage);
                this.messageTextview.setLineSpacing(this.messageTextview.getLineSpacingExtra(), this.params.lineSpacing);
                this.messageTextview.setMaxLines(this.params.maxLines);
            }
            if (this.params.contentType == ContentType.MESSAGE_TIP) {
                if (!TextUtils.isEmpty(this.params.messageTip)) {
                    this.mMessageTipTextview.setVisibility(View.VISIBLE);
                    this.mMessageTipTextview.setText(this.params.messageTip);
                    // The message shrinks to 14sp only when a tip is actually shown; with an empty
                    // tip it keeps its layout size.
                    this.messageTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
                }
            } else if (this.params.contentType == ContentType.MESSAGE_OPTION && this.params.option != null && !TextUtils.isEmpty(this.params.option.label)) {
                this.mMessageOptionTv.setVisibility(View.VISIBLE);
                this.mMessageOptionTv.setText(this.params.option.label);
                this.checked = this.params.option.checked;
                updateOptionIcon(this.checked, isNightMode());
                this.mMessageOptionTv.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        CommonMenuDialog commonMenuDialog = CommonMenuDialog.this;
                        // The steps run in order: flip the state, redraw the icon, then notify the
                        // listener.
                        commonMenuDialog.checked = !commonMenuDialog.checked;
                        CommonMenuDialog commonMenuDialog2 = CommonMenuDialog.this;
                        commonMenuDialog2.updateOptionIcon(commonMenuDialog2.checked, CommonMenuDialog.this.isNightMode());
                        if (CommonMenuDialog.this.params.option.toggleListener != null) {
                            CommonMenuDialog.this.params.option.toggleListener.onToggle(CommonMenuDialog.this, CommonMenuDialog.this.checked);
                        }
                    }
                });
            }
        } else if (this.params.contentType == ContentType.OPTIONS) {
            // A null or empty list leaves the options block hidden and mOptionsViewList null, so
            // the later handlers skip building checks.
            if (this.params.options != null && !this.params.options.isEmpty()) {
                this.mOptionsLayout.setVisibility(View.VISIBLE);
                this.mOptionsLayout.removeAllViews();
                this.mOptionsViewList = new ArrayList();
                // Tracks whether a checked row has already been taken in single-choice mode. For
                // example, checked flags false, true, true produce rows that are unchecked,
                // checked and unchecked.
                boolean checkVisibility = false;
                for (int i = 0; i < this.params.options.size(); i++) {
                    final CommonCheckItemView optionView = new CommonCheckItemView(getContext());
                    OptionItem option = this.params.options.get(i);
                    optionView.setLaber(option.label);
                    if (this.params.singleChoice) {
                        // In single-choice mode only the first checked option is kept checked
                        if (!checkVisibility && option.checked) {
                            optionView.setCheckVisibility(View.VISIBLE);
                            optionView.setCheckState(true);
                            checkVisibility = true;
                        } else {
                            optionView.setCheckState(false);
                        }
                    } else {
                        optionView.setCheckState(option.checked);
                    }
                    optionView.setOnClickListener(new View.OnClickListener() {
                        @Override // android.view.View.OnClickListener
                        public void onClick(View v) {
                            // In single-choice mode, tapping the checked row does nothing, so once
                            // a row is selected one always stays selected. Tapping any other row
                            // clears all rows first and then checks the tapped one.
                            if (CommonMenuDialog.this.params.singleChoice) {
                                if (!optionView.getCheckState()) {
                                    for (CommonCheckItemView clearView : CommonMenuDialog.this.mOptionsViewList) {
                                        clearView.setCheckState(false);
                                    }
                                    optionView.setCheckVisibility(View.VISIBLE);
                                    optionView.setCheckState(true);
                                    return;
                                }
                                return;
                            }
                            // In multi-choice mode each row simply toggles on its own.
                            optionView.setCheckState(!optionView.getCheckState());
                        }
                    });
                    // Each row gets 24dp of side padding and a fixed 48dp height, and its width is
                    // -1, which is MATCH_PARENT.
                    optionView.setPadding(ScreenUtils.dpToPx(getContext(), 24.0f), 0, ScreenUtils.dpToPx(getContext(), 24.0f), 0);
                    this.mOptionsLayout.addView(optionView, new LinearLayout.LayoutParams(-1, ScreenUtils.dpToPx(getContext(), 48.0f)));
                    this.mOptionsViewList.add(optionView);
                }
            }
        } else if (this.params.contentType == ContentType.IMAGE) {
            // The image block is shown even when there is no bitmap or text, keeping whatever the
            // layout defines.
            this.mImageLayout.setVisibility(View.VISIBLE);
            if (this.params.imageBitmap != null) {
                this.mImageView.setImageBitmap(this.params.imageBitmap);
            }
            if (!TextUtils.isEmpty(this.params.imageText)) {
                this.mImageViewTipTv.setText(this.params.imageText);
            }
        } else if (this.params.contentType == ContentType.CUSTOM && this.params.customView != null) {
            this.mCustomLayout.setVisibility(View.VISIBLE);
            this.mCustomLayout.removeAllViews();
            this.mCustomLayout.addView(this.params.customView);
        }
        // Only OPTION gets the two-button row; CONFIRM and any other value fall through to the
        // neutral button.
        if (this.params.buttonType == ButtonType.OPTION) {
            this.negativeTv.setVisibility(View.VISIBLE);
            this.positiveTv.setVisibility(View.VISIBLE);
            this.customMenuVerLine.setVisibility(View.VISIBLE);
            this.neutralTv.setVisibility(View.GONE);
            this.negativeTv.setText(this.params.negativeText);
            this.positiveTv.setText(this.params.positiveText);
            this.negativeTv.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    // Records result 1 first, then runs negativeListener. It then passes the
                    // current check values to confirmListener for MESSAGE_OPTION or OPTIONS, and
                    // finally always closes.
                    CommonMenuDialog.this.resultCode = 1;
                    if (CommonMenuDialog.this.params.negativeListener != null) {
                        CommonMenuDialog.this.params.negativeListener.onClick(CommonMenuDialog.this.negativeTv);
                    }
                    if (CommonMenuDialog.this.params.contentType == ContentType.MESSAGE_OPTION) {
                        if (CommonMenuDialog.this.params.confirmListener != null) {
                            CommonMenuDialog.this.params.confirmListener.onConfirm(CommonMenuDialog.this.checked);
                        }
                    } else if (CommonMenuDialog.this.params.contentType == ContentType.OPTIONS && CommonMenuDialog.this.params.confirmListener != null && CommonMenuDialog.this.mOptionsViewList != null) {
                        // Holds one slot per row in display order. For example, three rows with
                        // only the second one ticked give false, true, false.
                        boolean[] checks = new boolean[CommonMenuDialog.this.mOptionsViewList.size()];
                        for (int i = 0; i < CommonMenuDialog.this.mOptionsViewList.size(); i++) {
                            checks[i] = ((CommonCheckItemView) CommonMenuDialog.this.mOptionsViewList.get(i)).getCheckState();
                        }
                        CommonMenuDialog.this.params.confirmListener.onConfirm(checks);
                    }
                    CommonMenuDialog.this.dismiss(true);
                }
            });
            this.positiveTv.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    boolean validated;
                    // positiveListener runs on every tap, even when the validator then keeps the
                    // dialog open, so it can fire more than once.
                    if (CommonMenuDialog.this.params.positiveListener != null) {
                        CommonMenuDialog.this.params.positiveListener.onClick(CommonMenuDialog.this.positiveTv);
                    }
                    if (CommonMenuDialog.this.params.contentType == ContentType.MESSAGE_OPTION) {
                        if (CommonMenuDialog.this.params.positiveValidator != null) {
                            validated = CommonMenuDialog.this.params.positiveValidator.onValidate(CommonMenuDialog.this.checked);
                        } else {
                            // With no validator nothing blocks closing, so the tap dismisses the
                            // dialog.
                            validated = false;
                        }
                    } else if (CommonMenuDialog.this.params.contentType == ContentType.OPTIONS && CommonMenuDialog.this.params.positiveValidator != null && CommonMenuDialog.this.mOptionsViewList != null) {
                        boolean[] checks = new boolean[CommonMenuDialog.this.mOptionsViewList.size()];
                        for (int i = 0; i < CommonMenuDialog.this.mOptionsViewList.size(); i++) {
                            checks[i] = ((CommonCheckItemView) CommonMenuDialog.this.mOptionsViewList.get(i)).getCheckState();
                        }
                        validated = CommonMenuDialog.this.params.positiveValidator.onValidate(checks);
                    } else {
                        validated = false;
                    }
                    // A validator returning true keeps the dialog open
                    if (!validated) {
                        // A blocked tap never reaches this point, so resultCode keeps its earlier
                        // value.
                        CommonMenuDialog.this.resultCode = 2;
                        CommonMenuDialog.this.dismiss(true);
                    }
                }
            });
        } else {
            // Single-button mode also hides the vertical divider, since there is no pair of
            // buttons to separate.
            this.negativeTv.setVisibility(View.GONE);
            this.positiveTv.setVisibility(View.GONE);
            this.customMenuVerLine.setVisibility(View.GONE);
            this.neutralTv.setVisibility(View.VISIBLE);
            this.neutralTv.setText(this.params.neutralText);
            this.neutralTv.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    // Records result 3 before the listener runs and the dialog closes.
                    CommonMenuDialog.this.resultCode = 3;
                    if (CommonMenuDialog.this.params.neutralListener != null) {
                        CommonMenuDialog.this.params.neutralListener.onClick(CommonMenuDialog.this.neutralTv);
                    }
                    CommonMenuDialog.this.dismiss(true);
                }
            });
        }
        // Applied last from params. A builder that never called setCancelable leaves this false.
        setCancelable(this.params.cancelable);
    }

    @Override // zentetro.norvitix.video.downloader.ui.BaseDialog
    public void applyBackground(boolean isNight) {
        super.applyBackground(isNight);
        this.rootLayout.setBackgroundResource(isNight ? R.drawable.popup_menu_bg_night : R.drawable.popup_menu_bg);
        // The ThemeColors arrays are indexed 0 for day and 1 for night throughout this method.
        this.mTitleTv.setTextColor(ThemeColors.textPrimary[isNight ? 1 : 0]);
        // Goes through setScrollbarThumb; if the reflection fails, the thumb keeps its default
        // look.
        setScrollbarThumb(this.mContentScrollLayout, new ColorDrawable(ThemeColors.scrollThumb[isNight ? 1 : 0]));
        this.mMessageTipTextview.setTextColor(ThemeColors.textTip[isNight ? 1 : 0]);
        this.messageTextview.setTextColor(ThemeColors.textPrimary[isNight ? 1 : 0]);
        this.mMessageOptionTv.setTextColor(ThemeColors.textPrimary[isNight ? 1 : 0]);
        // Redraws the option icon for the new theme without changing checked.
        updateOptionIcon(this.checked, isNight);
        List<CommonCheckItemView> list = this.mOptionsViewList;
        if (list != null) {
            for (CommonCheckItemView item : list) {
                item.applyDayTheme();
            }
        }
        if (isNight) {
            this.mImageView.setColorFilter(getContext().getResources().getColor(R.color.color_filter_for_night_mode), PorterDuff.Mode.MULTIPLY);
        }
        this.mImageViewTipTv.setTextColor(ThemeColors.textSecondary[isNight ? 1 : 0]);
        this.negativeTv.setTextColor(ThemeColors.textSecondary[isNight ? 1 : 0]);
        // Re-applies the configured tone so the positive button's colour follows the theme; a null
        // tone leaves the colour as it was.
        applyPositiveTone(this.params.buttonTone);
        this.neutralTv.setTextColor(getContext().getResources().getColor(isNight ? R.color.g12_n : R.color.g12_d));
        this.progressDescTv.setTextColor(ThemeColors.textPrimary[isNight ? 1 : 0]);
        this.progressbarIv.setImageResource(isNightMode() ? R.drawable.abc_setting_loading_n : R.drawable.abc_setting_loading_d);
        this.customMenuHorLine.setBackground(new ColorDrawable(ThemeColors.divider[isNight ? 1 : 0]));
        this.customMenuVerLine.setBackground(new ColorDrawable(ThemeColors.divider[isNight ? 1 : 0]));
    }

    @Override // zentetro.norvitix.video.downloader.ui.BaseDialog
    public void onDismiss() {
        // Without a dismiss listener nothing is reported, but the animator is still cancelled and
        // the base dismissal still runs.
        if (this.params.dismissListener != null) {
            if (this.params.contentType == ContentType.MESSAGE_OPTION) {
                this.params.dismissListener.onDismissResult(this.resultCode, this.checked);
            } else if (this.params.contentType == ContentType.OPTIONS) {
                List<CommonCheckItemView> list = this.mOptionsViewList;
                if (list != null) {
                    // Reads the rows' state at close time, so it matches the last taps however the
                    // dialog was closed.
                    boolean[] checks = new boolean[list.size()];
                    for (int i = 0; i < this.mOptionsViewList.size(); i++) {
                        checks[i] = this.mOptionsViewList.get(i).getCheckState();
                    }
                    this.params.dismissListener.onDismissResult(this.resultCode, checks);
                }
            } else {
                // Other content types get an empty array, never null.
                this.params.dismissListener.onDismissResult(this.resultCode, new boolean[0]);
            }
        }
        cancelAnimator();
        super.onDismiss();
    }

    private void cancelAnimator() {
        ObjectAnimator objectAnimator = this.animator;
        if (objectAnimator != null && objectAnimator.isRunning()) {
            this.animator.cancel();
        }
    }

    /**
     * Hides the six content blocks only; the title, buttons and progress views are set elsewhere.
     */
    private void hideAllContent() {
        this.messageTextview.setVisibility(View.GONE);
        this.mMessageTipTextview.setVisibility(View.GONE);
        this.mMessageOptionTv.setVisibility(View.GONE);
        this.mOptionsLayout.setVisibility(View.GONE);
        this.mImageLayout.setVisibility(View.GONE);
        this.mCustomLayout.setVisibility(View.GONE);
    }

    // Replaces the scrollbar thumb through the hidden ScrollBarDrawable via reflection
    private void setScrollbarThumb(ScrollView scrollView, Drawable drawable) {
        // Walks View's mScrollCache field, its scrollBar field and that object's
        // setVerticalThumbDrawable method. A missing field or method, or a null cache, throws, and
        // the catch leaves the thumb unchanged.
        try {
            Field scrollCacheField = View.class.getDeclaredField("mScrollCache");
            scrollCacheField.setAccessible(true);
            Object scrollCache = scrollCacheField.get(scrollView);
            Field scrollBarField = scrollCache.getClass().getDeclaredField("scrollBar");
            scrollBarField.setAccessible(true);
            Method setVerticalThumbDrawableMethod = scrollBarField.get(scrollCache).getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            setVerticalThumbDrawableMethod.setAccessible(true);
            setVerticalThumbDrawableMethod.invoke(scrollBarField.get(scrollCache), drawable);
        } catch (Exception e) {
        }
    }

    /**
     * A null tone returns without touching the colour. DESIRED and ADESIRED use fixed colour
     * resources in both themes, while UNDESIRED follows the night flag.
     */
    private void applyPositiveTone(ButtonTone tone) {
        if (tone != null) {
            int idx = isNightMode() ? 1 : 0;
            if (tone == ButtonTone.DESIRED) {
                this.positiveTv.setTextColor(getContext().getResources().getColor(R.color.tips_text_color));
            } else if (tone == ButtonTone.UNDESIRED) {
                this.positiveTv.setTextColor(ThemeColors.undesiredText[idx]);
            } else if (tone == ButtonTone.ADESIRED) {
                this.positiveTv.setTextColor(getContext().getResources().getColor(R.color.color_801972EA));
            }
        }
    }

    /**
     * Needs fillContainer to have run, because positiveTv is found there. A null or empty title
     * keeps the current label, and the tone is applied either way.
     */
    public void updatePositiveButton(String title, ButtonTone tone) {
        if (!TextUtils.isEmpty(title)) {
            this.positiveTv.setText(title);
        }
        applyPositiveTone(tone);
    }

    /**
     * Draws the icon as the left compound drawable and clears the other three sides to 0.
     */
    private void updateOptionIcon(boolean checked, boolean isNight) {
        int checkedRes = isNight ? R.drawable.abc_common_checked_n : R.drawable.abc_common_checked_d;
        int unCheckedRes = isNight ? R.drawable.abc_common_select_n : R.drawable.abc_common_select_d;
        if (checked) {
            this.mMessageOptionTv.setCompoundDrawablesWithIntrinsicBounds(checkedRes, 0, 0, 0);
        } else {
            this.mMessageOptionTv.setCompoundDrawablesWithIntrinsicBounds(unCheckedRes, 0, 0, 0);
        }
    }

    /**
     * Plain holder filled by MenuDialogBuilder; the dialog reads it during fillContainer, so
     * later changes only take effect after the content is inflated again.
     */
    private static class DialogParams {
        public Activity activity;
        public ButtonTone buttonTone;
        public ButtonType buttonType;
        public boolean cancelable;
        public View customView;
        public ContentType contentType;
        public OnConfirmListener confirmListener;
        public int fixedHeight;
        public boolean heightFixed;
        public Bitmap imageBitmap;
        public String imageText;
        public float lineSpacing;
        public int maxLines;
        public String message;
        public String messageTip;
        public String negativeText;
        public View.OnClickListener negativeListener;
        public String neutralText;
        public View.OnClickListener neutralListener;
        public OptionItem option;
        public OnDismissListener dismissListener;
        public List<OptionItem> options;
        public String positiveText;
        public View.OnClickListener positiveListener;
        public boolean singleChoice;
        public SpannableString spannedMessage;
        public String title;
        public OnValidateListener positiveValidator;

        public DialogParams(Activity activity) {
            this.activity = activity;
        }
    }

    /**
     * Every dialog this builder creates reads the same DialogParams, so building twice produces
     * dialogs that share their settings.
     */
    public static class MenuDialogBuilder {
        private final DialogParams params;
        private Activity mActivity;

        /**
         * Defaults to MESSAGE content and two buttons in the DESIRED tone, with no line limit and
         * normal spacing. The cancel and confirm labels come from resources, and the neutral label
         * reuses the confirm string.
         */
        public MenuDialogBuilder(Activity activity) {
            this.mActivity = activity;
            this.params = new DialogParams(activity);
            this.params.contentType = ContentType.MESSAGE;
            this.params.maxLines = Integer.MAX_VALUE;
            this.params.lineSpacing = 1.0f;
            this.params.buttonType = ButtonType.OPTION;
            this.params.buttonTone = ButtonTone.DESIRED;
            this.params.negativeText = this.mActivity.getString(R.string.dialog_cancel);
            this.params.positiveText = this.mActivity.getString(R.string.dialog_confirm);
            this.params.neutralText = this.mActivity.getString(R.string.dialog_confirm);
        }

        public MenuDialogBuilder setTitle(String title) {
            this.params.title = title;
            return this;
        }

        public MenuDialogBuilder setContentType(ContentType contentType) {
            this.params.contentType = contentType;
            return this;
        }

        public MenuDialogBuilder setMessage(String message) {
            this.params.message = message;
            return this;
        }

        public MenuDialogBuilder setCancelable(boolean cancelable) {
            this.params.cancelable = cancelable;
            return this;
        }

        public MenuDialogBuilder setOption(OptionItem option) {
            this.params.option = option;
            return this;
        }

        public MenuDialogBuilder setPositiveButton(String positiveText, View.OnClickListener listener) {
            this.params.positiveText = positiveText;
            this.params.positiveListener = listener;
            return this;
        }

        /**
         * Sets only the validator. positiveListener keeps any earlier value, so both can be active
         * at once.
         */
        public MenuDialogBuilder setPositiveButtonWithValidator(String positiveText, OnValidateListener validator) {
            this.params.positiveText = positiveText;
            this.params.positiveValidator = validator;
            return this;
        }

        public CommonMenuDialog build() {
            return new CommonMenuDialog(this.params);
        }
    }
}
