/*
 * Callback for a play click, carrying the STATUS list and the clicked position.
 */
package com.ixdavio.statussaver.interfaces;

import com.ixdavio.statussaver.models.STATUS;

import java.util.ArrayList;

public interface OnGalleryThumbClickListener {
    void onVideoPlayClick(ArrayList<STATUS> statusesList, int position);
}
