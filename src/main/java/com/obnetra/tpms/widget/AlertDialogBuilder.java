/*
 * Base class for dialog builders, built in code on a plain Dialog. The constructor lays out, top
 * to bottom, a title, a message, a single-line input and a row of two buttons, all hidden. Each
 * setter fills one part, makes it visible and returns the subclass type T, so calls can be
 * chained. build must be called before show, because only build sets the layout as the dialog's
 * content. The typed text stays in the builder and is read back with getLimitEditText.
 */
package com.obnetra.tpms.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message, an optional input field and up to two buttons. A button
 * closes the dialog and then runs its listener; a button that was never set stays hidden.
 */
abstract class AlertDialogBuilder<T extends AlertDialogBuilder<T>> {
    protected final Context context;
    protected final Dialog dialog;
    protected final LinearLayout content;
    private final TextView titleView;
    private final TextView messageView;
    private final LimitEditText editText;
    protected final TextView negativeButton;
    private final TextView positiveButton;
    /**
     * Set by the button setters. A null listener means the button only closes the dialog.
     */
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;

    /**
     * buttonOrientation is a LinearLayout orientation for the button row, so a subclass chooses
     * whether the buttons sit side by side or stacked.
     */
    AlertDialogBuilder(Context context, int buttonOrientation) {
        this.context = context;
        dialog = new Dialog(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp of padding and a 280 dp minimum width, both converted to pixels by dp().
        int padding = dp(16);
        content.setPadding(padding, padding, padding, padding);
        content.setMinimumWidth(dp(280));
        titleView = addText(18);
        messageView = addText(15);
        editText = new LimitEditText(context);
        editText.setSingleLine();
        editText.setVisibility(View.GONE);
        content.addView(editText);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(buttonOrientation);
        // END gravity pushes the buttons to the end of a horizontal row. The negative button comes
        // first because it is added first.
        buttons.setGravity(Gravity.END);
        content.addView(buttons);
        negativeButton = addButton(buttons);
        positiveButton = addButton(buttons);
        // The listener field is read at click time, not when it is set, so a setter called after
        // build still applies. The dialog is dismissed before the listener runs.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            }
        });
    }

    /**
     * The unchecked cast holds only when a subclass names itself as T, as in X extends
     * AlertDialogBuilder<X>. It lets the shared setters return the subclass for chaining.
     */
    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /**
     * Converts dp to pixels with the display density and truncates: dp(16) is 32 px at density 2.0
     * and 24 px at density 1.5.
     */
    protected int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    private TextView addText(int sizeSp) {
        TextView text = new TextView(context);
        text.setTextSize(sizeSp);
        // The 12 dp bottom padding separates each text from the view below it. The text stays GONE
        // until its setter runs, so an unset title or message takes no space.
        text.setPadding(0, 0, 0, dp(12));
        text.setVisibility(View.GONE);
        content.addView(text);
        return text;
    }

    private TextView addButton(LinearLayout buttons) {
        TextView button = new TextView(context);
        button.setTextSize(16);
        button.setTextColor(0xFF1E88E5);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(16), dp(10), dp(16), dp(10));
        button.setVisibility(View.GONE);
        buttons.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }

    /**
     * Only here does the layout become the dialog's content, which is why build must come before
     * show.
     */
    public T build() {
        dialog.setContentView(content);
        return self();
    }

    public T setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return self();
    }

    public T setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return self();
    }

    public T setLimitEditHint(String hint) {
        editText.setHint(hint);
        editText.setVisibility(View.VISIBLE);
        return self();
    }

    /**
     * Either input setter reveals the field, so calling just one of them is enough to show it.
     */
    public T setLimitEditMaxLength(int maxLength) {
        editText.setMaxLength(maxLength);
        editText.setVisibility(View.VISIBLE);
        return self();
    }

    /**
     * Returns "" when nothing was typed. The field belongs to the builder, so the text can still
     * be read after the dialog is dismissed.
     */
    public String getLimitEditText() {
        return editText.getText().toString();
    }

    public T setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
        negativeListener = listener;
        return self();
    }

    public T setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
        positiveListener = listener;
        return self();
    }

    /**
     * False stops the back key and outside touches from closing the dialog, so it closes only
     * through a button or dismiss.
     */
    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return self();
    }

    public void show() {
        dialog.show();
    }

    /**
     * Closes the dialog; safe to call from any thread and when it is not showing.
     */
    public void dismiss() {
        dialog.dismiss();
    }
}
