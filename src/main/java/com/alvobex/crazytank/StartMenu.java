/*
 * Five-item start menu, laid out like the main menu between the title and bottom bitmaps. Items 1
 * and 2 first need ensureGameScreen to succeed, then deactivate the menu and request game-screen
 * action 2, or action 3 after a successful load. A failed load shows a read-error dialog instead.
 * Item 4 opens the leaderboard and is hidden on every channel but 3; item 3 posts message 8, and
 * back posts message 3.
 */
package com.alvobex.crazytank;

import android.graphics.Bitmap;

import cn.cmgame.leaderboard.api.GameLeaderboard;

import com.alvobex.base.crazytank.R;

public class StartMenu extends MenuPanel {

	CrazyTankActivity activity = null;

	public void release() {
		releaseItems();
		System.gc();
	}

	@Override
	public void onItemSelected(int id) {
		// Items 1 and 2 run only when ensureGameScreen() allows it; otherwise the selection is
		// ignored.
		switch (id) {
		case 1:
			if (activity.ensureGameScreen()) {
				setActive(false);
				activity.gameScreen.requestAction(2);
			}
			return;
		case 2:
			if (activity.ensureGameScreen()) {
				// When loading fails the menu stays active, so the player can choose again after
				// the error dialog.
				if (activity.gameScreen.loadGame(null)) {
					setActive(false);
					activity.gameScreen.requestAction(3);
				} else {
					showReadError();
				}
			}

			return;
		case 3:
			activity.uiHandler.sendEmptyMessage(8);
			return;
		case 5:
			onBack();
			return;
		case 4:
			// Falls through into default, which only returns.
			GameLeaderboard.showLeaderboard(activity);
		default:
			return;
		}
	}

	@Override
	public void onBack() {
		activity.uiHandler.sendEmptyMessage(3);
	}

	public StartMenu(CrazyTankActivity act) {
		super(act);
		activity = act;
		initMenu();
	}

	public boolean initMenu() {
		Bitmap titleBitmap;

		if (activity.getChannel() == 1)
			titleBitmap = activity
					.loadBitmap(R.drawable.game_name_title_crazytank);
		else
			titleBitmap = activity
					.loadBitmap(R.drawable.game_name_title_crazytank1990);

		Bitmap bottomBitmap = activity
				.loadBitmap(R.drawable.mainbk_down);

		initItems(
				activity.createShareBitmap(false),
				activity.getResources(),
				0,
				0,
				R.drawable.gamestartmenu_no,
				R.drawable.gamestartmenu_yes
						);

		setItemCount(5);

		if (activity.getChannel() != 3) {
			hideItem(
					(byte) 4
							);
		}

		setOffset(0, 0);
		setSelected((short) 1);
		setMenuPosition(
				(short) ((CrazyTankActivity.screenWidth - getMenuWidth()) / 2),
				(short) (titleBitmap.getHeight() + (CrazyTankActivity.screenHeight
						- titleBitmap.getHeight() - bottomBitmap.getHeight() - getMenuHeight()) / 2));
		setActive(true);
		setVisible(true);

		return true;
	}

	void showReadError() {
		// The message reads "Game load failed!"; its listener does nothing on click.
		activity.showMessageDialog("游戏读取失败！", new ReadErrorListener(this), true);
	}

}
