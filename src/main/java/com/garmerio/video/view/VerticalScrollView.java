/*
 * A ScrollView whose child-rect scroll calculation centres the requested rect vertically in the
 * visible area. The listener setter and onScrollChanged add no behaviour of their own.
 */
package com.garmerio.video.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    // Scrolls so that the centre of the focused rect lines up with the centre of the visible area
    @Override
    public int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        if (getChildCount() == 0) return 0;

        int height = getHeight();
        int screenTop = getScrollY();
        int screenBottom = screenTop + height;

        int fadingEdge = getVerticalFadingEdgeLength();

        // The fading edge is kept clear at the top unless the rect starts at the very top, and at
        // the bottom only when the rect ends above the child's bottom.
        if (rect.top > 0) {
            screenTop += fadingEdge;
        }

        boolean reachBottom = rect.bottom < getChildAt(0).getHeight();
        if (reachBottom) {
            screenBottom -= fadingEdge;
        }

        int scrollYDelta = 0;

        int screenCenter = screenTop + (screenBottom - screenTop) / 2;
        int rectCenter = rect.top + (rect.bottom - rect.top) / 2;
        // Example: height 400, scrollY 100, fading edge 20, rect 500–560 gives a visible span of
        // 120–480 with centre 300, a rect centre of 530, and a delta of 230. The delta is not
        // clamped to the scroll range here.
        scrollYDelta = rectCenter - screenCenter;

        return scrollYDelta;
    }

    public interface ScrollViewListener {
    }
}
