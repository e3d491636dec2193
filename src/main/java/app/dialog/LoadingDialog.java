/*
 * Shows a progress dialog with a bar, a message and a label that the user cannot dismiss. It keeps
 * the bar's max and progress in mMax and mProgress and writes them back to the bar in show, so
 * values set before the dialog appears are in place once it is visible.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.garmerio.video.R;

public class LoadingDialog extends Dialog {

    public ProgressBar pb;
    public TextView tvMessage;
    public final TextView tvLabel;
    public int mMax;
    public int mProgress;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogStyle);
        setContentView(R.layout.dialog_loading);
        pb = findViewById(R.id.pb_loading);
        tvMessage = findViewById(R.id.tv_loading_message);
        tvLabel = findViewById(R.id.tv_loading_label);
        // Starts from the bar's own layout values, so show restores those values if nothing else
        // has been set.
        mMax = pb.getMax();
        mProgress = pb.getProgress();
        // Back presses and outside touches cannot close it; code must dismiss it.
        setCancelable(false);
    }

    public void setMaxProgress(int maxProgress) {
        mMax = maxProgress;
        pb.setMax(maxProgress);
    }

    public void setLabel(String label) {
        tvLabel.setText(label);
    }

    public void setProgress(int progress) {
        mProgress = progress;
        pb.setProgress(progress);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    @Override
    public void show() {
        super.show();
        // Reapplied after super.show, so the bar shows the last stored values.
        pb.setMax(mMax);
        pb.setProgress(mProgress);
    }
}
