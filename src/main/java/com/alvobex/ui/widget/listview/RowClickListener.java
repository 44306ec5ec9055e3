package com.alvobex.ui.widget.listview;

import android.view.View;

/**
 * Forwards a click on a TableCell row to the table's ListItemListener, passing the row's Integer
 * tag as the index, if a listener is set.
 */
class RowClickListener implements View.OnClickListener {

	final UITableView tableView;

	RowClickListener(UITableView uitableview)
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
