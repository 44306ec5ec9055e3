/*
 * Exercises the game rules by calling GameScreen methods directly on the screen of a started
 * activity, except in the stick and menu tests, which feed input. setUp starts the host, makes
 * sure the game screen exists and clears the level grid, so each test places only the tiles it
 * needs. The x and y helpers turn a grid column or row into screen pixels, and grid is indexed
 * [row][column]. Timed effects are driven by idling the main Looper for a set duration.
 */
package com.alvobex.crazytank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;

import com.alvobex.base.Bounds;
import com.alvobex.base.Joystick;
import com.alvobex.entity.BonusType;
import com.alvobex.entity.Direction;
import com.alvobex.entity.Missile;
import com.alvobex.entity.Mover;
import com.alvobex.entity.ObjectType;
import com.alvobex.entity.Sprite;
import com.alvobex.entity.Tank;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

/** The rules the jobs rest on: movement, shots, levels, lives, bonuses, saves, props, stick, menus. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	GameScreen game;
	/**
	 * An off-screen 480×320 target for the methods that draw; nothing reads it back.
	 */
	Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));

	@Before
	public void setUp() {
		Host.start();
		Host.activity.ensureGameScreen();
		game = Host.activity.gameScreen;
		// Removes the loaded map's tiles so only cells a test sets can block movement or shots.
		game.level.clearGrid();
	}

	@After
	public void tearDown() {
		Host.stop();
	}

	int x(int col) {
		// Column to pixel x from the level area's left edge: with area.x 10 and tileWidth 8,
		// column 5 gives 10 + 40 = 50.
		return game.level.area.x + col * GameScreen.tileWidth;
	}

	int y(int row) {
		return game.level.area.y + row * GameScreen.tileHeight;
	}

	@Test
	public void tanksPassOnlyEmptyCellsAndTreesAndNeverLeaveTheMap() {
		Mover tank = new Mover();
		// The tank's top-left sits at column 5, row 10; the probed cell [9][6] is in the row just
		// above it and inside the tank's width.
		game.placeSprite(tank, game.tankWidth, game.tankHeight, x(5), y(10), true);
		tank.direction = Direction.DIR_UP;
		// Expected passability for the first six ObjectType values in ordinal order; only the
		// first and the fourth let the tank through.
		boolean[] passable = { true, false, false, true, false, false };
		for (ObjectType type : Arrays.copyOf(ObjectType.values(), 6)) {
			// The grid stores each tile as its ordinal cast to a byte.
			game.level.grid[9][6] = (byte) type.ordinal();
			assertEquals(type.name(), passable[type.ordinal()], game.canMove(tank));
		}
		game.level.grid[9][6] = 0;
		// With the cell cleared the move succeeds and posY drops by exactly slowStepY.
		assertTrue(game.advanceMover(tank));
		assertEquals(y(10) - GameScreen.slowStepY, tank.posY);
		// A frozen mover does not advance, even on an open path.
		tank.frozen = true;
		assertFalse(game.advanceMover(tank));
		// At row 0 the next step up would leave the map, so canMove refuses it although the grid
		// is clear.
		tank.posY = y(0);
		tank.frozen = false;
		assertFalse(game.canMove(tank));
	}

	@Test
	public void spritesOverlapOnlyBySharedAreaAndCollisionsLookOneStepAhead() {
		Mover first = new Mover();
		Sprite second = new Sprite();
		// Two 10×10 sprites side by side: first covers x 0 to 9 and second 10 to 19, so edges that
		// only touch do not count as overlap.
		game.placeSprite(first, 10, 10, 0, 0, true);
		game.placeSprite(second, 10, 10, 10, 0, true);
		assertFalse(game.overlaps(first, second));
		first.direction = Direction.DIR_RIGHT;
		// probeCollision checks the position one step along direction, so facing right toward
		// second hits but facing left does not.
		assertTrue(game.probeCollision(first, second));
		first.direction = Direction.DIR_LEFT;
		assertFalse(game.probeCollision(first, second));
		// At x 9 second shares one column with first, which is enough to overlap.
		second.posX = 9;
		assertTrue(game.overlaps(first, second));
		// A dead sprite never overlaps.
		second.alive = false;
		assertFalse(game.overlaps(first, second));
	}

	/**
	 * Puts the given tile at [9][5] and fires an upward missile from 2 pixels inside column 5, row
	 * 10, moving it once so it reaches that cell.
	 */
	Missile shotInto(ObjectType type) {
		game.level.grid[9][5] = (byte) type.ordinal();
		Missile shot = new Missile();
		game.placeSprite(shot, game.bulletWidth, game.bulletHeight, x(5) + 2, y(10) + 2, true);
		shot.direction = Direction.DIR_UP;
		game.moveMissile(canvas, shot, true);
		return shot;
	}

	@Test
	public void shotsBreakBricksStopAtConcreteAndEndTheRoundAtTheHawk() {
		// A brick stops the shot and is removed (cell becomes 0); concrete stops it too but stays
		// in the grid.
		assertFalse(shotInto(ObjectType.OBJ_BRICK).alive);
		assertEquals(0, game.level.grid[9][5]);
		assertFalse(shotInto(ObjectType.OBJ_CONCRETE).alive);
		assertEquals(ObjectType.OBJ_CONCRETE.ordinal(), game.level.grid[9][5]);
		// An empty cell lets the shot fly on with gameState still 0; hitting the hawk sets
		// gameState to 4.
		assertTrue(shotInto(ObjectType.OBJ_NULL).alive);
		assertEquals(0, game.gameState);
		shotInto(ObjectType.OBJ_HAWK);
		assertEquals(4, game.gameState);
	}

	@Test
	public void hitsCountDownAnEnemyAndTheLastKillOpensTheNextLevel() {
		Tank tank = game.enemies[0];
		game.placeSprite(tank, game.enemyWidth, game.enemyHeight, x(3), y(3), true);
		// With 2 set, the first onEnemyKilled only counts the tank down and it stays alive; each
		// call still adds 100 to score.
		tank.ammo = 2;
		// With nothing left to spawn, the second call kills the last enemy and difficulty moves
		// from 1 to 2.
		game.enemiesToSpawn = 0;
		game.onEnemyKilled(canvas, tank);
		assertTrue(tank.alive);
		assertEquals(100, game.score);
		game.onEnemyKilled(canvas, tank);
		assertFalse(tank.alive);
		assertEquals(200, game.score);
		assertEquals(2, game.level.difficulty);
	}

	@Test
	public void aHitCostsArmourThenALifeAndWithNoLivesLeftEndsTheRound() {
		Missile shot = new Missile();
		game.placeSprite(game.player, game.tankWidth, game.tankHeight, x(8), y(24), true);
		// kind2 acts as armour and player.score as lives here: a hit at kind2 2 drops it to 1 and
		// the player stays alive.
		game.player.kind2 = 2;
		game.player.score = 1;
		game.updatePlayerMissile(canvas, shot);
		assertEquals(1, game.player.kind2);
		assertTrue(game.player.alive);
		// With armour at 1 and one life left, this hit kills the player; once lives are 0, a hit
		// sets gameState to 4.
		game.updatePlayerMissile(canvas, shot);
		assertFalse("the player is reborn", game.player.alive);
		game.player.alive = true;
		game.player.score = 0;
		game.updatePlayerMissile(canvas, shot);
		assertEquals(4, game.gameState);
	}

	@Test
	public void levelsComeFromTheAssetsTheJoinedMapsAndTheOwnMap() throws Exception {
		// level.map holds 41 maps of 676 bytes, each a 26×26 grid, read here raw so rows can be
		// compared byte for byte.
		byte[] maps = new byte[41 * 676];
		try (InputStream in = Host.activity.getAssets().open("level.map")) {
			assertEquals(maps.length, in.readNBytes(maps, 0, maps.length));
		}
		// Level 1 reads map 1, so its row 5 is bytes 676 + 130 up to 676 + 156.
		assertTrue(game.loadLevel((byte) 1));
		assertArrayEquals(Arrays.copyOfRange(maps, 676 + 26 * 5, 676 + 26 * 6), game.level.grid[5]);
		// Level 45 is past the stored maps; the expected rows show it taking row 5 from map 14 and
		// row 20 from map 24.
		assertTrue(game.loadLevel((byte) 45));
		assertArrayEquals(Arrays.copyOfRange(maps, 14 * 676 + 26 * 5, 14 * 676 + 26 * 6), game.level.grid[5]);
		assertArrayEquals(Arrays.copyOfRange(maps, 24 * 676 + 26 * 20, 24 * 676 + 26 * 21), game.level.grid[20]);

		// The own map file is one enemy-count byte followed by the 676 grid bytes, so cell [3][3]
		// sits at offset 1 + 78 + 3 = 82.
		byte[] own = new byte[1 + 676];
		own[0] = 7;
		own[1 + 3 * 26 + 3] = 2;
		try (OutputStream out = Host.activity.openFileOutput("mylevel.map", 0)) {
			out.write(own);
		}
		assertTrue(game.loadLevel((byte) 0));
		assertEquals(7, Host.activity.enemyCount);
		assertEquals(2, game.level.grid[3][3]);
		// A count byte of 0 makes the load fall back to 10 enemies.
		own[0] = 0;
		try (OutputStream out = Host.activity.openFileOutput("mylevel.map", 0)) {
			out.write(own);
		}
		game.loadLevel((byte) 0);
		assertEquals(10, Host.activity.enemyCount);

		// A negative level number is rejected.
		assertFalse(game.loadLevel((byte) -1));
	}

	@Test
	public void everyTwentyThousandPointsBuyALife() {
		// Each call turns at most one 20000 points into a life: 45000 gives a life and leaves
		// 25000, the next leaves 5000, and the third does nothing.
		game.score = 45000;
		game.player.score = 3;
		game.awardExtraLife();
		assertEquals(4, game.player.score);
		assertEquals(25000, game.score);
		game.awardExtraLife();
		game.awardExtraLife();
		assertEquals(5, game.player.score);
		assertEquals(5000, game.score);
	}

	/**
	 * Sets the pending bonus type, then applies it as if picked up.
	 */
	void apply(BonusType type) {
		game.bonus.bonusType = type;
		game.applyBonus(canvas);
	}

	@Test
	public void bonusesActAndTheirTimersUndoThem() {
		game.player.score = 3;
		game.player.kind2 = 2;
		// The life bonus adds one life and 50 points.
		apply(BonusType.BONUS_LIFE);
		assertEquals(4, game.player.score);
		assertEquals(50, game.score);
		// Starting from kind2 2, two stars end at 3, not 4.
		apply(BonusType.BONUS_STAR);
		apply(BonusType.BONUS_STAR);
		assertEquals(3, game.player.kind2);
		apply(BonusType.BONUS_HELMET);
		// The helmet's effect shows up as speedX 31.
		assertEquals(31, game.player.speedX);

		// Clock freezes the enemies and shovel turns the cells round the hawk to concrete; 11
		// seconds end the clock but not the shovel, and 10 more turn [25][14] back to brick.
		apply(BonusType.BONUS_CLOCK);
		assertTrue(game.enemies[2].frozen);
		apply(BonusType.BONUS_SHOVEL);
		assertEquals(ObjectType.OBJ_CONCRETE.ordinal(), game.level.grid[23][11]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertFalse(game.enemies[2].frozen);
		assertEquals(ObjectType.OBJ_CONCRETE.ordinal(), game.level.grid[25][14]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(ObjectType.OBJ_BRICK.ordinal(), game.level.grid[25][14]);

		// With nothing left to spawn and one live enemy, the bomb kills it and, as the last kill,
		// moves difficulty to 2.
		game.enemiesToSpawn = 0;
		game.placeSprite(game.enemies[1], game.enemyWidth, game.enemyHeight, x(3), y(3), true);
		apply(BonusType.BONUS_BOMB);
		assertFalse(game.isAlive(game.enemies[1]));
		assertEquals("no enemies left: the next level", 2, game.level.difficulty);
	}

	@Test
	public void aSavedGameComesBackAndAMissingOrUnwritableOneIsReported() {
		// Changes every saved part, saves under the default name (null), wipes the values, then
		// loads and expects each one back.
		game.level.difficulty = 7;
		game.level.grid[2][2] = 1;
		game.player.score = 4;
		game.enemiesToSpawn = 9;
		game.enemies[1].posX = 123;
		assertTrue(game.saveGame(null));
		game.level.difficulty = 1;
		game.level.grid[2][2] = 0;
		game.player.score = 0;
		game.enemiesToSpawn = 0;
		game.enemies[1].posX = 0;
		assertTrue(game.loadGame(null));
		assertEquals(7, game.level.difficulty);
		assertEquals(1, game.level.grid[2][2]);
		assertEquals(4, game.player.score);
		assertEquals(9, game.enemiesToSpawn);
		assertEquals(123, game.enemies[1].posX);

		// A missing file fails the load; registering 0 free blocks on the root directory through
		// ShadowStatFs makes saveGame return false.
		assertFalse(game.loadGame("missing.dat"));
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 100, 0, 0);
		assertFalse(game.saveGame(null));
	}

	@Test
	public void propsStorageWritesARaisedCopyAndRejectsAShortFile() throws Exception {
		PropsStorage props = Host.activity.propsModel;
		// upgradeProp(2) adds 5 to the second entry in the saved copy only; props in memory stay
		// as they were until loadDefaults.
		props.props = new int[] { 1, 0, 0, 0, 0 };
		assertTrue(props.saveDefaults());
		assertTrue(props.upgradeProp(2));
		assertArrayEquals(new int[] { 1, 0, 0, 0, 0 }, props.props);
		assertTrue(props.loadDefaults());
		assertArrayEquals(new int[] { 1, 5, 0, 0, 0 }, props.props);
		// A file with two ints instead of five must fail to load.
		ScreensTest.writeInts("props.dat", 1, 2);
		assertFalse(props.loadDefaults());
	}

	/**
	 * Sends a single ACTION_DOWN at x, y and returns the direction the stick reads from it.
	 */
	static Direction push(Joystick stick, int x, int y) {
		stick.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		return stick.getDirection();
	}

	@Test
	public void theStickSteersByQuarterSectorsInsideItsArea() {
		// The four axis pushes put the centre at (55, 240), each 40 pixels off it along one axis.
		Joystick stick = new Joystick(Host.activity, Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888));
		stick.setMoveArea(new Bounds(0, 0, 240, 320));
		assertEquals(Direction.DIR_UP, push(stick, 55, 200));
		assertEquals(Direction.DIR_LEFT, push(stick, 15, 240));
		assertEquals(Direction.DIR_DOWN, push(stick, 55, 280));
		assertEquals(Direction.DIR_RIGHT, push(stick, 95, 240));
		// Diagonal pushes go to the larger offset: (95, 205) is 40 right and 35 up, so right; (85,
		// 200) is 30 right and 40 up, so up.
		assertEquals(Direction.DIR_RIGHT, push(stick, 95, 205));
		assertEquals(Direction.DIR_UP, push(stick, 85, 200));
		// Lifting the finger releases the stick, and a press at x 300, outside the 240-wide move
		// area, leaves it released.
		stick.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 85, 200, 0));
		assertFalse(stick.isMoved());
		push(stick, 300, 100);
		assertFalse(stick.isMoved());
	}

	@Test
	public void aMenuIgnoresKeysAndTouchesWhileInactive() {
		// State 4 is the start menu; while it is inactive, neither the centre key nor the tap on
		// its first item starts a game (state 5).
		Host.go(4);
		Host.activity.startMenu.setActive(false);
		Host.key("DPAD_CENTER");
		Host.touch(240, 110);
		assertEquals(4, Host.activity.getState());
		Host.activity.startMenu.setActive(true);
		Host.touch(240, 110);
		assertEquals(5, Host.activity.getState());
	}
}
