// Stand-in for the capture library's viewfinder: a plain View with the setters this app calls
// (spellings as called); it draws a centred square's corners and one scan line.
package com.yt.android.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {
    public int animatorDuration;
    public int cornerColor = Color.WHITE;
    public int cornerLength = 40;
    public int[] lineColors = {Color.WHITE};
    public float[] linePercents;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context) {
        super(context);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimatorDuretion(int duration) {
        animatorDuration = duration;
    }

    public void setConorColor(int color) {
        cornerColor = color;
    }

    public void setCornorLength(int length) {
        cornerLength = length;
    }

    public void setLineColors(int[] colors) {
        lineColors = colors;
    }

    public void setLinePercents(float[] percents) {
        linePercents = percents;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        float l = (getWidth() - side) / 2f, t = (getHeight() - side) / 2f, r = l + side, b = t + side;
        float len = Math.min(cornerLength, side / 2f), w = 8;
        paint.setColor(cornerColor);
        canvas.drawRect(l, t, l + len, t + w, paint);
        canvas.drawRect(l, t, l + w, t + len, paint);
        canvas.drawRect(r - len, t, r, t + w, paint);
        canvas.drawRect(r - w, t, r, t + len, paint);
        canvas.drawRect(l, b - w, l + len, b, paint);
        canvas.drawRect(l, b - len, l + w, b, paint);
        canvas.drawRect(r - len, b - w, r, b, paint);
        canvas.drawRect(r - w, b - len, r, b, paint);
        paint.setColor(lineColors[0]);
        float y = t + side / 2f;
        canvas.drawRect(l, y - 2, r, y + 2, paint);
    }
}
