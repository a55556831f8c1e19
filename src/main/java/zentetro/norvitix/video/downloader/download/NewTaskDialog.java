/*
 * Dialog where the user pastes a link and starts a download from it. A text watcher keeps mTaskStr
 * and the add button's clickable state and color in step with the input. Pressing add disables the
 * button, shows a checking message, and asks DownloadFileFacade whether the URL is supported. An
 * empty mime type means the URL is rejected: the message is restored and a toast is shown.
 * Otherwise a download starts with the checked URL and mime type, and the dialog closes.
 */
package zentetro.norvitix.video.downloader.download;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;

import zentetro.norvitix.lib.BaseApp;
import zentetro.norvitix.video.downloader.R;
import zentetro.norvitix.video.downloader.download.base.DownloadHelper;
import zentetro.norvitix.video.downloader.download.base.DownloadParam;
import us.zaltemex.common.utils.ThreadUtils;

public class NewTaskDialog extends Dialog {

    private TextInputEditText textInputEditText;
    private TextView addBtn;
    private String mTaskStr;
    TextView textDes;

    public NewTaskDialog(Context context) {
        super(context);
    }
    /**
     * Must be called before the dialog is shown, because onCreate is where the value is copied
     * into the field.
     */
    public void setTaskStr(String taskStr){
        this.mTaskStr = taskStr;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_task);

        TextView cancelBtn = findViewById(R.id.new_task_cancel);
        ImageView cleanBtn = findViewById(R.id.clear_link);
        addBtn = findViewById(R.id.new_task_add);
        textDes = findViewById(R.id.new_task_des);
        textInputEditText = findViewById(R.id.new_task_edit_filed);
        // The preset text is applied before the watcher is attached, so only the orange color is
        // set here. The watcher does not change clickability for this text.
        if(mTaskStr!=null){
            textInputEditText.setText(mTaskStr);
            addBtn.setTextColor(0xFFFF6D00);
        }
        // toggle the add button's clickability and text color as the link text changes.
        textInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Orange text means the button is active, and translucent black means it is
                // inactive. mTaskStr becomes null when the field is empty.
                if(s!=null && s.length()!=0){
                    addBtn.setClickable(true);
                    addBtn.setTextColor(0xFFFF6D00);
                    mTaskStr = s.toString();
                }else{
                    addBtn.setClickable(false);
                    addBtn.setTextColor(0x61000000);
                    mTaskStr = null;
                }

            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        cancelBtn.setOnClickListener(view -> {
            NewTaskDialog.this.dismiss();
        });

        cleanBtn.setOnClickListener(view->{
           // Clearing the field fires the watcher, which disables the add button.
           textInputEditText.setText("");
        });

        addBtn.setOnClickListener(view->{
            Editable editable = textInputEditText.getText();
            // The button is disabled at once to block repeated taps while the asynchronous check
            // runs.
            if(editable!=null && editable.length()!=0){
                addBtn.setClickable(false);
                addBtn.setTextColor(0x61000000);
                String url = textInputEditText.getText().toString();
                textDes.setText(R.string.new_task_des_2);
                DownloadFileFacade.checkDownloadUrlSupported(url, new DownloadFileFacade.CheckUrlListener() {
                    @Override
                    public void onResult(String url, String checkedMimeType) {
                        // An empty mime type is the rejected case. That branch posts its view
                        // updates to the UI thread, and the null check guards against textDes
                        // being gone. The add button stays disabled until the text is edited
                        // again.
                        if(checkedMimeType.equals("")){
                            ThreadUtils.postOnUiThread(()->{
                                if(textDes!=null){
                                    textDes.setText(R.string.new_task_des);
                                }
                                Toast.makeText(BaseApp.getContext(),BaseApp.getContext().getString(R.string.new_task_toast_not_supported),Toast.LENGTH_LONG).show();
                            });
                            return;
                        }else{
                            // The URL passed back by the check is the one used, together with the
                            // mime type it found.
                            DownloadParam param = new DownloadParam().setUrl(url).setMimeType(checkedMimeType);
                            DownloadHelper.startDownload(param);
                            NewTaskDialog.this.dismiss();
                            return;
                        }
                    }
                });
            }

        });
    }

}
