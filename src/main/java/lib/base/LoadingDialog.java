package lib.base;

import android.app.Dialog;
import android.content.Context;

/**
 * The app's base dialog, the one handed to dialog listeners.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
