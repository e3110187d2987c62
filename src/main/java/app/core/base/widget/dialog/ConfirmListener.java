/*
 * Callback pair that ConfirmDialog calls for its positive and negative buttons, handing over the
 * dialog, which is still open.
 */
package app.core.base.widget.dialog;

import com.hjq.base.BaseDialog;

public interface ConfirmListener {
    void onPositive(BaseDialog dialog);

    void onNegative(BaseDialog dialog);
}
