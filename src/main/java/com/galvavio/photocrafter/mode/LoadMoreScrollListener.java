package com.galvavio.photocrafter.mode;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports top or not-top on every scroll event, and near-end on each one near the end of the list,
 * so callbacks must tolerate repeated calls.
 */
public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private int itemCount;
    private LinearLayoutManager layoutManager;
    private int firstVisiblePosition;
    private int lastVisiblePosition;

    private int preloadThreshold = 2;
    private  LoadMoreCallback callback;

    public LoadMoreScrollListener(LinearLayoutManager layoutManager, LoadMoreCallback callback){
        this.layoutManager = layoutManager;
        this.callback = callback;
    }


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // With a count of 10 and threshold 2, onNearEnd fires once the last visible position
        // reaches 8.
        itemCount = layoutManager.getItemCount();

        // An empty list gives -1 here, which reports onNotAtTop.
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

        // Called without a null check, so the callback must be non-null.
        if(firstVisiblePosition != 0){
            callback.onNotAtTop();
        }

        else {
            callback.onAtTop();
        }

        // notify when the last visible item is within the preload threshold
        if((itemCount <= lastVisiblePosition + preloadThreshold)) {
                if(callback != null) {
                    callback.onNearEnd();
                }
        }
    }

    public interface LoadMoreCallback {
        void onNearEnd();
        void onAtTop();
        void onNotAtTop();
    }
}
