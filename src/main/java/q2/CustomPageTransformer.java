/*
 * Scales and fades each ViewPager page linearly by its distance from the centre, and stops
 * changing it once the page is one full page away.
 */
package q2;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** The home pages' turn: a page leaving the middle shrinks and fades. */
public class CustomPageTransformer implements ViewPager.PageTransformer {
    public static final float MIN_SCALE = 0.85f;
    public static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Example: position -0.5 gives offset 0.5, scale 1 - 0.15 * 0.5 = 0.925 and alpha 0.75;
        // any |position| of 1 or more clamps to scale 0.85 and alpha 0.5.
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * offset);
    }
}
