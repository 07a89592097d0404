/*
 * Callbacks for a click on a status, with its list and position, and for selection changes, with
 * the selected items keyed by string.
 */
package com.ixdavio.statussaver.interfaces;

import com.ixdavio.statussaver.models.STATUS;

import java.util.ArrayList;
import java.util.HashMap;

public interface OnImageClickListener {
    void onStatusClick(ArrayList<STATUS> statusesList, int position);
    void onStatusSelected(HashMap<String, STATUS> selectedItemsList, int position);
}
