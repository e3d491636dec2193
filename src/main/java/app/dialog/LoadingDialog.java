package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

    public ProgressBar pb;
    public TextView tvMessage;
    public final TextView tvLabel;
    public int mMax;
    public int mProgress;

    public LoadingDialog(Context context) {
        super(context, 2131755175);
        setContentView(2131492982);
        pb = findViewById(2131296777);
        tvMessage = findViewById(2131296927);
        tvLabel = findViewById(2131296683);
        mMax = pb.getMax();
        mProgress = pb.getProgress();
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
        pb.setMax(mMax);
        pb.setProgress(mProgress);
    }
}
