package com.alvobex.ui.widget.listview;

import android.view.View;

/**
 * Receives a row click with the clicked view and its position index.
 */
public interface ListItemListener {
	void onItemClick(View view, int index);
}
