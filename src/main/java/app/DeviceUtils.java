/*
 * Classifies the running device. isRealPhone combines a package-manager feature check,
 * build-property emulator checks and a screen-size tablet check, and it returns true only when all
 * three come back false.
 */
package app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import decoder.StringDecoder;

public abstract class DeviceUtils {

    /**
     * 判断是否是模拟器
     */
    public static boolean isEmulator() {
        String buildFingerPrint = Build.FINGERPRINT;
        String buildModel = Build.MODEL;
        String buildManufacturer = Build.MANUFACTURER;
        String buildBrand = Build.BRAND;
        String buildDevice = Build.DEVICE;
        String buildProduct = Build.PRODUCT;

        // A match on any one of these Build comparisons marks an emulator, except that the brand
        // and device tests count only together. The strings compared against are decoded again on
        // each call.
        return buildFingerPrint.startsWith(StringDecoder.decode("", "")) ||
                buildFingerPrint.startsWith(StringDecoder.decode("", "")) ||
                buildModel.contains(StringDecoder.decode("", "")) ||
                buildModel.contains(StringDecoder.decode("", "")) ||
                buildModel.contains(StringDecoder.decode("", "")) ||
                buildManufacturer.contains(StringDecoder.decode("", "")) ||
                (buildBrand.startsWith(StringDecoder.decode("", "")) && buildDevice.startsWith(StringDecoder.decode("", ""))) ||
                StringDecoder.decode("", "").equals(buildProduct);
    }

    /**
     * 判断是否是平板设备
     */
    public static boolean isTablet(Context context) {
        // screenLayout packs several flags into one int. Masking keeps just the size class so it
        // can be compared with the size constants.
        int screenSize = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE; // LARGE 或 XLARGE 视为平板
    }

    /**
     * 判断是否是真实手机设备（不是模拟器也不是平板）
     */
    public static boolean isRealPhone(Context context) {
        // The checks run in this order and stop at the first true one. When the feature check is
        // already true, isEmulator and isTablet are never called.
        return (!hasNonPhoneFeature(context) && !isEmulator() && !isTablet(context));
    }

    /**
     * 调用 PackageManager 的 hasSystemFeature
     */
    public static boolean hasNonPhoneFeature(Context context) {
        // Returns true when the package manager reports the decoded system feature name as
        // present.
        return context.getPackageManager().hasSystemFeature(StringDecoder.decode(""
                , ""));
    }
}
