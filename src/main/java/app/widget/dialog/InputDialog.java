/*
 * Extends DialogImpl with an EditText under the message. addBody adds the field when create runs.
 * onButton reads the field on confirm and reports to its own InputDialogListener instead of the
 * base listener.
 */
package app.widget.dialog;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hjq.base.BaseDialog;

/**
 * Message dialog with a text field under the message, pre-filled with the content; confirm hands
 * the entered text to the listener.
 */
public class InputDialog extends DialogImpl {

    private CharSequence content;
    private InputDialogListener inputListener;
    /**
     * Set by addBody, so it refers to the field of the dialog created most recently.
     */
    private EditText input;

    public InputDialog(Context context) {
        super(context);
    }

    public InputDialog setContent(CharSequence content) {
        this.content = content;
        return this;
    }

    /**
     * Overridden only to return InputDialog, so chained calls keep this type.
     */
    @Override
    public InputDialog setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    /**
     * Stores a separate listener; the base DialogListener is never called, since onButton is
     * overridden without calling super.
     */
    public InputDialog setListener(InputDialogListener listener) {
        this.inputListener = listener;
        return this;
    }

    @Override
    protected void addBody(LinearLayout layout) {
        super.addBody(layout);
        input = new EditText(context);
        input.setText(content);
        layout.addView(input);
    }

    @Override
    protected void onButton(BaseDialog dialog, boolean confirmed) {
        // Without an input listener, a click does nothing beyond the base dismiss.
        if (inputListener == null) {
            return;
        }
        if (confirmed) {
            // Reads the text as it is when the button is pressed, after the base click handler has
            // dismissed the dialog (autoDismiss is on by default).
            inputListener.onConfirm(dialog, input.getText().toString());
        } else {
            inputListener.onCancel(dialog);
        }
    }
}
