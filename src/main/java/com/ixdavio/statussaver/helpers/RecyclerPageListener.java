/*
 * Turns end-of-list scrolling of a RecyclerView into page requests for a caller-supplied callback.
 * The constructor stores the callback, and either set overload wraps the given layout manager in
 * an EndlessRecyclerViewScrollListener. Its onLoadMore forwards only the page number, and set
 * attaches it to the view. reset acts on the listener made by the latest set call, so set must run
 * before reset.
 */
package com.ixdavio.statussaver.helpers;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class RecyclerPageListener {
    private OnMorePageListener listener;
    /**
     * Holds only the listener created by the most recent set call.
     */
    private EndlessRecyclerViewScrollListener scrollListener;

    public RecyclerPageListener(OnMorePageListener listener){
        this.listener = listener;
    }

    /*Setting listener for staggered grid*/
    public void set(RecyclerView recyclerView, StaggeredGridLayoutManager layoutManager) {
        scrollListener =  new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                listener.onMorePage(page);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    /*Setting listener for Linear layout */
    public void set(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        scrollListener =  new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                listener.onMorePage(page);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    /*reset state of a list*/
    public void reset(){
        // Depends on an earlier set call having created the scroll listener.
        scrollListener.resetState();
    }

    public interface OnMorePageListener{
        public void onMorePage(int page);
    }
}
