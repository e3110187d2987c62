/*
 * Holds a dialog's settings in fields filled by chained setters, and builds a fresh BaseDialog
 * from them on each create or show call, so setters only affect dialogs created afterwards. create
 * lays out icon, title, body and buttons from top to bottom. Subclasses change the middle through
 * addBody and the result handling through onButton. Button clicks and cancels both end in
 * onButton, which forwards to the DialogListener when one is set.
 */
package app.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nordenia.tdprint.R;

import com.hjq.base.BaseDialog;

/**
 * Message dialog built in code: optional icon and title, a scrollable message, then cancel and
 * confirm buttons. Empty button texts fall back to the app's cancel / confirm strings. A button
 * click dismisses the dialog (unless autoDismiss is off) and then tells the listener; cancelling
 * with the back key counts as cancel.
 */
public class DialogImpl {

    protected final Context context;
    protected CharSequence title;
    protected CharSequence message;
    /**
     * Drawable resource id; 0 means no icon.
     */
    protected int icon;
    protected CharSequence confirm;
    protected CharSequence cancel;
    /**
     * Applied in create; when false, neither back nor outside touch cancels the dialog.
     */
    protected boolean cancelable = true;
    /**
     * When false, button clicks leave the dialog open and only call onButton; ConfirmDialog turns
     * it off.
     */
    protected boolean autoDismiss = true;
    /**
     * May be null; onButton then does nothing.
     */
    protected DialogListener listener;
    /**
     * Handed to the dialog in create; it runs on every dismissal, whether from a button or a
     * cancel.
     */
    protected DialogInterface.OnDismissListener dismissListener;

    public DialogImpl(Context context) {
        this.context = context;
    }

    public DialogImpl setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public DialogImpl setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public DialogImpl setIcon(int drawableRes) {
        this.icon = drawableRes;
        return this;
    }

    public DialogImpl setConfirm(CharSequence confirm) {
        this.confirm = confirm;
        return this;
    }

    public DialogImpl setCancel(CharSequence cancel) {
        this.cancel = cancel;
        return this;
    }

    public DialogImpl setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogImpl setListener(DialogListener listener) {
        this.listener = listener;
        return this;
    }

    public DialogImpl setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * Each call builds a new dialog, so calling show twice opens two.
     */
    public BaseDialog show() {
        BaseDialog dialog = create();
        dialog.show();
        return dialog;
    }

    /** Builds the dialog without showing it. */
    public BaseDialog create() {
        BaseDialog dialog = new BaseDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding is smaller because the button row adds its own 12 dp on top.
        layout.setPadding(pad, pad, pad, dp(8));
        // Resource id 0 is never a valid resource, so it serves as the no-icon value.
        if (icon != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(icon);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            layout.addView(image, params);
        }
        // isEmpty is true for null and for zero length, so an unset title adds no view at all.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, dp(8), 0, dp(8));
            layout.addView(titleView);
        }
        addBody(layout);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setPadding(0, dp(12), 0, 0);
        // Cancel is added first, so it sits left of confirm; each button falls back to its own
        // string resource.
        addButton(buttons, dialog, cancel, R.string.common_cancel, false);
        addButton(buttons, dialog, confirm, R.string.common_confirm, true);
        layout.addView(buttons);

        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // Runs for back-key or outside-touch cancels, reporting them as a negative result; a plain
        // dismiss() from a button does not trigger it.
        dialog.setOnCancelListener(d -> onButton(dialog, false));
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }

    /** The part between title and buttons: the message, scrolling when long. */
    protected void addBody(LinearLayout layout) {
        // Subclasses call super first to keep the message above what they add, as InputDialog
        // does.
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextSize(16);
        messageView.setPadding(0, dp(8), 0, dp(8));
        ScrollView scroll = new ScrollView(context);
        scroll.addView(messageView);
        // Weight lets the message shrink so the buttons stay on screen.
        layout.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * The single exit for confirm clicks, cancel clicks and cancels; subclasses override it to
     * report their own results.
     */
    protected void onButton(BaseDialog dialog, boolean confirmed) {
        if (listener == null) {
            return;
        }
        if (confirmed) {
            listener.onConfirm(dialog);
        } else {
            listener.onCancel(dialog);
        }
    }

    protected int dp(int value) {
        // Rounds rather than truncates: 20 dp at density 1.5 gives 30 px, and 1 dp at 0.75 gives 1
        // px, not 0.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private void addButton(LinearLayout row, BaseDialog dialog, CharSequence text, int fallback,
                           boolean confirmed) {
        Button button = new Button(context);
        // Null or empty text falls back to the given string resource, for example
        // R.string.common_cancel for the left button.
        button.setText(TextUtils.isEmpty(text) ? context.getString(fallback) : text);
        button.setOnClickListener(v -> {
            // autoDismiss is read at click time, not at create time, so changing it later also
            // affects dialogs already built.
            if (autoDismiss) {
                dialog.dismiss();
            }
            onButton(dialog, confirmed);
        });
        // Width 0 with weight 1 splits the row equally between the two buttons.
        row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }
}
