/*
 * Robolectric tests that play whole games through Host: moving and shooting by key and touch, the
 * pause, shop and sound menus, game over, loading a cut-short save, and restarts. Host.wait lets
 * both real time and the looper clock pass, so the game's timed steps get to run. Screens are told
 * apart by the activity's state number and by gameState.
 */
package com.alvobex.crazytank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alvobex.base.SoundManager;
import com.alvobex.base.crazytank.R;
import com.alvobex.entity.Direction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

/** Jobs 7 to 10 and 15: playing, the pause menu, the sound menu, game over and a restart. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	@After
	public void tearDown() {
		Host.stop();
	}

	@Test
	public void newGamePlaysLevelOneWithEnemiesAMovingTankAndShots() {
		GameScreen game = Host.newGame();
		assertEquals(2, game.gameState);
		assertEquals(1, game.level.difficulty);
		assertTrue(game.isAlive(game.enemies[0]));
		// Lets 900 ms pass before any input; holding up for 500 ms must then lower posY.
		Host.wait(900);
		int y = game.player.posY;
		Host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		Host.wait(500);
		Host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		assertTrue(game.player.posY < y);
		long now = SystemClock.uptimeMillis();
		// A press at (15, 240) on the stick turns the tank left; getVisible is true while the
		// press lasts and false after the lift.
		Host.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 15, 240, 0));
		assertEquals("the stick turns the tank", Direction.DIR_LEFT, game.player.getDirection());
		assertTrue(game.player.getVisible());
		Host.activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 15, 240, 0));
		assertFalse(game.player.getVisible());
		// (450, 240) fires, and (450, 10) opens the pause menu in state 10.
		Host.touch(450, 240);
		assertTrue("the fire button shoots", game.player.bullet.alive);
		Host.touch(450, 10);
		assertEquals("the menu button pauses", 10, Host.activity.getState());
	}

	@Test
	public void pauseMenuSavesContinuesOpensTheShopAndExits() {
		Host.newGame();
		// Two downs reach the third pause item, which writes gamesave.dat; after the dialog, two
		// ups return to the first item, which resumes play in state 5.
		Host.key("BACK");
		Host.key("DPAD_DOWN");
		Host.key("DPAD_DOWN");
		Host.key("DPAD_CENTER");
		assertEquals("游戏保存成功！", Host.dialogText());
		assertTrue(Host.activity.getFileStreamPath("gamesave.dat").exists());
		Host.button(AlertDialog.BUTTON_POSITIVE);
		Host.key("DPAD_UP");
		Host.key("DPAD_UP");
		Host.key("DPAD_CENTER");
		assertEquals(5, Host.activity.getState());
		Host.wait(100);
		assertEquals(2, Host.activity.gameScreen.gameState);

		Host.key("BACK");
		// The second pause item opens state 7, and BACK from there returns to the pause menu in
		// state 10.
		Host.key("DPAD_DOWN");
		Host.key("DPAD_CENTER");
		assertEquals(7, Host.activity.getState());
		Host.key("BACK");
		assertEquals(10, Host.activity.getState());

		Host.key("DPAD_UP");
		Host.key("DPAD_UP");
		Host.key("DPAD_CENTER");
		assertEquals("确定要退出游戏吗？", Host.dialogText());
		// In the exit dialog, the positive button goes back to play in state 5, and the negative
		// button ends in state 4.
		Host.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(5, Host.activity.getState());
		Host.key("BACK");
		Host.key("DPAD_UP");
		Host.key("DPAD_CENTER");
		Host.button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(4, Host.activity.getState());
	}

	@Test
	public void soundMenuTurnsTheSoundsOffAndOnAndReturnsToTheGame() throws Exception {
		GameScreen game = Host.newGame();
		// soundPool is private, so reflection reads it in order to ask Robolectric's SoundPool
		// shadow what was played.
		Field field = SoundManager.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		Host.key("BACK");
		// The fourth pause item opens the sound menu in state 11; its second item turns sounds
		// off, writes the config and returns to play.
		for (int i = 0; i < 3; i++)
			Host.key("DPAD_DOWN");
		Host.key("DPAD_CENTER");
		assertEquals(11, Host.activity.getState());
		Host.key("DPAD_DOWN");
		Host.key("DPAD_CENTER");
		assertFalse(Host.activity.isSoundEnabled());
		assertFalse(ScreensTest.readConfig());
		assertEquals(5, Host.activity.getState());
		SoundPool pool = (SoundPool) field.get(game.soundPlayer);
		shadowOf(pool).clearPlayed();
		// Sound 1 plays R.raw.tank_fire only while sounds are on.
		game.playSound(1);
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.tank_fire));

		Host.key("BACK");
		for (int i = 0; i < 3; i++)
			Host.key("DPAD_DOWN");
		Host.key("DPAD_CENTER");
		Host.key("DPAD_UP");
		Host.key("DPAD_CENTER");
		assertTrue(ScreensTest.readConfig());
		game.playSound(1);
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.tank_fire));
		// a manager with no sounds loaded pauses without failing
		new SoundManager(Host.activity, null).pauseAll();
	}

	/** A new game, ended by shooting the hawk. */
	static void gameOver() {
		// Two shots to the right, 800 ms apart, end the game by the final wait, as the state 12
		// assertions check.
		Host.newGame();
		Host.wait(900);
		Host.key("DPAD_RIGHT");
		Host.key("DPAD_CENTER");
		Host.wait(800);
		Host.key("DPAD_CENTER");
		Host.wait(1000);
	}

	@Test
	public void shootingTheHawkEndsTheGameInTheGameOverScreen() {
		gameOver();
		assertEquals(12, Host.activity.getState());
		// The game-over dialog only shows after a further 2200 ms.
		Host.wait(2200);
		assertEquals("游戏结束！", Host.dialogText());
		Host.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(4, Host.activity.getState());
	}

	@Test
	public void gameOverGoesOnAfterHomeWithTheStateSaved() {
		gameOver();
		// Leaving with Home after saving the instance state, then coming back, keeps the game-over
		// screen and shows its dialog again.
		Host.controller.pause().saveInstanceState(new Bundle()).stop();
		Host.controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, Host.activity.getState());
		assertEquals("游戏结束！", Host.dialogText());
		Host.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(4, Host.activity.getState());
	}

	@Test
	public void aCutShortSaveGivesTheReadErrorAndANewGameStillPlays() throws Exception {
		Host.newGame().saveGame(null);
		File save = Host.activity.getFileStreamPath("gamesave.dat");
		try (RandomAccessFile file = new RandomAccessFile(save, "rw")) {
			// Cuts the save to four fifths of its length, e.g. 1000 bytes to 800, so that loading
			// it fails partway.
			file.setLength(file.length() * 4 / 5);
		}
		Host.go(4);
		// The second start-menu item loads the save; after the error, the first item starts a new
		// game.
		Host.key("DPAD_DOWN");
		Host.key("DPAD_CENTER");
		assertEquals("游戏读取失败！", Host.dialogText());
		Host.button(AlertDialog.BUTTON_POSITIVE);
		Host.key("DPAD_UP");
		Host.key("DPAD_CENTER");
		Host.wait(2200);
		assertEquals(5, Host.activity.getState());
		assertEquals(2, Host.activity.gameScreen.gameState);
	}

	@Test
	public void restartBringsTheGameBackInThePauseMenuAndKeepsTheEditorsMap() {
		GameScreen game = Host.newGame();
		game.level.grid[5][5] = 2;
		int lives = game.player.score;
		byte[] row = game.level.grid[5].clone();
		// A restart while playing comes back paused in state 10, with the score and the edited row
		// kept.
		CrazyTankActivity activity = Host.restart();
		assertEquals(10, activity.getState());
		assertEquals(lives, activity.gameScreen.player.score);
		assertArrayEquals(row, activity.gameScreen.level.grid[5]);

		Host.go(8);
		Host.key("1");
		// (200, 100) falls in cell (8, 7), since (200 - 110) / 12 = 7 and (100 - 4) / 12 = 8; the
		// restart keeps both state 8 and the painted cell.
		Host.touch(200, 100);
		activity = Host.restart();
		assertEquals(8, activity.getState());
		assertEquals(1, activity.gameScreen.level.grid[8][7]);
	}
}
