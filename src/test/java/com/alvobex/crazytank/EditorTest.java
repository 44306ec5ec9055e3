/*
 * Robolectric tests that open the map editor with go(8), choose brushes with number keys, and
 * paint by tapping cells or moving the cursor. They check the stage's grid, the enemy count, the
 * saved map file and the states that the editor menu leads to.
 */
package com.alvobex.crazytank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.alvobex.entity.Stage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

/** Jobs 11 and 12: the map editor and its menu, and the rules of the brush. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	@After
	public void tearDown() {
		Host.stop();
	}

	static Stage editor() {
		Host.start();
		Host.go(8);
		return Host.activity.gameScreen.level;
	}

	/** The pixel in the middle of a map cell. */
	static void tapCell(int row, int col) {
		// Cells are 12 px wide, counted from (110, 4); row 8, col 7 gives the point (200, 106).
		Host.touch(110 + col * 12 + 6, 4 + row * 12 + 6);
	}

	@Test
	public void brushesDrawByTouchAndByTheCursorAndTheCountChanges() {
		Stage level = editor();
		Host.key("2");
		tapCell(8, 7);
		assertEquals(2, level.grid[8][7]);
		// Brush 2 sets both the tapped cell and the cell one row down and one column right.
		assertEquals(2, level.grid[9][8]);
		Host.key("5");
		Host.key("3");
		tapCell(16, 15);
		assertEquals(3, level.grid[16][15]);
		assertEquals(0, level.grid[16][16]);
		Host.key("6");
		// Key 6 raises the count from 10 to 11, and each press of 7 lowers it by one.
		assertEquals(11, Host.activity.enemyCount);
		Host.key("7");
		Host.key("7");
		assertEquals(9, Host.activity.enemyCount);
		Host.key("4");
		// The cursor sits on the last tapped cell, so center paints (16,15), and moving right
		// paints (16,16).
		Host.key("DPAD_CENTER");
		Host.key("DPAD_RIGHT");
		assertEquals(4, level.grid[16][15]);
		assertEquals(4, level.grid[16][16]);
		Host.key("BACK");
		assertEquals(9, Host.activity.getState());
	}

	@Test
	public void brushStopsAtTheMapEdgeAndSparesTheHawk() {
		Stage level = editor();
		Host.key("1");
		tapCell(25, 25);
		assertEquals(1, level.grid[25][25]);
		tapCell(23, 11);
		// The brush covers (23,12) and (24,11), but (24,12) stays 0.
		assertEquals(1, level.grid[23][12]);
		assertEquals(1, level.grid[24][11]);
		assertEquals(0, level.grid[24][12]);
	}

	@Test
	public void editorMenuEditsClearsSavesPlaysAndReturns() throws Exception {
		Stage level = editor();
		Host.key("BACK");
		Host.key("DPAD_CENTER");
		assertEquals(8, Host.activity.getState());

		Host.key("1");
		tapCell(3, 3);
		Host.key("6");
		Host.key("BACK");
		// Three downs reach the fourth menu item, which clears the grid and resets the count to 10
		// while staying in state 8.
		for (int i = 0; i < 3; i++)
			Host.key("DPAD_DOWN");
		Host.key("DPAD_CENTER");
		assertEquals(8, Host.activity.getState());
		assertEquals(0, level.grid[3][3]);
		assertEquals(10, Host.activity.enemyCount);

		tapCell(3, 3);
		Host.key("6");
		Host.key("BACK");
		Host.key("DPAD_DOWN");
		Host.key("DPAD_DOWN");
		Host.key("DPAD_CENTER");
		assertEquals("地图保存成功", Host.dialogText());
		Host.button(AlertDialog.BUTTON_POSITIVE);
		// The file is one byte of enemy count followed by 26 * 26 cells row by row, so cell (3,3)
		// is at 1 + 3*26 + 3 = 82.
		byte[] map = new byte[1 + 26 * 26];
		try (InputStream in = Host.activity.openFileInput("mylevel.map")) {
			assertEquals(map.length, in.read(map));
		}
		assertEquals(11, map[0]);
		assertEquals(1, map[1 + 3 * 26 + 3]);

		// The selection is still on the save item after the dialog, so two more downs reach the
		// item that returns to state 4.
		Host.key("DPAD_DOWN");
		Host.key("DPAD_DOWN");
		Host.key("DPAD_CENTER");
		assertEquals(4, Host.activity.getState());

		Host.go(8);
		Host.key("BACK");
		Host.key("DPAD_DOWN");
		Host.key("DPAD_CENTER");
		Host.wait(300);
		assertEquals(5, Host.activity.getState());
		GameScreen game = Host.activity.gameScreen;
		assertEquals(0, game.level.difficulty);
		assertEquals(1, game.level.grid[3][3]);
		assertEquals(10, game.enemiesToSpawn);
		assertTrue(game.isAlive(game.enemies[0]));
	}
}
