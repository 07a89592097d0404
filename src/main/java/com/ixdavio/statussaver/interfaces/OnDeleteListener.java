/*
 * Callback that receives the path of a status after it is deleted.
 */
package com.ixdavio.statussaver.interfaces;

public interface OnDeleteListener {
    void onDelete(String deletedStatusPath);
}
