package com.alvobex.base;

/**
 * 回调接口声明
 *
 */

public interface OnMoveListener {
	/**
	 * Receives two int codes; the shop's buy listener passes the selected row and a dialog button
	 * id.
	 */
	void onPositionChanged(int position, int which);
}
