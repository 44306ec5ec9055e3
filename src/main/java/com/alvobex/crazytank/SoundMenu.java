/*
 * Two-item sound on/off menu on a panel centred over the activity's background bitmap. Either
 * choice applies the setting, saves the resulting sound state, then goes through onBack, which
 * requests game-screen action 3, the same step taken on back. The initial selection is item 1 when
 * sound is enabled, otherwise item 2.
 */
package com.alvobex.crazytank;

import android.graphics.Bitmap;

import com.alvobex.base.crazytank.R;

public class SoundMenu extends MenuPanel {
	CrazyTankActivity activity = null;

	public void release() {
		releaseItems();
		System.gc();
	}

	@Override
	public void onBack() {
		activity.gameScreen.requestAction(3);
	}

	@Override
	public void onItemSelected(int id) {
		switch (id) {
		case 1:
			activity.applyConfig(true);
			activity.saveConfig(activity.isSoundEnabled());
			onBack();
			return;
		case 2:
			activity.applyConfig(false);
			activity.saveConfig(activity.isSoundEnabled());
			onBack();
			return;
		}
	}

	public SoundMenu(CrazyTankActivity act) {
		super(act);
		activity = act;
		initMenu();
	}

	public boolean initMenu() {
		initItems(
				activity.getBackgroundBitmap(),
				activity.getResources(),
				0,
				R.drawable.sound_menu_bk,
				R.drawable.sound_no,
				R.drawable.sound_yes
						);

		setItemCount(2);
		if (activity.getApp().isSoundEnabled())
			setSelected((short) 1);
		else
			setSelected((short) 2);

		setOffset(0, 0);

		Bitmap b = getPanelBitmap();
		setPanelPosition(
				(CrazyTankActivity.screenWidth - b.getWidth()) / 2,
				(CrazyTankActivity.screenHeight - b.getHeight())
						/ 2);

		// The menu top sits 32/157 of the panel height below the panel top, so it scales with the
		// panel: a 314-high panel puts it 64 pixels down.
		setMenuPosition((short) ((CrazyTankActivity.screenWidth - getMenuWidth()) / 2),
				(short) (((CrazyTankActivity.screenHeight - b.getHeight()) / 2) + 32
						* b.getHeight() / 157));
		setActive(true);
		setVisible(true);

		return true;
	}
}
