/*
 * A progress bar that draws a white time label at its centre. setProgress treats the progress
 * value as milliseconds, formats it through formatTime into text, and onDraw draws that text over
 * the bar. speed is stored but not drawn.
 */
package com.garmerio.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.garmerio.video.R;
import decoder.StringDecoder;

public class PlayerProgressBar extends ProgressBar {
    public String speed;
    public String text;
    public Paint paint;

    public static final String MILLIS_SUFFIX = StringDecoder.decode("", "");
    public static final String SECONDS_SUFFIX = StringDecoder.decode("", "");

    public PlayerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PlayerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // The caller's defStyleAttr is not used; R.style.PlayerProgressBarStyle is passed in that
        // argument slot instead.
        super(context, attrs, R.style.PlayerProgressBarStyle);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.progress_text_size));
        paint.setColor(Color.WHITE);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect textBounds = new Rect();
        // Requires text to be set, through setProgress or setText, before the first draw.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        // Text bounds are measured from the baseline, so subtracting their centre centres the
        // glyphs. Example: with a width of 200 and a bounds centerX of 30, x = 70.
        int x = (getWidth() / 2) - textBounds.centerX();
        int y = (getHeight() / 2) - textBounds.centerY();
        canvas.drawText(text, x, y, paint);
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setText(long millis) {
        this.text = formatTime(millis);
    }

    public static String formatTime(long millis) {
        // The test is strictly greater than, so 1000 prints as "1000" with the millis suffix,
        // while 1500 prints as "1" with the seconds suffix because integer division drops the
        // remainder.
        if (millis > 1000) {
            return millis / 1000 + SECONDS_SUFFIX;
        } else {
            return millis + MILLIS_SUFFIX;
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        // The label is updated before delegating, so it always reflects the value being set.
        setText(progress);
        super.setProgress(progress);
    }
}
