/*
 * Drives the app through Host from launch to the start menu and checks the screen state after each
 * key, touch or wait. The states seen are 0 logo, 1 sound switch, 2 logo animation, 3 main menu, 4
 * start menu, 5 game, 7 shop and 8 editor. writeInts and readConfig read and write the app's
 * private files with object streams, and writeInts is also called from the other test classes.
 */
package com.alvobex.crazytank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.alvobex.base.theApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Jobs 1 to 6: start-up, the logo, the sound switch, the logo animation and the two menus. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@After
	public void tearDown() {
		Host.stop();
	}

	/**
	 * Writes through an ObjectOutputStream, so the file holds the stream header and data that
	 * readInt can read back; mode 0 is MODE_PRIVATE and replaces any earlier file.
	 */
	static void writeInts(String file, int... values) throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(RuntimeEnvironment.getApplication().openFileOutput(file, 0))) {
			for (int value : values)
				out.writeInt(value);
		}
	}

	/**
	 * Reads the first boolean of config.dat, which the sound test checks as the saved sound
	 * setting.
	 */
	static boolean readConfig() throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(Host.activity.openFileInput("config.dat"))) {
			return in.readBoolean();
		}
	}

	@Test
	public void startUpShowsTheLogoAndTheNotificationUntilTheAppIsLeft() throws Exception {
		// Written before launch so start-up loads these five counts into propsModel.
		writeInts("props.dat", 1, 2, 3, 4, 5);
		CrazyTankActivity activity = Host.start();
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		assertTrue(activity.getApplication() instanceof theApp);
		// The notification with id 70179 is shown on start-up and gone after exitApp.
		assertNotNull(notifications.getNotification(70179));
		assertArrayEquals(new int[] { 1, 2, 3, 4, 5 }, activity.propsModel.props);
		assertEquals(0, activity.getState());
		activity.exitApp();
		assertNull(notifications.getNotification(70179));
	}

	@Test
	public void logoGivesWayToTheSoundSwitchAfterThreeSeconds() {
		Host.start();
		// After 2 seconds the logo still shows; by 3.5 seconds the sound switch has replaced it.
		Host.wait(2000);
		assertEquals(0, Host.activity.getState());
		Host.wait(1500);
		assertEquals(1, Host.activity.getState());
	}

	@Test
	public void aTapSkipsTheLogo() {
		Host.start();
		// A single tap skips the logo at once.
		Host.touch(240, 160);
		assertEquals(1, Host.activity.getState());
	}

	@Test
	public void soundSwitchFollowsKeysAndTheTrackAndOkWritesTheConfig() throws Exception {
		Host.start();
		Host.go(1);
		// Left turns sound off; centre confirms it, writes false to config.dat and opens the logo
		// animation (state 2).
		Host.key("DPAD_LEFT");
		assertFalse(Host.activity.isSoundEnabled());
		Host.key("DPAD_CENTER");
		assertFalse(readConfig());
		assertEquals(2, Host.activity.getState());

		Host.go(1);
		// A drag from x 310 to 400 turns sound on; the tap at (20, 300) then confirms like OK.
		Host.touch(310, 160, 400, 160);
		assertTrue(Host.activity.isSoundEnabled());
		Host.touch(20, 300);
		assertTrue(readConfig());
		assertEquals(2, Host.activity.getState());
	}

	@Test
	public void logoAnimationEndsInTheMainMenu() {
		Host.start();
		Host.go(2);
		Host.wait(1000);
		assertEquals(2, Host.activity.getState());
		Host.wait(3000);
		assertEquals(3, Host.activity.getState());
	}

	@Test
	public void logoAnimationGoesOnWhenItsSurfaceIsDestroyedAndCreatedAgain() {
		Host.start();
		Host.go(2);
		// Removing and re-adding the view destroys and recreates its surface; the animation must
		// still reach the main menu within 3.8 seconds in all.
		ViewGroup content = (ViewGroup) Host.activity.splashScreen.getParent();
		content.removeView(Host.activity.splashScreen);
		Host.wait(300);
		content.addView(Host.activity.splashScreen);
		Host.wait(3500);
		assertEquals(3, Host.activity.getState());
	}

	@Test
	public void mainMenuShowsHelpOpensMoreGamesAndExits() {
		CrazyTankActivity activity = Host.start();
		Host.go(3);
		// The tap at (240, 170) opens help, whose text is checked at both ends before the dialog
		// is closed.
		Host.touch(240, 170);
		String help = Host.dialogText();
		assertTrue(help, help.startsWith("欢迎来到疯狂坦克！"));
		assertTrue(help, help.contains("本游戏由中国电信爱游戏平台代收信息费。") && help.endsWith("版本：1.0"));
		Host.button(AlertDialog.BUTTON_POSITIVE);

		// Down and centre pick the next item, which starts an ACTION_VIEW intent.
		Host.key("DPAD_DOWN");
		Host.key("DPAD_CENTER");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// back from the browser only resets the menu; the next back leaves the app
		Host.key("BACK");
		assertNotNull(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(70179));
		Host.key("BACK");
		assertNull(shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(70179));
	}

	@Test
	public void mainMenuOpensTheStartMenuAndTheShop() {
		Host.start();
		Host.go(3);
		// Centre on the first item opens the start menu and back returns; the second item opens
		// the shop.
		Host.key("DPAD_CENTER");
		assertEquals(4, Host.activity.getState());
		Host.key("BACK");
		assertEquals(3, Host.activity.getState());
		Host.key("DPAD_DOWN");
		Host.key("DPAD_CENTER");
		assertEquals(7, Host.activity.getState());
	}

	@Test
	public void startMenuStartsContinuesEditsAndSkipsTheHiddenLeaderboard() {
		Host.start();
		Host.go(4);
		// The second item loads a saved game; with none saved, the error dialog shows and the menu
		// stays. Two more downs skip the hidden fourth item, landing on the fifth, which returns
		// to the main menu.
		Host.key("DPAD_DOWN");
		Host.key("DPAD_CENTER");
		assertEquals("游戏读取失败！", Host.dialogText());
		Host.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(4, Host.activity.getState());
		Host.key("DPAD_DOWN");
		Host.key("DPAD_DOWN");
		Host.key("DPAD_CENTER");
		assertEquals("item 4 is hidden, so item 5 returns", 3, Host.activity.getState());

		Host.go(4);
		// Two ups from the first item reach the item that opens state 8.
		Host.key("DPAD_UP");
		Host.key("DPAD_UP");
		Host.key("DPAD_CENTER");
		assertEquals(8, Host.activity.getState());

		Host.go(4);
		// Centre on the first item starts a new game at difficulty 1.
		Host.key("DPAD_CENTER");
		assertEquals(5, Host.activity.getState());
		assertEquals(1, Host.activity.gameScreen.level.difficulty);
	}
}
