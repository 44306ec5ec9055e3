/*
 * A level editor view that draws the edited map with a tool panel, cursor frames and HUD digits,
 * and turns D-pad keys, number keys and touches into changes of the tile grid held by the
 * activity's GameScreen. The constructor lays out scaled sizes, ten hit rectangles, an
 * outline-frame strip and digit bitmaps, then loads the saved level and composes the background.
 * Input handlers move either the selection between controls or the cursor over the map, then call
 * applyEditAtCursor, which paints brushType into the grid only while drawing is on and the map is
 * selected. saveLevel writes the enemy count and every grid row to a private file.
 */
package com.alvobex.crazytank;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.alvobex.base.Bounds;
import com.alvobex.base.crazytank.R;
import com.alvobex.entity.ObjectType;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class GameView extends View {

	// NOTE: row = y
	// NOTE: col = x
	private boolean snapToGrid;
	/**
	 * When true, each cursor step or touch on the map paints; the center key toggles it, a touch
	 * on the map sets it, and leaving the map or using another control clears it.
	 */
	private boolean drawing;
	// drawing state
	private int selection; // index of the selected button, 9 = map area, 10 = none
	private int brushType; // draw tool type
	private int cursorX;   // cursor position in map area
	private int cursorY;

	/**
	 * Unscaled defaults; initSizes replaces these and the following sizes with screen-scaled
	 * values before anything is drawn.
	 */
	private int strokeWidth = 2;	
	private int strokeWidthAlt = strokeWidth;

	private int buttonWidth = 20;
	private int buttonHeight = 20;
	private int buttonSpacing = 9;//padding
	private int wideButtonWidth = 33;
	private int sideButtonHeight = 23;
	private int panelWidth = 27;
	private int panelHeight = 27;
	private int wideWidth = 52;
	private int smallHeight = 25;

	/**
	 * Size of the two-by-two tile outline used for snapped map selection; initSizes recomputes
	 * this and the three tile fields from GameScreen.
	 */
	private int mapWidthPx = GameScreen.tileHeight * 2;
	private int mapHeightPx = GameScreen.tileWidth * 2;
	private int tileWidth = GameScreen.tileWidth;
	private int tileHeight = GameScreen.tileHeight;

	/**
	 * Each frame in frameBitmap is unitWidth wide and unitHeight tall, and the seven frames are
	 * stacked vertically, so frame n starts at y = unitHeight * n.
	 */
	private int unitWidth = wideWidth;
	private int unitHeight = panelHeight;

	private Bounds buttons[] = null;
	/**
	 * Scratch rectangles that every draw helper overwrites just before drawing.
	 */
	private Rect src = null;
	private Rect dest = null;
	private Bitmap background = null;
	/**
	 * digits is GameScreen's ten-glyph strip; digits10 holds just two glyphs, side by side.
	 */
	private Bitmap digits = null;
	private Bitmap digits10 = null;
	private Bitmap frameBitmap = null;
	CrazyTankActivity activity = null;
	public GameView(CrazyTankActivity activity)
	{
		super(activity);
		this.activity = activity;
		// initLayout reads gameScreen.level and sets gameScreen fields, so a GameScreen has to
		// exist first.
		if(null == this.activity.gameScreen)
			this.activity.gameScreen = new GameScreen(activity);
		initLayout();
	}

	private boolean isInside(int x, int y, Bounds b)
	{
		// Edges count as inside: a button at x 45 with width 20 accepts x from 45 through 65, and
		// the map slot accepts a point exactly on its right or bottom edge.
		boolean rc = false;

		do
		{
			if(x < b.x)break;
			if(x > (b.x + b.width))break;
			if(y < b.y)break;
			if(y > (b.y + b.height))break;

			rc = true;
		}
		while(false);

		return(rc);
	}

	/**
	 * 创赞一个数字的位图
     */
	private Bitmap buildNumberBitmap(int resId, int w, int h)
	{
		// Splits the source into left and right halves, scales each to half of the scaled target
		// width and its full height, and draws them side by side; a 28 px target gives halfWidth
		// 14, with the right half drawn at x 14.
		Matrix matrix = new Matrix();
		Bitmap source = this.activity.loadBitmap(resId);
		Bitmap target = Bitmap.createBitmap(scaleX(w), scaleY(h), Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(target);
		cv.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		int halfWidth = target.getWidth() / 2;
		int height = target.getHeight();

		float xs = (float)halfWidth / ((float)source.getWidth() / 2);
		float ys = (float)height / (float)source.getHeight();
		matrix.setScale(xs, ys);
		for(int i = 0; i < 2; i++)
		{
			Bitmap b = Bitmap.createBitmap(source, source.getWidth() * i / 2, 0, source.getWidth() / 2, source.getHeight(), matrix, true);
			cv.drawBitmap(b, i * halfWidth, 0, null);
		}

		return target;
	}

	// Returns the index of the button under (x, y), or 10 if none
	byte hitButtonIndex(int x, int y)
	{
		// Slots are tested from 0 upward and the first hit wins, so a control overlapping the map
		// area takes precedence over slot 9; when nothing matches the loop ends with i at 10.
		byte i = 0;
		for(; i <=9;i++)
		{
			if(isInside(x, y, buttons[i]))
				break;
		}

		if(i > 9)
			i = 10;

		return i;
	}

	int scaleX(int v)
	{
		return this.activity.scaleWidth(v);
	}

	int makeColor(int R, int G, int B)
	{
		return Color.rgb(R, G, B);
	}

	/**
	 * 清收资源
     */
	public void release()
	{
		// Assumes buttons is still set; a second call would throw on the null array.
		for (int i = 0; i < 10; i++)
			buttons[i] = null;
		// Only drops references; every draw helper dereferences these fields, so the view cannot
		// draw after this.
		buttons = null;
		src = null;
		dest = null;
		background = null;
		digits = null;
		digits10 = null;
		frameBitmap = null;
		System.gc();
	}

	/**
	 * 画选中框
     */
	void drawSelection(Canvas canvas)
	{
		// Snapped: a two-by-two tile outline from frame 4, clipped to what is left before the
		// area's right and bottom edges, so with 16 px tiles and the cursor one tile from the
		// right edge the width drops from 32 to 16. Unsnapped: a unitHeight square copied from
		// frame 5, which holds a one-tile outline.
		if (selection == 9)
		{
			if(snapToGrid)
			{
				int width = GameScreen.tileWidth * 2, height = GameScreen.tileHeight * 2;
				if (width > (activity.gameScreen.level.area.x
						+activity.gameScreen.level.area.width - cursorX))
					width = activity.gameScreen.level.area.x
							+ activity.gameScreen.level.area.width
							- cursorX;
				if (height > (activity.gameScreen.level.area.y
						+ activity.gameScreen.level.area.height - cursorY))
					height = activity.gameScreen.level.area.y
							+ activity.gameScreen.level.area.height - cursorY;
				drawSprite(canvas, cursorX, cursorY, width, height,
						frameBitmap, 0, unitHeight * 4);
			}
			else
			{
				drawSprite(canvas, cursorX, cursorY, unitHeight, unitHeight,
						frameBitmap, 0, unitHeight * 5);
			}

		}
	}

	void drawSmallDigit(Canvas canvas, int x, int y, int num)
	{
		// Each glyph is half of digits10's width, so num must be 0 or 1; num 1 copies the right
		// half.
		src.set(digits10.getWidth() * num / 2, 0, digits10.getWidth() * num / 2 + digits10.getWidth() / 2, digits10.getHeight());
		dest.set(x, y, digits10.getWidth() / 2 + x, digits10.getHeight() + y);
		canvas.drawBitmap(digits10, src, dest, null);
	}

	// Draws a one- or two-digit number centred in a box of the given width
	void drawNumber(Canvas canvas, int x, int spriteWidth, int y, int number)
	{
		// dw is one glyph of the ten-glyph strip. For 37 with dw 10 and spriteWidth 24 the pair is
		// centred at offset (24 - 20) / 2 = 2: the 3 spans x+2 to x+12 and the 7 spans x+12 to
		// x+22.
		int dw = digits.getWidth() / 10, dh =
				digits.getHeight();
		int ns, ne;

		if (number > 9)
		{
			ns = number / 10;
			src.set(dw * ns, 0, dw * ns + dw, dh);
			dest.set((spriteWidth - dw * 2) / 2 + x, y, (spriteWidth - dw * 2)
					/ 2 + x + dw, dh + y);
			canvas.drawBitmap(digits, src, dest, null);
			ne = number % 10;
			src.set(dw * ne, 0, dw * ne + dw, dh);
			dest.set((spriteWidth - dw * 2) / 2 + x + dw, y, dw * 2
					+ ((spriteWidth - dw * 2) / 2 + x), dh + y);
			canvas.drawBitmap(digits, src, dest, null);
		}
		else
		{
			src.set(dw* number, 0, dw * number + dw, dh);
			dest.set((spriteWidth - dw) / 2 + x, y, dw + ((spriteWidth - dw) / 2
							+ x), dh + y);
			canvas.drawBitmap(digits, src, dest, null);
		}
	}

	/**
	 * Source and destination are the same size, so the sheet region is copied without scaling.
	 */
	void drawSprite(Canvas canvas, int x, int y, int spriteWidth, int spriteHeight, Bitmap bmp, int offsetX, int offsetY) {
		dest.set(x, y, x + spriteWidth,y + spriteHeight);
		src.set(offsetX, offsetY, offsetX + spriteWidth, offsetY + spriteHeight);
		canvas.drawBitmap(bmp, src, dest, null);
	}

	void drawColoredRect(Canvas canvas, Rect rect, int color, Paint paint)
	{
		paint.setColor(color);
		canvas.drawRect(rect, paint);
	}

	int scaleY(int v)
	{
		return this.activity.scaleHeight(v);
	}

	/**
	 * Order matters: sizes and buttons must exist before the frame bitmap, which reads buttons[4..8]
	 * widths and heights.
	 */
	void initLayout() {
		initSizes();
		initButtons();

		src = new Rect();
		dest = new Rect();

		// Editing starts with the menu button selected, brush 0, snapping on and drawing off.
		selection = 8;
		brushType = 0;
		snapToGrid = true;
		drawing = false;

		this.activity.gameScreen.flickerOn = true;

		buildFrameBitmap();

		// Shares GameScreen's bitmap, so release only clears this field.
		digits = this.activity.gameScreen.blackDigits;
		digits10 = buildNumberBitmap(R.drawable.pen_size_number, 14, 10);

		this.activity.gameScreen.loadSavedLevel();

		// Composed at design resolution, then scaled to the screen by the activity.
		background = this.activity.scaleBitmap(buildBackground());

	}

	void drawCursor(Canvas canvas)
	{
		// The current brush button always gets the white frame from frame 6, whatever is selected.
		drawSprite(canvas, buttons[brushType].x,
				buttons[brushType].y, buttons[brushType].width,
				buttons[brushType].height, frameBitmap, 0, unitHeight * 6);
		// For a panel control the cursor jumps to its origin; on the map (9) it keeps its tile
		// position, and with 10 it keeps the last one.
		if (selection < 9)
		{
			cursorX = buttons[selection].x;
			cursorY = buttons[selection].y;
		}
		// Frames 0 to 3 match brush buttons, the snap toggle, the count buttons and the menu
		// button; selection 9 or 10 draws nothing here.
		if (selection < 5)
			drawSprite(canvas, cursorX, cursorY,
					buttons[brushType].width, buttons[brushType].height, frameBitmap,
					0, unitHeight * 0);
		else if (selection == 5)
			drawSprite(canvas, cursorX, cursorY, wideButtonWidth, unitHeight,
					frameBitmap, 0, unitHeight);
		else if (selection == 6 || selection == 7)
			drawSprite(canvas, cursorX, cursorY, unitWidth, unitHeight, frameBitmap,
					0, unitHeight * 2);
		else if (selection == 8)
			drawSprite(canvas, cursorX, cursorY, wideWidth, unitHeight, frameBitmap,
					0, unitHeight * 3);
	}

	// The hawk's cells can't be painted over
	boolean isCellBlocked(int row, int col)
	{
		// Each of the four checks breaks out with blocked still true, so only rows 24 to 25 and
		// columns 12 to 13 are blocked: (24,13) returns true, (23,12) false.
		boolean blocked = true;

		do
		{
			if(col == 12
					&& row == 24)
				break;

			if((col == 13
				&& row == 24))
				break;

			if((col == 12
				&& row == 25))
				break;

			if(col == 13
				&& row == 25)
				break;
			blocked= false;
		}
		while(false);

		return blocked;

	}

	void initSizes(){
		// Panel sizes are design pixels scaled to the screen, while tile sizes are taken unscaled
		// from GameScreen.
		strokeWidth = scaleX(2);
		strokeWidthAlt = strokeWidth;

		buttonWidth = scaleX(20);
		buttonHeight = scaleY(20);
		buttonSpacing = scaleY(9);
		wideButtonWidth = scaleX(33);
		sideButtonHeight = scaleY(23);
		panelWidth = scaleX(27);
		panelHeight = scaleY(27);
		wideWidth = scaleX(52);
		smallHeight = scaleY(25);
		mapWidthPx = GameScreen.tileWidth * 2;
		mapHeightPx = GameScreen.tileHeight * 2;
		tileWidth = GameScreen.tileWidth;
		tileHeight = GameScreen.tileHeight;
		unitWidth = wideWidth;
		unitHeight = panelHeight;
	}

	void drawFrame(Canvas canvas) {
		// Drawing order sets stacking: map layers and the map outline go under the background
		// bitmap, and the cursor frames and HUD digits go over it.
		canvas.drawColor(Color.BLACK);

		this.activity.gameScreen.drawWalls(canvas);
		this.activity.gameScreen.drawTrees(canvas);
		this.activity.gameScreen.drawRivers(canvas);
		this.activity.gameScreen.drawEagle(canvas);
		drawSelection(canvas);

		canvas.drawBitmap(background, 0.0f, 0.0f, null);

		drawCursor(canvas);

		drawHud(canvas);
	}

	/**
	 * Slots 0-4 are a vertical column of brush buttons, 5 the snap toggle below them, 6 and 7 the
	 * enemy count up and down buttons, 8 the top-right menu button, 9 the whole map.
	 */
	void initButtons()
	{
		// Design coordinates, scaled to the screen like every size used below.
		int brushX = scaleX(45);
		int countX = scaleX(446);
		int countY = scaleY(27);
		int brushY = scaleY(79);

		buttons = new Bounds[10];

		for(int i = 0; i < 10;i++)
		{
			buttons[i] = new Bounds();
		}

		int i = 0;
		for(; i <= 4; i++)
			buttons[i].set(brushX, brushY + i * (buttonHeight + buttonSpacing), buttonWidth, buttonHeight);
		// The snap toggle sits 6 left of the last brush and 4 below it: unscaled x 39, y 195 + 20
		// + 4 = 219.
		buttons[5].set(buttons[4].x - scaleX(6), buttons[4].y + buttons[4].height + scaleY(4), wideButtonWidth, sideButtonHeight);
		buttons[6].set(countX, countY, panelWidth, panelHeight);
		buttons[7].set(buttons[6].x, buttons[6].y + buttons[6].height + scaleY(71), buttons[6].width, buttons[6].height);
		// screenWidth is used unscaled to pin the menu button to the right screen edge.
		buttons[8].set(CrazyTankActivity.screenWidth - wideWidth, 0, wideWidth, smallHeight);
		// Copies level.area as it is at construction.
		buttons[9].set(this.activity.gameScreen.level.area.x, this.activity.gameScreen.level.area.y, this.activity.gameScreen.level.area.width, this.activity.gameScreen.level.area.height);
	}

	void drawHud(Canvas canvas) {
		// Shows 1 or 0 for the snap state and centres the enemy count in a scaled 24 px box.
		drawSmallDigit(canvas, scaleX(55), scaleY(225), snapToGrid ? 1 : 0);
		drawNumber(canvas, scaleX(448), scaleX(24), scaleY(85), this.activity.enemyCount);
	}

	// Builds the strip of selection frames used by the cursor
	boolean buildFrameBitmap() {
		boolean rc = false;

		do
		{
			// One column of seven frames, each unitHeight tall.
			frameBitmap = Bitmap.createBitmap(unitWidth, unitHeight * 7, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(frameBitmap);
			if (null == frameBitmap)
				break;

			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			Rect rect = new Rect();

			int i = 0;
			// Pass i draws the outline for buttons[i + 4] at frame i, but frame i - 1 after 3:
			// brush size in 0, snap toggle in 1, count button in 2, menu button in 3. buttons[7]
			// shares buttons[6]'s size, so it is skipped.
			for (; i < 5; i++) {
				if (i == 3)
					continue;
				// Insets by half the stroke so the whole line lies inside the frame: with stroke 2
				// and width 20 the rectangle runs from 1 to 19.
				rect.set(strokeWidth / 2 + 0, strokeWidthAlt / 2
								+ (i > 3 ? i - 1 : i) * unitHeight,
						strokeWidth / 2 + 0 + buttons[i + 4].width - strokeWidth,
						strokeWidthAlt / 2 + (i > 3 ? i - 1 : i) * unitHeight +
								buttons[i + 4].height - strokeWidthAlt);
				drawColoredRect(cv, rect, makeColor(0xff, 0x00, 0x00), paint);
			}
			// Frame 4 is the two-by-two tile outline, frame 5 the one-tile outline and frame 6 the
			// white brush highlight.
			rect.set(strokeWidth / 2, unitHeight * 4
							+ strokeWidthAlt / 2, strokeWidth / 2 + mapWidthPx
							- strokeWidth, unitHeight * 4 + strokeWidthAlt / 2 +
							mapHeightPx - strokeWidthAlt);

			drawColoredRect(cv, rect, makeColor(0xff, 0x00, 0x00), paint);
			rect.set(strokeWidth / 2, unitHeight * 5 + strokeWidthAlt / 2,
					strokeWidth / 2 + tileWidth - strokeWidth, unitHeight * 5 +
							strokeWidthAlt / 2 + tileHeight - strokeWidthAlt);

			drawColoredRect(cv, rect, makeColor(0xff, 0x00, 0x00), paint);
			rect.set(strokeWidth / 2, unitHeight * 6 + strokeWidthAlt / 2,
					strokeWidth / 2 + buttons[4].width - strokeWidth,
					unitHeight * 6 + strokeWidthAlt / 2 + buttons[4].height
							- strokeWidthAlt);

			drawColoredRect(cv, rect, makeColor(0xff, 0xff, 0xff), paint);

			rc = (null != frameBitmap);
		}
		while(false);

		return(rc);
	}

	Bitmap buildBackground()
	{
		Bitmap bmp = null;

		do
		{
			// Panel art is placed at fixed design offsets; buildBackground's caller scales the
			// result.
			bmp = Bitmap.createBitmap(CrazyTankActivity.designWidth, CrazyTankActivity.designHeight, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(bmp);
			if(null == bmp)break;

			Bitmap black = this.activity.loadBitmap(R.drawable.game_big_bk);
			Bitmap left = this.activity.loadBitmap(R.drawable.edit_map_left);
			Bitmap right = this.activity.loadBitmap(R.drawable.edit_map_right);

			cv.drawBitmap(black, 0f, 0f, null);
			cv.drawBitmap(left, 3f, 57f, null);
			cv.drawBitmap(right, 448f, 29f, null);
		}
		while(false);

		return bmp;
	}

	void postMenuMessage()
	{
		// Every menu path (the menu button, Back and the menu touch area) goes through here.
		this.activity.uiHandler.sendEmptyMessage(9);
	}

	void applyEditAtCursor()
	{
		int xs, ys;

		do
		{
			if (!drawing || selection != 9)
				break;
			// Pixel to cell: with area.x 20 and tile width 16, cursorX 68 gives column (68 - 20) /
			// 16 = 3. The grid is indexed [row][column].
			xs = (cursorX - this.activity.gameScreen.level.area.x) / GameScreen.tileWidth;
			ys = (cursorY - this.activity.gameScreen.level.area.y) / GameScreen.tileHeight;
			// Stops at row or column 26, past the 26 by 26 grid.
			if (ys >= 26 || xs >= 26)
				break;

			if (!(isCellBlocked(ys, xs)))
			{
					this.activity.gameScreen.level.grid[ys][xs] = (byte) brushType;
			}

			// A snapped brush also paints the right, lower and diagonal neighbours, each skipped
			// at the grid edge or on a hawk cell.
			if ((snapToGrid))
			{
				if ((xs + 1) < 26
						&& !(isCellBlocked(ys, xs + 1)))
					this.activity.gameScreen.level.grid[ys][xs + 1] = (byte) brushType;

				if ((ys + 1) < 26
						&& !(isCellBlocked(ys + 1, xs)))
					this.activity.gameScreen.level.grid[ys + 1][xs] = (byte) brushType;

				if ((xs + 1) < 26
						&& (ys + 1) < 26
						&& !isCellBlocked(ys + 1, xs + 1))
					this.activity.gameScreen.level.grid[ys + 1][xs + 1] = (byte)brushType;
			}
		}
		while(false);
	}

	/**
	 * File layout: one byte for the enemy count, then 26 rows of tiles. The hawk is written into cell
	 * (24,12) before saving. Returns false if opening, writing or closing fails.
	 */
	boolean saveLevel()
	{
		boolean rc = true;
		FileOutputStream fos = null;
		// One byte holds the enemy count, which the handlers keep between 1 and 99.
		byte byteEnemyCount[] = {this.activity.enemyCount};

		try
		{
			fos = this.activity.openFileOutput("mylevel.map", Context.MODE_PRIVATE);

			// Sets this cell on the live grid before writing, so the saved file always has the
			// hawk ordinal there.
			this.activity.gameScreen.level.grid[24][12] = (byte)ObjectType.OBJ_HAWK.ordinal();
			fos.write(byteEnemyCount);
			for(int i = 0; i < 26;i++)
			{
				fos.write(this.activity.gameScreen.level.grid[i]);
			}
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
			rc = false;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			rc = false;
		}
		finally {
			// Closing runs even after a write error, and a failed close also makes the result
			// false.
			if(null != fos)
			{
				try
				{
					fos.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
					rc = false;
				}
			}
		}

		return rc;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawFrame(canvas);
		super.onDraw(canvas);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int xs, ys;

		do
		{
			switch (keyCode)
			{
				case KeyEvent.KEYCODE_DPAD_UP:
					if (selection == 9)
					{
						// ys counts rows above the cursor. Snapped moves take two rows when at
						// least two are above, otherwise one; from the top row the cursor wraps to
						// row 24 when snapped, keeping the block inside rows 24 to 25, or to row
						// 25 unsnapped.
						ys = (cursorY - this.activity.gameScreen.level.area.y)
								/ GameScreen.tileHeight;
						if (ys > 0)
						{
							if((snapToGrid))
							{
								if((
										cursorY - this.activity.gameScreen.level.area.y) >= (
										GameScreen.tileHeight * 2))
									cursorY -= GameScreen.tileHeight * 2;
								else
									cursorY -= GameScreen.tileHeight;
							}
							else
								cursorY -= GameScreen.tileHeight;
						}
						else
						{
							if((snapToGrid))
							{
								cursorY = this.activity.gameScreen.level.area.y +
										GameScreen.tileHeight * 24;
							}
							else
								cursorY = this.activity.gameScreen.level.area.y +
										GameScreen.tileHeight * 25;
						}
						applyEditAtCursor();
					}
					else if (selection <= 5)
					{
						if (selection > 0)
							selection--;
						else
							selection = 5;
					}
					else if (selection > 5
							&& selection <= 8)
					{
						if (selection > 6)
							selection--;
						else
							selection = 8;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (selection == 9)
					{
						// ys counts rows from the cursor to the bottom edge, cursor row included,
						// so row 24 of 26 gives 2; exactly two rows left under snapping, or the
						// last row, wraps to the top.
						ys = (this.activity.gameScreen.level.area.y + this.activity.gameScreen.level.area.height
								- cursorY) / GameScreen.tileHeight;
						if (ys > 1)
						{
							if((snapToGrid))
							{
								if((this.activity.gameScreen.level.area.y + this.activity.gameScreen.level.area.height -
										cursorY) > (GameScreen.tileHeight * 2))
									cursorY += GameScreen.tileHeight * 2;
								else if((this.activity.gameScreen.level.area.y +
										this.activity.gameScreen.level.area.height -
										cursorY) == (GameScreen.tileHeight * 2))
									cursorY = this.activity.gameScreen.level.area.y;
								else
									cursorY += GameScreen.tileHeight;
							}
							else
								cursorY += GameScreen.tileHeight;
						}
						else
							cursorY = this.activity.gameScreen.level.area.y;
						applyEditAtCursor();
					}
					else if (selection <= 5)
					{
						if (selection < 5)
							selection++;
						else
							selection = 0;
					}
					else if (selection > 5
							&& selection <= 8)
					{
						if (selection < 8)
							selection++;
						else
							selection = 6;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (selection == 9)
					{
						// From column 0 the cursor leaves the map for brush 0 and drawing stops,
						// so the following applyEditAtCursor does nothing.
						xs = (cursorX - this.activity.gameScreen.level.area.x)
								/ GameScreen.tileWidth;
						if (xs > 0)
						{
							if((snapToGrid))
							{
								if((cursorX - this.activity.gameScreen.level.area.x) >= (
										GameScreen.tileWidth * 2))
									cursorX -= GameScreen.tileWidth * 2;
								else
									cursorX -= GameScreen.tileWidth;
							}
							else
								cursorX -= GameScreen.tileWidth;
						}
						else
						{
							drawing = false;
							selection = 0;
						}
						applyEditAtCursor();
					}
					else if (selection <= 5)
					{
						selection = 8;
					}
					else if (selection > 5
							&& selection <= 8)
					{
						// Entering the map from the right panel lands on the rightmost column, or
						// two columns from the edge when snapped, with cursorY clamped to the area
						// top and rounded down to a tile row.
						if((snapToGrid))
							cursorX = this.activity.gameScreen.level.area.x +this.activity.gameScreen.level.area.width -
									GameScreen.tileWidth * 2;
						else
							cursorX = this.activity.gameScreen.level.area.x +
									this.activity.gameScreen.level.area.width - GameScreen.tileWidth;
						if (cursorY < this.activity.gameScreen.level.area.y)
							cursorY = this.activity.gameScreen.level.area.y;
						cursorY = this.activity.gameScreen.level.area.y + (
								cursorY - this.activity.gameScreen.level.area.y) / GameScreen.tileHeight *
								GameScreen.tileHeight;
						selection = 9;
						drawing = false;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (selection == 9)
					{
						// xs counts columns left from the cursor; with two left under snapping, or
						// only one, the selection leaves the map for the menu button.
						xs = (this.activity.gameScreen.level.area.x + this.activity.gameScreen.level.area.width -
								cursorX) / GameScreen.tileWidth;
						if (xs > 1)
						{
							if((snapToGrid))
							{
								if((this.activity.gameScreen.level.area.x + this.activity.gameScreen.level.area.width -
										cursorX) > (GameScreen.tileWidth * 2))
									cursorX += GameScreen.tileWidth * 2;
								else if((this.activity.gameScreen.level.area.x +
										this.activity.gameScreen.level.area.width - cursorX) == (
										GameScreen.tileWidth * 2))
								{
									drawing = false;
									selection = 8;
								}
								else
									cursorX += GameScreen.tileWidth;
							}
							else
								cursorX += GameScreen.tileWidth;
						}
						else
						{
							drawing = false;
							selection = 8;
						}
						applyEditAtCursor();
					}
					else if (selection <= 5)
					{
						drawing = false;
						selection = 9;
						// Entering from the brush panel lands on column 0 with cursorY aligned the
						// same way as from the right panel.
						cursorX = this.activity.gameScreen.level.area.x;
						if (cursorY < this.activity.gameScreen.level.area.y)
							cursorY = this.activity.gameScreen.level.area.y;
						cursorY =  this.activity.gameScreen.level.area.y + (cursorY - this.activity.gameScreen.level.area.y) / GameScreen.tileHeight *
								GameScreen.tileHeight;
					}
					else if (selection > 5
							&& selection <= 8)
					{
						selection = 0;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					// Brushes 0 to 4 only set the brush and match none of the branches that
					// follow.
					if(selection < 5)
						brushType = selection;
					if(selection == 5)
					{
						snapToGrid = !snapToGrid;
					}
					else if(selection == 6)
					{
						// The count stays between 1 and 99, which also fits the one byte saved per
						// level.
						if(this.activity.enemyCount < 99)
							this.activity.enemyCount++;
					}
					else if(selection == 7)
					{
						if(this.activity.enemyCount > 1)
							this.activity.enemyCount--;
					}
					else if(selection == 8)
					{
						postMenuMessage();
					}
					else if(selection == 9)
					{
						// Turning drawing on paints the current cell at once.
						drawing = !drawing;
						if (drawing)
							applyEditAtCursor();
					}
					break;
				// Number keys act directly, whatever is selected: 0 to 4 pick a brush, 5 toggles
				// snapping, and 6 and 7 change the count within the same 1 to 99 range.
				case KeyEvent.KEYCODE_0:
					brushType = 0;
					break;
				case KeyEvent.KEYCODE_1:
					brushType = 1;
					break;
				case KeyEvent.KEYCODE_2:
					brushType = 2;
					break;
				case KeyEvent.KEYCODE_3:
					brushType = 3;
					break;
				case KeyEvent.KEYCODE_4:
					brushType = 4;
					break;
				case KeyEvent.KEYCODE_5:
					snapToGrid = !snapToGrid;
					break;
				case KeyEvent.KEYCODE_6:
					if(this.activity.enemyCount < 99)
						this.activity.enemyCount++;
					break;
				case KeyEvent.KEYCODE_7:
					if(this.activity.enemyCount > 1)
						this.activity.enemyCount--;
					break;
				case KeyEvent.KEYCODE_BACK:
					// Only the first Back event opens the menu; Back returns early, with no redraw
					// and no call to super.
					if(0 == event.getRepeatCount())
						postMenuMessage();
					return true;
				default:
					break;
			}
		}
		while(false);

		invalidate();

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean rc = false;
		int xs, ys;

		do
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					xs = (int)event.getX();
					ys = (int)event.getY();
					// The menu touch area is tested before the buttons, so it wins over any button
					// it overlaps.
					if(this.activity.gameScreen.menuButtonArea.contains(xs, ys))
					{
						drawing = false;
						postMenuMessage();
						rc = true;
						break;
					}
					// Touching outside every control sets selection to 10, so drawCursor draws no
					// selection frame.
					selection = hitButtonIndex(xs,ys);
					if(selection != 10)
					{
						if(selection < 5)
						{
							brushType = selection;
							drawing = false;
						}
						else if(selection == 5)
						{
							snapToGrid = !snapToGrid;
							drawing = false;
						}
						else if(selection == 6)
						{
							if(this.activity.enemyCount < 99)
								this.activity.enemyCount++;
							drawing = false;
						}
						else if(selection == 7)
						{
							if(this.activity.enemyCount > 1)
								this.activity.enemyCount--;
							drawing = false;
						}
						else if(selection == 8)
						{
							drawing = false;
							postMenuMessage();
							rc = true;
							break;
						}
						else if(selection == 9)
						{
							// Because the map's right and bottom edges are inclusive, a touch
							// exactly on them would give a column or row one past the grid; it is
							// ignored.
							if(xs == this.activity.gameScreen.level.area.x + this.activity.gameScreen.level.area.width ||
									ys == this.activity.gameScreen.level.area.y + this.activity.gameScreen.level.area.height )
							{
								rc = true;
								break;
							}
							drawing = true;
							// Snaps the touch to a tile origin: area.x 20, tile 16, x 70 gives (70
							// - 20) / 16 = 3 and cursorX 3 * 16 + 20 = 68.
							cursorX = (xs - this.activity.gameScreen.level.area.x) /
									GameScreen.tileWidth * GameScreen.tileWidth + this.activity.gameScreen.level.area.x;
							cursorY = (ys - this.activity.gameScreen.level.area.y) /
									GameScreen.tileHeight * GameScreen.tileHeight + this.activity.gameScreen.level.area.y;
							applyEditAtCursor();
						}
					}
					else
					{
						rc = true;
						break;
					}
					break;
				case MotionEvent.ACTION_UP:
					xs = (int)event.getX();
					ys = (int)event.getY();
					selection = hitButtonIndex(xs, ys);
					if(selection != 10)
					{
						// Only 9 can pass here, so lifting over the map stops drawing while
						// lifting over a control leaves it as it was.
						if(selection >= 9)
							drawing = false;
					}
					else
					{
						rc = true;
						break;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					xs = (int)event.getX();
					ys = (int)event.getY();
					selection = hitButtonIndex(xs,ys);
					if(selection != 10)
					{
						if(selection == 9)
						{
							if(xs == this.activity.gameScreen.level.area.x + this.activity.gameScreen.level.area.width ||
									ys == this.activity.gameScreen.level.area.y + this.activity.gameScreen.level.area.height )
							{
								rc = true;
								break;
							}
							// Dragging onto the map starts painting even when the press began on a
							// control.
							drawing = true;
							cursorX = (xs - this.activity.gameScreen.level.area.x) /
									GameScreen.tileWidth * GameScreen.tileWidth + this.activity.gameScreen.level.area.x;
							cursorY = (ys - this.activity.gameScreen.level.area.y) /
									GameScreen.tileHeight * GameScreen.tileHeight + this.activity.gameScreen.level.area.y;
							applyEditAtCursor();
						}
					}
					else
					{
						rc = true;
						break;
					}
					break;
			}
		}
		while(false);

		// handled early: no redraw
		if(!rc)
			invalidate();
		// Always true, so the view keeps getting the rest of each gesture.
		return true;
	}

}
