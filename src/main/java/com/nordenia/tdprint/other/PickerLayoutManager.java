package com.nordenia.tdprint.other;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearSnapHelper;

/**
 * Linear RecyclerView layout that behaves like a picker wheel. A LinearSnapHelper snaps the
 * nearest item to the center, children shrink and optionally fade with their distance from the
 * center, and the listener gets the snapped position when scrolling stops. When visibleItemCount
 * is nonzero, onMeasure sizes the list to that many copies of item 0 and pads both ends so the
 * first and last items can reach the middle. Attaching stores the RecyclerView and hooks up the
 * snap helper; detaching clears that reference.
 */
public class PickerLayoutManager extends LinearLayoutManager {

    public RecyclerView recyclerView;

    public OnPositionSelectedListener selectedListener;

    public LinearSnapHelper snapHelper = new LinearSnapHelper();

    public int orientation;

    /**
     * Zero leaves measuring to RecyclerView's auto-measure; any other value makes onMeasure size
     * the view itself.
     */
    public int visibleItemCount;

    /**
     * Scale given to a child whose center is at least half the view's size away from the middle; a
     * child exactly in the center keeps scale 1.
     */
    public float scaleFactor;

    public boolean alphaEnabled;

    public interface OnPositionSelectedListener {

        void onPositionSelected(RecyclerView recyclerView, int position);

    }

    protected PickerLayoutManager() {
        super(null);
    }

    /**
     * Asks the snap helper for the view it would center; returns 0 when it finds none, for example
     * when no children are laid out.
     */
    public int getSnappedPosition() {
        View view = snapHelper.findSnapView(this);
        if (view != null) {
            return getPosition(view);
        }
        return 0;
    }

    public final void scaleHorizontalChildren() {
        float centerX = getWidth() / 2.0f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                // The factor falls linearly from 1 at the center to scaleFactor at a distance of
                // centerX or more; e.g. width 400, scaleFactor 0.5, child center at 300: distance
                // 100, factor = -0.5*100/200+1 = 0.75.
                float childCenterX = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.0f;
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
        float centerY = getHeight() / 2.0f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                float childCenterY = (this.getDecoratedTop(child) + this.getDecoratedBottom(child)) / 2.0f;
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
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width;
        int height;

        width = RecyclerView.LayoutManager.chooseSize(widthSpec, getPaddingLeft() + getPaddingRight(), ViewCompat.getMinimumWidth(recyclerView));
        height = RecyclerView.LayoutManager.chooseSize(heightSpec, getPaddingTop() + getPaddingBottom(), ViewCompat.getMinimumHeight(recyclerView));

        // With no items or visibleItemCount 0 this block is skipped, keeping the size chosen from
        // the spec, padding and minimum size.
        if (state.getItemCount() != 0 && visibleItemCount != 0) {
            // size the list from the first item so that visibleItemCount items fit
            View scrap = recycler.getViewForPosition(0);
            measureChildWithMargins(scrap, widthSpec, heightSpec);
            if (orientation == HORIZONTAL) {
                int scrapWidth = scrap.getMeasuredWidth();
                // Padding of (visibleItemCount - 1) / 2 items per side lets the end items scroll
                // to the center; e.g. 5 visible items 80 px wide give padding 160 and width 400.
                // Integer division makes 4 visible items pad only one item per side.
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

        setMeasuredDimension(width, height);
    }

    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);

        this.recyclerView = recyclerView;
        // Children must draw into the padding set by onMeasure rather than being cut off there, so
        // clipping to padding is turned off.
        this.recyclerView.setClipToPadding(false);
        snapHelper.attachToRecyclerView(this.recyclerView);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Pre-layout passes return early, so scaling is applied only to the final layout
        // positions.
        if (getItemCount() < 0 || state.isPreLayout()) {
            return;
        }
        if (orientation == HORIZONTAL) {
            scaleHorizontalChildren();
        } else if (orientation == VERTICAL) {
            scaleVerticalChildren();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && selectedListener != null) {
            selectedListener.onPositionSelected(recyclerView, getSnappedPosition());
        }
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        // Returns true only when visibleItemCount is 0, leaving that case to RecyclerView's
        // auto-measure.
        return visibleItemCount == 0;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Cleared so no detached RecyclerView is kept; onMeasure and the selection callback read
        // this field.
        recyclerView = null;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Scaling runs before the scroll is applied, so it reflects child positions from before
        // this step's offset.
        scaleVerticalChildren();
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scaleHorizontalChildren();
        return super.scrollHorizontallyBy(dx, recycler, state);
    }
}
