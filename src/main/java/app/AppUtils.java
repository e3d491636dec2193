/*
 * Static helpers shared across the app: QR code bitmaps, URL encoding, date and time strings, page
 * ranges for episode lists, device and network checks, throttled toasts and a single loading
 * dialog. Several helpers first ask SecurityGuard whether the app is tampered and kill their own
 * process if so. The toast and dialog helpers keep state in static fields: the last toast's text
 * and time, the reused toast and the current loading dialog. As UI calls, they belong on the main
 * thread.
 */
package app;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.LoadingMessageDialog;
import decoder.StringDecoder;
import security.SecurityGuard;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.garmerio.video.R;
import com.garmerio.video.application.MyApplication;
import com.garmerio.video.vod.domain.VodUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

public abstract class AppUtils {

    /**
     * Used only by showGlobalToast, which creates it on its first call and reuses it afterwards.
     */
    public static Toast toast;
    public static final String suffixText = StringDecoder.decode("", "");
    /**
     * Together with lastToastText, this holds the time and text of the last toast showToast
     * displayed, which it uses to throttle repeats.
     */
    public static long lastToastTime = 0L;
    public static final String prefixText = StringDecoder.decode("", "");
    /**
     * The one loading dialog that showDialog tracks; dismissDialog cancels it and sets this back
     * to null.
     */
    public static LoadingMessageDialog loadingDialog = null;
    public static String lastToastText = "";


    public static final HashMap<String, String> cache = new HashMap<>();
    public static final Pattern pattern = Pattern.compile(StringDecoder.decode("", ""));





    /**
     * Reads a value from the system's secure settings; the result is null when that setting is
     * absent.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), StringDecoder.decode("", ""));
    }

    /**
     * Passes fixed hint values for character set, error correction and margin, with black modules
     * on a white background.
     */
    public static Bitmap createQrCode(String url, int qrWidth, int qrHeight) {
        return createQrCodeWithHints(url, qrWidth, qrHeight, StringDecoder.decode("", ""),
                StringDecoder.decode("", ""), StringDecoder.decode("", ""),
                Color.BLACK, Color.WHITE);
    }

    public static Bitmap createQrCodeWithHints(String url, int qrWidth, int qrHeight, String characterSet, String errorCorrection, String vMargin, int foregroundColor, int backgroundColor) {
        // An empty or null address, or a negative size, gives null instead of a bitmap.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (qrWidth < 0 || qrHeight < 0) {
            return null;
        }

        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            // Each hint is added only when it is given, so an empty value leaves that setting to
            // the encoder's default.
            if (!TextUtils.isEmpty(characterSet)) {
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            if (!TextUtils.isEmpty(errorCorrection)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
            }
            if (!TextUtils.isEmpty(vMargin)) {
                hints.put(EncodeHintType.MARGIN, vMargin);
            }
            BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, qrWidth,
                    qrHeight, hints);

