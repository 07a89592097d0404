/*
 * Lets a fragment take refresh data and answer a back press with a boolean.
 */
package com.ixdavio.statussaver.interfaces;

public interface OnFragmentRefreshListener {
    void onFragmentRefresh(Object data);

    boolean onFragmentBack();
}
