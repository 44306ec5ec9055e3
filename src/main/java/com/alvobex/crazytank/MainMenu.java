/*
 * Five-item main menu panel whose title image, visible items and actions depend on the activity's
 * channel. Selections post handler messages, open the help dialog, show more games or go back.
 * onBack exits the app, or on channel 3 hands exit to the billing library's dialog. The
 * interactive flag is cleared whenever control is handed to the browser or the billing library, so
 * the next back press only sets it again instead of exiting. On channel 3 a touch released in the
 * top-left share area starts a screenshot share.
 */
package com.alvobex.crazytank;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;

import cn.cmgame.billing.api.GameInterface;

import com.alvobex.base.crazytank.R;

public class MainMenu extends MenuPanel {

	/**
	 * Width and height of the top-left share tap area, each twice the share button bitmap's size;
	 * set by measureShareButton.
	 */
	public int shareWidth;

	public int shareHeight;

	private boolean interactive = true;

	CrazyTankActivity activity = null;

	public void release() {
		releaseItems();
		System.gc();
	}

	@Override
	public void onItemSelected(int id) {
		switch (id) {
		case 1:
			activity.uiHandler.sendEmptyMessage(4);
			return;
		case 2:
			activity.uiHandler.sendEmptyMessage(7);
			return;
		case 3:
			activity.showAboutDialog(R.string.helptext);
			return;
		case 4:
			// Cleared before handing off, so the next onBack only resets it; channels other than 1
			// and 3 also clear it here without opening anything.
			interactive = false;
			if (activity.getChannel() == 1) {
				Uri uri = Uri.parse("http://wapgame.189.cn/hd/yx?CAF=20110041");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(it);
			} else if (activity.getChannel() == 3) {
				GameInterface.viewMoreGames(activity);
			}
			return;
		case 5:
			onBack();
			return;
		default:
			return;
		}
	}

	public void measureShareButton() {

		Bitmap b = activity
				.loadBitmap(R.drawable.btn_share);

		shareWidth = b.getWidth() * 2;
		shareHeight = b.getHeight() * 2;
	}

	@Override
	public void onBack() {
		if (!interactive) {
			interactive = true;
		} else {
			if (activity.getChannel() == 3) {
				GameInterface.exit(activity, new ExitCallback(this));
			} else {
				activity.exitApp();
			}
		}
	}

	/**
	 * activity must be set before showMainMenu and measureShareButton, since both load bitmaps
	 * through it.
	 */
	public MainMenu(CrazyTankActivity act) {
		super(act);
		activity = act;
		showMainMenu();
		measureShareButton();
	}

	public boolean showMainMenu() {

		Bitmap titleBitmap;

		if (activity.getChannel() == 1)
			titleBitmap = activity
					.loadBitmap(R.drawable.game_name_title_crazytank);
		else
			titleBitmap = activity
					.loadBitmap(R.drawable.game_name_title_crazytank1990);

		Bitmap bottomBitmap = activity.loadBitmap(R.drawable.mainbk_down);

		initItems(
				activity.createShareBitmap(true),
				activity.getResources(),
				0,
				0,
				R.drawable.mainmenu_no,
				R.drawable.mainmenu_yes
						);

		setItemCount(5);

		// Channel 2 hides item 4, whose selection only opens something on channels 1 and 3.
		if (activity.getChannel() == 2) {
			hideItem(
					(byte) 4
							);
		}

		setOffset(0, 0);
		setSelected((short) 1);
		// Centres the menu horizontally, and vertically in the space between title and bottom
		// bitmaps: a screen 800 high with title 200, bottom 100 and menu 300 gives y = 200 +
		// (800-200-100-300)/2 = 300.
		setMenuPosition(
				(short) ((CrazyTankActivity.screenWidth - getMenuWidth()) / 2),
				(short) (titleBitmap.getHeight() + (CrazyTankActivity.screenHeight
						- titleBitmap.getHeight() - bottomBitmap.getHeight() - getMenuHeight()) / 2));
		setActive(true);
		setVisible(true);

		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x, y;
		if (activity.getChannel() == 3) {
			// On channel 3 ACTION_DOWN goes to the panel but is always reported handled, so
			// Android keeps sending the gesture's later events, including the ACTION_UP checked
			// below.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				super.onTouchEvent(event);
				return true;
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				x = (int) (event.getX());
				y = (int) (event.getY());

				// 点击左上角的分享按钮区域
				if (x <= shareWidth && y <= shareHeight) {
					interactive = false;
					GameInterface.doScreenShotShare(activity, null);
					return true;
				}
			}
		}

		return super.onTouchEvent(event);
	}
}
