package com.nordenia.tdprint.other;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.h.m.w;
import c.q.d.h;

/**
 * Shrinks, and optionally fades, children by their distance from the list center, and reports the
 * snapped position when scrolling goes idle.
 */
public class PickerLayoutManager extends LinearLayoutManager {

    public RecyclerView recyclerView;

    public OnPositionSelectedListener selectedListener;

    public h snapHelper;

    public int orientation;

    public int visibleItemCount;

    public float scaleFactor;

    public boolean alphaEnabled;

    public interface OnPositionSelectedListener {

        void onPositionSelected(RecyclerView recyclerView, int position);

    }

    protected PickerLayoutManager() {
        super(null);
    }

    /**
     * Returns 0 when no view comes back, which looks the same as a real first position.
     */
    public int getSnappedPosition() {
        View view = snapHelper.c(this);
        if (view != null) {
            return l(view);
        }
        return 0;
    }

    public final void scaleHorizontalChildren() {
        // Factor runs from 1 at the center down to scaleFactor at a distance of centerX or more;
        // e.g. scaleFactor 0.5, centerX 100, child 50 away gives 0.75. Alpha uses the same factor.
        float centerX = r() / 2.0f;
        for (int i = 0; i < e(); i++) {
            View child = d(i);
            if (child != null) {
                float childCenterX = (f(child) + i(child)) / 2.0f;
                // the further a child is from the center, the smaller it gets
                float factor = -1 * (1 - scaleFactor) * Math.min(centerX, Math.abs(centerX - childCenterX)) / centerX + 1;
                child.setScaleX(factor);
                child.setScaleY(factor);
                if (alphaEnabled) {
                    child.setAlpha(factor);
                }
            }
        }
    }

    public final void scaleVerticalChildren() {
        // Same rule as the horizontal pass, measured along y.
        float centerY = h() / 2.0f;
        for (int i = 0; i < e(); i++) {
            View child = d(i);
            if (child != null) {
                float childCenterY = (this.j(child) + this.e(child)) / 2.0f;
                // the further a child is from the center, the smaller it gets
                float factor = -1 * (1 - scaleFactor) * Math.min(centerY, Math.abs(centerY - childCenterY)) / centerY + 1;
                child.setScaleX(factor);
                child.setScaleY(factor);
                if (alphaEnabled) {
                    child.setAlpha(factor);
                }
            }
        }
    }

    @Override
    public void a(RecyclerView.v recycler, RecyclerView.a0 state, int widthSpec, int heightSpec) {
        int width;
        int height;

        width = RecyclerView.o.a(widthSpec, o() + p(), w.r(recyclerView));
        height = RecyclerView.o.a(heightSpec, q() + n(), w.q(recyclerView));

        // With no items or visibleItemCount 0 the size from the specs is kept.
        if (state.a() != 0 && visibleItemCount != 0) {
            // size the list from the first item so that visibleItemCount items fit
            View scrap = recycler.d(0);
            a(scrap, widthSpec, heightSpec);
            if (orientation == HORIZONTAL) {
                int scrapWidth = scrap.getMeasuredWidth();
                // Integer division: 5 items of width 40 give padding 80 per side and width 200, so
                // the first and last items can sit in the middle slot; 4 items give padding 40 and
                // width 160.
                int padding = (visibleItemCount - 1) / 2 * scrapWidth;
                recyclerView.setPadding(padding, 0, padding, 0);
                width = scrapWidth * visibleItemCount;
            } else if (orientation == VERTICAL) {
                int scrapHeight = scrap.getMeasuredHeight();
                int padding = (visibleItemCount - 1) / 2 * scrapHeight;
                recyclerView.setPadding(0, padding, 0, padding);
                height = scrapHeight * visibleItemCount;
            }
        }

        c(width, height);
    }

    @Override
    public void b(RecyclerView recyclerView) {
        super.b(recyclerView);

        this.recyclerView = recyclerView;
        // Children scrolled into the padding would not be drawn if padding clipped them.
        this.recyclerView.setClipToPadding(false);
        snapHelper.a(this.recyclerView);
    }

    @Override
    public void e(RecyclerView.v recycler, RecyclerView.a0 state) {
        super.e(recycler, state);
        if (j() < 0 || state.d()) {
            return;
        }
        if (orientation == HORIZONTAL) {
            scaleHorizontalChildren();
        } else if (orientation == VERTICAL) {
            scaleVerticalChildren();
        }
    }

    @Override
    public void g(int state) {
        super.g(state);
        // Fires only once scrolling settles to idle, not on every frame.
        if (state == RecyclerView.SCROLL_STATE_IDLE && selectedListener != null) {
            selectedListener.onPositionSelected(recyclerView, getSnappedPosition());
        }
    }

    @Override
    public boolean v() {
        return visibleItemCount == 0;
    }

    @Override
    public void b(RecyclerView view, RecyclerView.v recycler) {
        super.b(view, recycler);
        recyclerView = null;
    }

    @Override
    public int b(int dy, RecyclerView.v recycler, RecyclerView.a0 state) {
        scaleVerticalChildren();
        return super.b(dy, recycler, state);
    }

    @Override
    public int a(int dx, RecyclerView.v recycler, RecyclerView.a0 state) {
        scaleHorizontalChildren();
        return super.a(dx, recycler, state);
    }
}
