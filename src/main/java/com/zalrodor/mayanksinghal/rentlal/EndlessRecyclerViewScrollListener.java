/*
 * On each scroll event this compares the layout manager's item count with the count recorded when
 * it last fired, so a subclass's onLoadMore runs with pages 1, 2, 3 in turn, each only after the
 * previous load has grown the list. The loading flag is the gate the steps share: firing sets it,
 * and a growing or shrinking count clears it. The Context argument is not kept.
 */
package com.zalrodor.mayanksinghal.rentlal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore once when the grid is scrolled near its last item, and not again until more
 * items have arrived. A list that shrinks, as on a refresh, starts the count again.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many positions short of the end the furthest visible item may be: with 20 items,
     * reaching position 18 fires, since 18 + 2 >= 20.
     */
    private static final int VISIBLE_THRESHOLD = 2;
    private StaggeredGridLayoutManager layoutManager;
    private Boolean loading;
    private int previousTotalItemCount = 0;
    private int currentPage = 0;

    public EndlessRecyclerViewScrollListener(StaggeredGridLayoutManager layoutManager, Boolean loading, Context context) {
        this.layoutManager = layoutManager;
        this.loading = loading;
    }

    public abstract void onLoadMore(int page);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        // A smaller count than before is taken as a reset, so the page number restarts and the
        // next load asks for page 1.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            loading = false;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        int lastVisibleItem = -1;
        // Each span of the staggered grid reports its own last visible position; passing null lets
        // the manager allocate the array, and the largest entry is the furthest item on screen.
        for (int position : layoutManager.findLastVisibleItemPositions(null)) {
            lastVisibleItem = Math.max(lastVisibleItem, position);
        }
        // A count of zero never fires, so an empty list waits for its first data before asking for
        // more.
        if (!loading && totalItemCount > 0 && lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount) {
            currentPage++;
            loading = true;
            previousTotalItemCount = totalItemCount;
            onLoadMore(currentPage);
        }
    }
}
