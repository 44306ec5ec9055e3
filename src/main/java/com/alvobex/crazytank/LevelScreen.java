/*
 * In-game pause menu of five items drawn over a snapshot of the game screen. initLayout loads the
 * panel images and centres the panel and its menu. onItemSelected maps item 1 to onBack, 2 to
 * message 7, 3 to a save plus a result dialog, 4 to a background update plus message 11, and 5 to
 * an exit confirmation dialog.
 */
package com.alvobex.crazytank;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.alvobex.base.crazytank.R;

public class LevelScreen extends MenuPanel
{
	CrazyTankActivity activity = null;

	public LevelScreen(CrazyTankActivity mainActivity)
	{
		super(mainActivity);
		activity = mainActivity;
		initLayout();
	}

	public void release()
	{
		releaseItems();
		System.gc();
	}

	@Override
	public void onItemSelected(int index)
	{
		// Items are numbered from 1; any other index does nothing.
		switch (index)
		{
		case 1:
			onBack();
			break;
		case 2:
			activity.uiHandler.sendEmptyMessage(7);
			break;
		case 3:
			// The boolean result of saveGame picks the success or failure message.
			showSaveResult(activity.gameScreen.saveGame(null));
			break;
		case 4:
			// The background capture is taken before message 11 is posted.
			activity.updateBackground(true);
			activity.uiHandler.sendEmptyMessage(11);
			break;
		case 5:
			showExitDialog();
			break;
		}
	}

	@Override
	public void onBack()
	{
		// Enters state 3 only when getState() returns 10.
		if (activity.getState() == 10)
			activity.gameScreen.requestAction(3);
	}

	void showSaveResult(final boolean success)
	{
		String text = success ? "游戏保存成功！" : "游戏保存失败！";
		// The dialog's button has a listener that does nothing, so pressing it only closes the
		// dialog.
		activity.showMessageDialog(text, new NoOpDialogListener(this), true);
	}

	public boolean initLayout() {
		initItems(activity.gameScreen.snapshot(true), activity.getResources(), 0,
				R.drawable.game_menu_bk, R.drawable.game_menu_no, R.drawable.game_menu_yes);

		// Selection starts on the first item.
		setSelected((short) 1);
		setItemCount(5);
		setOffset(0, 0);

		Bitmap menuBmp = getPanelBitmap();
		setPanelPosition(
				(CrazyTankActivity.screenWidth - menuBmp
						.getWidth()) / 2,
				(CrazyTankActivity.screenHeight - menuBmp
						.getHeight()) / 2);
		// The menu is centred horizontally by its own width and starts one tenth of the panel
		// height below the panel's top. For example, with a screen 480 high and a panel 300 high,
		// the panel top is 90 and the menu y is 120.
		setMenuPosition(
				(short) ((CrazyTankActivity.screenWidth - getMenuWidth()) / 2),
				(short) (((CrazyTankActivity.screenHeight - menuBmp
						.getHeight()) / 2) + menuBmp.getHeight() / 10));
		setVisible(true);
		setActive(true);
		return true;
	}

	void showExitDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("信息提示");
		builder.setMessage("确定要退出游戏吗？");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		DialogInterface.OnClickListener continueButtonListener = new ContinueDialogListener(this);
		DialogInterface.OnClickListener exitButtonListener = new ConfirmDialogListener(this);
		// The positive button runs ContinueDialogListener, which calls onBack.
		builder.setPositiveButton("继续游戏", continueButtonListener);
		builder.setNegativeButton("退出游戏", exitButtonListener);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
}
