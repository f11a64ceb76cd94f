/*
 * Builds a dialog whose content is a vertical layout: a message text above a horizontal row that
 * holds the buttons added one at a time. Each button dismisses the dialog before it calls its
 * listener, so a listener that opens another dialog or reads the dialog's state sees this one
 * already closed.
 */
package com.zalterix.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterix.util.Utils;

/**
 * A message over a row of buttons. A button closes the dialog, then runs its listener.
 */
public class ACMAlertDialog extends Dialog {
    private final TextView message;
    private final LinearLayout buttons;

    public ACMAlertDialog(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp is converted to pixels for the current screen and applied on all four sides; the
        // int cast drops any fraction.
        int padding = (int) Utils.dpToPx(context, 16);
        content.setPadding(padding, padding, padding, padding);
        message = new TextView(context);
        buttons = new LinearLayout(context);
        content.addView(message);
        content.addView(buttons);
        setContentView(content);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    /**
     * textRes is a string resource id. Buttons line up left to right in call order, and a null
     * listener gives a button that only closes the dialog.
     */
    public void addButton(int textRes, final View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(textRes);
        button.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
        buttons.addView(button);
    }
}
