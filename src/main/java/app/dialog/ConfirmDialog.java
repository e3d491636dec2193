package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerio.video.activity.HomeActivity;

import decoder.StringDecoder;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    public TextView tvHeader;
    public TextView tvMessage;
    public LinearLayout llHome;
    public LinearLayout llLogin;
    public TextView tvLogin;
    public TextView tvHome;
    public Boolean IsReturnHome = false;
    public Context context;

    public ConfirmDialog(Context context) {
        super(context, 2131755178);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(2131493000, null);
        tvHeader = view.findViewById(2131297019);
        tvMessage = view.findViewById(2131297018);
        tvHome = view.findViewById(2131297017);
        tvLogin = view.findViewById(2131297016);
        llHome = view.findViewById(2131296675);
        llLogin = view.findViewById(2131296674);
        setContentView(view);
        llHome.setOnClickListener(this);
        llLogin.setOnClickListener(this);
        applyDim();
    }

    public void setRightText(String text) {
        tvLogin.setText(text);
    }

    public void setLeftText(String text) {
        tvHome.setText(text);
    }

    public void setReturnHome(Boolean returnHome) {
        IsReturnHome = returnHome;
    }

    public void setMessageText(String text) {
        tvMessage.setText(text);
    }

    public final void applyDim() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.dimAmount = 0.5f;
        getWindow().setAttributes(attributes);
    }

    public void setHeaderText(String text) {
        tvHeader.setText(text);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case 2131296674:
                dismiss();
                if (IsReturnHome) {
                    intent = new Intent(context, HomeActivity.class);
                    break;
                }
                return;
            case 2131296675:
                dismiss();
                if (IsReturnHome) {
                    intent = new Intent(StringDecoder.decode("", ""));
                    break;
                }
                System.exit(0);
                return;
            default:
                return;
        }

        context.startActivity(intent);
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void show() {
        getWindow().setWindowAnimations(2131755177);
        setCanceledOnTouchOutside(true);
        super.show();
    }
}
