/*
 * Uses AlertDialogBuilder with horizontal buttons and puts a spinner at index 0 of its content,
 * ahead of everything the builder added.
 */
package com.obnetra.tpms.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A "searching" dialog: a spinner, a message and a cancel button.
 */
public class SearchDialog extends AlertDialogBuilder<SearchDialog> {

    public SearchDialog(Context context) {
        super(context, LinearLayout.HORIZONTAL);
        content.addView(new ProgressBar(context), 0);
    }
}
