/*
 * Scroll listener that asks a subclass for the next page when a RecyclerView with a
 * LinearLayoutManager nears its end. Each scroll re-reads the item counts. onLoadMore is then
 * called at most once for each growth in the total item count.
 */
package app.brinobex.contenu.Utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * The first onLoadMore call receives 2, because the counter is incremented before each call.
     */
    private int current_page = 1;

    private int previousTotal = 0;
    private boolean loading = true;
    private int visibleThreshold = 5;
    int firstVisibleItem, visibleItemCount, totalItemCount;


    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // loading starts true and stays true until the item count grows beyond the count recorded
        // at the last load. This stops repeat requests while a page is pending. If a load adds no
        // items, loading stays true and no later page is requested.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // For example, with 20 items, 6 visible children and the first visible position at 10, 20
        // - 6 = 14 and 10 + 5 = 15. Since 14 ≤ 15, the next page is requested.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached
            current_page++;
            onLoadMore(current_page);
            loading = true;
        }
    }

    public abstract void onLoadMore(int current_page);

}
