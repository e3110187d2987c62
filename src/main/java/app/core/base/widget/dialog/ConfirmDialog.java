/*
 * Turns DialogImpl into a confirm dialog with positive and negative naming. Its setters forward to
 * the base fields, and setListener wraps a ConfirmListener in a DialogListener. create lets the
 * base build the dialog, then adjusts outside-touch cancelling. Because autoDismiss is off,
 * closing the dialog is left to the listener.
 */
package app.core.base.widget.dialog;

import android.content.Context;

import app.widget.dialog.DialogImpl;
import app.widget.dialog.DialogListener;
import com.hjq.base.BaseDialog;

/**
 * Title, scrollable message and negative / positive buttons. The buttons do not dismiss the
 * dialog: they only tell the listener, which decides.
 */
public class ConfirmDialog extends DialogImpl {

    /**
     * Defaults to true. create combines it with the base cancelable flag, so it only takes effect
     * while the dialog is cancelable.
     */
    private boolean canceledOnTouchOutside = true;

    public ConfirmDialog(Context context) {
        super(context);
        // Set after super, so no button ever dismisses; a listener that does nothing leaves the
        // dialog open.
        autoDismiss = false;
    }

    public ConfirmDialog setPositiveButton(String text) {
        setConfirm(text);
        return this;
    }

    public ConfirmDialog setNegativeButton(String text) {
        setCancel(text);
        return this;
    }

    public ConfirmDialog setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        return this;
    }

    public ConfirmDialog setListener(ConfirmListener listener) {
        // A back-key cancel also reaches onCancel through the base onButton, so it ends in
        // onNegative too.
        setListener(new DialogListener() {
            @Override
            public void onConfirm(BaseDialog dialog) {
                listener.onPositive(dialog);
            }

            @Override
            public void onCancel(BaseDialog dialog) {
                listener.onNegative(dialog);
            }
        });
        return this;
    }

    @Override
    public BaseDialog create() {
        // The base has already applied cancelable; the outside-touch setting is overridden
        // afterwards.
        BaseDialog dialog = super.create();
        // Passing true would make a non-cancelable dialog cancelable again.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside && cancelable);
        return dialog;
    }
}
