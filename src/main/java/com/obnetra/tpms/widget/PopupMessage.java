/*
 * Holds one PopupWindow whose content is a vertical white layout that starts with a message
 * TextView. Subclasses append buttons or spinners to content in their constructors, using
 * addButton for styled labels. showMessage sets the text and shows the window centred on the
 * parent view, and dismiss hides it. Both go through runOnMain, so the text and the window change
 * on the main thread.
 */
package com.obnetra.tpms.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup with a message, sized from the screen and shown in the middle of a parent view. It can
 * be shown again after it was closed, and may be shown or closed from any thread.
 */
abstract class PopupMessage {
    protected final Context context;
    protected final LinearLayout content;
    private final PopupWindow popup;
    private final TextView messageView;
    private final View parent;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    PopupMessage(Context context, int screenWidth, int screenHeight, View parent) {
        this.context = context;
        this.parent = parent;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setBackgroundColor(Color.WHITE);
        // Padding is a twentieth of the screen width and the popup is four fifths of it: a
        // 1080-pixel width gives 54 and 864.
        int padding = screenWidth / 20;
        content.setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        messageView.setTextSize(16);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setGravity(Gravity.CENTER);
        content.addView(messageView);
        popup = new PopupWindow(content, screenWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Returns the button without adding it, so the caller places it in content. Its top padding
     * matches the content padding, which spaces it from the text above.
     */
    protected TextView addButton(String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(0xFF1E88E5);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, content.getPaddingTop(), 0, 0);
        return button;
    }

    public void showMessage(final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                messageView.setText(message);
                // A second call while the popup is showing only swaps the text.
                if (!popup.isShowing()) {
                    popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
                }
            }
        });
    }

    /**
     * Not posted to the main thread. Called from another thread right after showMessage, it can
     * still return false until the posted action has run.
     */
    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });
    }

    /**
     * Runs inline on the main thread, so callers there see the change before the method returns.
     * Calls from other threads are queued in call order.
     */
    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
