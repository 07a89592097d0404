/*
 * One callback asking the listener to refresh its downloaded statuses.
 */
package com.ixdavio.statussaver.interfaces;

public interface OnDwnloadedRefreshListener {
    void onDownloadedStatusRefresh();
}
