/*
 * Builds a confirm-style dialog through its Builder. The builder collects a title, a message, an
 * optional extra view and two buttons, and create inflates the fixed layout and fills it. Empty
 * text hides its view and a button without a listener is hidden, so only what was set appears. A
 * button click calls its listener with the dialog and the button kind. Nothing dismisses the
 * dialog on its own, so the listeners must do it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garmerio.video.R;

/**
 * 通用对话框：标题、内容（文字或自定义视图）和确定/取消两个按钮
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.ConfirmDialogStyle);
    }

    public static class Builder {
        public final Context context;
        public final boolean cancelable;
        public String title;
        public String message;
        public View contentView;
        public String positiveText;
        public String negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            // Cancelable by default, so the back key closes the dialog.
            this(context, true);
        }

        public Builder(Context context, boolean cancelable) {
            this.context = context;
            this.cancelable = cancelable;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // The resource-id overloads look up the text from the builder's context right away.
            return setPositiveButton(context.getString(textId), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setContentView(R.layout.dialog_custom);
            dialog.setCancelable(cancelable);
            show(dialog.findViewById(R.id.tv_dialog_title), title);
            show(dialog.findViewById(R.id.tv_dialog_message), message);
            // The extra view goes into the content frame. A view that already has a parent makes
            // addView throw, so one builder's view can go into only one created dialog.
            if (contentView != null) {
                ((FrameLayout) dialog.findViewById(R.id.fl_dialog_content)).addView(contentView);
            }
            bindButton(dialog, dialog.findViewById(R.id.btn_dialog_positive), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, dialog.findViewById(R.id.btn_dialog_negative), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private static void show(TextView view, String text) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        private static void bindButton(final CustomDialog dialog, Button button, String text,
                                       final DialogInterface.OnClickListener listener, final int which) {
            // Without a listener the button is hidden even if text was set. With a listener and
            // null text, the button still shows, just empty.
            if (listener == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can serve both buttons.
            button.setOnClickListener(v -> listener.onClick(dialog, which));
        }
    }
}
