/*
 * Static helpers that show hint text as a toast through ToastUtils, given either the text itself
 * or a string resource id.
 */
package app.hint;

import com.hjq.toast.ToastUtils;

/**
 * Shared toast/hint text helpers used by HintTextTarget implementations.
 */
public final class HintTextUtils {
    public static void applyHintText(HintTextTarget target, CharSequence text) {
        ToastUtils.show(text);
    }

    /**
     * The resource id is passed straight to ToastUtils, which resolves it to text.
     */
    public static void applyHintRes(HintTextTarget target, int resId) {
        ToastUtils.show(resId);
    }
}
