/*
 * Result callbacks of DialogImpl: a confirm click, or a cancel click or cancel.
 */
package app.widget.dialog;

import com.hjq.base.BaseDialog;

public interface DialogListener {
    void onConfirm(BaseDialog dialog);

    void onCancel(BaseDialog dialog);
}
