/*
 * Adds setMaxLength to EditText. Until setMaxLength is called, both constructors leave the view as
 * a plain EditText.
 */
package com.obnetra.tpms.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that takes at most a given number of characters.
 */
public class LimitEditText extends EditText {

    public LimitEditText(Context context) {
        super(context);
    }

    public LimitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxLength(int maxLength) {
        // Replaces every filter already set on the view, not only an earlier length cap.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }
}
