/*
 * Horizontal title bar built in code from three TextViews: back on the left, the weighted title in
 * the middle and an optional action on the right. Both attributes are read once in the
 * constructor, so whether the right action exists is fixed by the layout. Only the title can
 * change later, through setTitle_text. Clicks on the two side texts go to the single listener
 * installed with setOnTitleClickListener.
 */
package com.obnetra.tpms.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnetra.tpms.R;

/**
 * The title bar of a screen: a back button on the left, the title, and an action on the right
 * that shows only when the layout gives it a text (attributes title_text and right_text).
 */
public class AppTitleBar extends LinearLayout {

    public interface TitleBarClickListener {
        void onLeftClick();

        void onRightClick();
    }

    private final TextView titleText;
    private TitleBarClickListener listener;

    public AppTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFF263238);
        // The TypedArray is recycled right after both strings are read. An attribute the layout
        // does not set reads as null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AppTitleBar);
        String title = a.getString(R.styleable.AppTitleBar_title_text);
        String right = a.getString(R.styleable.AppTitleBar_right_text);
        a.recycle();

        TextView leftText = addText(context.getString(R.string.title_back), 0);
        // Weight 1 with zero width makes the title take all the space the two side texts leave.
        titleText = addText(title, 1);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(18);
        TextView rightText = addText(right, 0);
        // INVISIBLE rather than GONE keeps the slot in the row. An invisible view gets no touches,
        // so onRightClick fires only when the layout gave a right_text.
        rightText.setVisibility(right == null ? INVISIBLE : VISIBLE);
        leftText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener installed, clicks on either side do nothing.
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick();
                }
            }
        });
    }

    private TextView addText(String text, int weight) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(15);
        // 12 dp in pixels, for example 36 px at density 3.0; the cast drops any fraction.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        // Weight 0 wraps the text. Any other weight gets zero width and is sized by its weight.
        addView(view, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0,
                LayoutParams.WRAP_CONTENT, weight));
        return view;
    }

    public void setOnTitleClickListener(TitleBarClickListener listener) {
        this.listener = listener;
    }

    public void setTitle_text(String title) {
        titleText.setText(title);
    }
}
