/*
 * Callback for a status download's start, its percentage progress, and its finish with folder,
 * file name and tag.
 */
package com.ixdavio.statussaver.interfaces;

public interface OnDownloadListener {

    void OnDownloadStart(String statusPath);

    void OnDownloadProgress(String statusPath, int percentage);

    void OnDownloadFinished(String statusPath, String folder, String fileName, String tag);
}
