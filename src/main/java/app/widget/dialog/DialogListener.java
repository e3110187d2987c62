package app.widget.dialog;

import lib.base.LoadingDialog;

public interface DialogListener {
    void onConfirm(LoadingDialog dialog);

    void onCancel(LoadingDialog dialog);
}
