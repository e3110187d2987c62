// Stand-in for the hjq base library's BaseDialog: the dialog handed to dialog listeners, a plain
// android.app.Dialog.
package com.hjq.base;

import android.app.Dialog;
import android.content.Context;

public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }
}
