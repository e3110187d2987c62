package app.core.base.widget.dialog;

import lib.base.LoadingDialog;

public interface ConfirmListener {
    void onPositive(LoadingDialog dialog);

    void onNegative(LoadingDialog dialog);
}
