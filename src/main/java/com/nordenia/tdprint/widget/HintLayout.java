/*
 * Hint overlay built in code. The constructor creates a centred column of icon and text and hides
 * the whole layout. show and hide toggle its visibility, and the setters change the column's
 * content in place. It is hidden at first and white when shown.
 */
package com.nordenia.tdprint.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Opaque overlay for page errors, hidden until shown: an icon above a hint text, centred. The
 * click listener set on the layout itself is the retry action.
 */
public class HintLayout extends FrameLayout {

    private final ImageView iconView;
    private final TextView hintView;

    public HintLayout(Context context) {
        // Delegates with null attributes, so construction from code and from XML share one setup.
        this(context, null);
    }

    public HintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts GONE: it takes no space and gets no touches until show is called.
        setVisibility(GONE);
        // Opaque white, so the page behind does not show through.
        setBackgroundColor(Color.WHITE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        // 16 dp gap between icon and text.
        hintView.setPadding(0, Math.round(16 * getResources().getDisplayMetrics().density), 0, 0);
        content.addView(iconView);
        content.addView(hintView);
        // WRAP_CONTENT with Gravity.CENTER keeps the column centred in the overlay.
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        // True only for VISIBLE; INVISIBLE and GONE both count as not showing.
        return getVisibility() == VISIBLE;
    }

    public void setIcon(Drawable drawable) {
        iconView.setImageDrawable(drawable);
    }

    public void setHint(CharSequence hint) {
        hintView.setText(hint);
    }
}
