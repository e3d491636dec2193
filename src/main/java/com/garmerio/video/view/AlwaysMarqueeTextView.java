/*
 * TextView that keeps a marquee running. startMarquee makes the text single-line with marquee
 * ellipsis and selects the view, and isFocused always reports true. Only the XML-inflation
 * constructor exists.
 */
package com.garmerio.video.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终处于跑马灯状态的TextView：不需要焦点即可滚动
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startMarquee() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setSelected(true);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
