/*
 * Builds a dialog from code, with a spinner beside a message.
 */
package cn.evledex.maillauncher.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress spinner with a message.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, String message) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        // Padding is in raw pixels, so it looks smaller on denser screens.
        layout.setPadding(40, 40, 40, 40);
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(30, 0, 0, 0);
        layout.addView(new ProgressBar(context));
        layout.addView(text);
        setContentView(layout);
        // A touch outside does not close the dialog; the back key still can, since cancelable is
        // left at its default.
        setCanceledOnTouchOutside(false);
    }
}
