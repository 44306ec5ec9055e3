package com.alvobex.ui.widget.listview;

/**
 * Row model the table binds; isClickable decides whether its taps are forwarded.
 */
public interface ListItem {
	boolean isClickable();
}
