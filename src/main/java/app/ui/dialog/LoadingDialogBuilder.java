/*
 * Builds a small wait dialog in code. The message set on the builder is read only when create
 * runs, and create lays out a horizontal row of spinner and text with density-scaled padding.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hjq.base.BaseDialog;

/**
 * Builds a non-cancelable wait dialog: a spinning ProgressBar beside the message. The Dialog
 * takes the calling thread's Looper, so build it on the main thread or on one that has a Looper.
 */
public class LoadingDialogBuilder {

    private final Context context;
    /**
     * May stay null; the TextView then shows no text.
     */
    private String message;

    public LoadingDialogBuilder(Context context) {
        this.context = context;
    }

    public LoadingDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    /** Builds the dialog without showing it. */
    public BaseDialog create() {
        BaseDialog dialog = new BaseDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 20 dp in pixels, rounded: at density 2.0 this is 40 px, at 1.5 it is 30 px.
        int pad = Math.round(20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        // Left padding only, to space the text from the spinner before it.
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        dialog.setContentView(layout);
        // Neither the back key nor an outside touch closes it, so whoever created it must dismiss
        // it.
        dialog.setCancelable(false);
        return dialog;
    }
}
