package com.garmerio.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Draws its own text field with paint at x = textX - scrollOffset and y = baseY, and each click
 * toggles scrolling. While scrolling, every onDraw moves the offset 2 pixels and calls invalidate,
 * which keeps the animation running until it is stopped. The offset and the flag survive a save
 * and restore through SavedState. Nothing in the class creates paint, so a caller must assign it
 * before the first draw.
 */
public class AutoScrollTextView extends AppCompatTextView implements View.OnClickListener {
	public boolean scrolling = false;				// 是否正在滚动
	public float startOffset = 0;					// 超出最大距离后重置的偏移
	public float unusedOffset = 0;					// 废弃
	public float scrollOffset = 0;					// 当前偏移x距离
	public float baseY = 0;							// 基准y
	public float textX = 0;							// 起始x
	public float maxOffset = 0;						// 最大滚动距离
	public String text = "";						// 被滚动文本
	public Paint paint;

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initClickListener();
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initClickListener();
	}

	/**
	 * Called from both constructors so a click toggles scrolling without any outside setup.
	 */
	public final void initClickListener() {
		setOnClickListener(this);
	}

	public void startScrolling() {
		this.scrolling = true;
		invalidate();
	}

	public void stopScrolling() {
		this.scrolling = false;
		invalidate();
	}

	@Override
	public void onClick(View v) {
		if (scrolling) {
			stopScrolling();
		} else {
			startScrolling();
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// The text is drawn before the scrolling check, so a stopped view still shows it, frozen
		// at its current offset.
		canvas.drawText(text, textX - scrollOffset, baseY, paint);
		if (!scrolling) {
			return;
		}

		// Example: with startOffset 0 and maxOffset 100, the offset steps 0, 2, …, 100, then 102
		// exceeds the limit and is reset to 0 before the next draw.
		scrollOffset += 2;
		if (scrollOffset > maxOffset) {
			scrollOffset = startOffset;
		}
		// Requesting another draw from inside onDraw is what advances the animation one step per
		// frame.
		invalidate();
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		// State not written by this class is passed to the superclass unchanged.
		if (!(state instanceof SavedState)){
			super.onRestoreInstanceState(state);
			return;
		}		

		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		this.scrollOffset = ss.scrollOffset;
		this.scrolling = ss.scrolling;
	}
	
	@Override
	public Parcelable onSaveInstanceState()
	{
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.scrollOffset = this.scrollOffset;
		ss.scrolling = this.scrolling;

		return ss;
	}

	public static class SavedState extends View.BaseSavedState {
		public float scrollOffset = 0;
		public boolean scrolling = false;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * The read order must match writeToParcel: first the one-element boolean array, then the
		 * float.
		 */
		public SavedState(Parcel in) {
			super(in);
			boolean[] scroll = new boolean[1];
			in.readBooleanArray(scroll);
			this.scrolling = scroll[0];
			this.scrollOffset = in.readFloat();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeBooleanArray(new boolean[]{this.scrolling});
			out.writeFloat(this.scrollOffset);
		}

	    /**
	     * Parcelable needs this CREATOR to rebuild SavedState from a Parcel.
	     */
	    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
	        public SavedState createFromParcel(Parcel in) {
	            return new SavedState(in);
	        }

	        public SavedState[] newArray(int size) {
	            return new SavedState[size];
	        }
	    };
	}
}
