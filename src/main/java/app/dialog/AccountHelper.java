/*
 * Builds the account dialogs for signing in with a code, binding or changing a phone number and
 * confirming a logout, and sends each form to the server as an encrypted, signed POST. Every
 * method works on shared static state: the Context, the result callback, the countdown label and
 * the main Handler. Only showEditDialog and showLogoutDialog set context, so one of them must run
 * before any other method uses it. A button press reads the EditText fields and builds a payload
 * that ends in a Unix timestamp. The payload is encrypted with Rc4Cipher under a key read from
 * Hawk and signed with DigestUtil, and both values are posted; the reply's status and encrypted
 * message decide between a success path and an error toast.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.garmerio.video.R;
import com.garmerio.video.activity.UserActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.AppConfig;
import app.AppUtils;
import app.DateUtils;
import app.DigestUtil;
import app.Rc4Cipher;
import decoder.StringDecoder;
import http.HttpClient;
import callback.RequestCallback;
import model.HttpParams;
import model.HttpResponse;
import security.SecurityGuard;

/**
 * Declared abstract and holds only static members, so every dialog it opens shares one set of
 * fields.
 */
public abstract class AccountHelper {

    /**
     * Seconds left before another code can be requested; countdownTask lowers it and resets it to
     * 180 at zero, and sendCode resets it to 180 before each request.
     */
    public static int countdown = 180;
    /**
     * Receiver for a successful binding; submitBinding and submitBindingOther call it with the
     * other code and phone and then set it to null, so it fires at most once per assignment.
     */
    public static UserActivity.ResultCallback callback;
    /**
     * Most recent dialog built by showCodeDialog or showEditDialog.
     */
    public static Dialog activeDialog;
    // Message 14: a request failed; its loading dialog closes and the failure shows
    public final static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Callbacks post 14 from onError and after a JSON parse failure; any other what value
            // is ignored.
            if (msg.what == 14) {
                AppUtils.dismissDialog();
                AppUtils.showToast(context, context.getString(R.string.error_request_failed), R.drawable.toast_error);
            }
        }
    };
    /**
     * Shared Context used for strings, toasts, inflation and dialog builders.
     */
    public static Context context;
    /**
     * Countdown label of the dialog inflated last; each new dialog replaces it, so the countdown
     * always writes to the newest label.
     */
    public static TextView countText;

    // Updates the resend countdown once a second until it reaches zero
    public static final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // With no label set, the task does nothing and does not reschedule itself.
            if (countText != null) {
                if (countdown > 0) {
                    // Post-decrement shows the current value, then lowers it: with countdown at
                    // 180 the label reads 180 plus the suffix, and one second later it reads 179.
                    countText.setText(countdown-- + context.getString(R.string.countdown_suffix));
                    handler.postDelayed(this, 1000);
                } else {
                    // At zero the label returns to the request text and the counter resets, so the
                    // next successful sendCode starts again from 180.
                    countText.setText(context.getString(R.string.get_code));
                    countdown = 180;
                    // Drops any other queued copy of the task, so the loop ends here.
                    handler.removeCallbacks(countdownTask);
                }
            }
        }
    };

    /**
     * Shows a dialog holding the given account, a phone field and a code field. The positive
     * button hands them to submitWithUrl, and tapping the countdown label requests a code. It
     * reads context without setting it, so context must already be set.
     */
    public static void showCodeDialog(String account) {
        SecurityGuard.warn(context.getString(R.string.security_warn));
        // Terminate the app when the integrity check fails
        if (SecurityGuard.isTampered(context)) {
            Process.killProcess(Process.myPid());
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        final View view = View.inflate(context, R.layout.dialog_code, null);
        countText = view.findViewById(R.id.tv_code_countdown);
        final EditText accountText = view.findViewById(R.id.et_account);
        final EditText codeInput = view.findViewById(R.id.et_code_input);
        // The account field is display only; it shows the passed value but cannot take focus for
        // editing.
        accountText.setFocusable(false);
        accountText.setText(account);
        final EditText phoneInput = view.findViewById(R.id.et_phone);
        // Requests a code for whatever is typed in the phone field at tap time, tagged with a
        // fixed code type.
        countText.setOnClickListener(v -> sendCode(phoneInput, StringDecoder.decode("", "")));
        builder.setView(view);
        // The URL is assembled inside the lambda, so it is built when the button is pressed, from
        // AppConfig.mediaBaseUrl, a path read from Hawk and a fixed suffix.
        builder.setPositiveButton(StringDecoder.decode("", ""), (dialogInterface, i) -> submitWithUrl(dialogInterface, phoneInput, codeInput, AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "")));
        builder.setNegativeButton(StringDecoder.decode("", ""), (dialogInterface, i) -> dialogInterface.dismiss());
        activeDialog = builder.create();
        activeDialog.show();
    }

    /**
     * Validates the bind form and posts both the current phone and code and the other phone and
     * code, plus the device id. Reached from showEditDialog in bind mode through confirmSubmit. On
     * status 200 it stops the countdown, closes the dialog, clears all pending handler work and
     * passes the other code and phone to the callback.
     */
    public static void submitBinding(final DialogInterface dialogInterface, final EditText phoneInput, final EditText codeInput, final EditText otherPhoneInput, final EditText otherCodeInput) {
        SecurityGuard.warn(context.getString(R.string.security_warn));
        if (SecurityGuard.isTampered(context)) {
            Process.killProcess(Process.myPid());
        }
        // All four fields are trimmed, so input made only of whitespace counts as empty in the
        // checks below.
        String mainPhone = phoneInput.getText().toString().trim();
        String mainCode = codeInput.getText().toString().trim();
        String phone = otherPhoneInput.getText().toString().trim();
        String code = otherCodeInput.getText().toString().trim();

        // Payload order is other phone, other code, current phone, current code, device id, then
        // Unix time, joined by separators from StringDecoder.
        String payload = StringDecoder.decode("", "") + phone + StringDecoder.decode("", "") + code + StringDecoder.decode("", "") + mainPhone + StringDecoder.decode("", "") + mainCode + StringDecoder.decode("", "") + AppUtils.getDeviceId(context) + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        // RC4 under a key read from Hawk, returned as hex text.
        String encryptedString = Rc4Cipher.encryptHex(payload, Hawk.get(StringDecoder.decode("", ""), ""));
        // The signature is a digest of the plaintext payload followed by a separator and another
        // Hawk value; it is sent alongside the ciphertext.
        String signature = DigestUtil.hexDigest(payload + StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), ""));

        // Checks run in the order current phone, other phone, other code, current code; only the
        // first empty field gets a toast, and no request is sent.
        if (TextUtils.isEmpty(mainPhone)) {
            AppUtils.showToast(context, context.getString(R.string.phone_empty), R.drawable.toast_error);
        } else if (TextUtils.isEmpty(phone)) {
            AppUtils.showToast(context, context.getString(R.string.other_phone_hint), R.drawable.toast_error);
        } else if (TextUtils.isEmpty(code)) {
            AppUtils.showToast(context, context.getString(R.string.other_code_empty), R.drawable.toast_error);
        } else if (TextUtils.isEmpty(mainCode)) {
            AppUtils.showToast(context, context.getString(R.string.code_empty), R.drawable.toast_error);
        } else {
            // The loading dialog stays up until onSuccess dismisses it or message 14 does.
            AppUtils.showDialog(context, R.string.binding_phone);
            HttpParams httpParams = new HttpParams();
            httpParams.put(StringDecoder.decode("", ""), encryptedString, new boolean[0]);
            httpParams.put(StringDecoder.decode("", ""), signature, new boolean[0]);
            HttpClient.post(AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "")).params(httpParams).execute(new RequestCallback() {
                @Override
                public void onError(HttpResponse response) {
                    // Routed through the handler so that handleMessage closes the loading dialog
                    // and shows the failure toast.
                    handler.sendEmptyMessage(14);
                }

                @Override
                public void onSuccess(HttpResponse response) {
                    String body = (String) response.body();
                    // Dismissed before the body is checked, so a null body still closes the
                    // loading dialog, but with no toast.
                    AppUtils.dismissDialog();
                    if (body != null) {
                        try {
                            JSONObject json = new JSONObject(body);
                            // optInt yields 0 when the status field is missing or not a number,
                            // which leads to the error toast.
                            int status = json.optInt(StringDecoder.decode("", ""));
                            // The reply message is RC4 encrypted under the Hawk key and URL
                            // encoded; it is decrypted first, then URL decoded.
                            String message = AppUtils.urlDecode(Rc4Cipher.decrypt(json.optString(StringDecoder.decode("", "")), Hawk.get(StringDecoder.decode("", ""), "")));
                            if (status == 200) {
                                // Stops the resend countdown before the dialog it writes to is
                                // closed.
                                handler.removeCallbacks(countdownTask);
                                if (dialogInterface != null) {
                                    dialogInterface.dismiss();
                                }
                                // Clears every pending callback and message on the shared handler,
                                // including any queued 14.
                                handler.removeCallbacksAndMessages(null);
                                if (getCallback() != null) {
                                    getCallback().onResult(code, phone);
                                    setCallback(null);
                                }
                                AppUtils.showToast(context, message, R.drawable.toast_success);
                                return;
                            }
                            // Any status other than 200 shows the decrypted server message as an
                            // error.
                            AppUtils.showToast(context, message, R.drawable.toast_error);
                        } catch (JSONException e) {
                            // A body that is not valid JSON is reported the same way as a network
                            // failure.
                            e.printStackTrace();
                            handler.sendEmptyMessage(14);
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the edit dialog and stores ctx and resultCallback in the shared fields used by every
     * later request. With bindMode true, the labels and hints switch to binding text and the
     * positive button goes to confirmSubmit, whose payload includes the device id; otherwise it
     * goes to submitBindingOther.
     */
    public static void showEditDialog(Context ctx, boolean bindMode, UserActivity.ResultCallback resultCallback) {
        context = ctx;
        callback = resultCallback;
        SecurityGuard.warn(context.getString(R.string.security_warn));
        if (SecurityGuard.isTampered(context)) {
            Process.killProcess(Process.myPid());
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        final View view = View.inflate(context, R.layout.dialog_edit_account, null);
        countText = view.findViewById(R.id.tv_code_countdown);
        final EditText phoneInput = view.findViewById(R.id.et_phone);
        final EditText codeInput = view.findViewById(R.id.et_code_input);
        final EditText otherCodeInput = view.findViewById(R.id.et_other_code);
        final EditText otherPhoneInput = view.findViewById(R.id.et_other_phone);
        // Only bind mode relabels; otherwise the layout keeps its own labels and hints.
        if (bindMode) {
            TextView firstLabel = view.findViewById(R.id.tv_label_first);
            TextView secondLabel = view.findViewById(R.id.tv_label_second);
            firstLabel.setText(context.getString(R.string.bind_label_current));
            secondLabel.setText(context.getString(R.string.bind_label_new));
            phoneInput.setHint(context.getString(R.string.bind_phone_hint));
            otherPhoneInput.setHint(context.getString(R.string.other_phone_hint));
        }
        // The code is always requested for the first phone field, never the other one.
        countText.setOnClickListener(v -> sendCode(phoneInput, StringDecoder.decode("", "")));
        builder.setView(view);
        builder.setPositiveButton(StringDecoder.decode("", ""), (dialogInterface, i) -> {
            if (bindMode) {
                confirmSubmit(dialogInterface, phoneInput, codeInput, otherPhoneInput, otherCodeInput);
            } else {
                submitBindingOther(dialogInterface, phoneInput, codeInput, otherPhoneInput, otherCodeInput);
            }
        });
        builder.setNegativeButton(StringDecoder.decode("", ""), (dialogInterface, i) -> dialogInterface.dismiss());
        activeDialog = builder.create();
        activeDialog.show();
    }

    /**
     * Forwards its arguments unchanged to submitBinding.
     */
    public static void confirmSubmit(DialogInterface dialogInterface, EditText phoneInput, EditText codeInput, EditText otherPhoneInput, EditText otherCodeInput) {
        submitBinding(dialogInterface, phoneInput, codeInput, otherPhoneInput, otherCodeInput);
    }

    public static UserActivity.ResultCallback getCallback() {
        return callback;
    }

    /**
     * Replaces the shared callback and returns the argument; passing null clears it, as the
     * success paths do after one call.
     */
    public static UserActivity.ResultCallback setCallback(UserActivity.ResultCallback resultCallback) {
        callback = resultCallback;
        return resultCallback;
    }

    /**
     * Posts the phone and code from showCodeDialog to the given url. On success it stops the
     * countdown, closes the dialog, clears the handler and shows the server message; unlike the
     * binding requests, it invokes no callback.
     */
    public static void submitWithUrl(final DialogInterface dialogInterface, EditText phoneInput, EditText codeInput, String url) {
        SecurityGuard.warn(context.getString(R.string.security_warn));
        if (SecurityGuard.isTampered(context)) {
            Process.killProcess(Process.myPid());
        }
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();

        // Payload order is a Hawk value, phone, code, then Unix time.
        String payload = StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "") + phone + StringDecoder.decode("", "") + code + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        String encryptedString = Rc4Cipher.encryptHex(payload, Hawk.get(StringDecoder.decode("", ""), ""));
        String signature = DigestUtil.hexDigest(payload + StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), ""));
        // Phone is checked before code; an empty field shows a toast and nothing is sent.
        if (TextUtils.isEmpty(phone)) {
            AppUtils.showToast(context, context.getString(R.string.phone_empty), R.drawable.toast_error);
        } else if (TextUtils.isEmpty(code)) {
            AppUtils.showToast(context, context.getString(R.string.code_empty), R.drawable.toast_error);
        } else {
            AppUtils.showDialog(context, R.string.signing_in);
            HttpParams httpParams = new HttpParams();
            httpParams.put(StringDecoder.decode("", ""), encryptedString, new boolean[0]);
            httpParams.put(StringDecoder.decode("", ""), signature, new boolean[0]);
            HttpClient.post(url).params(httpParams).execute(new RequestCallback() {
                @Override
                public void onError(HttpResponse response) {
                    handler.sendEmptyMessage(14);
                }

                @Override
                public void onSuccess(HttpResponse response) {
                    String body = (String) response.body();
                    // The reply is handled as in submitBinding: status 200 means success, and the
                    // message is decrypted with the Hawk key and then URL decoded.
                    AppUtils.dismissDialog();
                    if (body != null) {
                        try {
                            JSONObject json = new JSONObject(body);
                            int status = json.optInt(StringDecoder.decode("", ""));
                            String message = AppUtils.urlDecode(Rc4Cipher.decrypt(json.optString(StringDecoder.decode("", "")), Hawk.get(StringDecoder.decode("", ""), "")));
                            if (status == 200) {
                                handler.removeCallbacks(countdownTask);
                                if (dialogInterface != null) {
                                    dialogInterface.dismiss();
                                }
                                handler.removeCallbacksAndMessages(null);
                                AppUtils.showToast(context, message, R.drawable.toast_success);
                                return;
                            }
                            AppUtils.showToast(context, message, R.drawable.toast_error);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(14);
                        }
                    }
                }
            });
        }
    }

    /**
     * Asks the user to confirm a logout. Confirming closes this dialog and opens showCodeDialog
     * with path as the account. Cancelling stores 1 in Hawk under path plus a fixed suffix.
     */
    public static void showLogoutDialog(Context ctx, final String path) {
        // Set before the integrity check and before showCodeDialog, both of which read context.
        context = ctx;
        SecurityGuard.warn(context.getString(R.string.security_warn));
        if (SecurityGuard.isTampered(context)) {
            Process.killProcess(Process.myPid());
        }
        final CustomDialog.Builder builder = new CustomDialog.Builder(context, true);
        builder.setTitle(context.getString(R.string.logout_title));
        builder.setMessage(context.getString(R.string.logout_message));
        builder.setPositiveButton(context.getString(R.string.logout_confirm), (dialogInterface, i) -> {
            dialogInterface.dismiss();
            showCodeDialog(path);
        });
        builder.setNegativeButton(context.getString(R.string.logout_cancel), (dialogInterface, i) -> {
            // The key includes path, so each path keeps its own flag.
            Hawk.put(path + StringDecoder.decode("", ""), 1);
            dialogInterface.dismiss();
        });
        builder.create().show();
    }

    /**
     * Requests a verification code for the phone in phoneInput with the given code type. It resets
     * countdown to 180 at once, even if the phone then turns out to be empty. Only a status 200
     * reply starts countdownTask. Unlike the submit methods, it runs no integrity check.
     */
    public static void sendCode(final EditText phoneInput, String codeType) {
        countdown = 180;
        String phone = phoneInput.getText().toString().trim();
        String payload = StringDecoder.decode("", "") + phone + StringDecoder.decode("", "") + codeType + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        String encryptedString = Rc4Cipher.encryptHex(payload, Hawk.get(StringDecoder.decode("", ""), ""));
        String signature = DigestUtil.hexDigest(payload + StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), ""));
        String url = AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "");
        // An empty phone shows a toast and returns before any loading dialog or request.
        if (TextUtils.isEmpty(phone)) {
            AppUtils.showToast(context, context.getString(R.string.phone_empty), R.drawable.toast_error);
            return;
        }

        AppUtils.showDialog(context, R.string.sending_request);
        HttpParams httpParams = new HttpParams();
        httpParams.put(StringDecoder.decode("", ""), encryptedString, new boolean[0]);
        httpParams.put(StringDecoder.decode("", ""), signature, new boolean[0]);
        HttpClient.post(url).params(httpParams).execute(new RequestCallback() {
            @Override
            public void onError(HttpResponse response) {
                handler.sendEmptyMessage(14);
            }

            @Override
            public void onSuccess(HttpResponse response) {
                String body = (String) response.body();
                AppUtils.dismissDialog();
                if (body != null) {
                    try {
                        JSONObject json = new JSONObject(body);
                        int status = json.optInt(StringDecoder.decode("", ""));
                        String message = AppUtils.urlDecode(Rc4Cipher.decrypt(json.optString(StringDecoder.decode("", "")), Hawk.get(StringDecoder.decode("", ""), "")));
                        if (status == 200) {
                            // Removing first keeps a single copy of the task queued; if two copies
                            // ran, the counter would drop twice per second.
                            handler.removeCallbacks(countdownTask);
                            // post runs the first tick right away, so the label shows 180 with the
                            // suffix at once.
                            handler.post(countdownTask);
                            AppUtils.showToast(context, message, R.drawable.toast_success);
                            return;
                        }
                        AppUtils.showToast(context, message, R.drawable.toast_error);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(14);
                    }
                }
            }
        });
    }

    /**
     * Follows the same flow as submitBinding. Its payload holds other phone, current phone,
     * current code and Unix time. The other code is checked for emptiness and passed to the
     * callback, but it is not part of the payload.
     */
    public static void submitBindingOther(final DialogInterface dialogInterface, final EditText phoneInput, final EditText codeInput, final EditText otherPhoneInput, final EditText otherCodeInput) {
        SecurityGuard.warn(context.getString(R.string.security_warn));
        if (SecurityGuard.isTampered(context)) {
            Process.killProcess(Process.myPid());
        }
        String mainPhone = phoneInput.getText().toString().trim();
        String mainCode = codeInput.getText().toString().trim();
        String phone = otherPhoneInput.getText().toString().trim();
        String code = otherCodeInput.getText().toString().trim();

        String payload = StringDecoder.decode("", "") + phone + StringDecoder.decode("", "") + mainPhone + StringDecoder.decode("", "") + mainCode + StringDecoder.decode("", "") + DateUtils.currentUnixTime();
        String encryptedString = Rc4Cipher.encryptHex(payload, Hawk.get(StringDecoder.decode("", ""), ""));
        String signature = DigestUtil.hexDigest(payload + StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), ""));
        String url = AppConfig.mediaBaseUrl + Hawk.get(StringDecoder.decode("", ""), "") + StringDecoder.decode("", "");

        // Checks run in the order current phone, other code, other phone, current code, which
        // differs from submitBinding.
        if (TextUtils.isEmpty(mainPhone)) {
            AppUtils.showToast(context, context.getString(R.string.phone_empty), R.drawable.toast_error);
        } else if (TextUtils.isEmpty(code)) {
            AppUtils.showToast(context, context.getString(R.string.other_code_empty), R.drawable.toast_error);
        } else if (TextUtils.isEmpty(phone)) {
            AppUtils.showToast(context, context.getString(R.string.other_phone_hint), R.drawable.toast_error);
        } else if (TextUtils.isEmpty(mainCode)) {
            AppUtils.showToast(context, context.getString(R.string.code_empty), R.drawable.toast_error);
        } else {
            AppUtils.showDialog(context, R.string.sending_request);
            HttpParams httpParams = new HttpParams();
            httpParams.put(StringDecoder.decode("", ""), encryptedString, new boolean[0]);
            httpParams.put(StringDecoder.decode("", ""), signature, new boolean[0]);
            HttpClient.post(url).params(httpParams).execute(new RequestCallback() {
                @Override
                public void onError(HttpResponse response) {
                    handler.sendEmptyMessage(14);
                }

                @Override
                public void onSuccess(HttpResponse response) {
                    String body = (String) response.body();
                    AppUtils.dismissDialog();
                    if (body != null) {
                        try {
                            JSONObject json = new JSONObject(body);
                            int status = json.optInt(StringDecoder.decode("", ""));
                            String message = AppUtils.urlDecode(Rc4Cipher.decrypt(json.optString(StringDecoder.decode("", "")), Hawk.get(StringDecoder.decode("", ""), "")));
                            if (status == 200) {
                                handler.removeCallbacks(countdownTask);
                                handler.removeCallbacksAndMessages(null);
                                if (dialogInterface != null) {
                                    dialogInterface.dismiss();
                                }
                                handler.removeCallbacksAndMessages(null);
                                if (getCallback() != null) {
                                    getCallback().onResult(code, phone);
                                    setCallback(null);
                                }
                                AppUtils.showToast(context, message, R.drawable.toast_success);
                                return;
                            }
                            AppUtils.showToast(context, message, R.drawable.toast_error);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(14);
                        }
                    }
                }
            });
        }
    }
}
