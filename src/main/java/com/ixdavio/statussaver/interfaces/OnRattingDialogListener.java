/*
 * One callback asking the listener to exit the app.
 */
package com.ixdavio.statussaver.interfaces;

public interface OnRattingDialogListener {
    void onExitApp();
}
