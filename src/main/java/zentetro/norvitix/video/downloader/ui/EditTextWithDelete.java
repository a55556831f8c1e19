/*
 * Puts an EditText beside a delete icon that is visible only while the field has text; tapping the
 * icon clears the field.
 */
package zentetro.norvitix.video.downloader.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import zentetro.norvitix.video.downloader.R;

public class EditTextWithDelete extends RelativeLayout implements TextWatcher, View.OnClickListener {

    private EditText mInputView;
    private ImageView mUrlDel;

    public EditTextWithDelete(Context context) {
        this(context, null);
    }

    public EditTextWithDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor nothing is inflated, so both view fields stay null.
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.inputview_with_del, this);
            mUrlDel = (ImageView) findViewById(R.id.url_del);
            mUrlDel.setColorFilter(Color.parseColor("#8A000000"));
            mUrlDel.setOnClickListener(this);
            mInputView = (EditText) findViewById(R.id.input_view);
            mInputView.addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This runs on every edit, including the clear in onClick, so emptying the field hides the
        // icon without further calls.
        showDeleteButton(!TextUtils.isEmpty(s));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.url_del) {
            // Setting empty text fires onTextChanged, which hides the delete icon.
            mInputView.setText("");
        }
    }

    private void showDeleteButton(boolean isShow) {
        // GONE rather than INVISIBLE, so the icon takes no space while it is hidden.
        mUrlDel.setVisibility(isShow ? VISIBLE : GONE);
    }
}
