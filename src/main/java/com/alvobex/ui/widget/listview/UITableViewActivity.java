/*
 * Base activity that shows a layout holding a UITableView, lets the subclass queue items in
 * populateTable, then calls rebuild so the queued items become rows.
 */
package com.alvobex.ui.widget.listview;

import android.app.Activity;
import android.os.Bundle;

import com.alvobex.base.crazytank.R;

public abstract class UITableViewActivity extends Activity
{

    protected UITableView tableView;

    protected abstract void populateTable();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.uitableview_activity);

        this.tableView = (UITableView) this.findViewById(R.id.tableView);

        this.populateTable();
        // Must come after populateTable, since only items queued before this call become rows.
        this.tableView.rebuild();

    }

}
