/*
 * Shows a dialog with the loading layout, whose single line of text is set from a string resource.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.garmerio.video.R;

/**
 * 加载中对话框：显示一句提示，可按返回键取消
 */
public class LoadingMessageDialog extends Dialog {

    public final TextView tvMessage;

    public LoadingMessageDialog(Context context) {
        super(context, R.style.LoadingDialogStyle);
        setContentView(R.layout.dialog_loading_message);
        // The text view is found once, in the constructor, so setMessage can be called before
        // show.
        tvMessage = findViewById(R.id.tv_loading_message);
    }

    public void setMessage(int resId) {
        tvMessage.setText(resId);
    }
}
