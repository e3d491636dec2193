/*
 * Shows a cancelable dialog with one masked, single-line text field and OK and Cancel buttons, and
 * reports the trimmed text to an InputCallback.
 */
package app.dialog;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import com.garmerio.video.R;

/**
 * 输入对话框：输入一段文字（如分类密码）后确定或取消
 */
public class InputDialogHelper {

    public interface InputCallback {
        void onDismissed(String inputText);

        void onConfirm(String inputText);

        void cancel();
    }

    public static CustomDialog showInputDialog(Activity activity, String title, final InputCallback callback) {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setSingleLine(true);
        CustomDialog.Builder builder = new CustomDialog.Builder(activity, true);
        builder.setTitle(title);
        builder.setView(input);
        // Each button dismisses the dialog itself, since CustomDialog buttons do not. That
        // dismissal also triggers onDismissed, so confirm and cancel are each followed by
        // onDismissed as well.
        builder.setPositiveButton(R.string.input_ok, (dialog, which) -> {
            dialog.dismiss();
            callback.onConfirm(input.getText().toString().trim());
        });
        builder.setNegativeButton(R.string.input_cancel, (dialog, which) -> {
            dialog.dismiss();
            callback.cancel();
        });
        CustomDialog dialog = builder.create();
        // This also runs when the back key closes the dialog, where neither onConfirm nor cancel
        // is called.
        dialog.setOnDismissListener(d -> callback.onDismissed(input.getText().toString().trim()));
        dialog.show();
        return dialog;
    }
}
