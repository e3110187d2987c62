/*
 * Robolectric test of PickerLayoutManager laying out a vertical RecyclerView of ten fixed-size
 * items, five rows high. It checks the list's height and centring padding, the scale and optional
 * alpha of each child by its distance from the centre, and that a small scroll snaps onto a row
 * and reports that row to selectedListener.
 */
package com.nordenia.tdprint.other;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PickerLayoutManagerTest {

    /**
     * Ten plain views, each 40 high, so the list's height and padding follow from visibleItemCount
     * alone.
     */
    static class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(100, 40));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 10;
        }
    }

    @Test
    public void childrenShrinkAndFadeAwayFromTheCentreAndTheSnapIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        PickerLayoutManager picker = new PickerLayoutManager();
        picker.orientation = PickerLayoutManager.VERTICAL;
        picker.visibleItemCount = 5;
        picker.scaleFactor = 0.5f;
        int[] selected = {-1};
        picker.selectedListener = (recyclerView, position) -> selected[0] = position;
        list.setLayoutManager(picker);
        list.setAdapter(new Items());
        activity.setContentView(list);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Five visible rows of 40 give 200; the padding of 80, two rows, puts item 0 in the centre
        // row, from 80 to 120.
        assertEquals(200, list.getHeight());
        assertEquals(80, list.getPaddingTop());
        View first = picker.findViewByPosition(0);
        View second = picker.findViewByPosition(1);
        // The centre child is at full scale; with scaleFactor 0.5 one row away gives 0.8, falling
        // 0.2 per row here.
        assertEquals(1f, first.getScaleX(), 0.001f);
        assertEquals(0.8f, second.getScaleY(), 0.001f);
        // Alpha stays 1 until alphaEnabled is set, and the change only applies after a new layout
        // pass.
        assertEquals(1f, second.getAlpha(), 0.001f);

        picker.alphaEnabled = true;
        list.requestLayout();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.8f, second.getAlpha(), 0.001f);
        // With alpha on, it follows the scale: 0.8 one row away and 0.6 two rows away.
        assertEquals(0.6f, picker.findViewByPosition(2).getAlpha(), 0.001f);

        // Scrolling 50 moves item 1's top from 120 to 70, 10 above the centre row; the snap brings
        // it back to 80, and selectedListener receives 1.
        list.smoothScrollBy(0, 50);
        // Two seconds of looper time let the scroll and the snap finish.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, list.getScrollState());
        assertEquals(1, selected[0]);
        assertEquals(80, picker.findViewByPosition(1).getTop());
    }
}
