/*
 * Builds a real RecyclerView of twenty 10-pixel rows in a 100-pixel box, so ten rows show at once.
 * It calls LoadMoreScrollListener.onScrolled by hand. A callback counts onNearEnd calls: none are
 * expected at the top, and one after a 90-pixel scroll makes row 18 the last visible.
 */
package com.galvavio.photocrafter.mode;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Near-end reports of the list scroll listener. */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreScrollListenerTest {

    @Test
    public void nearEndFiresOnlyWithinTheThresholdOfTheLastItem() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        LinearLayoutManager layoutManager = new LinearLayoutManager(RuntimeEnvironment.getApplication());
        list.setLayoutManager(layoutManager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                // A fixed 10-pixel row height makes the visible positions easy to work out: 100 /
                // 10 = 10 rows on screen.
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 10));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 20;
            }
        });
        // Measuring and laying out by hand gives the list a size without a window; otherwise no
        // rows would be laid out and the layout manager would report no visible positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 100);

        int[] nearEnd = new int[1];
        LoadMoreScrollListener listener = new LoadMoreScrollListener(layoutManager, new LoadMoreScrollListener.LoadMoreCallback() {
            @Override
            public void onNearEnd() {
                nearEnd[0]++;
            }

            @Override
            public void onAtTop() {
            }

            @Override
            public void onNotAtTop() {
            }
        });
        // The listener is never added to the list, so each scroll has to be reported to it by an
        // explicit call.
        listener.onScrolled(list, 0, 0);
        assertEquals("items 0 to 9 of 20 show", 0, nearEnd[0]);

        // Scrolling 90 pixels moves past nine rows: row 9 becomes first visible and row 18 last,
        // one short of the final index 19.
        list.scrollBy(0, 90);
        listener.onScrolled(list, 0, 90);
        assertEquals("items 9 to 18 of 20 show", 1, nearEnd[0]);
    }
}
