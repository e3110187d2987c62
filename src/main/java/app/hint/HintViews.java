/*
 * Shared bodies for the HintHost actions, each one reached through the host's HintLayout. showHint
 * resolves the resources and then calls the host's own showHintView, so a host that overrides that
 * method still takes part. showRequestError picks a network or a request message from the current
 * connectivity and then calls host.showHint.
 */
package app.hint;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.nordenia.tdprint.R;
import com.nordenia.tdprint.widget.HintLayout;

// Shared implementations of the HintHost actions.
public final class HintViews {
    /**
     * Both resources are resolved with the hint layout's context, so getHintLayout must already
     * return a layout.
     */
    public static void showHint(HintHost host, int iconId, int textId, View.OnClickListener listener) {
        Context context = host.getHintLayout().getContext();
        host.showHintView(ContextCompat.getDrawable(context, iconId), context.getString(textId), listener);
    }

    public static void showHintView(HintHost host, Drawable icon, CharSequence hint, View.OnClickListener listener) {
        HintLayout hintLayout = host.getHintLayout();
        // The layout is shown first, and then its icon, text and click listener are filled in.
        hintLayout.show();
        hintLayout.setIcon(icon);
        hintLayout.setHint(hint);
        hintLayout.setOnClickListener(listener);
    }

    /**
     * Does nothing when the host has no layout or the layout is already hidden.
     */
    public static void hideHint(HintHost host) {
        HintLayout layout = host.getHintLayout();
        if (layout != null && layout.isShowing()) {
            layout.hide();
        }
    }

    /**
     * No active network, or one that is not connected, gives the network hint. A connected
     * network, or no ConnectivityManager at all, gives the generic request error.
     */
    public static void showRequestError(HintHost host, View.OnClickListener listener) {
        ConnectivityManager manager = ContextCompat.getSystemService(host.getHintLayout().getContext(), ConnectivityManager.class);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                host.showHint(R.drawable.hint_nerwork_ic, R.string.hint_layout_error_network, listener);
                return;
            }
        }
        host.showHint(R.drawable.hint_error_ic, R.string.hint_layout_error_request, listener);
    }
}
