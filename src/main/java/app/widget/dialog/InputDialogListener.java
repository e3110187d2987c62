package app.widget.dialog;

import lib.base.LoadingDialog;

public interface InputDialogListener {
    void onConfirm(LoadingDialog dialog, String text);

    void onCancel(LoadingDialog dialog);
}
