/*
 * Shown after a crash so the user can restart the app or view and report the error. The detail
 * button reads the error text from the launching intent through CrashHandler and shows it in a
 * dialog. A number stored in Hawk decides whether that dialog also offers a report button.
 * Reporting writes the text to a file in the app's files directory, then sends it either as an
 * HTTP post to AppConfig.crashUploadUrl or as an SMTP mail built from settings stored in Hawk, and
 * another Hawk value chooses between the two. A confirmed send starts countdownTask, which shows a
 * toast each second and then restarts the app through CrashHandler, using the configuration
 * carried in the intent.
 */
package com.garmerio.video.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import com.garmerio.video.R;
import com.garmerio.video.domain.LogMail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

import decoder.StringDecoder;

import app.AppConfig;
import app.AppUtils;

import callback.RequestCallback;
import crash.CrashHandler;
import h1.CrashConfig;
import http.HttpClient;
import model.HttpResponse;

import security.SecurityGuard;

/**
 * @description: 简单粗暴地崩溃异常捕获
 **/
public class CrashActivity extends BaseActivity {
    public Button restartButton, detailButton;
    public String fileName;
    /**
     * Created while the activity is being built on the main thread, so anything posted to it runs
     * on the UI thread. The mail thread relies on this to get back to the UI.
     */
    public Handler handler = new Handler();
    public String tag = StringDecoder.decode("", "");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(StringDecoder.decode("", ""));
    /**
     * Starting from 2, the task shows toasts at 2 and at 1, and reaches restartApp on its third
     * run, about two seconds after the first.
     */
    public int countdown = 2;