            // The matrix is copied row by row into ARGB pixels at index y * qrWidth + x; for a
            // 240-wide code, module (3, 2) lands at 2 * 240 + 3 = 483.
            int[] pixels = new int[qrWidth * qrHeight];
            for (int y = 0; y < qrHeight; y++) {
                for (int x = 0; x < qrWidth; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * qrWidth + x] = foregroundColor;
                    } else {
                        pixels[y * qrWidth + x] = backgroundColor;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
            return bitmap;

        } catch (WriterException e) {
            // An encoding failure is printed and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解码
     *
     * @param info 要解码的字符串
     * @return 解码出的字符串
     */
    public static String urlDecode(String info) {
        // Stays empty if the character set is not supported, so the caller gets an empty string
        // rather than an exception.
        String ret = "";
        try {
            ret = URLDecoder.decode(info, StringDecoder.decode("", ""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * applyDimension multiplies by the screen density and the cast truncates: 240 dp at density
     * 1.5 gives 360 px, and 10.5 dp gives 15 px (15.75 cut down).
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context
                .getResources().getDisplayMetrics());
    }


    /**
     * 编码
     *
     * @param info 要编码的字符串
     * @return 编码后的
     */
    public static String urlEncode(String info) {
        // As in urlDecode, an unsupported character set leaves the result empty.
        String ret = "";
        try {
            ret = URLEncoder.encode(info, StringDecoder.decode("", ""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * 获取当前日期字符串
     *
     * @return
     */
    public static String getDateString() {
        StringBuffer sb = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        // The fields read below come from the time zone set here, not from the device's default
        // zone.
        calendar.setTimeZone(TimeZone.getTimeZone(StringDecoder.decode("", "")));
        // Calendar months are zero-based, hence the + 1: in March get returns 2 and the string
        // shows 3. The day of the week (1 to 7) is compared with seven fixed strings in turn. On a
        // match it is replaced by the text paired with that string; with no match its number is
        // appended as is.
        sb.append(String.valueOf(calendar.get(Calendar.MONTH) + 1))
                .append(StringDecoder.decode("", ""))
                .append(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)))
                .append(StringDecoder.decode("", ""))
                .append((StringDecoder.decode("", "").equals(String.valueOf(calendar.get(Calendar.DAY_OF_WEEK))))
                        ? StringDecoder.decode("", "")
                        : (StringDecoder.decode("", "").equals(String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)))
                        ? StringDecoder.decode("", "")
                        : (StringDecoder.decode("", "").equals(String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)))
                        ? StringDecoder.decode("", "")
                        : (StringDecoder.decode("", "").equals(String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)))
                        ? StringDecoder.decode("", "")
                        : (StringDecoder.decode("", "").equals(String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)))
                        ? StringDecoder.decode("", "")
                        : (StringDecoder.decode("", "").equals(String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)))
                        ? StringDecoder.decode("", "")
                        : (StringDecoder.decode("", "").equals(String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)))
                        ? StringDecoder.decode("", "")
                        : String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)))))))));
        return sb.toString();
    }

    /**
     * 获取当前时间
     *
     * @param separator 小时与分钟之间的分隔符
     * @return
     */
    public static String buildTimeString(String separator) {
        // setToNow fills hour and minute in the device's current time zone.
        Time t = new Time();
        t.setToNow();
        StringBuilder sbd = new StringBuilder();
        // Hours and minutes below 10 get a fixed prefix before the number; values of 10 and above
        // are appended bare.
        if (t.hour < 10) {
            sbd.append(StringDecoder.decode("", ""));
            sbd.append(t.hour);
        } else {
            sbd.append(t.hour);
            sbd.append("");
        }
        sbd.append(separator);
        if (t.minute < 10)
            sbd.append(StringDecoder.decode("", "") + t.minute);
        else
            sbd.append("" + t.minute);
        return sbd.toString();
    }

    /**
     * 将字符串进行md5加密
     *
     * @param context
     * @param str
     * @return
     */
    public static String encryptWithDeviceKey(Context context, String str) {
        // If SecurityGuard reports tampering, the process is killed before any value is returned.
        if (SecurityGuard.isTampered(MyApplication.getInstance())) {
            Process.killProcess(Process.myPid());
        }

        // The digest input is the SecurityGuard key followed by str, so the same str gives a
        // different result under a different key.
        return DigestUtil.hexDigest(SecurityGuard.getHashKey() + str);
    }

    public static String getUserAgent() {
        if (SecurityGuard.isTampered(MyApplication.getInstance())) {
            Process.killProcess(Process.myPid());
        }
        String userAgent = "";
        // WebSettings.getDefaultUserAgent exists from API 17 on. Before that, or if it throws, a
        // system property is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(MyApplication.getInstance());
            } catch (Exception e) {
                userAgent = System.getProperty(StringDecoder.decode("", ""));
            }
        } else {
            userAgent = System.getProperty(StringDecoder.decode("", ""));
        }
        StringBuffer sb = new StringBuffer();
        // Control characters (0x00 to 0x1f) and every character from 0x7f up are replaced by text
        // formatted from the character's code. No character outside 0x20 to 0x7e passes through
        // unchanged.
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= 0x1f || c >= 0x7f) {
                sb.append(String.format(StringDecoder.decode("", ""), (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 获取默认列表
     *
     * @return
     */
    public static ArrayList getDefaultList(int myProvinceId) {
        ArrayList list = new ArrayList();
        // The list always holds the same two fixed strings.
        list.add(StringDecoder.decode("", ""));
        list.add(StringDecoder.decode("", ""));
        return list;
    }

    /**
     * 获取当前应用版本号信息
     *
     * @param context
     * @return
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            // Any lookup failure is printed and an empty version name is returned.
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 构建页码范围
     *
     * @param list
     * @param pageCount
     * @param haveFirst
     * @return
     */
    public static List buildPageRanges(List list, int pageCount, Boolean haveFirst) {

        List<String> pageRanges = new ArrayList<String>();

        // Integer division counts the full pages. With 25 items and pageCount 10 this is 2, which
        // gives the ranges 1 to 10 and 11 to 20, each pair joined by a fixed separator. Then 21 <=
        // 25 adds 21 to 25. With 20 items the check 21 <= 20 fails, so no partial range is added.
        // An empty list gives no ranges, and a pageCount of zero makes the division throw.
        int pageTimes = list.size() / pageCount;//整数页
        //add整数
        for (int i = 0; i < pageTimes; i++)
            pageRanges.add((i * pageCount + 1) + StringDecoder.decode("", "") + (i + 1) * pageCount);
        //add余数部分--
        if (((pageTimes) * pageCount + 1) <= list.size()) {
            pageRanges.add(((pageTimes) * (pageCount) + 1) + StringDecoder.decode("", "") + list.size());
        }

        return pageRanges;
    }

    /**
     * 构建页码范围 每10个分组
     *
     * @param list
     * @param haveFirst
     * @return
     */
    public static List buildTenPageRanges(List list, Boolean haveFirst) {

        List<String> pageRanges = new ArrayList<String>();
        final int pageCount = 10;
        // Follows the same steps as buildPageRanges with the page size fixed at 10: 35 items give
        // 1 to 10, 11 to 20, 21 to 30 and 31 to 35.
        int pageTimes = list.size() / pageCount;//整数页
        //add整数
        for (int i = 0; i < pageTimes; i++)
            pageRanges.add((i * pageCount + 1) + StringDecoder.decode("", "") + (i + 1) * pageCount);
        //add余数部分--
        if (((pageTimes) * pageCount + 1) <= list.size()) {
            pageRanges.add(((pageTimes) * (pageCount) + 1) + StringDecoder.decode("", "") + list.size());
        }

        return pageRanges;
    }

    public static List getVodUrlPage(List list, int page) {

        List<VodUrl> vodUrlList = new ArrayList<VodUrl>();

        int pageCount = 10;
        // page is zero-based, so page 2 starts at index 20.
        int start = page * pageCount;

        // A full page of 10 is copied when at least 10 items remain, otherwise only the rest. With
        // 25 items, page 2 copies indexes 20 to 24. Page 3 starts at 30 and leaves 25 - 30 = -5,
        // so the loop does not run and the result is empty. A null list also gives an empty
        // result.
        if (list != null && (list.size() - start) >= pageCount) {
            for (int i = 0; i < pageCount; i++) {
                // Each entry is a new VodUrl that carries only the title and url, so changing the
                // result leaves the source entries alone.
                VodUrl vurl = new VodUrl();
                vurl.setTitle(((VodUrl) list.get(start + i)).getTitle());
                vurl.setUrl(((VodUrl) list.get(start + i)).getUrl());
                vodUrlList.add(vurl);
            }
        } else if (list != null) {
            //最后一个小于10时
            for (int i = 0; i < list.size() - start; i++) {
                VodUrl vurl = new VodUrl();
                vurl.setTitle(((VodUrl) list.get(start + i)).getTitle());
                vurl.setUrl(((VodUrl) list.get(start + i)).getUrl());
                vodUrlList.add(vurl);
            }
        }
        return vodUrlList;
    }

    /**
     * 检测网络
     *
     * @param context the context
     * @return boolean
     */
    public static boolean isNetworkAvailable(Context context) {
        if (SecurityGuard.isTampered(MyApplication.getInstance())) {
            Process.killProcess(Process.myPid());
        }

        ConnectivityManager connectManager = context
                .getSystemService(ConnectivityManager.class);
        NetworkInfo networkinfo = connectManager.getActiveNetworkInfo();
        // Having no active network, or one that is not available, counts as offline.
        if (networkinfo == null || !networkinfo.isAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * 检测Activity是否在栈顶
     *
     * @param context
     * @param targetActivity
     * @param baseActivity   true：判断目标Activity是否是bottom，false：判断是否是栈顶top
     * @return
     */
    public static boolean isActivityOnTop(Context context, Class targetActivity, boolean baseActivity) {
        // Scans the running tasks and compares their class names with the target's full name.
        // baseActivity chooses whether the bottom or the top activity of each task is compared.
        // Any exception is printed and leaves the result false.
        boolean found = false;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(StringDecoder.decode("", ""));
            for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(Integer.MAX_VALUE)) {
                if (baseActivity) {
                    if (task.baseActivity != null) {
                        if (task.baseActivity.getClassName().equals(targetActivity.getName())) {
                            found = true;
                            break;
                        }
                    }
                } else {
                    if (task.topActivity != null) {
                        if (task.topActivity.getClassName().equals(targetActivity.getName())) {
                            found = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    public static boolean isMatchingFormat(String text) {
        StringDecoder.decode("", "");
        return text.matches(StringDecoder.decode("", ""));
    }

    /**
     * 关闭对话框
     */
    public static void dismissDialog() {
        if (loadingDialog != null) {
            // Cancelling, rather than dismissing, also fires the dialog's cancel listener if one
            // is set.
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    public static void showDialog(Context cxt, int code) {
        // A dialog that is still showing is dismissed before its reference is replaced, so these
        // calls keep only one loading dialog on screen.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingMessageDialog(cxt);
        // code is a string resource id, passed on to LoadingMessageDialog.setMessage.
        loadingDialog.setMessage(code);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }


    public static void showToast(final Context ctx, String text, int type) {

        if (SecurityGuard.isTampered(MyApplication.getInstance())) {
            Process.killProcess(Process.myPid());
        }

        // Throttles repeats of the same text. Within 1 second of the last shown toast with that
        // text, nothing is shown and the time is not updated. Between 1 and 2 seconds, a fixed
        // message replaces the text. After 2 seconds, or for different text, the text itself is
        // shown. Example: the same text at 0, 1500 and 3600 ms shows the text, then the fixed
        // message, then the text again, because each shown toast resets lastToastTime.
        long now_time = System.currentTimeMillis();
        if (now_time - lastToastTime < 1000 && text.equals(lastToastText)) {//禁止刷屏
            return;
        }
        if (now_time - lastToastTime < 2000 && text.equals(lastToastText)) {//禁止刷屏
            lastToastTime = now_time;
            View view = LayoutInflater.from(ctx).inflate(R.layout.invoke_completion_tips, null);
            TextView v = view.findViewById(R.id.popup_text);
            ImageView iv = view.findViewById(R.id.popup_image);
            v.setText(StringDecoder.decode("", ""));
            // type is a drawable resource id, used as the icon's background.
            iv.setBackgroundResource(type);
            Toast toast = new Toast(ctx);
            toast.setView(view);
            toast.setDuration(android.widget.Toast.LENGTH_SHORT);
            toast.show();
        } else {
            lastToastTime = now_time;
            View view = LayoutInflater.from(ctx).inflate(R.layout.invoke_completion_tips, null);
            TextView v = view.findViewById(R.id.popup_text);
            ImageView iv = view.findViewById(R.id.popup_image);
            v.setText(text);
            iv.setBackgroundResource(type);
            Toast toast = new Toast(ctx);
            toast.setView(view);
            toast.setDuration(android.widget.Toast.LENGTH_SHORT);
            toast.show();
        }
        lastToastText = text;
    }

    public static void showGlobalToast(String text, final Context context, int type) {
        if (SecurityGuard.isTampered(MyApplication.getInstance())) {
            Process.killProcess(Process.myPid());
        }

        View view;
        // The first call builds the toast and its view on the application context, so the stored
        // toast does not keep the caller's context. Later calls reuse that view and change only
        // its text and icon.
        if (toast == null) {
            toast = new Toast(context.getApplicationContext());
            view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.invoke_completion_tips, null);
        } else {
            view = toast.getView();
        }
        TextView v = view.findViewById(R.id.popup_text);
        ImageView iv = view.findViewById(R.id.popup_image);
        v.setText(text);
        iv.setBackgroundResource(type);
        toast.setView(view);
        toast.setDuration(android.widget.Toast.LENGTH_SHORT);
        toast.show();
    }

    public static int spToPx(Context context, float sp) {
        // Works like dpToPx but also scales by the user's font size, so a larger system font gives
        // more pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context
                .getResources().getDisplayMetrics());
    }

    /**
     * 截取标记之后的内容（跳过5个字符），找不到标记时返回原字符串
     *
     * @param sourceUrl 要解析的目标字段
     * @return
     */
    public static String extractAfterMarker(String sourceUrl) {
        try {
            String dest = StringDecoder.decode("", "");
            // The 5-character skip is counted from where the marker starts: a marker found at
            // index 7 makes the result start at index 12. Without the marker, or when an exception
            // is caught (a null source throws here), the source is returned unchanged.
            int index = sourceUrl.indexOf(dest);
            if (index != -1) {
                return sourceUrl.substring(index + 5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sourceUrl;
    }

}
