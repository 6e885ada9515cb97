/*
 * A TextView subclass whose constructors simply pass through to TextView; only the focus hooks
 * differ, so TextView code that checks isFocused treats it as focused regardless of real focus.
 */
package con.music.songs.loader.tube;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always reports itself as focused and ignores the loss of focus.
 */
public class ScrollingTextView extends TextView {
    public ScrollingTextView(Context context) { super(context); }

    public ScrollingTextView(Context context, AttributeSet attrs) { super(context, attrs); }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // A loss is dropped before TextView sees it, so TextView's own focus-loss handling never
        // runs; gains pass through unchanged.
        if (focused) { super.onFocusChanged(focused, direction, previouslyFocusedRect); }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        // Same rule for window focus: only gains reach TextView.
        if (focused) { super.onWindowFocusChanged(focused); }
    }
}