    /**
     * Reposts itself every 1000 ms and decrements countdown after each run.
     */
    public final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdown == 0) {
                restartApp();
            }
            Toast.makeText(context, StringDecoder.decode("", ""), Toast.LENGTH_SHORT).show();
            handler.postDelayed(this, 1000);
            countdown--;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SecurityGuard.verify(this);

        setContentView(R.layout.activity_crash);

        initViews();
    }

    private void onDetailClick(View view) {
        showCrashDialog();
    }

    private void onRestartClick(View view) {
        restartApp();
    }


    public void showUploading() {
        // Paired with dismissLoading, which both send paths call once they finish.
        AppUtils.showDialog(this, R.string.dialog_uploading);
    }

    public void dismissLoading() {
        AppUtils.dismissDialog();
    }

    public void initViews() {
        findViews();
        bindListeners();
    }

    public void findViews() {
        restartButton = findViewById(R.id.restart_button);
        detailButton = findViewById(R.id.detail_button);
    }

    public void bindListeners() {
        detailButton.setOnClickListener(this::onDetailClick);
        restartButton.setOnClickListener(this::onRestartClick);
    }

    public final void saveAndReport(String crashInfo, File logFile) {
        writeFile(crashInfo, logFile);
        // A stored value of 0, or no entry at all, sends the report over HTTP; any other value
        // sends it by mail. Both paths get the same subject, and a body made of a fixed prefix, a
        // stored Hawk value and a string resource.
        if (Hawk.get(StringDecoder.decode("", ""), 0) == 0) {
            sendByHttp(logFile, getAppName(context), StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), "") + getString(R.string.crash_mail_append));
        } else {
            sendByMail(logFile, getAppName(context), StringDecoder.decode("", "") + Hawk.get(StringDecoder.decode("", ""), "") + getString(R.string.crash_mail_append));
        }

    }

    public final void sendByHttp(File file, String subject, String body) {

        String uploadUrl = AppConfig.crashUploadUrl;

        // A request is only made when the URL is non-empty and starts with the required prefix;
        // otherwise the user gets the tip toast and nothing is sent.
        if (!TextUtils.isEmpty(uploadUrl) && uploadUrl.startsWith(StringDecoder.decode("", ""))) {
            HttpClient.post(uploadUrl).params(StringDecoder.decode("", ""), file).params(StringDecoder.decode("", ""), subject).params(StringDecoder.decode("", ""), body).execute(new RequestCallback() {
                @Override
                public void onError(HttpResponse response) {
                    dismissLoading();
                    // The log file is deleted on failure as well as success; another report
                    // attempt rewrites it, because saveAndReport writes the file before sending.
                    deleteLogFile(file);
                    AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.icon_toast_fail);
                }

                @Override
                public void onSuccess(HttpResponse response) {
                    dismissLoading();
                    deleteLogFile(file);
                    String message = (String) response.getBody();
                    // A reply counts as accepted only when its body ends with the expected marker.
                    // Any other reply text is shown to the user as a failure toast.
                    if (message.endsWith(StringDecoder.decode("", ""))) {
                        handler.post(countdownTask);
                    } else {
                        AppUtils.showToast(context, message, R.drawable.icon_toast_fail);
                    }
                }
            });

        } else {
            dismissLoading();
            AppUtils.showToast(context, getString(R.string.crash_info_tip), R.drawable.icon_toast_fail);
        }
    }

    public final void sendByMail(File file, String subject, String body) {

        String to = Hawk.get(StringDecoder.decode("", ""), null);
        String from = Hawk.get(StringDecoder.decode("", ""), null);
        String pass = Hawk.get(StringDecoder.decode("", ""), null);
        // Host and port fall back to string resources when their Hawk entries are empty.
        String host = TextUtils.isEmpty(Hawk.get(StringDecoder.decode("", ""), null)) ? getString(R.string.mail_smtp_host) : Hawk.get(StringDecoder.decode("", ""), null);
        String port = TextUtils.isEmpty(Hawk.get(StringDecoder.decode("", ""), null)) ? getString(R.string.mail_port) : Hawk.get(StringDecoder.decode("", ""), null);

        // All three values are required; the sender address also serves as the SMTP user name.
        if (!TextUtils.isEmpty(to) && !TextUtils.isEmpty(from) && !TextUtils.isEmpty(pass)) {
            final LogMail mail = new LogMail()
                    .setUser(from)
                    .setPass(pass)
                    .setFrom(from)
                    .setTo(to)
                    .setHost(host)
                    .setPort(port)
                    .setSubject(subject)
                    .setBody(body);
            mail.init();
            // The SMTP send runs on its own thread, because Android does not allow network calls
            // on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mail.addAttachment(file.getPath(), file.getName());
                        mail.send();
                        dismissLoading();
                        deleteLogFile(file);
                        // Hands the countdown back to the UI thread through the main-thread
                        // handler.
                        handler.post(countdownTask);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On failure the log file is kept, and the toast is posted to the main
                        // thread because it touches the UI.
                        handler.post(() -> {
                            dismissLoading();
                            AppUtils.showToast(context, StringDecoder.decode("", ""), R.drawable.icon_toast_fail);
                        });
                    }

                }
            }).start();
        } else {
            dismissLoading();
            AppUtils.showToast(context, getString(R.string.crash_info_tip), R.drawable.icon_toast_fail);
        }

    }

    public final void writeFile(String crashInfo, File file) {
        try {
            // FileWriter replaces any existing content, so each report holds only the latest crash
            // text.
            FileWriter writer = new FileWriter(file);
            writer.write(crashInfo);
            writer.close();
        } catch (IOException e) {
            // A write failure is only printed, and the send still goes ahead with the file as it
            // stands.
            e.printStackTrace();
        }
    }

    public static File getLogFile(Context context, String fileName) {
        // The file lives in the app's private files directory.
        return new File(context.getFilesDir(), fileName);
    }

    public String getAppName(Context context) {
        // Builds the mail or upload subject from a fixed prefix and the app's label.
        return StringDecoder.decode("", "") + context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
    }

    public final void deleteLogFile(File logFile) {
        Log.e(tag, StringDecoder.decode("", "") + logFile.getName());
        logFile.delete();
    }

    public final void showCrashDialog() {
        // The error text is read from the intent that launched this activity.
        String stackTrace = CrashHandler.getErrorDetails(this, getIntent());
        if (Hawk.get(StringDecoder.decode("", ""), 0) == 0) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.crash_title)
                    .setMessage(stackTrace)
                    .setPositiveButton(R.string.str_restart, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            restartApp();
                        }
                    }).show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.crash_title)
                    .setMessage(stackTrace)
                    .setPositiveButton(R.string.str_restart, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            restartApp();
                        }
                    })
                    .setNegativeButton(R.string.str_report, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showUploading();
                            // The name is set once and then reused, so every report from this
                            // screen goes to the same file.
                            if (fileName == null) {
                                fileName = StringDecoder.decode("", "");
                            }
                            // The send finishes later, in the HTTP callback or on the mail thread,
                            // so the dialog closes without waiting for it.
                            saveAndReport(stackTrace, getLogFile(context, fileName));
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    public final void restartApp() {
        // Reads the restart configuration from the same intent, so the restart uses the settings
        // CrashHandler put there.
        CrashConfig config = CrashHandler.getConfigFromIntent(getIntent());
        CrashHandler.restartApplication(this, config);
    }
}
