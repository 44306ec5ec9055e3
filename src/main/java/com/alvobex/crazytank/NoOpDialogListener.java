/*
 * Dialog button listener whose onClick does nothing, so the button only closes its dialog.
 */
package com.alvobex.crazytank;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener
{
	final LevelScreen owner;

	NoOpDialogListener(LevelScreen levelscreen)
	{
		super();
		owner = levelscreen;
	}

	public void onClick(DialogInterface dialog, int which)
	{
	}
}
