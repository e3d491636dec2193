/*
 * Moves and resizes this view so it frames another view. fitToView works out the size change and
 * the target top-left needed to wrap the target, scaled by scaleTo, with borderWidth on every
 * side. animateBorder then runs a size animator and two property animators together for duration
 * milliseconds with linear timing. Size changes go through the layout params on every frame, so
 * the view must already have layout params from a parent.
 */
package com.garmerio.video.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.garmerio.video.R;
import decoder.StringDecoder;

public class FlyBorderView extends View {

    public int duration = 200;
    /**
     * Field initialisers run after the View constructor, so getContext is already valid when these
     * run.
     */
    public final DisplayMetrics displayMetrics = getContext()
            .getApplicationContext().getResources().getDisplayMetrics();
    public int borderWidth = getContext().getResources().getDimensionPixelSize(R.dimen.fly_border_width);

    public FlyBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlyBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void resize(FlyBorderView flyBorderView, int newWidth, int newHeight) {
        flyBorderView.setSize(newWidth, newHeight);
    }

    public void fitToView(View toView, float scaleTo) {
        // Example: with a target width of 100, scaleTo 1.1, borderWidth 5 and a current width of
        // 50, dW = 110 + 10 - 50 = 70.
        int dW = (int) ((toView.getWidth() * scaleTo) + (borderWidth * 2) - getWidth());
        int dH = (int) ((toView.getHeight() * scaleTo) + (borderWidth * 2) - getHeight());
        // Subtracts half the growth, which matches a target scaled about its centre. Example: left
        // 200, width 100, scale 1.1, border 5 gives 200 - 5 - 5 = 190. The values come from
        // toView's position inside its parent.
        float offsetX = toView.getLeft()
                - borderWidth
                - ((toView.getWidth() * scaleTo - toView.getWidth()) / 2f);
        float offsetY = toView.getTop()
                - borderWidth
                - ((toView.getHeight() * scaleTo - toView.getHeight()) / 2f);
        animateBorder(dW, dH, offsetX, offsetY);
    }

    public final void setSize(int newWidth, int newHeight) {
        // Throws if the view has no layout params yet, which is why it must be attached before
        // animating.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = newWidth;
        params.height = newHeight;
        setLayoutParams(params);
    }

    public final void animateBorder(final int deltaWidth, final int deltaHeight, float offsetX, float offsetY) {
        // The start size is captured once, so each frame works from it and size changes do not
        // pile up frame after frame.
        final int currentWidth = getWidth();
        final int currentHeight = getHeight();
        ValueAnimator progressAnimator = ValueAnimator.ofFloat(0, 1).setDuration(duration);
        // When the size does not change, no listener is added; the progress animator still runs
        // alongside the moves.
        if (deltaWidth != 0 || deltaHeight != 0) {
            progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = Float.parseFloat(animation.getAnimatedValue().toString());
                    // Example: with a start width of 50, deltaWidth 70 and progress 0.5, the width
                    // becomes 85; the int cast truncates any fraction.
                    resize(FlyBorderView.this, (int) (currentWidth + (deltaWidth * progress)), (int) (currentHeight + (deltaHeight * progress)));
                }
            });
        }
        // With a single value, each animator starts from the property's current value and moves to
        // the given offset.
        ObjectAnimator moveXAnimator = ObjectAnimator.ofFloat(FlyBorderView.this, StringDecoder.decode("", ""), new float[]{offsetX});
        ObjectAnimator moveYAnimator = ObjectAnimator.ofFloat(FlyBorderView.this, StringDecoder.decode("", ""), new float[]{offsetY});

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(progressAnimator).with(moveXAnimator).with(moveYAnimator);
        // The duration set on the AnimatorSet overrides the durations of its child animators, so
        // all three finish together.
        animatorSet.setDuration(duration);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

}
