/*
 * Blurs a bitmap by passing it and the radius to FastBlur with false as the third argument.
 */
package app.dialog;

import android.graphics.Bitmap;

import app.FastBlur;

public class BitmapUtils {

    /** A blurred copy of the bitmap; the source stays as it is. */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        return FastBlur.blur(bitmap, radius, false);
    }
}
