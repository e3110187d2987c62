/*
 * Builds a TitleBar inside a given parent and receives its events.
 */
package app.hint;

import android.view.ViewGroup;

import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

public interface TitleBarFactory extends OnTitleBarListener {
    TitleBar createTitleBar(ViewGroup parent);
}
