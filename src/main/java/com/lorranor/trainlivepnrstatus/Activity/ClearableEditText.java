package com.lorranor.trainlivepnrstatus.Activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * A suggesting text field that shows a clear icon at its end while it holds text; tapping the
 * icon empties the field.
 */
public class ClearableEditText extends AutoCompleteTextView {
    private Drawable clearIcon;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws nothing without bounds, so the icon gets its own size here,
        // once.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        showClearIcon();
    }

    private void showClearIcon() {
        Drawable[] icons = getCompoundDrawables();
        // Only the end slot changes, and the start, top and bottom drawables set elsewhere are
        // kept. An empty field shows no icon.
        setCompoundDrawables(icons[0], icons[1], length() > 0 ? clearIcon : null, icons[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // TextView's own constructor sets text before the icon exists.
        if (clearIcon != null)
            showClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight spans the end padding and the icon, so a release there clears the
        // text. Consuming the event keeps the tap off the field. With no text the icon is gone and
        // the tap passes on.
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0 && event.getX() >= getWidth() - getTotalPaddingRight()) {
            // onTextChanged then removes the icon.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
