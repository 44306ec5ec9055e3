package com.alvobex.ui.widget.listview;

import android.view.View;

/**
 * List item wrapping an arbitrary View, which bindViewItem places in the row's item container.
 */
public class ViewItem implements ListItem {
    private View view;
    private boolean clickable;

    public View getView() {
        return view;
    }

    public boolean isClickable() {
        return clickable;
    }
}
