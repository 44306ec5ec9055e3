package com.alvobex.base;

import android.view.View;

import com.alvobex.ui.widget.listview.ListItemListener;

/**
 * 商店item项点击监听器 
 *
 */

class ItemClickAdapter implements ListItemListener {
    /**
     * Shop whose dialog is opened for the tapped row.
     */
    final  PropsShopActivity activity;

   ItemClickAdapter(PropsShopActivity p) {
        activity = p;
    }

    @Override
    public void onItemClick(View v, int index) {
        // Row index is passed on as the item to show the prop dialog for.
        activity.showPropDialog(index);
    }

}
