/*
 * Makes every scroll of this Scroller run for one fixed time, whatever duration the caller passes.
 */
package q2;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/** A Scroller whose every scroll takes the one duration set. */
public class FixedSpeedScroller extends Scroller {
    /**
     * In milliseconds; setDuration affects only scrolls started afterwards, since a scroll already
     * running keeps the duration it began with.
     */
    public int duration = 250;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
        // The requested duration is discarded, so scrolls that ask for a longer or shorter
        // animation all take the same time.
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
