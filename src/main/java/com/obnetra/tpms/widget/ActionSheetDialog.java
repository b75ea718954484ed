/*
 * Builds a bottom sheet in code on a plain Dialog. A vertical white layout holds a hidden title
 * row, the item rows and a bottom row that only closes the sheet. builder() must be called first,
 * because it creates the dialog and the layout that every other method writes to. After that,
 * setTitle, setBottomText and addSheetItem can be chained in any order before show.
 */
package com.obnetra.tpms.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet at the bottom of the screen: a title, one row per item and a bottom (cancel) row. A row
 * closes the sheet and then runs its listener with its position (from 1).
 */
public class ActionSheetDialog {

    /**
     * Text colors for the item rows, as ARGB ints; Blue is the only one defined.
     */
    public enum SheetItemColor {
        Blue(0xFF1E88E5);

        private final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int position);
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout content;
    private TextView titleView;
    private TextView bottomView;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        dialog = new Dialog(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // The title row sits at index 0 and stays hidden until setTitle gives it text, but it
        // still counts as a child of the layout.
        titleView = addRow(null, Color.GRAY, 0);
        titleView.setVisibility(View.GONE);
        // Added at index 1, after the title. Items are later inserted in front of it, so it always
        // stays last.
        bottomView = addRow(null, Color.DKGRAY, 1);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        return this;
    }

    private TextView addRow(String text, int color, int index) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(17);
        row.setGravity(Gravity.CENTER);
        // 14 dp converted to pixels by screen density, for example 42 px at density 3.0. The cast
        // drops any fraction.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        content.addView(row, index);
        return row;
    }

    public ActionSheetDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setBottomText(String text) {
        bottomView.setText(text);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color,
                                          final OnSheetItemClickListener listener) {
        // The count includes the hidden title and the bottom row. The first item sees 2 children
        // and gets position 1, the second sees 3 and gets 2. So positions run from 1 in the order
        // items were added, and each row is inserted just above the bottom row.
        final int position = content.getChildCount() - 1;
        TextView row = addRow(text, color.color, position);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the listener runs, so the listener always sees it
                // closed.
                dialog.dismiss();
                listener.onClick(position);
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
