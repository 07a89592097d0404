/*
 * Callback for ad outcomes: a failure with an integer error code, or closing.
 */
package com.ixdavio.statussaver.interfaces;

public interface OnAdListener {
    void onAdMobFail(int error);
    void onAdMobClose();
}
