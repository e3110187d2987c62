/*
 * Interface for a screen that owns a HintLayout; HintViews holds the shared logic for showing and
 * hiding hints, and it works through the layout that getHintLayout returns.
 */
package app.hint;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.nordenia.tdprint.widget.HintLayout;

public interface HintHost {

    HintLayout getHintLayout();

    void showHint(int drawableId, int stringId, View.OnClickListener onClickListener);

    void showHintView(Drawable drawable, CharSequence charSequence, View.OnClickListener onClickListener);

    void showError(View.OnClickListener listener);

    public abstract void hideHint();
}
