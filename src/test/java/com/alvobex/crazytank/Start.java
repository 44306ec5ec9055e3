package com.alvobex.crazytank;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start command: launches the game under Robolectric and plays the steps given in -Dsteps,
 * comma separated: a key by its KeyEvent name (DPAD_CENTER), "tap X Y", "drag X1 Y1 X2 Y2 ...",
 * "hold NAME MS", "hold X Y MS", "button positive|negative|neutral", "wait MS", "home MS" or
 * "restart". After each step it writes the screen to -Dscreens (target/screens) and prints the
 * screen state and any dialog's text.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void play() throws Exception {
		File dir = new File(System.getProperty("screens", "target/screens"));
		Host.start();
		report(dir, 0, "start");
		// Without -Dsteps, split gives one empty step, which is skipped, so only the start screen
		// is reported.
		String[] steps = System.getProperty("steps", "").split(",");
		for (int i = 0; i < steps.length; i++) {
			String[] word = steps[i].trim().split("\\s+");
			if (word[0].isEmpty())
				continue;
			// xy[j - 1] holds word j. For "button" and "hold NAME MS" the numbers start at word 2,
			// so xy[0] stays 0 and MS sits in xy[1].
			int[] xy = new int[word.length - 1];
			boolean named = word[0].equals("button") || word[0].equals("hold") && word.length == 3;
			for (int j = named ? 2 : 1; j < word.length; j++)
				xy[j - 1] = Integer.parseInt(word[j]);
			switch (word[0]) {
			case "wait":
				Host.wait(xy[0]);
				break;
			case "home":
				Host.home(xy[0]);
				break;
			case "restart":
				Host.restart();
				break;
			case "hold":
				// For "hold X Y MS", the time is xy[2] and the position is xy[0], xy[1].
				if (named)
					Host.hold(word[1], xy[1]);
				else
					Host.hold(xy[2], xy[0], xy[1]);
				break;
			case "tap":
			case "drag":
				Host.touch(xy);
				break;
			case "button":
				if (Host.dialog() == null)
					System.out.println("step " + (i + 1) + " [" + steps[i].trim() + "]: no dialog shows");
				else
					Host.button(word[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE
							: word[1].equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL);
				break;
			// Any other first word is taken as a KeyEvent name.
			default:
				Host.key(word[0]);
			}
			report(dir, i + 1, steps[i].trim());
		}
	}

	private static void report(File dir, int n, String step) throws Exception {
		// Step 0 is the start screen, and the later files follow the step order: 01.png, 02.png
		// and so on.
		File png = new File(dir, String.format("%02d.png", n));
		Host.png(png);
		String dialog = Host.dialogText();
		System.out.println("step " + n + " [" + step + "]: state " + Host.activity.getState()
				+ (dialog == null ? "" : ", dialog: " + dialog.replace('\n', ' ')) + " -> " + png);
	}
}
