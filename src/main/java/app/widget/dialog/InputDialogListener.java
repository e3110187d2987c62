/*
 * Callbacks of InputDialog: confirm with the entered text, or cancel.
 */
package app.widget.dialog;

import com.hjq.base.BaseDialog;

public interface InputDialogListener {
    void onConfirm(BaseDialog dialog, String text);

    void onCancel(BaseDialog dialog);
}
