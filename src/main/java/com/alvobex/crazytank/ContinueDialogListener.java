package com.alvobex.crazytank;

import android.content.DialogInterface;

/**
 * Button listener that calls onBack on the owning LevelScreen.
 */
class ContinueDialogListener implements DialogInterface.OnClickListener
{

	final LevelScreen owner;

	ContinueDialogListener(LevelScreen levelscreen)
	{
		super();
		owner = levelscreen;
	}

	public void onClick(DialogInterface dialoginterface, int whichButton)
	{
		owner.onBack();
	}
}
