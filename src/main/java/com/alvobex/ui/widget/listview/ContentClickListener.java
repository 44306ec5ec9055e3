/*
 * Forwards a click on a ViewItem's container to the table's ListItemListener, using the
 * container's Integer tag as the index. It does nothing when no listener is set.
 */
package com.alvobex.ui.widget.listview;

import android.view.View;

class ContentClickListener implements View.OnClickListener {

	final UITableView tableView;

	ContentClickListener(UITableView uitableview)
	{
		super();
		tableView = uitableview;
	}

	public void onClick(View view)
	{
		if (tableView.clickListener != null)
			tableView.clickListener.onItemClick(view, ((Integer)view.getTag()).intValue());
	}
}
