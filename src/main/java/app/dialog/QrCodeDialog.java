/*
 * Builds the whole dialog in its constructor: one white ImageView that holds a QR bitmap and
 * closes when touched outside.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import app.AppConfig;
import app.AppUtils;

// The search screen's QR code dialog: the server's search address as a QR code, for a phone to scan.
public class QrCodeDialog extends Dialog {

    public final ImageView qrImage;

    public QrCodeDialog(Context context, int themeResId) {
        super(context, themeResId);
        // 240 dp, converted to pixels, sets both the view's minimum size and the code's size, so
        // the code is drawn at screen resolution. The address is read only once, when the dialog
        // is made.
        int size = AppUtils.dpToPx(context, 240);
        qrImage = new ImageView(context);
        qrImage.setMinimumWidth(size);
        qrImage.setMinimumHeight(size);
        qrImage.setBackgroundColor(Color.WHITE);
        qrImage.setImageBitmap(AppUtils.createQrCode(AppConfig.searchUrlPath, size, size));
        setContentView(qrImage);
        setCanceledOnTouchOutside(true);
    }
}
