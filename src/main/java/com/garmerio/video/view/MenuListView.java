/*
 * A ListView that remembers a row position and top offset passed to setSavedSelection and applies
 * them again with setSelectionFromTop each time it gains focus. Focus coming back therefore puts
 * the same row at the same vertical offset. The listener setter does not store its argument.
 */
package com.garmerio.video.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ListView;

public class MenuListView extends ListView {

    public MenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDataChangedListener(DataChangedListener dataChangedListener) {
    }

    public interface DataChangedListener {
    }

    public int selectionPosition = 0;
    public int selectionTop;

    /**
     * The row is selected at once, but selectedTop only takes effect on the next focus gain,
     * through onFocusChanged.
     */
    public void setSavedSelection(int selectedPositon, int selectedTop) {
        super.setSelection(selectedPositon);
        selectionPosition = selectedPositon;
        selectionTop = selectedTop;
    }

    @Override
    public void handleDataChanged() {
        super.handleDataChanged();
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            // Example: after setSavedSelection(5, 40), a later focus gain puts row 5 at 40 pixels
            // below the list's top.
            this.setSelectionFromTop(selectionPosition, selectionTop);
        }
    }
}
