/*
 * Measures device-wide download throughput from TrafficStats counters and checks whether per-app
 * traffic counting is available. The speed calculation keeps its previous sample in static fields
 * shared by all callers.
 */
package app;

import android.net.TrafficStats;

import com.garmerio.video.application.MyApplication;

import decoder.StringDecoder;

public abstract class TrafficStatsUtil {


    public static final String PRIMARY_STRING = StringDecoder.decode("", "");
    public static final String SECONDARY_STRING = StringDecoder.decode("", "");

    public static long lastRxKb = 0L;
    public static long lastSampleTime = 0L; // wall-clock milliseconds of the last sample

    public static long getRxSpeed() {
        long currentRxKb = TrafficStats.getTotalRxBytes() / 1024L; // in Kb
        long currentSampleTime = System.currentTimeMillis();
        // Divides the kilobytes gained by the elapsed milliseconds and scales by 1000 to get KB/s:
        // 500 KB more over 2000 ms gives 250. Math.max avoids dividing by zero when two calls fall
        // in the same millisecond.
        long speedKb = ( currentRxKb - lastRxKb ) * 1000L / Math.max(currentSampleTime - lastSampleTime,  1L);
        lastSampleTime = currentSampleTime;
        lastRxKb = currentRxKb;
        return speedKb;
    }

    public static void resetCounters() {
        lastRxKb = 0L;
        lastSampleTime = 0L;
    }

    public static boolean isTrafficUnsupported() {
        int uid = MyApplication.getInstance().getApplicationInfo().uid;
        if (TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED) {
            return true;
        } else {
            return false;
        }
    }

}
