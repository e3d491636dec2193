/*
 * Gives the current epoch time in seconds as text, after a check that can end the process, and
 * formats a millisecond string with a date pattern.
 */
package app;

import com.garmerio.video.application.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import decoder.StringDecoder;
import security.SecurityGuard;

public abstract class DateUtils {

    public static String currentUnixTime(){
        if (SecurityGuard.isCompromised(MyApplication.getInstance())) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // getTimeInMillis counts from the epoch regardless of the calendar's zone. Integer
        // division drops the fraction, so 12345678 ms gives "12345".
        return String.valueOf(Calendar.getInstance(TimeZone.getTimeZone(StringDecoder.decode("", ""))).getTimeInMillis() / 1000);
    }

    public static String formatTime(String timeMillis, String formatPattern) {
        if (timeMillis == null || timeMillis.isEmpty() || timeMillis.equals(StringDecoder.decode("", ""))) {
            return "";
        }
        // A null or empty pattern falls back to a decoded default.
        String format = (formatPattern == null || formatPattern.isEmpty()) ? StringDecoder.decode("", "") : formatPattern;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // A decoded suffix is appended before parsing. Long.parseLong throws NumberFormatException
        // if the combined text is not a valid long.
        Date date = new Date(Long.parseLong(timeMillis + StringDecoder.decode("", "")));
        return sdf.format(date);
    }
}
