/*
 * Click listener for the start menu's read-failure dialog; a click takes no further action.
 */
package com.alvobex.crazytank;

import android.content.DialogInterface;

class ReadErrorListener implements DialogInterface.OnClickListener {

	final StartMenu menu;

	ReadErrorListener(StartMenu startMenu) {
		menu = startMenu;
	}

	public void onClick(DialogInterface dialog, int which) {

	}

}
