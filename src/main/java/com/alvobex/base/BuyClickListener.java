/*
 * Dialog click listener that forwards the shop's selected row index and the pressed button id to
 * the activity's panel through onPositionChanged.
 */
package com.alvobex.base;

import android.content.DialogInterface;

/**
 * 转发购买事件到回调函数
 *
 */

class BuyClickListener implements DialogInterface.OnClickListener {
    final  PropsShopActivity activity;

    BuyClickListener(PropsShopActivity shopActivity) {
        activity = shopActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.panel.onPositionChanged(activity.getSelectedIndex(), which);
    }
}
