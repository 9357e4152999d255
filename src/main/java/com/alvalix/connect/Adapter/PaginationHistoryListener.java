/*
 * Lets a list ask its owner to load more history items.
 */
package com.alvalix.connect.Adapter;

public interface PaginationHistoryListener {
    void downloadMore();
}
