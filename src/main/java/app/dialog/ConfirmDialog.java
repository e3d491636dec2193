/*
 * Shows a two-choice confirmation dialog with a header, a message and two clickable areas, and
 * dims what lies behind it to half. Callers set the texts and the IsReturnHome flag before showing
 * it. When the flag is true, either choice dismisses the dialog and starts an activity with a
 * fade. When it is false, the login choice only dismisses and the home choice ends the process.
 */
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

import com.garmerio.video.R;
import com.garmerio.video.activity.HomeActivity;

import decoder.StringDecoder;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    public TextView tvHeader;
    public TextView tvMessage;
    public LinearLayout llHome;
    public LinearLayout llLogin;
    public TextView tvLogin;
    public TextView tvHome;
    /**
     * Chooses what the two clickable areas do; false by default.
     */
    public Boolean IsReturnHome = false;
    public Context context;

    public ConfirmDialog(Context context) {
        super(context, R.style.ConfirmDialogStyle);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        tvHeader = view.findViewById(R.id.tv_confirm_header);
        tvMessage = view.findViewById(R.id.tv_confirm_message);
        tvHome = view.findViewById(R.id.tv_confirm_home);
        tvLogin = view.findViewById(R.id.tv_confirm_login);
        llHome = view.findViewById(R.id.ll_confirm_home);
        llLogin = view.findViewById(R.id.ll_confirm_login);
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

    /**
     * dimAmount 0.5 darkens the content behind the dialog to half strength; the constructor calls
     * this after setting the content view.
     */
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
        // Each case either breaks out with an intent to start or returns; only a break reaches
        // startActivity.
        switch (v.getId()) {
            case R.id.ll_confirm_login:
                dismiss();
                if (IsReturnHome) {
                    intent = new Intent(context, HomeActivity.class);
                    break;
                }
                return;
            case R.id.ll_confirm_home:
                dismiss();
                if (IsReturnHome) {
                    // The home choice builds an intent from an action string rather than a class.
                    intent = new Intent(StringDecoder.decode("", ""));
                    break;
                }
                // With IsReturnHome false, the home choice exits the whole process after
                // dismissing.
                System.exit(0);
                return;
            default:
                return;
        }

        // The fade transition casts context to Activity, so the dialog must have been built with
        // an Activity.
        context.startActivity(intent);
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void show() {
        // The window animation is set on every show, and a touch outside the dialog cancels it.
        getWindow().setWindowAnimations(R.style.DialogAnimation);
        setCanceledOnTouchOutside(true);
        super.show();
    }
}
