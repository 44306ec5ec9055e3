/*
 * Builds a five-item menu panel centred on the screen over a captured screen image, and maps item
 * selections to map-editor actions on the shared activity. Items 2 through 5 save the level
 * through activity.mapEditor. Item 2 then starts play, item 4 empties the grid before saving, and
 * item 5 posts handler message 4. Items 1 and 4 post message 8 through onBack. buildEditMenu must
 * run before any selection, and the constructor makes sure it does.
 */
package com.alvobex.crazytank;

import com.alvobex.base.crazytank.R;

public class EditMapMenu extends MenuPanel {
	CrazyTankActivity activity = null;

    public EditMapMenu(CrazyTankActivity app) {
		super(app);

		activity = app;
		// Runs after activity is assigned, because buildEditMenu reads activity.gameScreen and
		// takes the screen capture.
		buildEditMenu();
	}

    public void release() {
    	releaseItems();
		System.gc();
    }

	@Override
	public void onItemSelected(int button) {
		switch (button) {
		case 1:
			onBack();
			break;
		case 2:
			// Save and play: the game starts only when the save succeeds and ensureGameScreen()
			// returns true, with the enemy count set on the map.
			if (!activity.mapEditor.saveLevel())
				activity.showMessageDialog("\u5730\u56fe\u4fdd\u5b58\u5931\u8d25", null, true);
			else {
				if (activity.ensureGameScreen()) {
		    		activity.gameScreen.enemiesToSpawn = activity.enemyCount;
		    		activity.gameScreen.requestAction(1);
				}
			}
			break;
		case 3:
			// Shows one of two dialogs, depending on whether saveLevel reported success.
			if (activity.mapEditor.saveLevel())
				activity.showMessageDialog("\u5730\u56fe\u4fdd\u5b58\u6210\u529f",	null, true);
			else
				activity.showMessageDialog("\u5730\u56fe\u4fdd\u5b58\u5931\u8d25",	null, true);
			break;
		case 4:
			// Resets the enemy count to 10, clears the level, then saves the emptied map.
			activity.enemyCount = 10;
			activity.gameScreen.level.clearGrid();
			activity.mapEditor.saveLevel();
			onBack();
			break;
		case 5:
			activity.mapEditor.saveLevel();
			activity.uiHandler.sendEmptyMessage(4);
			break;
		}
	}
	
	public boolean buildEditMenu() {
		activity.gameScreen.flickerOn = true;
	    initItems(activity.captureScreen(true), activity.getResources(), 0,
	    		R.drawable.game_menu_bk, R.drawable.edit_map_menu_no, R.drawable.edit_map_menu_yes);
	    setItemCount(5);
	    setSelected((short) 1);
	    setOffset(0, 0);

	    // Centres the panel; for example, a 480-wide screen and a 400-wide panel give x = 40.
	    setPanelPosition((CrazyTankActivity.screenWidth - getPanelBitmap().getWidth()) / 2,
	    					(CrazyTankActivity.screenHeight - getPanelBitmap().getHeight()) / 2);
	    // Centres the menu horizontally and puts it one tenth of the panel height below the panel
	    // top; a screen 320 high and a panel 200 high give 60 + 20 = 80.
	    setMenuPosition((short) ((CrazyTankActivity.screenWidth - getMenuWidth()) / 2),
	    		(short) ((CrazyTankActivity.screenHeight - getPanelBitmap().getHeight()) / 2 + getPanelBitmap().getHeight() / 10));
	    setVisible(true);
	    setActive(true);
	    refreshMenu();

	    return true;
	}

	@Override
	public void onBack() {
		activity.uiHandler.sendEmptyMessage(8);
	}
}
