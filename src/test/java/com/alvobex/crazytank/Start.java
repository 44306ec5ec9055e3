package com.alvobex.crazytank;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start command: launches the game under Robolectric and plays the steps given in -Dsteps,
 * comma separated: a key by its KeyEvent name (DPAD_CENTER), "tap X Y", "drag X1 Y1 X2 Y2 ...",
 * "button positive|negative|neutral" or "wait MS". After each step it writes the screen to
 * -Dscreens (target/screens) and prints the screen state and any dialog's text.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void play() throws Exception {
		File dir = new File(System.getProperty("screens", "target/screens"));
		Host.start();
		report(dir, 0, "start");
		String[] steps = System.getProperty("steps", "").split(",");
		for (int i = 0; i < steps.length; i++) {
			String[] word = steps[i].trim().split("\\s+");
			if (word[0].isEmpty())
				continue;
			int[] xy = new int[word.length - 1];
			for (int j = 1; j < word.length && !word[0].equals("button"); j++)
				xy[j - 1] = Integer.parseInt(word[j]);
			switch (word[0]) {
			case "wait":
				Host.wait(xy[0]);
				break;
			case "tap":
			case "drag":
				Host.touch(xy);
				break;
			case "button":
				Host.button(word[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE
						: word[1].equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL);
				break;
			default:
				Host.key(word[0]);
			}
			report(dir, i + 1, steps[i].trim());
		}
	}

	private static void report(File dir, int n, String step) throws Exception {
		File png = new File(dir, String.format("%02d.png", n));
		Host.png(png);
		String dialog = Host.dialogText();
		System.out.println("step " + n + " [" + step + "]: state " + Host.activity.tick()
				+ (dialog == null ? "" : ", dialog: " + dialog.replace('\n', ' ')) + " -> " + png);
	}
}
