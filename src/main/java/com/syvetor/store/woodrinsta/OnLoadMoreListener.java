package com.syvetor.store.woodrinsta;

/**
 * Implemented by whoever appends more items once a list reaches its end.
 */
public interface OnLoadMoreListener {
    /**
     * Callbacks when the list has reached end and we need to load more items
     */
    void onLoadMore();
}
