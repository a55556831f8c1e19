/*
 * Search bar view for the browser home that takes typed text and either opens it as a URL or sends
 * it to the selected search engine, then hides the search pager. The right-hand button serves as
 * both search and close, and its icon switches as text appears or is cleared. The left icon shows
 * the current engine and opens the engine picker when tapped. While attached, the view receives
 * engine changes through a SettingObserver that it registers in onAttachedToWindow and removes in
 * onDetachedFromWindow. It also brings up the keyboard each time it is attached.
 */
package zentetro.norvitix.video.downloader.locationbar;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.activity.BrowserActivity;
import zentetro.norvitix.video.downloader.home.SearchEngineManager;
import zentetro.norvitix.video.downloader.settings.BrowserSettings;
import zentetro.norvitix.video.downloader.settings.SettingObserver;
import zentetro.norvitix.video.downloader.tab.TabController;
import zentetro.norvitix.video.downloader.utils.InputMethodManagerUtil;
import zentetro.norvitix.video.downloader.utils.UrlUtils;

public class SearchLayout extends FrameLayout implements TextView.OnEditorActionListener, TextWatcher {

    private EditText mSearchEV;
    private ImageView mCancelIV;
    private View mLeftIconLayout;
    private ImageView mLeftIconIV;
    private BrowserActivity mActivity;

    /**
     * Keeps the left icon in step with engine changes, but it only receives them between attach
     * and detach, when it is registered.
     */
    private final SettingObserver mSettingObserver = new SettingObserver(){
        @Override
        public void searchEnginChanged(int type) {
            mLeftIconIV.setImageResource(SearchEngineManager.getInstance().getDrawableByEngineType(type));
        }
    };

    public SearchLayout(BrowserActivity activity) {
        this(activity, null);
    }

    /**
     * The constructors take a BrowserActivity because the view later calls its getHomeRoot and
     * finish.
     */
    public SearchLayout(BrowserActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        mActivity = activity;
        init(activity);
    }

    private void init(Context activity) {
        LayoutInflater.from(activity).inflate(R.layout.search_layout, this);

        findViewById(R.id.mso_search_main_list).setBackgroundColor(
                ContextCompat.getColor(activity, R.color.white));
        findViewById(R.id.mso_sec_text).setBackgroundResource(
                R.drawable.web_url_bar_bg);
        mSearchEV = findViewById(R.id.input_view);
        mSearchEV.setFocusable(true);
        mSearchEV.setFocusableInTouchMode(true);
        mSearchEV.setOnEditorActionListener(this);
        mSearchEV.addTextChangedListener(this);

        mCancelIV = findViewById(R.id.mso_sec_cancel);
        mCancelIV.setColorFilter(Color.WHITE);
        // The text is trimmed first, so whitespace-only input counts as empty and closes the
        // search pager instead of searching.
        mCancelIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mSearchEV.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    gotoSearchUrl(text);
                    InputMethodManagerUtil.hideKeyboard(mSearchEV);
                } else {
                    mActivity.getHomeRoot().hideSearchPager();
                }
            }
        });

        mLeftIconLayout = findViewById(R.id.url_bar_left_icon_layout);
        mLeftIconIV = findViewById(R.id.url_bar_left_icon);
        mLeftIconLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchEngineManager.showEngineSelectPop(mActivity, mLeftIconLayout);
            }
        });
        // The initial icon is set here and set again on attach, because the engine can change
        // while the view is detached.
        mLeftIconIV.setImageResource(SearchEngineManager.getInstance().getSearchEngineDrawable());
    }

    /**
     * The text is shown as the hint while the field itself is cleared. Example: "  cats " gives an
     * empty field with the hint "cats", and null or empty gives the default hint string.
     */
    public void setSearchText(String text) {
        String editText;
        if(TextUtils.isEmpty(text)){
            editText = getContext().getString(R.string.url_bar_default_hint_text);
        }else{
            editText = text.trim();
        }
        mSearchEV.setText("");
        mSearchEV.setHint(editText);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_ACTION_UNSPECIFIED has the same value as IME_NULL, which Android passes for the
        // Enter key, so Enter also triggers a search. Returning true on empty input consumes the
        // action, so nothing happens.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
            String text = mSearchEV.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return true;
            }
            gotoSearchUrl(text);
            InputMethodManagerUtil.hideKeyboard(v);
        }
        return false;
    }

    private void gotoSearchUrl(String text) {
        String url;
        // Text that UrlUtils accepts as a network URL is loaded directly after normalising. Any
        // other text becomes a query URL for the current engine.
        if (UrlUtils.isNetUrl(text)) {
            url = UrlUtils.fixHttpUrl(text);
        } else {
            url = SearchEngineManager.getSearchUrl(text);
        }
        try {
            TabController.getInstance().loadUrl(url, false);
            mActivity.getHomeRoot().hideSearchPager();
        } catch (Exception e) {
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    }

    /**
     * Always returns false, so back presses are never consumed here.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Focus and the soft keyboard are requested after a 100 ms delay instead of immediately.
     */
    public void showKeyBoardDelay() {
        mSearchEV.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearchEV.requestFocus();
                InputMethodManagerUtil.showSoftInput(mSearchEV.getContext(), mSearchEV);
            }
        }, 100);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Posting defers the work until the view is attached and laid out. Clearing focus before
        // requesting it makes the field take focus anew, and then the keyboard is shown.
        mSearchEV.post(new Runnable() {
            @Override
            public void run() {
                mSearchEV.clearFocus();
                mSearchEV.requestFocus();
                InputMethodManagerUtil.showSoftInput(mSearchEV.getContext(), mSearchEV);
            }
        });
        BrowserSettings.getInstance().addSettingObserver(mSettingObserver);
        mLeftIconIV.setImageResource(SearchEngineManager.getInstance().getSearchEngineDrawable());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Non-empty text shows the search icon, so the same button submits the search. Empty text
        // shows the close icon with the white filter applied again.
        if(!TextUtils.isEmpty(s)){
            mCancelIV.setImageResource(R.drawable.ic_search);
        }else{
            mCancelIV.setImageResource(R.drawable.ic_close);
            mCancelIV.setColorFilter(Color.WHITE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onDetachedFromWindow() {
        // The keyboard is hidden and the observer removed before super, so the settings singleton
        // stops holding this view once it leaves the window.
        InputMethodManagerUtil.hideKeyboard(mSearchEV);
        BrowserSettings.getInstance().removeSettingObserver(mSettingObserver);
        super.onDetachedFromWindow();
    }
}
