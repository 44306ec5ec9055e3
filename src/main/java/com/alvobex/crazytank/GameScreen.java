/*
 * Runs a tank battle game on a 26 by 26 tile grid. It builds scaled sprite sheets, lays out the
 * play area and buttons, and loads each level's grid from an asset file, a private file or two
 * stored maps joined together. While gameState is 2, drawScene runs one frame: it updates the
 * player, up to four enemy slots, their missiles and the bonus, then draws them with the HUD and
 * joystick. Keys and touches turn, move and fire the player's tank. Delayed work goes to a
 * TaskScheduler under string labels such as "Enemy_Born", and saveGame and loadGame must write and
 * read the shared fields in the same order.
 */
package com.alvobex.crazytank;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alvobex.base.Bounds;
import com.alvobex.base.Joystick;
import com.alvobex.base.SoundManager;
import com.alvobex.base.crazytank.R;
import com.alvobex.entity.BonusItem;
import com.alvobex.entity.BonusType;
import com.alvobex.entity.Direction;
import com.alvobex.entity.Enemy;
import com.alvobex.entity.Missile;
import com.alvobex.entity.Mover;
import com.alvobex.entity.ObjectType;
import com.alvobex.entity.Record;
import com.alvobex.entity.Sprite;
import com.alvobex.entity.Stage;
import com.alvobex.entity.Tank;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Random;

public class GameScreen {
	public CrazyTankActivity activity = null;
	/**
	 * These defaults are computed from the static tile size of 12 (24 for a sprite, 20 for a
	 * tank), and initLayout replaces them with sizes taken from the built sheets.
	 */
	public int spriteWidth = tileWidth * 2;
	public int spriteHeight = tileHeight * 2;
	public int enemyWidth = (tileWidth * 2) - 4;
	public int enemyHeight = (tileHeight * 2) - 4;
	public int tankWidth = enemyWidth;
	public int tankHeight = enemyHeight;
	public int shieldWidth = tankWidth;
	public int shieldHeight = tankHeight;
	/**
	 * Static, so the value rescaled by initLayout is the one every GameScreen.tileWidth read in
	 * this class sees. The movement steps below are derived from it.
	 */
	public static int tileWidth = 12;
	public static int tileHeight = 12;
	/**
	 * At class load this is 12 / 5 = 2. initLayout recomputes it as three tenths of the scaled
	 * tile instead.
	 */
	public static int slowStepX = tileWidth / 5;
	public static int slowStepY = tileHeight / 5;
	public static int fastStepX = slowStepX * 2;
	public static int fastStepY = slowStepY * 2;
	public int bulletWidth = 8;
	public int bulletHeight = 8;
	public int hudX1 = 17;
	public int hudX2 = 37;
	public int hudY1 = 12;
	public int hudY2 = 22;
	public int blastWidth = tileWidth * 2;
	public int blastHeight = tileWidth * 2;
	public int cellWidth = tileWidth;
	public int hudCellX = hudX1;
	public int bornWidth = spriteWidth;
	public int bornHeight = spriteHeight;
	public int bangWidth = tileWidth;
	public int bangHeight = tileHeight;
	/**
	 * Four fixed enemy slots. A slot counts as free when its alive flag is false, and spawnEnemy
	 * fills the first such slot.
	 */
	public Tank[] enemies = null;
	public Stage level = null;
	public Enemy player = null;
	public BonusItem bonus = null;
	public Sprite probe = null;
	/**
	 * Incremented after each locked-canvas draw in drawLevelStart and presentFrameSafely, and
	 * reset by startLevel.
	 */
	public int frameCount = 0;
	/**
	 * Values used here: 2 while the game loop runs (drawScene only draws then), 3 while the level
	 * intro is shown, 4 once the level or game has ended.
	 */
	public byte gameState;
	private Rect srcRect = null;
	private Rect dstRect = null;
	private Paint paint = null;
	/**
	 * Selects eagle column 0 or 1. drawEagle flips it on each call while flickerOn holds, so the
	 * eagle alternates frames from frame to frame.
	 */
	public boolean blinkFrame;
	/**
	 * Enemies still to be spawned on this level. advanceLevel sets it to difficulty + 10,
	 * spawnEnemy decrements it, and the HUD shows up to 20 icons for it.
	 */
	public byte enemiesToSpawn;
	/**
	 * 6 means no bonus is waiting. Any other value is a BonusType ordinal that updatePlayer
	 * applies on its next run and then sets back to 6.
	 */
	private int pendingBonus = 6;
	/**
	 * True while the eagle stands. It goes false when a missile reaches the hawk, and from then on
	 * the eagle is drawn with its third frame.
	 */
	public boolean flickerOn;
	/**
	 * Id of the pointer holding the fire button, or -1 when none does. menuPointerId works the
	 * same way for the menu button.
	 */
	public int firePointerId = -1;
	public int menuPointerId = -1;
	/**
	 * Points for the current game. awardExtraLife turns each 20000 of it into one extra life and
	 * subtracts that amount.
	 */
	public int score = 0;
	public boolean gameOverShown;
	public boolean fireHeld;
	public boolean menuHeld;
	public Bounds menuButtonArea;
	public Bounds fireButtonArea;
	public Bounds padArea;
	public Bitmap fireButtonImage;
	public Bitmap menuButtonImage;
	public Bitmap backgroundImage;
	public Bitmap frameBitmap;
	public Bitmap levelBoard;
	public Bitmap levelDigits;
	public Bitmap tileSheet;
	public Bitmap playerSheet;
	public Bitmap enemySheet;
	public Bitmap eagleSheet;
	public Bitmap bonusSheet;
	public Bitmap whiteDigits;
	public Bitmap blackDigits;
	public Bitmap enemyIcon;
	public Bitmap boreSheet;
	public Bitmap shieldSheet;
	public Bitmap bulletSheet;
	public Bitmap blastSmall;
	public Bitmap blastBig;
	public Bitmap spareBitmap;
	public SoundManager soundPlayer;
	public TaskScheduler timers;
	/**
	 * Four records with a label, a remaining time in start and a resume time in end. The pause and
	 * resume code uses them to carry timer time across a pause.
	 */
	public Record[] timedEffects;
	/**
	 * The numbers passed to playSound in this class match positions in this list. For example, 1
	 * is used when firing, 8 for a brick hit, 7 for concrete, 2 for a destroyed tank, 4 for an
	 * extra life, 6 for a bonus pickup and 9 when a bonus appears.
	 */
	private static final int[] soundIds = { 
		R.raw.start_music,
		R.raw.tank_fire,
		R.raw.tank_bomb,
		R.raw.pause,
		R.raw.life_up,
		R.raw.game_over,
		R.raw.eat_bonus,
		R.raw.bullet_hit_concrete,
		R.raw.bullet_hit_brick,
		R.raw.bonus_born,          };
	private GameSurfaceView surface;
	private Joystick touchPad;

	/**
	 * The sprite sheets are built last, through initBitmaps, and initLayout runs after them
	 * because it reads the sheet sizes and needs level.area, padArea and the button bounds to
	 * exist already.
	 */
	public GameScreen(CrazyTankActivity activity)
	{
		this.activity = activity;
		this.soundPlayer = new SoundManager(this.activity, soundIds);
		this.timedEffects = new Record[4];
		for (int i = 0; i < 4; i++)
		{
			this.timedEffects[i] = new Record();
		}
		this.paint = new Paint();
		this.paint.setColor(Color.BLACK);
		this.menuButtonArea = new Bounds();
		this.fireButtonArea = new Bounds();
		this.padArea = new Bounds();
		this.timers = new TaskScheduler(this);
		this.srcRect = new Rect();
		this.dstRect = new Rect();
		ensureSurface();
		// The joystick only reacts inside the left half of the screen, so touches on the right
		// half reach the buttons.
		this.touchPad = new Joystick(this.activity, this.loadScaledBitmap(R.drawable.btnbox));
		this.touchPad.setMoveArea(new Bounds(0, 0, CrazyTankActivity.screenWidth/2, CrazyTankActivity.screenHeight));
		this.bonus = new BonusItem();
		this.player = new Enemy();
		this.level = new Stage();
		this.enemies = new Tank[4];
		for (int i = 0; i < 4; i++)
		{
			this.enemies[i] = new Tank();
		}
		this.frameBitmap = null;
		this.flickerOn = true;
		// Difficulty starts at 1, an asset level. Difficulty 0 is reserved for the map kept in the
		// private file.
		this.level.difficulty = 1;
		this.probe = new Sprite();
		this.initBitmaps();
		this.initLayout();
	}

	/**
	 * Takes frame sizes from the built sheets: the player sheet is 3 columns by 4 rows, the enemy
	 * sheet 4 by 4, the shield 2 frames and the bullet 4 frames. It then rescales the shared tile
	 * size and the steps derived from it. For example, if scaleX(12) gives 18, the slow step is
	 * 54/10 = 5, the fast step is 108/10 = 10 and a sprite is 36 pixels. The play area is 26 tiles
	 * each way. This must run after initBitmaps.
	 */
	boolean initLayout() {
		this.tankWidth = this.playerSheet.getWidth() / 3;
		this.tankHeight = this.playerSheet.getHeight() / 4;
		this.enemyWidth = this.enemySheet.getWidth() / 4;
		this.enemyHeight = this.enemySheet.getHeight() / 4;
		this.shieldWidth = this.shieldSheet.getWidth() / 2;
		this.shieldHeight = this.shieldSheet.getHeight();
		tileWidth = this.scaleX(12);
		tileHeight = this.scaleY(12);
		// Missiles use the fast step, which is twice the slow step that tanks and collision probes
		// use.
		slowStepX = (tileWidth * 3) / 10;
		slowStepY = (tileHeight * 3) / 10;
		fastStepX = (tileWidth * 6) / 10;
		fastStepY = (tileHeight * 6) / 10;
		spriteWidth = tileWidth * 2;
		spriteHeight = tileHeight * 2;
		this.bulletWidth = this.bulletSheet.getWidth() / 4;
		this.bulletHeight = this.bulletSheet.getHeight();
		this.hudX1 = this.scaleX(17);
		this.hudX2 = this.scaleX(37);
		this.hudY1 = this.scaleX(12);
		this.hudY2 = this.scaleX(22);
		this.blastWidth = tileHeight * 2;
		this.blastHeight = tileWidth * 2;
		this.cellWidth = tileWidth;
		this.hudCellX = this.hudX1;
		this.bornWidth = this.blastBig.getWidth();
		this.bornHeight = this.blastBig.getHeight() / 3;
		this.bangWidth = this.blastSmall.getWidth();
		this.bangHeight = this.blastSmall.getHeight();
		// The play field is 26 by 26 tiles, matching the 26 rows of 26 bytes that each level
		// loader reads.
		this.level.area.width = tileWidth * 26;
		this.level.area.height = tileHeight * 26;
		this.padArea.width = this.level.area.width;
		this.padArea.height = this.level.area.height;
		this.level.area.x = this.scaleX(110);
		this.padArea.x = this.level.area.x;
		// The pad area is centred vertically, but when the margin would be under scaleY(4) it is
		// pinned to the top edge instead.
		this.padArea.y = (CrazyTankActivity.screenHeight - this.padArea.height)/2;
		if (this.padArea.y < this.scaleY(4))
		{
			this.padArea.y = 0;
		}
		// The level area is centred without that snap, so its y can differ from padArea.y by the
		// small margin.
		this.level.area.y = (CrazyTankActivity.screenHeight - this.level.area.height) / 2;
		// The menu button sits in the top-right corner at its image size. The fire button sits at
		// the scaled design position (425, 215).
		this.menuButtonArea.set(CrazyTankActivity.screenWidth - this.menuButtonImage.getWidth(), 0, this.menuButtonImage.getWidth(), this.menuButtonImage.getHeight());
		this.fireButtonArea.set(this.scaleX(425), this.scaleY(215), this.fireButtonImage.getWidth(), this.fireButtonImage.getHeight());
		return true;
	}

	/**
	 * Each sheet is built from resources at a design size passed through scaleX and scaleY. The
	 * three digit sheets are ten glyph cells in a row, and the background is scaled to the screen
	 * as a whole.
	 */
	private void initBitmaps() {
		this.fireButtonImage = this.loadScaledBitmap(R.drawable.btn_fire);
		this.menuButtonImage = this.loadScaledBitmap(R.drawable.game_menu_bt);	
		this.levelDigits = buildDigitSheet(R.drawable.level_num,90,12) ;
		this.whiteDigits = buildDigitSheet(R.drawable.whitenumber,70,9) ;
		this.blackDigits = buildDigitSheet(R.drawable.blacknumber,80,10) ;
		this.levelBoard = buildLevelBoard() ;
		this.shieldSheet = buildFlickerSheet() ;
		this.enemyIcon = buildEnemySign() ;
		this.boreSheet = buildBoreSheet() ;
		this.tileSheet = buildTileSheet() ;
		this.playerSheet = buildPlayerSheet() ;
		this.enemySheet = buildEnemySheet() ;
		this.eagleSheet = buildEagleSheet() ;
		this.blastSmall = buildSmallBlast() ;
		this.blastBig = buildBlastSheet() ;
		this.bulletSheet = buildBulletSheet() ;
	    this.bonusSheet = buildBonusSheet() ;
		this.backgroundImage = this.scaleToScreen(buildBackground());
	}

	/**
	 * Stretches the level board image to the scaled 231 by 100 size with a matrix and copies it
	 * onto a fresh ARGB bitmap.
	 */
	private Bitmap buildLevelBoard() {
		Bitmap	resultBitmap ;
		Matrix   scaleMatrix ; 
		Canvas   canvas ;
		float    scaleX,scaleY;
		Bitmap   srcBitmap,buildBitmap;
		
		scaleMatrix = new Matrix() ;
		srcBitmap = this.loadBitmap(R.drawable.level_board);
		resultBitmap = Bitmap.createBitmap(this.scaleX(231),this.scaleY(100),Config.ARGB_8888);
		
		canvas = new Canvas(resultBitmap) ;
		// A PaintFlagsDrawFilter that clears nothing and adds anti-aliasing and bitmap filtering
		// to every draw on this canvas. Every sheet builder below sets the same filter.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0 , Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)) ;
		
		scaleX = (float)resultBitmap.getWidth()/srcBitmap.getWidth() ;
		scaleY = (float)resultBitmap.getHeight()/srcBitmap.getHeight();
		scaleMatrix.setScale(scaleX,scaleY);
		
		buildBitmap = Bitmap.createBitmap(srcBitmap,0,0,srcBitmap.getWidth(),srcBitmap.getHeight(),scaleMatrix,true);
		canvas.drawBitmap(buildBitmap, 0, 0, null);
		return resultBitmap;
	}

	/**
	 * Puts two shield frames side by side, each half of the scaled 40 by 20 bitmap.
	 * drawMoverWithShield picks the frame by the parity of the mover's shield counter.
	 */
	private Bitmap buildFlickerSheet() {
	 	Bitmap	 resultBitmap ; 
		Bitmap[] srcBitmap ;
	    int[]    bitmapIds ;
		Bitmap   buildBitmap ;
		Matrix   scaleMatrix ; 
		Canvas   canvas ;
		int      resultWidth ,resultHeight ;
		int      bitmapWidth,bitmapHeight ;
		float    scaleX,scaleY;
		
		bitmapIds = new int[] {R.drawable.flicker1,R.drawable.flicker2};
		scaleMatrix = new Matrix() ;
		srcBitmap = new Bitmap[bitmapIds.length] ;
		for (int i = 0 ;i < bitmapIds.length ;i ++){
		    buildBitmap = this.loadBitmap(bitmapIds[i]) ;
		    srcBitmap[i] = buildBitmap ;
		}
		
		resultBitmap = Bitmap.createBitmap(this.scaleX(40),this.scaleY(20),Config.ARGB_8888);
		canvas = new Canvas(resultBitmap) ;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0 , Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)) ;
		
		resultWidth = resultBitmap.getWidth()/2 ;
		resultHeight = resultBitmap.getHeight() ;
		for (int i = 0 ; i < srcBitmap.length ;i ++){
			bitmapWidth = srcBitmap[i].getWidth() ;
			bitmapHeight = srcBitmap[i].getHeight();
			scaleX = (float)resultWidth/bitmapWidth ;
			scaleY = (float)resultHeight/bitmapHeight ;
			scaleMatrix.setScale(scaleX,scaleY);
			buildBitmap = Bitmap.createBitmap(srcBitmap[i],0,0
					,srcBitmap[i].getWidth(),srcBitmap[i].getHeight(),scaleMatrix,true);
			canvas.drawBitmap(buildBitmap, i*resultWidth, 0, null); 
		}
		// Drops the references to the source images once they have been drawn into the sheet.
		for (int i = 0 ;i < bitmapIds.length ;i ++){
		   srcBitmap[i] = null ;
		}
		return resultBitmap ;
	}
	
	/**
	 * Scales one enemy icon to a scaled 7 by 7 bitmap. drawEnemyIcons stacks copies of it in the
	 * HUD.
	 */
	private Bitmap buildEnemySign() {
	 	Bitmap	 resultBitmap ; 
		Bitmap   srcBitmap ;
		Bitmap   buildBitmap ;
		Matrix   scaleMatrix ; 
		Canvas   canvas ;
		int      resultWidth ,resultHeight ;
		int      bitmapWidth,bitmapHeight ;
		float    scaleX,scaleY;
		
		scaleMatrix = new Matrix() ;
		srcBitmap = this.loadBitmap(R.drawable.enemy_tank_sign); 
		resultBitmap = Bitmap.createBitmap(this.scaleX(7),this.scaleY(7),Config.ARGB_8888);
	
		canvas = new Canvas(resultBitmap) ;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0 , Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)) ;
		resultWidth = resultBitmap.getWidth() ;
		resultHeight = resultBitmap.getHeight() ;
		bitmapWidth = srcBitmap.getWidth() ;
		bitmapHeight = srcBitmap.getHeight();
		scaleX = (float)resultWidth/bitmapWidth ;
		scaleY = (float)resultHeight/bitmapHeight ;
		scaleMatrix.setScale(scaleX,scaleY);
		buildBitmap = Bitmap.createBitmap(srcBitmap,0,0
				,srcBitmap.getWidth(),srcBitmap.getHeight(),scaleMatrix,true);
		canvas.drawBitmap(buildBitmap, 0, 0, null); 
		
		return resultBitmap ;
	}
	
	/**
	 * Four spawn-animation frames in a row, each a quarter of the scaled 60 pixel width. drawBore
	 * picks column phase - 1, so phase 4 shows column 3 and phase 1 shows column 0.
	 */
	private Bitmap buildBoreSheet() {
	 	Bitmap	 resultBitmap ; 
		Bitmap[] srcBitmap ;
	    int[]    bitmapIds ;
		Bitmap   buildBitmap ;
		Matrix   scaleMatrix ; 
		Canvas   canvas ;
		int      resultWidth ,resultHeight ;
		int      bitmapWidth,bitmapHeight ;
		float    scaleX,scaleY;
		
		bitmapIds = new int[] {R.drawable.bore1,R.drawable.bore2
		        ,R.drawable.bore3,R.drawable.bore4};
		scaleMatrix = new Matrix() ;
		srcBitmap = new Bitmap[bitmapIds.length] ;
		for (int i = 0 ;i < bitmapIds.length ;i ++){
		    buildBitmap = this.loadBitmap(bitmapIds[i]) ;
		    srcBitmap[i] = buildBitmap ;
		}
		resultBitmap = Bitmap.createBitmap(this.scaleX(60),this.scaleY(15),Config.ARGB_8888);
		canvas = new Canvas(resultBitmap) ;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0 , Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)) ;
		resultWidth = resultBitmap.getWidth()/4 ;
		resultHeight = resultBitmap.getHeight() ;
		for (int i = 0 ; i < srcBitmap.length ;i ++){
			bitmapWidth = srcBitmap[i].getWidth() ;
			bitmapHeight = srcBitmap[i].getHeight();
			scaleX = (float)resultWidth/bitmapWidth ;
			scaleY = (float)resultHeight/bitmapHeight ;
			scaleMatrix.setScale(scaleX,scaleY);
			buildBitmap = Bitmap.createBitmap(srcBitmap[i],0,0
					,srcBitmap[i].getWidth(),srcBitmap[i].getHeight(),scaleMatrix,true);
			canvas.drawBitmap(buildBitmap, i*resultWidth, 0, null); 
		}
		for (int i = 0 ;i < bitmapIds.length ;i ++){
		   srcBitmap[i] = null ;
		}
		return resultBitmap ;
	}
	
	/**
	 * Scales one explosion image to three sizes and centres each in one third of the bitmap's
	 * height. drawSpawnAnimation picks row 2 - speed: speed 0 gives row 2, the smallest, and speed
	 * 2 gives row 0, the largest.
	 */
	private Bitmap buildBlastSheet() {
	 	Bitmap	 resultBitmap ; 
		Bitmap[] srcBitmap ;
	    int[]    bitmapIds ;
		Bitmap   buildBitmap ;
		Matrix   scaleMatrix ; 
		Canvas   canvas ;
		int      resultWidth ,resultHeight ;
		int      bitmapWidth,bitmapHeight ;
		float    scaleX,scaleY;
		int      imagePaddingX,imagePaddingY;
		int      imageWidth,imageHeight;
		
		bitmapIds = new int[] {R.drawable.explode_big};
		scaleMatrix = new Matrix() ;
		srcBitmap = new Bitmap[bitmapIds.length] ;
		for (int i = 0 ;i < bitmapIds.length ;i ++){
			buildBitmap = this.loadBitmap(bitmapIds[i]) ;
			srcBitmap[i] = buildBitmap ;
		}
		
	    // Target sizes in raw pixels, not passed through scaleX or scaleY, while the sheet itself
	    // is scaled. At scale 1 the middle image is 16 by 17, and it is drawn at x = (24 - 16) / 2
	    // = 4 and y = 24 + (24 - 17) / 2 = 27.
	    int[][] imageSizes = new int[][] {{24,24},{16,17},{12,11}};
		resultBitmap = Bitmap.createBitmap(this.scaleX(24),this.scaleY(72),Config.ARGB_8888);
		canvas = new Canvas(resultBitmap) ;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0 , Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)) ;
		
		resultWidth = resultBitmap.getWidth() ;
		resultHeight = resultBitmap.getHeight()/3 ;
		for (int i = 0 ; i < imageSizes.length ;i ++){
			
			imageWidth = imageSizes[i][0] ;
			imageHeight = imageSizes[i][1];
			bitmapWidth = srcBitmap[0].getWidth() ;
			bitmapHeight = srcBitmap[0].getHeight();
			scaleX = (float)imageWidth/bitmapWidth ;
			scaleY = (float)imageHeight/bitmapHeight ;
			scaleMatrix.setScale(scaleX,scaleY);
			buildBitmap = Bitmap.createBitmap(srcBitmap[0],0,0
					,srcBitmap[0].getWidth(),srcBitmap[0].getHeight(),scaleMatrix,true);
			imagePaddingX = (resultWidth - buildBitmap.getWidth())/2 ;
			imagePaddingY = (resultHeight - buildBitmap.getHeight()) / 2 ;
			canvas.drawBitmap(buildBitmap, imagePaddingX,i*resultHeight + imagePaddingY, null); 
		}
		
		return resultBitmap ;
	}
	
	/**
	 * Scales the same explosion image into a single scaled 12 by 12 cell. It is used for missile
	 * impacts and bomb bonuses.
	 */
	private Bitmap buildSmallBlast() {
	 	Bitmap	 resultBitmap ; 
		Bitmap[] srcBitmap ;
	    int[]    bitmapIds ;
		Bitmap   buildBitmap ;
		Matrix   scaleMatrix ; 
		Canvas   canvas ;
		int      resultWidth ,resultHeight ;
		int      bitmapWidth,bitmapHeight ;
		float    scaleX,scaleY;
		
		bitmapIds = new int[] {R.drawable.explode_big};
		scaleMatrix = new Matrix() ;
		srcBitmap = new Bitmap[bitmapIds.length] ;
		for (int i = 0 ;i < bitmapIds.length ;i ++){
			buildBitmap = this.loadBitmap(bitmapIds[i]) ;
			srcBitmap[i] = buildBitmap ;
		}
		
		resultBitmap = Bitmap.createBitmap(this.scaleX(12),this.scaleY(12),Config.ARGB_8888);
		canvas = new Canvas(resultBitmap) ;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0 , Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)) ;
		
		resultWidth = resultBitmap.getWidth() ;
		resultHeight = resultBitmap.getHeight() ;
		for (int i = 0 ; i < srcBitmap.length ;i ++){
			bitmapWidth = srcBitmap[i].getWidth() ;
			bitmapHeight = srcBitmap[i].getHeight();
			scaleX = (float)resultWidth/bitmapWidth ;
			scaleY = (float)resultHeight/bitmapHeight ;
			scaleMatrix.setScale(scaleX,scaleY);
			buildBitmap = Bitmap.createBitmap(srcBitmap[i],0,0
					,srcBitmap[i].getWidth(),srcBitmap[i].getHeight(),scaleMatrix,true);
			canvas.drawBitmap(buildBitmap, 0,0, null); 
		}
		
		return resultBitmap ;
	}

	/**
	 * Cuts the source strip into ten equal slices and scales each into one cell of a sheet
	 * resultWidth by resultHeight in design units. For example, with a 100 pixel source and a 90
	 * pixel result at scale 1, slice 3 starts at x 30, is 10 wide, and is scaled by 0.9 into the
	 * cell at x 27.
	 */
	private Bitmap buildDigitSheet(int bitmapId,int resultWidth ,int resultHeight) {
	 	Bitmap	 resultBitmap ; 
		Bitmap   srcBitmap ;
		Bitmap   buildBitmap ;
		Matrix   scaleMatrix ; 
		Canvas   canvas ;
		float    scaleX,scaleY;
		float    imageWidth;
		int      imageHeight;
		int      charNumber ;
		
		charNumber = 10 ;
		scaleMatrix = new Matrix() ;
		srcBitmap = this.loadBitmap(bitmapId) ;
		
		resultBitmap = Bitmap.createBitmap(this.scaleX(resultWidth),this.scaleY(resultHeight),Config.ARGB_8888);
		canvas = new Canvas(resultBitmap) ;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0 , Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)) ;

		// The size parameters are reused here as the size of one glyph cell.
		resultWidth = resultBitmap.getWidth()/charNumber ;
		resultHeight = resultBitmap.getHeight() ;
		
		for (int i = 0 ; i < charNumber ;i ++){
			imageWidth = srcBitmap.getWidth()/(float)charNumber  ;
			imageHeight = srcBitmap.getHeight();
			scaleX = resultWidth/imageWidth ;
			scaleY = (float)resultHeight/imageHeight ;
			scaleMatrix.setScale(scaleX,scaleY);
			buildBitmap = Bitmap.createBitmap(srcBitmap,srcBitmap.getWidth()*i/charNumber,0
					,srcBitmap.getWidth()/charNumber,srcBitmap.getHeight(),scaleMatrix,true);
			canvas.drawBitmap(buildBitmap, i*resultWidth, 0, null); 
		}
		return resultBitmap ;
	}
	
	/**
	 * Three eagle frames, each a third of the scaled 72 pixel width. Columns 0 and 1 alternate
	 * while the eagle stands and column 2 is drawn after it is hit.
	 */
	private Bitmap buildEagleSheet() {
	 	Bitmap	 resultBitmap ; 
		Bitmap[] srcBitmap ;
	    int[]    bitmapIds ;
		Bitmap   buildBitmap ;
		Matrix   scaleMatrix ; 
		Canvas   canvas ;
		int      resultWidth ,resultHeight ;
		int      bitmapWidth,bitmapHeight ;
		float    scaleX,scaleY;
		
		bitmapIds = new int[] {R.drawable.hawk1,R.drawable.hawk2,R.drawable.hawk3};
		scaleMatrix = new Matrix() ;
		srcBitmap = new Bitmap[bitmapIds.length] ;
		for (int i = 0 ;i < bitmapIds.length ;i ++){
		    buildBitmap = this.loadBitmap(bitmapIds[i]) ;
		    srcBitmap[i] = buildBitmap ;
		}
		resultBitmap = Bitmap.createBitmap(this.scaleX(72),this.scaleY(24),Config.ARGB_8888);
		canvas = new Canvas(resultBitmap) ;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0 , Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)) ;
		resultWidth = resultBitmap.getWidth()/3 ;
		resultHeight = resultBitmap.getHeight() ;
		for (int i = 0 ; i < srcBitmap.length ;i ++){
			bitmapWidth = srcBitmap[i].getWidth() ;
			bitmapHeight = srcBitmap[i].getHeight();
			scaleX = (float)resultWidth/bitmapWidth ;
			scaleY = (float)resultHeight/bitmapHeight ;
			scaleMatrix.setScale(scaleX,scaleY);
			buildBitmap = Bitmap.createBitmap(srcBitmap[i],0,0
					,srcBitmap[i].getWidth(),srcBitmap[i].getHeight(),scaleMatrix,true);
			canvas.drawBitmap(buildBitmap, i*resultWidth, 0, null); 
		}
		for (int i = 0 ;i < bitmapIds.length ;i ++){
		   srcBitmap[i] = null ;
		}
		return resultBitmap ;
	}

	/**
	 * Six bonus frames in a row. drawBonusIcon takes the column from the BonusType ordinal times
	 * spriteWidth.
	 */
	private Bitmap buildBonusSheet() {
	 	Bitmap	 resultBitmap ; 
		Bitmap[] srcBitmap ;
	    int[]    bitmapIds ;
		Bitmap   buildBitmap ;
		Matrix   scaleMatrix ; 
		Canvas   canvas ;
		int      resultWidth ,resultHeight ;
		int      bitmapWidth,bitmapHeight ;
		float    scaleX,scaleY;
		
		bitmapIds = new int[] {R.drawable.bonus1,R.drawable.bonus2
				,R.drawable.bonus3,R.drawable.bonus4
				,R.drawable.bonus5,R.drawable.bonus6};
		scaleMatrix = new Matrix() ;
		srcBitmap = new Bitmap[bitmapIds.length] ;
		for (int i = 0 ;i < bitmapIds.length ;i ++){
		    buildBitmap = this.loadBitmap(bitmapIds[i]) ;
		    srcBitmap[i] = buildBitmap ;
		}
		resultBitmap = Bitmap.createBitmap(this.scaleX(144),this.scaleY(24),Config.ARGB_8888);
		canvas = new Canvas(resultBitmap) ;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0 , Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)) ;
		
		resultWidth = resultBitmap.getWidth()/6 ;
		resultHeight = resultBitmap.getHeight() ;
		for (int i = 0 ; i < srcBitmap.length ;i ++){
			bitmapWidth = srcBitmap[i].getWidth() ;
			bitmapHeight = srcBitmap[i].getHeight();
			scaleX = (float)resultWidth/bitmapWidth ;
			scaleY = (float)resultHeight/bitmapHeight ;
			scaleMatrix.setScale(scaleX,scaleY);
			buildBitmap = Bitmap.createBitmap(srcBitmap[i],0,0
					,srcBitmap[i].getWidth(),srcBitmap[i].getHeight(),scaleMatrix,true);
			canvas.drawBitmap(buildBitmap, i*resultWidth, 0, null); 
		}
		for (int i = 0 ;i < bitmapIds.length ;i ++){
		   srcBitmap[i] = null ;
		}
		return resultBitmap ;
	}
	
	/**
	 * Builds four bullet frames from one image. drawMissile uses the Direction ordinal as the
	 * column index.
	 */
	private Bitmap buildBulletSheet() {
	 	Bitmap	 resultBitmap ; 
		Bitmap   srcBitmap;
	    int      bitmapId ;
		Bitmap   buildBitmap ;
		Matrix   scaleMatrix ; 
		Canvas   canvas ;
		int      resultWidth ,resultHeight ;
		float    scaleX,scaleY;
		
		bitmapId = R.drawable.bullet;
		scaleMatrix = new Matrix() ;
		srcBitmap = this.loadBitmap(bitmapId) ;
		
		resultBitmap = Bitmap.createBitmap(this.scaleX(32),this.scaleY(8),Config.ARGB_8888);
		canvas = new Canvas(resultBitmap) ;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0 , Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)) ;
	
		resultWidth = resultBitmap.getWidth()/4 ;
		resultHeight = resultBitmap.getHeight() ;
		
		// one frame per direction, each rotated a further quarter turn
		for (int i = 0 ; i < 4 ;i ++){
			// The rotation about the image centre comes first, and postScale then scales the
			// rotated result into the cell. createBitmap sizes its output to the transformed
			// bounds.
			scaleMatrix.setRotate(i*90, srcBitmap.getWidth()/2,srcBitmap.getHeight()/2);
			// A quarter or three-quarter turn swaps the image's width and height, so the scale
			// divides by the swapped side. For example, a 10 by 20 source turned 90 degrees is 20
			// by 10, so its x scale is the cell width / 20.
			if (i % 2 == 0){
			    scaleX = (float)resultWidth/srcBitmap.getWidth() ;
			    scaleY = (float)resultHeight/srcBitmap.getHeight() ;
			}else{
			    scaleX = (float)resultWidth/srcBitmap.getHeight() ;
			    scaleY = (float)resultHeight/srcBitmap.getWidth() ;
			}
			scaleMatrix.postScale(scaleX, scaleY);
			buildBitmap = Bitmap.createBitmap(srcBitmap,0,0
					,srcBitmap.getWidth(),srcBitmap.getHeight(),scaleMatrix,true);
			canvas.drawBitmap(buildBitmap, i*resultWidth, 0, null); 
		}
		
		return resultBitmap;
	}
	
	/**
	 * The sheet is five cells wide, but only four source tiles fill it, so the last cell stays
	 * transparent. The draw methods pick column ordinal - 1 from the grid byte.
	 */
	private Bitmap buildTileSheet() {
	 	Bitmap	 resultBitmap ; 
		Bitmap[] srcBitmap ;
	    int[]    bitmapIds ;
		Bitmap   buildBitmap ;
		Matrix   scaleMatrix ; 
		Canvas   canvas ;
		int      resultWidth ,resultHeight ;
		int      bitmapWidth,bitmapHeight ;
		float    scaleX,scaleY;
		
		bitmapIds = new int[] {R.drawable.brick,R.drawable.stone
				,R.drawable.grass,R.drawable.water};
		scaleMatrix = new Matrix() ;
		srcBitmap = new Bitmap[bitmapIds.length] ;
		for (int i = 0 ;i < bitmapIds.length ;i ++){
		    buildBitmap = this.loadBitmap(bitmapIds[i]) ;
		    srcBitmap[i] = buildBitmap ;
		}
		resultBitmap = Bitmap.createBitmap(this.scaleX(60),this.scaleY(12),Config.ARGB_8888);
		canvas = new Canvas(resultBitmap) ;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0 , Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)) ;
		resultWidth = resultBitmap.getWidth()/5 ;
		resultHeight = resultBitmap.getHeight() ;
		for (int i = 0 ; i < srcBitmap.length ;i ++){
			bitmapWidth = srcBitmap[i].getWidth() ;
			bitmapHeight = srcBitmap[i].getHeight();
			scaleX = (float)resultWidth/bitmapWidth ;
			scaleY = (float)resultHeight/bitmapHeight ;
			scaleMatrix.setScale(scaleX,scaleY);
			buildBitmap = Bitmap.createBitmap(srcBitmap[i],0,0
					,srcBitmap[i].getWidth(),srcBitmap[i].getHeight(),scaleMatrix,true);
			canvas.drawBitmap(buildBitmap, i*resultWidth, 0, null); 
		}
		for (int i = 0 ;i < bitmapIds.length ;i ++){
		   srcBitmap[i] = null ;
		}
		return resultBitmap ;
	}

	/**
	 * Each source image is turned through the four quarter turns, as in buildBulletSheet. drawTank
	 * reads column lives - 1 and row direction ordinal.
	 */
	private Bitmap buildEnemySheet() {
	 	Bitmap	 resultBitmap ; 
		Bitmap[] srcBitmap ;
	    int[]    bitmapIds ;
		Bitmap   buildBitmap ;
		Matrix   scaleMatrix ; 
		Canvas   canvas ;
		int      resultWidth ,resultHeight ;
		float    scaleX,scaleY;
		
		bitmapIds = new int[] {R.drawable.enemy1,R.drawable.enemy2
				             ,R.drawable.enemy3,R.drawable.enemy4};
		scaleMatrix = new Matrix() ;
		srcBitmap = new Bitmap[bitmapIds.length] ;
		for (int i = 0 ;i < bitmapIds.length ;i ++){
		    buildBitmap = this.loadBitmap(bitmapIds[i]) ;
		    srcBitmap[i] = buildBitmap ;
		}
		resultBitmap = Bitmap.createBitmap(this.scaleX(80),this.scaleY(80),Config.ARGB_8888);
		canvas = new Canvas(resultBitmap) ;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0 , Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)) ;
		
		resultWidth = resultBitmap.getWidth()/4 ;
		resultHeight = resultBitmap.getHeight()/4 ;
		// columns are tank kinds, rows are the four directions
		for (int i = 0 ; i < srcBitmap.length ;i ++){
			for (int j = 0 ;j < 4 ;j ++) {
				scaleMatrix.setRotate(j*90, srcBitmap[i].getWidth()/2,srcBitmap[i].getHeight()/2);
			    if (j % 2 == 0){
				    scaleX = (float)resultWidth/srcBitmap[i].getWidth() ;
				    scaleY = (float)resultHeight/srcBitmap[i].getHeight() ;
			    }else{
				    scaleX = (float)resultWidth/srcBitmap[i].getHeight() ;
				    scaleY = (float)resultHeight/srcBitmap[i].getWidth() ;
			    }
				scaleMatrix.postScale(scaleX, scaleY);
				buildBitmap = Bitmap.createBitmap(srcBitmap[i],0,0
						,srcBitmap[i].getWidth(),srcBitmap[i].getHeight(),scaleMatrix,true);
				canvas.drawBitmap(buildBitmap, resultWidth * i, resultHeight*j, null); 
			}
		}
		
		for (int i = 0 ;i < bitmapIds.length ;i ++){
		   srcBitmap[i] = null ;
		}
		
		return resultBitmap ;
	}

	/**
	 * Three player looks, one per column, each turned through four rows. drawPlayer reads column
	 * kind2 - 1 and row direction ordinal.
	 */
	private Bitmap buildPlayerSheet() {
	 	Bitmap	 resultBitmap ; 
		Bitmap[] srcBitmap ;
	    int[]    bitmapIds ;
		Bitmap   buildBitmap ;
		Matrix   scaleMatrix ; 
		Canvas   canvas ;
		int      resultWidth ,resultHeight ;
		float    scaleX,scaleY;
		
		bitmapIds = new int[] {R.drawable.player1,R.drawable.player2
				             ,R.drawable.player3};
		scaleMatrix = new Matrix() ;
		srcBitmap = new Bitmap[3] ;
		for (int i = 0 ;i < bitmapIds.length ;i ++){
		    buildBitmap = this.loadBitmap(bitmapIds[i]) ;
		    srcBitmap[i] = buildBitmap ;
		}
		resultBitmap = Bitmap.createBitmap(this.scaleX(60),this.scaleY(80),Config.ARGB_8888);
		canvas = new Canvas(resultBitmap) ;
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0 , Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)) ;
		resultWidth = resultBitmap.getWidth()/3 ;
		resultHeight = resultBitmap.getHeight()/4 ;
		for (int i = 0 ; i < srcBitmap.length ;i ++){
			for (int j = 0 ;j < 4 ;j ++) {
				scaleMatrix.setRotate(j*90, srcBitmap[i].getWidth()/2,srcBitmap[i].getHeight()/2);
			    if (j % 2 == 0){
				    scaleX = (float)resultWidth/srcBitmap[i].getWidth() ;
				    scaleY = (float)resultHeight/srcBitmap[i].getHeight() ;
			    }else{
				    scaleX = (float)resultWidth/srcBitmap[i].getHeight() ;
				    scaleY = (float)resultHeight/srcBitmap[i].getWidth() ;
			    }
				scaleMatrix.postScale(scaleX, scaleY);
				buildBitmap = Bitmap.createBitmap(srcBitmap[i],0,0
						,srcBitmap[i].getWidth(),srcBitmap[i].getHeight(),scaleMatrix,true);
				canvas.drawBitmap(buildBitmap, resultWidth * i, resultHeight*j, null); 
			}
		}
		for (int i = 0 ;i < bitmapIds.length ;i ++){
		   srcBitmap[i] = null ;
		}
		
		return resultBitmap ;
	}

	/**
	 * The holder can return null, so every caller checks the canvas before drawing.
	 */
	private Canvas lockCanvas()
	{
		return this.surface.holder.lockCanvas();
	}
	/**
	 * Accepts null so that finally blocks can call it even when locking failed.
	 */
	private void unlockCanvas(Canvas canvas)
	{
		if (canvas != null)
		            this.surface.holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * Runs once per drawScene frame, so the bonus lifetime is counted in frames. Once the timer
	 * reaches 0, the bonus is reset on every frame.
	 */
	void tickBonusTimer()
	{
		if (this.bonus.timer > 0)
		{
			this.bonus.timer--;
		}
		else
		{
			this.bonus.reset();
		}
	}

	/**
	 * Loads difficulty 0, the map in the private file "mylevel.map". The first byte gives the
	 * enemy count, then 26 rows are read straight into the grid. The grid is cleared first, so a
	 * missing file leaves an empty map apart from the hawk.
	 */
	void loadSavedLevel()
	{
		FileInputStream openFile = null;
		// Difficulty 0 also gives 9 lives in resetPlayer, and it makes clearing the field end the
		// game instead of moving on a level.
		this.level.difficulty = 0;
		this.level.clearGrid();
		byte[] buffer = new byte[1] ;
		try
		{
			openFile = this.activity.openFileInput("mylevel.map");
			if (openFile == null)
			{
				return;
			}
			// The hawk cell is written before the rows are read, so a full row 24 from the file
			// replaces it.
			this.activity.gameScreen.level.grid[24][12] = (byte)ObjectType.OBJ_HAWK.ordinal();
			// first byte is the enemy count, then 26 rows of the map
			openFile.read(buffer);
			this.activity.enemyCount = buffer[0];
			// A count byte of zero or less, including a byte above 127 read as negative, falls
			// back to 10 enemies.
			if (this.activity.enemyCount <= 0)this.activity.enemyCount = 10;
			for (int i = 0; i < 26; i++)
			{
				openFile.read(this.activity.gameScreen.level.grid[i]);
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (openFile != null) { openFile.close(); }
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Called every frame from updatePlayer. Each call converts at most one 20000 block into a
	 * life: a score of 20100 becomes 100 and adds one life. player.score holds the life count.
	 */
	void awardExtraLife()
	{
		if (this.score >= 20000)
		{
			this.playSound(4);
			this.score -= 20000;
			this.player.score++;
		}
	}

	/**
	 * Turns the eight cells around the hawk's 2 by 2 spot (rows 24 and 25, columns 12 and 13) into
	 * concrete: row 23 columns 11 to 14, plus columns 11 and 14 of rows 24 and 25. After 20 s the
	 * "UnShovelTheHawk" task turns them back through restoreHawkBricks.
	 */
	void fortifyHawk()
	{
		this.level.grid[23][11] = (byte)ObjectType.OBJ_CONCRETE.ordinal();
		this.level.grid[23][12] = (byte)ObjectType.OBJ_CONCRETE.ordinal();
		this.level.grid[23][13] = (byte)ObjectType.OBJ_CONCRETE.ordinal();
		this.level.grid[23][14] = (byte)ObjectType.OBJ_CONCRETE.ordinal();
		this.level.grid[24][11] = (byte)ObjectType.OBJ_CONCRETE.ordinal();
		this.level.grid[25][11] = (byte)ObjectType.OBJ_CONCRETE.ordinal();
		this.level.grid[24][14] = (byte)ObjectType.OBJ_CONCRETE.ordinal();
		this.level.grid[25][14] = (byte)ObjectType.OBJ_CONCRETE.ordinal();
					 
		// The label is both added with scheduleEvent and started with startTimer. freezeEnemies
		// and drawEnemyBlasts use the same pairing.
		this.scheduleEvent(20000, "UnShovelTheHawk");
		this.startTimer( "UnShovelTheHawk",20000);
	}

	void onEnemyBornTimer()
	{
		// The task is removed before spawning, so a spawn that schedules a new timer does not
		// collide with the entry that just fired.
		this.removeEvent("Timer_Enemy_Born");
		this.spawnEnemy();
	}

	void onShowLevelTimer()
	{
		this.removeEvent("Timer_CrazyTank_ShowLevel");
		this.restartLevel();
	}
	
	/**
	 * The frozen flag stops advanceMover, turnMover and fireBullet for these tanks. They thaw
	 * after 10 s, and a spawn follows at 12 s.
	 */
	void freezeEnemies()
	{
		for (int i = 0; i < this.enemies.length ; i++){
	           this.enemies[i].frozen = true;
		}
		this.scheduleEvent( 10000, "UnBlockEnemy");
		this.startTimer( "UnBlockEnemy", 10000);
		this.scheduleEvent( 12000, "Timer_Enemy_Born");
		this.startTimer( "Timer_Enemy_Born", 12000);
	}

	/**
	 * Renders the intro background off screen. It empties the enemy slots, loads the level, resets
	 * the bonus and sets player.speed to 3 so drawSpawnAnimation places the player at once. It
	 * then spawns one enemy and draws one scene. The finished bitmap is cached in frameBitmap for
	 * drawLevelStart and presentFrame.
	 */
	boolean renderFrame()
	{
		Canvas 		drawcanvas = null ;
		
		Bitmap 	canvasBitmap = Bitmap.createBitmap(CrazyTankActivity.screenWidth
				,CrazyTankActivity.screenHeight, Bitmap.Config.ARGB_8888) ;
		drawcanvas = new Canvas(canvasBitmap) ;
		if (canvasBitmap != null)
		{
			for (int i = 0; i < 4 ;i++)
			{
				this.enemies[i].reset();
			}
			this.advanceLevel();
			this.bonus.reset();
			this.player.speed = 3;
			this.drawSpawnAnimation(drawcanvas);
			this.spawnEnemy();
			// drawScene only draws in state 2, so the state is set to 2 around the one call and
			// then moved to 3 for the intro.
			this.gameState = 2;
			this.drawScene(drawcanvas);
			this.gameState = 3;
			this.frameBitmap = canvasBitmap;
			return true ;
		}
		return false;
	}

	/**
	 * Places an enemy in the first free slot at one of three top entrances: tile 0, tile 12 or
	 * tile 23. If the new tank would touch a live enemy or the player one step ahead, it retries
	 * in 1 s. Otherwise it gives the tank 1 to 4 hit points and schedules the next spawn in 5 s.
	 */
	void spawnEnemy()
	{
		int selectIndex;
		int startX = 0;
		int startY = 0;
		Mover tempMover = new Mover() ;
		
		if (this.enemiesToSpawn == 0)
			return;
		// The empty loop body leaves selectIndex at the first dead slot, or at 4 when all slots
		// are alive.
		for (selectIndex = 0; (selectIndex < this.enemies.length) && this.isAlive(this.enemies[selectIndex]) ; selectIndex++);
		if (selectIndex == 4)return;
		// randomInt is 0 to 255, so the remainder is 0, 1 or 2, and default handles 2, the right
		// entrance.
		switch (this.randomInt() % 3)
		{
		default:
			startX = this.level.area.x + (tileWidth * 23);
		    break;
		case 0:
			startX = this.level.area.x;
			break;
		case 1:
			startX = this.level.area.x + (tileWidth * 12);
			break;
		}
		startY = this.level.area.y;
		tempMover.resetMover();
		// The image index of 1 is stored as hp. updateEnemyAI treats that as one step every 1 * 60
		// ms.
		this.spawnMover(tempMover, startX, startY, this.enemyWidth, this.enemyHeight, 1);
		// The spawn is checked against the random facing that spawnMover just gave the tank, one
		// slow step ahead.
		for (int probeIndex = 0; probeIndex < this.enemies.length; probeIndex++){
			 if ((this.isAlive(this.enemies[probeIndex])) && (this.probeCollision(tempMover, this.enemies[probeIndex]))){
				 this.startTimer( "Enemy_Born",1000);
				 return;
			 }
		}
		if (this.isAlive(this.player) && (this.probeCollision(tempMover, this.player)))
		{
			this.startTimer( "Enemy_Born",1000);
			return;
		}
		this.enemies[selectIndex].copyMoverFrom(tempMover);
		// For example, a random 187 gives 87, which is above 80, so the tank gets 4 lives. lives
		// sets the sheet column, and ammo counts the hits still needed.
		int lives = this.randomInt() % 100;
		if (lives > 80)
			this.enemies[selectIndex].lives = 4;
		else if (lives > 60)
			this.enemies[selectIndex].lives = 3;
		else if (lives > 40)
			this.enemies[selectIndex].lives = 2;
		else
			this.enemies[selectIndex].lives = 1;
		this.enemies[selectIndex].ammo = this.enemies[selectIndex].lives;
		// startTime paces the AI steps and lastTime paces its random turns, so both start at the
		// spawn time.
		this.enemies[selectIndex].startTime = this.currentTimeMillis();
		this.enemies[selectIndex].lastTime = this.enemies[selectIndex].startTime;
		this.enemiesToSpawn--;
		this.startTimer("Enemy_Born",5000);
	}

	void unblockPlayer()
	{
		this.player.frozen = false;
	}

	 void unblockEnemies()
	{
		this.removeEvent("UnBlockEnemy");
		for (int i = 0; i < 4 ; i++){
	          this.enemies[i].frozen = false;
	     }
	}

	/**
	 * Reverses fortifyHawk on the same eight cells and makes them brick, whatever they held
	 * before.
	 */
	void restoreHawkBricks()
	{
		this.removeEvent("UnShovelTheHawk");
		this.level.grid[23][11] = (byte)ObjectType.OBJ_BRICK.ordinal();
		this.level.grid[23][12] = (byte)ObjectType.OBJ_BRICK.ordinal();
		this.level.grid[23][13] = (byte)ObjectType.OBJ_BRICK.ordinal();
		this.level.grid[23][14] = (byte)ObjectType.OBJ_BRICK.ordinal();
		this.level.grid[24][11] = (byte)ObjectType.OBJ_BRICK.ordinal();
		this.level.grid[25][11] = (byte)ObjectType.OBJ_BRICK.ordinal();
		this.level.grid[24][14] = (byte)ObjectType.OBJ_BRICK.ordinal();
		this.level.grid[25][14] = (byte)ObjectType.OBJ_BRICK.ordinal();
	}

	/**
	 * Stops the loop and saves timer state through shutdown, plays the pause sound, then posts
	 * message 10 to the activity's UI handler.
	 */
	void pauseGame()
	{
		this.stopGame();
		this.playSound(3);
		this.activity.uiHandler.sendEmptyMessage(10);
	}
	
	void releaseSounds()
	{
		this.soundPlayer.pauseAll();
	}
	
	/**
	 * A running game is fully stopped. During the intro (state 3), only sounds are paused and the
	 * pending start of the loop is cancelled, so resuming redraws the intro.
	 */
	protected void onPause()
	{
		switch (this.gameState)
		{
		case 2:
			this.stopGame();
	        break;
		case 3:
			this.releaseSounds();
			this.cancelTimer("CrazyTank_StartGameLoop");
	        break;
		default:
		    break;
		}
	}
	/**
	 * Both the running and the intro states ask the surface for action 3. Other states do nothing.
	 */
	protected void onResume()
	{
		switch (this.gameState)
		{
		case 2:
	        this.requestAction(3);
			break;
		case 3:
			this.requestAction(3);
			break;
		default:
			break;
		}
	}

	public int getActionCode(MotionEvent event)
	{
		// Masks off the pointer index bits, leaving codes such as ACTION_POINTER_DOWN comparable
		// with the plain constants.
		return event.getAction() & MotionEvent.ACTION_MASK;
	}
	public Bitmap loadBitmap(int res)
	{
		return BitmapFactory.decodeResource(this.activity.getResources(), res);
	}
	
	public Bitmap scaleToScreen(Bitmap bitmap)
	{
		return this.activity.scaleBitmap(bitmap);
	}

	public Bitmap snapshot(boolean mask)
	{
		return this.surface != null ? this.surface.captureScreen(mask) : null;
	}

	/**
	 * Maps a screen pixel to a grid cell. For example, with a 12 pixel tile and area.x of 110, x =
	 * 140 becomes offset 30, which is column 2. The x and y parameters are shifted into area
	 * coordinates inside the condition itself.
	 */
	ObjectType getObjectAt(int x, int y)
	{
		int mapRow = 0;
		int mapCol = 0;
		if ((x -= this.level.area.x) >= 0 && x < this.level.area.width
		  && (y -= this.level.area.y) >= 0 && y < this.level.area.height)
		{
			mapRow = y / tileHeight;
			mapCol = x / tileWidth;
			// The stored byte is used as an ObjectType ordinal, so grid values must lie within the
			// enum.
			return ObjectType.values()[(this.level.grid[mapRow][mapCol])];
		}
		// anything outside the map blocks like concrete
		return ObjectType.OBJ_CONCRETE;
	}

	public void ensureSurface()
	{
		if (this.surface == null)
			this.surface = new GameSurfaceView(this.activity);
	}
	/**
	 * Starts a new game at the given difficulty. It clears the score and all entities, sets a
	 * waiting-bonus value of none, sets lives, then shows the level intro.
	 */
	public void startLevel(byte difficulty)
	{
		int i = 0;

		this.gameOverShown = false;
		this.frameCount = 0;
		this.level.difficulty = difficulty;
		this.score = 0;
		for (i = 0; i < this.enemies.length; i++)
		{
			this.enemies[i].reset();
		}
		this.player.reset();
		this.bonus.reset();
		this.setPendingBonus(6);
		this.flickerOn = true ;
		// resetPlayer reads level.difficulty, so the difficulty has to be assigned before this
		// call.
		this.resetPlayer() ;
		this.restartLevel();
		this.activity.dismissDialog();
	}

	void setObjectAt(int x, int y, ObjectType type)
	{
		int mapRow = 0;
		int mapCol = 0;
		// Negative offsets and cells beyond the 26 by 26 grid are ignored, so writes that fall
		// outside the map change nothing.
		if ((x -= this.level.area.x) >= 0 && (y -= this.level.area.y) >= 0)
		{
			mapRow = y / tileHeight;
			mapCol = x / tileWidth;
			if (mapRow < 26 && mapCol < 26){
				this.level.grid[mapRow][mapCol] = (byte)type.ordinal();
			}
		}
	}


	/**
	 * Draws the level number centred on the board using the level digit sheet. The left offset,
	 * (board width - two cells) / 2, centres a pair of digits. For example, with a 231 pixel board
	 * and 9 pixel cells, the offset is 106: for level 15 the 5 goes at 115 and the 1 at 106. A
	 * single digit is drawn at the 106 position.
	 */
	void drawLevelIntro(Canvas canvas)
	{
		int digit1 = 0;
		if (this.level.difficulty > 9)
		{
			digit1 = this.level.difficulty % 10;
			this.srcRect.set((this.levelDigits.getWidth() * (digit1)) / 10 , 0
					,(digit1) * (this.levelDigits.getWidth()) / 10 + this.levelDigits.getWidth() / 10
					, this.levelDigits.getHeight());
			this.dstRect.set((CrazyTankActivity.screenWidth - this.levelBoard.getWidth()) / 2 
					+ (this.levelBoard.getWidth() - this.levelDigits.getWidth()*2/10) / 2 + this.levelDigits.getWidth() / 10
					,(CrazyTankActivity.screenHeight - this.levelBoard.getHeight()) / 2 
					+ (this.levelBoard.getHeight() - this.levelDigits.getHeight()) / 2
					,(CrazyTankActivity.screenWidth - this.levelBoard.getWidth()) / 2 
					+ (this.levelBoard.getWidth() - this.levelDigits.getWidth()*2/10) / 2 + this.levelDigits.getWidth() / 10 + this.levelDigits.getWidth() / 10
					,(CrazyTankActivity.screenHeight - this.levelBoard.getHeight()) / 2 
					+ (this.levelBoard.getHeight() - this.levelDigits.getHeight()) / 2 + this.levelDigits.getHeight());
			canvas.drawBitmap(this.levelDigits, this.srcRect, this.dstRect, null);
			digit1 = this.level.difficulty / 10;
			this.srcRect.set((this.levelDigits.getWidth() * (digit1)) / 10 , 0
					,(digit1) * (this.levelDigits.getWidth()) / 10 + this.levelDigits.getWidth() / 10
					, this.levelDigits.getHeight());
			this.dstRect.set((CrazyTankActivity.screenWidth - this.levelBoard.getWidth()) / 2 
					+ (this.levelBoard.getWidth() - this.levelDigits.getWidth()*2/10) / 2 
					,(CrazyTankActivity.screenHeight - this.levelBoard.getHeight()) / 2 
					+ (this.levelBoard.getHeight() - this.levelDigits.getHeight()) / 2
					,(CrazyTankActivity.screenWidth - this.levelBoard.getWidth()) / 2 
					+ (this.levelBoard.getWidth() - this.levelDigits.getWidth()*2/10) / 2 + this.levelDigits.getWidth() / 10
					,(CrazyTankActivity.screenHeight - this.levelBoard.getHeight()) / 2 
					+ (this.levelBoard.getHeight() - this.levelDigits.getHeight()) / 2 + this.levelDigits.getHeight());
			canvas.drawBitmap(this.levelDigits, this.srcRect, this.dstRect, null);
		}else{
			this.srcRect.set(this.levelDigits.getWidth() * this.level.difficulty / 10, 0
					,this.levelDigits.getWidth() * this.level.difficulty / 10 + this.levelDigits.getWidth() / 10, this.levelDigits.getHeight());
			this.dstRect.set((CrazyTankActivity.screenWidth - this.levelBoard.getWidth()) / 2 
					+ (this.levelBoard.getWidth() - this.levelDigits.getWidth()*2/10) / 2
					,(CrazyTankActivity.screenHeight - this.levelBoard.getHeight()) / 2
					+ (this.levelBoard.getHeight() - this.levelDigits.getHeight()) / 2
					,(CrazyTankActivity.screenWidth - this.levelBoard.getWidth()) / 2 
					+ (this.levelBoard.getWidth() - this.levelDigits.getWidth()*2/10) / 2 + this.levelDigits.getWidth() / 10
					,(CrazyTankActivity.screenHeight - this.levelBoard.getHeight()) / 2 
					+ (this.levelBoard.getHeight() - this.levelDigits.getHeight()) / 2 + this.levelDigits.getHeight());
			canvas.drawBitmap(this.levelDigits, this.srcRect, this.dstRect, null);
		}
	}

	/**
	 * Draws one icon per remaining enemy, up to 20, in two columns and rows 7 pixels apart. Odd
	 * numbers go in the right column at x + 12 and even numbers on the left. For example, i = 3
	 * lands in the right column of row 1. These offsets are raw pixels.
	 */
	void drawEnemyIcons(Canvas canvas, int x, int y)
	{
		for (int i = 1; (i <= this.enemiesToSpawn) && (i <= 20) ; i++){
			if (i % 2 == 0){
				canvas.drawBitmap(this.enemyIcon, x, y + 7 * ((i-1) / 2), null);
			}else{
				canvas.drawBitmap(this.enemyIcon, x + 12, y + 7 * ((i-1) / 2), null);
			}
		}	
	}

	/**
	 * The source rectangle is the same size as the destination, so this copies a block from the
	 * sheet without scaling. It reuses the shared srcRect and dstRect fields.
	 */
	void drawSpriteRegion(Canvas canvas,int dstX,int dstY,int dstWidth,int dstHeight,Bitmap srcBitmap,int srcX,int srcY)
	{
		this.dstRect.set(dstX, dstY, dstX+dstWidth, dstY+dstHeight);
		this.srcRect.set(srcX, srcY, srcX+dstWidth, srcY+dstHeight);
		canvas.drawBitmap( srcBitmap, this.srcRect,this.dstRect, null);
	}

	/**
	 * For each live enemy, it steps the spawn animation or the shield counter every 200 ms, then
	 * runs the AI. If the enemy's missile is alive, it moves it and reacts when it hits the
	 * player. Otherwise it fires when a random value modulo 100 exceeds 80.
	 */
	void drawEnemyTanks(Canvas canvas, long currTime)
	{
		boolean adjacentEnemy = false;
		for (int i = 0; i < this.enemies.length; i++)
		{
			if (this.isAlive(this.enemies[i]))
			{
				Mover currEnemy = this.enemies[i];

				if (currEnemy.phase != 0)
				{
					if ((currTime - currEnemy.spawnTime) >= 200)
					{
						this.drawBore(canvas, currEnemy);
						currEnemy.spawnTime = currTime;
						// Phase counts down from 4 to 0. Once it reaches 0, the tank is drawn
						// normally and may fire.
						currEnemy.phase--;
					}
				}
				else if ((currEnemy.speedX != 0) && ((currTime - currEnemy.deathTime) >= 200))
				{
					this.drawMoverWithShield(canvas, currEnemy);
					currEnemy.speedX--;
					currEnemy.deathTime = currTime;
				}
				adjacentEnemy = this.bonus.alive;
				this.updateEnemyAI(this.enemies[i]);
				if (this.isAlive(currEnemy.bullet))
				{
					this.moveMissile(canvas, currEnemy.bullet, false);
					if (this.isAlive(this.player) && 
							(this.probeCollision(currEnemy.bullet, this.player)))
						this.updatePlayerMissile(canvas, currEnemy.bullet);
				}
				else if (this.randomInt() % 100 > 80)
				{
					this.fireBullet(currEnemy);
				}
			}
		}
	}

	/**
	 * Collects the digits least significant first, then draws them in reverse. For example, 305 is
	 * stored as 5, 0, 3 and drawn as 3, 0, 5, one cell apart. Ten slots cover any positive int.
	 * Zero takes the else branch and draws the single 0 glyph.
	 */
	void drawNumber(Canvas canvas, Bitmap digitSheet, int drawX, int drawY, int value)
	{
		int digitSize = 0;
		byte[] digits = new byte[10];
		int digitWidth = digitSheet.getWidth()/10;
		int digitHeight = digitSheet.getHeight() ;

		if (value != 0)
		{
			while (value != 0)
			{
				digits[digitSize] = (byte)(value % 10);
				value /= 10;
				digitSize++;
			}
			for (int i = 0; i < digitSize; ++i)
			{
				this.drawSpriteRegion(canvas, drawX + i * digitWidth, drawY, digitWidth, digitHeight, digitSheet,
						                      digitWidth * digits[digitSize - i - 1], 0);
			}
		}
		else
		{
			this.drawSpriteRegion(canvas, drawX, drawY, digitWidth, digitHeight, digitSheet, 0, 0);
		}
	}

	void drawMissile(Canvas canvas, Missile missile)
	{
		// The bullet sheet's columns follow the Direction ordinals, matching the rotation order
		// used in buildBulletSheet.
		int srcX = missile.direction.ordinal() * this.bulletWidth;
		this.drawSpriteRegion(canvas, missile.posX, missile.posY, this.bulletWidth, this.bulletHeight, this.bulletSheet, srcX, 0); 
	}

	/**
	 * Moves a missile one fast step and tests the two corners of its leading edge against the
	 * grid. Brick under a corner is cleared, so one shot can remove two bricks. Points outside the
	 * map read as concrete, so a missile leaving the field explodes at its edge. Any hit blasts
	 * and resets the missile, and hitting the hawk ends the round.
	 */
	void moveMissile(Canvas canvas, Missile missile, boolean isFriendly)
	{
		ObjectType[] objType = new ObjectType[2];
		boolean playSound = false;
		boolean blockHawk = false;
		int rawX1 = 0;
		int rawX2 = 0;
		int rawY1 = 0;
		int rawY2 = 0;
		if (this.isAlive(missile))
		{
			missile.draw(canvas);
			// move the missile and take the two corners on its leading edge
			switch (missile.direction)
			{
			case DIR_UP:
				missile.posY -= GameScreen.fastStepY;
				rawX1 = missile.posX;
				rawY1 = missile.posY;
				rawX2 = missile.posX + this.bulletWidth;
				rawY2 = missile.posY;
				break;
			case DIR_RIGHT:
				missile.posX += GameScreen.fastStepX;
				rawX1 = missile.posX + this.bulletWidth;
				rawY1 = missile.posY;
				rawX2 = missile.posX + this.bulletWidth;
				rawY2 = missile.posY + this.bulletHeight;
				break;
			case DIR_DOWN:
				missile.posY += GameScreen.fastStepY;
				rawX1 = missile.posX;
				rawY1 = missile.posY + this.bulletHeight;
				rawX2 = missile.posX + this.bulletWidth;
				rawY2 = missile.posY + this.bulletHeight;
				break;
			case DIR_LEFT:
				missile.posX -= GameScreen.fastStepX;
				rawX1 = missile.posX;
				rawY1 = missile.posY;
				rawX2 = missile.posX;
				rawY2 = missile.posY + this.bulletHeight;
				break;
			default:
				return;
			}
			// The type found is kept even after a brick is cleared, so the sound choice below
			// still sees the brick.
			objType[0] = this.getObjectAt(rawX1, rawY1);
			if (objType[0] == ObjectType.OBJ_BRICK)
			{
				this.setObjectAt(rawX1, rawY1, ObjectType.OBJ_NULL);
			}
			objType[1] = this.getObjectAt(rawX2, rawY2);
			if (objType[1] == ObjectType.OBJ_BRICK)
				this.setObjectAt(rawX2, rawY2, ObjectType.OBJ_NULL);
			for (int i = 0; i < 2; i++)
			{
				switch (objType[i])
				{
				case OBJ_HAWK:
					blockHawk = true;
					playSound = true;
					break;
				case OBJ_BRICK:
				case OBJ_CONCRETE:
					playSound = true;
					break;
				default:
					break;
				}
			}
			if (playSound)
			{
				// Hit sounds are only played for the player's missiles. Brick wins if either
				// corner was brick, while the concrete sound needs both corners to be concrete.
				if (isFriendly)
				{
					if (((objType[0] == ObjectType.OBJ_BRICK) || (objType[1] == ObjectType.OBJ_BRICK))
							&& (!(blockHawk)))
					{
						this.playSound(8);
					}
					else if ((objType[0] == ObjectType.OBJ_CONCRETE) && (objType[1] == ObjectType.OBJ_CONCRETE)
							&& (!(blockHawk)))
					{
						this.playSound(7);
					}
				}
				this.clampMissile(canvas, missile);
				if (blockHawk)
				{
					this.playSound(2);
					this.flickerOn = false;
					this.drawEagle(canvas);
					this.finishRound();
				}
			}
			else
			{
				this.drawMissile(canvas, missile);
			}
		}
	}

	/**
	 * Shows the spawn animation while phase is non-zero, the shield while the shield counter runs,
	 * and otherwise the sheet cell at column lives - 1. lives is fixed at spawn and ammo takes the
	 * damage, so a tank's look stays the same as it is hit.
	 */
	void drawTank(Canvas canvas, Tank tank)
	{
		if (this.isAlive(tank))
		{
			if (tank.phase != 0)
			{
				this.drawBore(canvas, tank);
			}
			else if (tank.speedX != 0)
			{
				this.drawMoverWithShield(canvas, tank);
			}
			else
			{
				int sheetX = (tank.lives - 1) * this.enemyWidth;
				int sheetY = tank.direction.ordinal() * this.enemyHeight;
				this.drawSpriteRegion(canvas, tank.posX, tank.posY, this.enemyWidth, this.enemyHeight, this.enemySheet, sheetX, sheetY);
			}
		}
	}

	/**
	 * Draws the tank image from the player sheet, inset by one pixel, using the player's kind2
	 * column for whatever mover is passed. The shield frame is then drawn over it.
	 */
	void drawMoverWithShield(Canvas canvas, Mover tankSprite)
	{
		int sheetX = (this.player.kind2 - 1) * this.tankWidth;
		int sheetY = tankSprite.direction.ordinal() * this.tankHeight;
		this.drawSpriteRegion(canvas, (tankSprite.posX)+1, (tankSprite.posY)+1, this.tankWidth-2, this.tankHeight-2, this.playerSheet,sheetX,sheetY+1);
		// The shield counter drops by one each 200 ms tick, so its parity switches between the two
		// shield frames.
		sheetX = ((tankSprite.speedX) % 2) * this.shieldWidth;
		sheetY = 0;
		this.drawSpriteRegion(canvas, tankSprite.posX, tankSprite.posY, this.shieldWidth, this.shieldHeight, this.shieldSheet,sheetX,sheetY);
	}

	void turnPlayer(Direction direction)
	{
		this.turnMover(this.player, direction);
	}

	/**
	 * Every 4 s the tank turns in a random direction. Once hp * 60 ms has passed since the last
	 * step, it fires if the player is one step ahead, stays still if frozen, or moves, picking a
	 * new random direction when blocked. The step clock restarts after every step.
	 */
	void updateEnemyAI(Tank enemy)
	{
		long currTime = this.currentTimeMillis();
		if ((currTime - enemy.lastTime) > 4000)
		{
			enemy.lastTime = currTime;
			this.turnMover(enemy, Direction.values()[this.randomInt() % 4]);
		}
		if ((((int)(currTime - enemy.startTime)) >= (enemy.hp * 60)))
		{
			if (this.probeCollision(enemy, this.player)==true){
			    this.fireBullet(enemy);
			}else if (enemy.frozen){
			}else if (this.advanceMover(enemy) != true)										
			{
				enemy.lastTime = currTime;
				this.turnMover(enemy, Direction.values()[this.randomInt() % 4]);
			}
			enemy.startTime = currTime;
		}
	}

	void placeSprite(Sprite obj, int width, int height, int dispX, int dispY, boolean status)
	{
		obj.posX = dispX;
		obj.posY = dispY;
		obj.width = width;
		obj.height = height;
		obj.alive = status;
	}

	/**
	 * speedX is reused as a shield tick count and deathTime as the last tick time. 20 ticks at 200
	 * ms give about 4 s after a respawn, and the helmet's 31 give about 6.2 s.
	 */
	void setMoverTimer(Mover mover, byte speed)
	{
		mover.speedX = speed;
		mover.deathTime = this.currentTimeMillis();
	}

	/**
	 * Starts a mover facing a random way with phase 4, so it plays the four-frame spawn animation
	 * first. Its bullet timestamp is set to now, which delays its first shot by the 300 ms
	 * fireBullet requires.
	 */
	void spawnMover(Mover mover, int dispX, int dispY, int width, int height, int imageIndex)
	{
		mover.direction = Direction.values()[this.randomInt() % 4];
		mover.hp = imageIndex;
		mover.speedY = 1;
		mover.frozen = false;
		this.placeSprite(mover, width, height, dispX, dispY, true);
		mover.phase = 4;
		mover.spawnTime = this.currentTimeMillis();
		mover.bullet.timestamp = mover.spawnTime;
	}

	/**
	 * Snaps the position to the nearest tile boundary of the play area before changing direction,
	 * so tanks stay aligned with the two points canMove probes. For example, with 12 pixel tiles
	 * an offset of 17 gives remainder 5 and snaps back to 12, while 19 gives remainder 7 and moves
	 * on to 24. Frozen movers are not turned.
	 */
	void turnMover(Mover mover, Direction direction)
	{
		if (!(mover.frozen))
		{
			// snap to the nearest tile before turning
			int remainder = (mover.posX - this.level.area.x) % GameScreen.tileWidth;
			if (remainder < (GameScreen.tileWidth / 2))
				mover.posX -= remainder;
			else
				mover.posX += (GameScreen.tileWidth - remainder);
			remainder = (mover.posY - this.level.area.y) % GameScreen.tileHeight;
			if (remainder < (GameScreen.tileHeight / 2))
				mover.posY -= remainder;
			else
				mover.posY += (GameScreen.tileHeight - remainder);
			mover.direction = direction;
		}
	}

	/**
	 * Reads one 676-byte level block from the asset "level.map" into the given array. Levels 0 to
	 * 40 are accepted, and other numbers return false.
	 */
	boolean readLevelRows(byte level, byte[][] levelData)
	{
		InputStream inputStream = null;
		boolean retVal = true;
		int i = 0;
		try
		{
			inputStream = this.activity.getAssets().open("level.map");
			if ((level >= 0) && (level <= 40) && (inputStream != null))
			{
				// each level takes 26 rows of 26 bytes
				inputStream.skip(level * 676);
				while (i < 26)
				{
					// A read that hits the end of the stream stops the loop, leaving the remaining
					// rows as they were.
					if (inputStream.read(levelData[i]) == -1)
					{
						break;
					}
					i++;
				}
			}
			else
			{
				retVal = false;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (inputStream != null){
					   inputStream.close();				
				}
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}
		return retVal;

	}

	public boolean dispatchKey(int key, KeyEvent msg)
	{
		return this.handleKeyDown(key, msg);
	}
	public boolean scheduleEvent(int delay, String label)
	{
		return this.timers.addTask( delay, label);
	}

	boolean isAlive(Sprite obj)
	{
		return obj.alive;
	}

	/**
	 * Copies the mover into the shared probe sprite, pushes it one slow step in the mover's
	 * facing, and tests that against the target. This lets tanks and missiles check what lies just
	 * ahead without moving.
	 */
	boolean probeCollision(Sprite mover, Sprite target)
	{
		this.probe.copyFrom(mover);

		switch (mover.direction)
		{
		case DIR_UP:
			this.probe.posY -= GameScreen.slowStepY;
			break;
		case DIR_RIGHT:
			this.probe.posX += GameScreen.slowStepX;
			break;
		case DIR_DOWN:
			this.probe.posY += GameScreen.slowStepY;
			break;
		case DIR_LEFT:
			this.probe.posX -= GameScreen.slowStepX;
			break;
		default:
			break;
		}

		return this.overlaps(this.probe, target);
	}

	/**
	 * Fires only when the mover is alive, has finished spawning, has no live missile, is not
	 * frozen and waited at least 300 ms since its last missile ended. The missile starts inside
	 * the tank, centred on the edge it faces. For example, facing up with a 24 pixel tank and an 8
	 * pixel bullet, it starts at posX + 8.
	 */
	boolean fireBullet(Mover mover)
	{
		boolean result = false;
		if (this.isAlive(mover) && (mover.phase == 0)
		 && !(this.isAlive(mover.bullet))
		 && !(mover.frozen)
		 && ((this.currentTimeMillis() - mover.bullet.timestamp) >= 300))
		{
			mover.bullet.direction = mover.direction;
			mover.bullet.hp = 1;
			mover.bullet.height = this.bulletHeight;
			mover.bullet.width = this.bulletWidth;
			mover.bullet.alive = true;
			switch (mover.direction)
			{
			case DIR_UP:
				mover.bullet.posX = mover.posX + ((mover.width - this.bulletWidth) / 2);
				mover.bullet.posY = mover.posY;
				break;
			case DIR_RIGHT:
				mover.bullet.posX = (mover.posX + mover.width)
						-this.bulletWidth;
				mover.bullet.posY = mover.posY
						+ ((mover.height - this.bulletHeight) / 2);
				break;
			case DIR_DOWN:
				mover.bullet.posX = mover.posX
						+ ((mover.width - this.bulletWidth) / 2);
				mover.bullet.posY = (mover.posY + mover.height)
						-this.bulletHeight;
				break;
			case DIR_LEFT:
				mover.bullet.posX = mover.posX;
				mover.bullet.posY = mover.posY
						+ ((mover.height - this.bulletHeight) / 2);
				break;
			default:
				break;
			}
			result = true;
		}
		return result;
	}
	
	/**
	 * Reads a save from the given private file, or "gamesave.dat" when the name is null, and
	 * returns false on any error. Fields are replaced as they are read, so a failure midway leaves
	 * a mix of reset and loaded state.
	 */
	boolean loadGame(String fileName)
	{
		ObjectInputStream objectInputStream = null;
		FileInputStream fileInputStream = null;
		boolean result = true;
		int i = 0;
		try
		{
			if (fileName == null)
			{
				fileInputStream = this.activity.openFileInput("gamesave.dat");
			}
			else
			{
				fileInputStream = this.activity.openFileInput(fileName);
			}
			if (fileInputStream == null)
			{
				return false;
			}
			objectInputStream = new ObjectInputStream(fileInputStream);
			this.blinkFrame = false;
			this.flickerOn = true;
			this.enemiesToSpawn = 0;
			this.level.reset();
			// The enemy slots and timed effects are emptied before reading, so a failed load
			// leaves blank ones that the next game can use.
			for (i = 0; i < 4; i++)
				this.enemies[i] = new Tank();
			this.bonus.reset();
			this.player.reset();
			for (i = 0; i < 4; i++)
			{
				this.timedEffects[i] = new Record();
			}
			for (i = 0; i < 4; i++)
			{
				this.timedEffects[i] = (Record)objectInputStream.readObject();
			}
			// These reads must follow saveGame's write order exactly: the four records, two flags,
			// the spawn count, level, player, four enemies, then the bonus.
			this.flickerOn = objectInputStream.readBoolean();
			this.blinkFrame = objectInputStream.readBoolean();
			this.enemiesToSpawn = objectInputStream.readByte();
			this.level = (Stage)objectInputStream.readObject();
			this.player = (Enemy)objectInputStream.readObject();
			for (i = 0; i < 4; i++)
				this.enemies[i] = (Tank)objectInputStream.readObject();
			this.bonus = (BonusItem)objectInputStream.readObject();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			result = false;
		}
		catch (IOException ioException)
		{
			ioException.printStackTrace();
			result = false;
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			result = false;
		}
		finally
		{
			try
			{
				if (objectInputStream != null){
					objectInputStream.close();
				}
				if (fileInputStream != null){
					fileInputStream.close();
				}
			}
			catch (IOException ioException)
			{
				ioException.printStackTrace();
			}
		}
		return result;
	}

	public boolean startTimer( String label, long delay)
	{
		return this.timers.scheduleTask(label, delay);
	}
	public int getActionIndex(MotionEvent event)
	{
		// Extracts the index of the pointer this action refers to from the packed action value.
		return (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	}
	public Bitmap loadScaledBitmap( int res)
	{
		return this.activity.loadScaledBitmap(res);
	}
	public GameSurfaceView getRenderer()
	{
		return this.surface;
	}

	/**
	 * Needs frameBitmap to have been built by renderFrame. It marks the loop running, shows the
	 * cached intro frame and starts the surface thread.
	 */
	void presentFrame(Canvas canvas)
	{
		this.gameState = 2;
		canvas.drawBitmap(this.frameBitmap, 0f, 0f, null);
		this.surface.startThread();
	}

	/**
	 * Draw-only counterpart of the enemy part of drawEnemyTanks. It applies the same 200 ms
	 * checks, but it does not step the animations, move missiles or run the AI.
	 */
	void drawBlastsAndShields(Canvas canvas, long currTime)
	{

		for (int i = 0; i < this.enemies.length; i++)
		{
			if (this.isAlive(this.enemies[i]))
			{
				Mover currEnemy = this.enemies[i];
				if (currEnemy.phase != 0)
				{
					if ((currTime - currEnemy.spawnTime) >= 200)
					{
						this.drawBore(canvas, currEnemy);
					}
				}
				else if ( (currEnemy.speedX != 0)
						  && ((currTime - currEnemy.deathTime) >= 200))
				{
					this.drawMoverWithShield(canvas, currEnemy);
				}
				if (this.isAlive(currEnemy.bullet))
				{
					this.drawMissile(canvas, currEnemy.bullet);
				}
			}
		}
	}

	/**
	 * Handles an enemy missile reaching the player. The missile is blasted first. A player who is
	 * neither shielded nor still spawning loses one kind2 level, and at level 1 loses a life
	 * instead. With no lives left the round ends. Otherwise the player is hidden and the respawn
	 * blast starts.
	 */
	void updatePlayerMissile(Canvas canvas, Missile missile)
	{
		this.clampMissile(canvas, missile);
		if ((this.player.speedX == 0) && (this.player.phase == 0))
		{
			if (this.player.kind2 > 1)
			{
				this.player.kind2--;
			}
			else
			{
				this.playSound(2);
				if (this.player.score <= 0)
				{
					this.finishRound();
				}
				else
				{
					// Setting speed to 0 makes drawSpawnAnimation play all three blast frames
					// before the player reappears.
					this.player.speed = 0;
					this.player.alive = false;
					this.drawSpawnAnimation(canvas);
				}
			}
		}
	}

	/**
	 * Handles the player's missile hitting an enemy. Shielded or still-spawning tanks only absorb
	 * the missile. Otherwise it awards 100 points and uses up one hit. On the last hit, the tank
	 * may drop a bonus, the player's kill count rises, the slot is freed, and clearing the last
	 * enemy moves to the next level or ends the game.
	 */
	void onEnemyKilled(Canvas canvas, Tank tank)
	{
		this.clampMissile(canvas, this.player.bullet);
		if ((tank.speedX == 0) && (tank.phase == 0))
		{
			this.drawNumber(canvas, this.whiteDigits, tank.posX, tank.posY - 3, 100);
			this.score += 100;
			if (tank.ammo > 1)
			{
				this.playSound(7);
				tank.ammo--;
			}
			else
			{
				this.playSound(2);
				if (this.randomInt() % 100 > 80)
				{
					this.spawnBonus();
				}
				this.player.health++;
				// The kill count has to pass 3, so the fourth kill upgrades the player's kind2
				// (for example 2 to 3) and starts the count again.
				if ((this.player.health > 3) && (this.player.kind2 < 3))
				{
					this.player.health = 0;
					this.player.kind2++;
				}
				// A frozen tank's respawn is left to the "Timer_Enemy_Born" task that
				// freezeEnemies scheduled.
				if (!tank.frozen)
				{
					this.startTimer("Enemy_Born", 1000);
				}
				tank.reset();
				if (this.enemiesToSpawn == 0)
				{
					int i;
					// The empty loop body stops at the first live slot, so i reaches 4 only when
					// every slot is empty.
					for (i = 0; (i < 4) && !this.isAlive(this.enemies[i]); i++);
					if (i == 4)
					{
						if (this.level.difficulty == 0)
						{
							this.finishLevel();
							return;
						}
						this.level.difficulty++;
						if (!this.isInvalidLevel(this.level.difficulty))
						{
							this.startTimer("CrazyTank_ShowLevel", 1000);
							return;
						}
						this.finishLevel();
					}
					return;
				}
			}
		}
	}

	void drawBore(Canvas canvas, Mover mover)
	{
		this.drawSpriteRegion(canvas, mover.posX, mover.posY, this.boreSheet.getWidth() / 4, this.boreSheet.getHeight(),
				this.boreSheet, (mover.phase - 1) * this.boreSheet.getWidth() / 4, 0);
	}

	// level numbers outside 0..100 mean there is no further level
	boolean isInvalidLevel(byte level)
	{
		// Level 0 is the private-file map, and 1 to 100 are built from the asset file.
		return level < 0 || level > 100;
	}

	/**
	 * A direction key marks the player as moving and turns it, unless it is already moving that
	 * way, so key repeats do not keep snapping it to the grid. Back is claimed here but acted on
	 * at release. The centre and Enter keys fire, and other keys return false.
	 */
	public boolean handleKeyDown(int key, KeyEvent msg)
	{
		boolean retVal = true;
		switch (key)
		{
		case KeyEvent.KEYCODE_BACK:
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_W:
			if (this.player.getVisible() && (this.player.getDirection() == Direction.DIR_UP))
				break;
			this.player.setVisible(true);
			this.turnPlayer(Direction.DIR_UP);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_S:
			if (this.player.getVisible() && (this.player.getDirection() == Direction.DIR_DOWN))
				break;
			this.player.setVisible(true);
			this.turnPlayer(Direction.DIR_DOWN);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_A:
			if (this.player.getVisible() && (this.player.getDirection() == Direction.DIR_LEFT))
				break;
			this.player.setVisible(true);
			this.turnPlayer(Direction.DIR_LEFT);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_D:
			if (this.player.getVisible() && (this.player.getDirection() == Direction.DIR_RIGHT))
				break;
			this.player.setVisible(true);
			this.turnPlayer(Direction.DIR_RIGHT);
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			this.onFirePressed();
			break;
		default:
			retVal = false;
			break;
		}
		return retVal;
	}

	/**
	 * Box overlap test. On each axis, the gap between the two left or top edges must be less than
	 * the size of the box that starts first. Touching edges do not count: a box at x 0 with width
	 * 24 and one at x 24 give 24 >= 24, so false. Both sprites must be alive.
	 */
	boolean overlaps(Sprite first, Sprite second)
	{
		boolean result;
		if (first.alive && second.alive)
		{
			int rightX;
			int leftX;
			int leftWidth;
			if (first.posX > second.posX)
			{
				rightX = first.posX;
				leftX = second.posX;
				leftWidth = second.width;
			}
			else
			{
				leftX = first.posX;
				rightX = second.posX;
				leftWidth = first.width;
			}
			int lowerY;
			int upperY;
			int upperHeight;
			if (first.posY > second.posY)
			{
				lowerY = first.posY;
				upperY = second.posY;
				upperHeight = second.height;
			}
			else
			{
				upperY = first.posY;
				lowerY = second.posY;
				upperHeight = first.height;
			}
			result = rightX - leftX >= leftWidth ? false : lowerY - upperY < upperHeight;
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * Moves one slow step in the facing direction when not frozen and canMove finds the way clear.
	 * The return value tells the AI whether to pick a new direction.
	 */
	boolean advanceMover(Mover mover)
	{
		boolean moved = false;
		if (!mover.frozen && this.canMove(mover))
		{
			switch (mover.direction)
			{
			case DIR_UP:
				mover.posY -= GameScreen.slowStepY;
				break;
			case DIR_RIGHT:
				mover.posX += GameScreen.slowStepX;
				break;
			case DIR_DOWN:
				mover.posY += GameScreen.slowStepY;
				break;
			case DIR_LEFT:
				mover.posX -= GameScreen.slowStepX;
				break;
			default:
				break;
			}
			moved = true;
		}
		return moved;
	}

	/**
	 * Writes the shared state to a private file in the order loadGame reads it, and returns false
	 * when storage is short or any write or close fails.
	 */
	boolean saveGame(String fileName)
	{
		boolean retVal = false;
		FileOutputStream output = null;
		ObjectOutputStream objectOutputStream = null;
		int i = 0;

		if (!(this.activity.hasEnoughStorage()))
		{
			return retVal;
		}

		try
		{
			if (fileName == null)
			{
				output = this.activity.openFileOutput("gamesave.dat", Context.MODE_PRIVATE);
			}
			else
			{
				output = this.activity.openFileOutput(fileName, Context.MODE_PRIVATE);
			}
			if (output == null)
			{
				return retVal;
			}
			objectOutputStream = new ObjectOutputStream(output);
			for (i = 0; i < 4; i++)
				objectOutputStream.writeObject(this.timedEffects[i]);
			objectOutputStream.writeBoolean(this.flickerOn);
			objectOutputStream.writeBoolean(this.blinkFrame);
			objectOutputStream.writeByte(this.enemiesToSpawn);

			objectOutputStream.writeObject(this.level);

			objectOutputStream.writeObject(this.player);

			for (i = 0; i < 4; i++)
				objectOutputStream.writeObject(this.enemies[i]);

			objectOutputStream.writeObject(this.bonus);

			retVal = true;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (objectOutputStream != null) { objectOutputStream.close(); }
				if (output != null) { output.close(); }
			}
			catch (IOException e)
			{
				e.printStackTrace();
				retVal = false;
			}
		}
		return retVal;
	}

	int scaleX(int x)
	{
		return this.activity.scaleWidth(x);
	}

	/**
	 * Redraws the whole scene from current state without advancing anything. No bonus tick,
	 * movement, AI or missile steps run, and the eagle's blink frame is not toggled. Trees are
	 * drawn after the tanks so they hide them.
	 */
	void drawFrame(Canvas canvas)
	{
		long currTime = this.currentTimeMillis();
		canvas.drawColor(Color.BLACK);
		this.drawWalls(canvas);
		this.drawRivers(canvas);
		this.drawEagleFrame(canvas);
		this.drawPlayerBlast(canvas, currTime);
		this.drawBlastsAndShields(canvas, currTime);
		this.drawPlayer(canvas);
		for (int i = 0; i < this.enemies.length; i++)
		{
			this.drawTank(canvas, this.enemies[i]);
		}
		this.drawTrees(canvas);
		this.drawBonusIcon(canvas);
		this.drawOverlay(canvas);
		this.drawHud(canvas);
		this.touchPad.draw(canvas);
	}

	/**
	 * Per-frame player logic. It steps the spawn animation and gives a 20-tick shield once it
	 * ends, or steps the shield. It applies a waiting or touched bonus, moves the tank, then moves
	 * the player's missile and tests it against each live enemy and each enemy missile.
	 * awardExtraLife runs even while the player is dead.
	 */
	void updatePlayer(Canvas canvas, long currTime)
	{
		if (this.isAlive(this.player))
		{
			if (this.player.phase != 0)
			{
				if ((currTime - this.player.spawnTime) >= 200)
				{
					this.drawBore(canvas, this.player);
					this.player.spawnTime = currTime;
					this.player.phase--;
					if (this.player.phase == 0)
						this.setMoverTimer(this.player, (byte)20);
				}
			}
			else if ( (this.player.speedX != 0)
					  && ((currTime - this.player.deathTime) >= 200))
			{
				this.drawMoverWithShield(canvas, this.player);
				this.player.speedX--;
				this.player.deathTime = currTime;
			}
			// a value other than 6 is a bonus type waiting to be applied
			if (this.getPendingBonus() != 6)
			{
				this.bonus.bonusType = BonusType.values()[this.getPendingBonus()];
				this.applyBonus(canvas);
				this.setPendingBonus(6);
			}

			if (this.bonus.alive)
			{
				if (this.overlaps(this.player, this.bonus))
					this.applyBonus(canvas);
			}
			// updateFireState is what moves the player forward one step while a direction is held.
			this.updateFireState(canvas);
			if (this.isAlive(this.player.bullet))
			{
				this.moveMissile(canvas, this.player.bullet, true);
				for (int i = 0; i < this.enemies.length; i++)
				{
					if (this.isAlive(this.enemies[i]))
					{
						if (this.probeCollision(this.player.bullet, this.enemies[i]))
							this.onEnemyKilled(canvas, this.enemies[i]);
					}
					if (this.isAlive(this.enemies[i].bullet))
					{
						if (this.probeCollision(this.player.bullet, this.enemies[i].bullet))
							this.explodeMissile(canvas, this.enemies[i].bullet);
					}
				}
			}
		}
		this.awardExtraLife();
	}

	/**
	 * Clamps the impact point into the play area, draws a small blast offset a quarter of its size
	 * up and left, then ends the missile. The timestamp starts the 300 ms wait in fireBullet.
	 */
	void clampMissile(Canvas canvas, Missile missile)
	{
		if (missile.posX < this.level.area.x)
			missile.posX = this.level.area.x;
		if (missile.posX > (this.level.area.x + this.level.area.width))
			missile.posX = (this.level.area.x + this.level.area.width);
		if (missile.posY < this.level.area.y)
			missile.posY = this.level.area.y;
		if (missile.posY > (this.level.area.y + this.level.area.height))
			missile.posY = (this.level.area.y + this.level.area.height);
		this.drawSpriteRegion(canvas, missile.posX - (this.bangWidth / 4), missile.posY - (this.bangHeight / 4), this.bangWidth,
				this.bangHeight, this.blastSmall, 0, 0);
		missile.reset();
		missile.timestamp = this.currentTimeMillis();
	}

	/**
	 * Chooses the source by number: 0 is the private-file map, whose load is reported as success,
	 * up to 40 is an asset level, and above 40 joins two asset levels. Negative bytes fall into
	 * the asset branch, which rejects them.
	 */
	boolean loadLevel(byte level)
	{
		boolean result = false;
		if (level == 0)
		{
			this.loadSavedLevel();
			result = true;
		}
		else if (level <= 40)
		{
			result = this.loadLevelFromAssets(level);
		}
		else
		{
			result = this.loadLevelMap(level);
		}
		return result;
	}
	public boolean handleKeyUp(int key, KeyEvent msg)
	{
		return this.handleKeyRelease(key, msg);
	}

	/**
	 * Handles the menu and fire buttons, returning true when a touch is consumed so that
	 * handleTouchMove keeps it from the joystick. Pressing fire shoots at once. Lifting the
	 * pointer that pressed a button releases that button.
	 */
	boolean handleTouch(MotionEvent event)
	{
		int actionCode = this.getActionCode(event);
		int actionIndex = this.getActionIndex(event);
		// The position is read for the pointer that triggered this action, not always pointer 0.
		int pointerX = (int)event.getX(actionIndex);
		int pointerY = (int)event.getY(actionIndex);
		switch (actionCode)
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			// Releasing the menu pointer pauses the game.
			if (this.menuButtonArea.contains(pointerX, pointerY))
			{
				this.menuPointerId = event.getPointerId(actionIndex);
				this.menuHeld = true;
				return true;
			}
			else if (this.fireButtonArea.contains(pointerX, pointerY))
			{
				this.firePointerId = event.getPointerId(actionIndex);
				this.onFirePressed();
				this.fireHeld = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// -1 marks that no pointer holds the button, so a cleared id is not compared as if it
			// were held.
			if ((this.firePointerId == event.getPointerId(actionIndex))
				 && (this.firePointerId != -1))
			{
				this.fireHeld = false;
				this.firePointerId = -1;
				return true;
			}
			else if ((this.menuPointerId == event.getPointerId(actionIndex))
		          && (this.menuPointerId != -1))
			{
				this.menuHeld = false;
				this.menuPointerId = -1;
				this.pauseGame();
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
		default:
			break;
		}
		return false;
	}

	/**
	 * Tests two points one slow step beyond the leading edge, the second a tile further along that
	 * edge, so both tiles in front of a two-tile tank are checked. Both must be empty or tree.
	 * Points off the map read as concrete and block. Other tanks are not checked here; callers use
	 * probeCollision for that.
	 */
	boolean canMove(Mover mover)
	{
		ObjectType obj1 = ObjectType.OBJ_NULL;
		ObjectType obj2 = ObjectType.OBJ_NULL;
		int probeX1 = -1;
		int probeY1 = -1;
		int probeX2 = -1;
		int probeY2 = -1;
		boolean canMove = false;
		// probe two points one step ahead of the leading edge
		switch (mover.direction)
		{
		case DIR_UP:
			probeX1 = mover.posX;
			probeY1 = mover.posY - GameScreen.slowStepY;
			probeX2 = probeX1 + GameScreen.tileWidth;
			probeY2 = probeY1;
			break;
		case DIR_RIGHT:
			probeX1 = mover.posX + mover.width + GameScreen.slowStepX;
			probeY1 = mover.posY;
			probeX2 = probeX1;
			probeY2 = probeY1 + GameScreen.tileHeight;
			break;
		case DIR_DOWN:
			probeX1 = mover.posX;
			probeY1 = mover.posY + mover.height + GameScreen.slowStepY;
			probeX2 = probeX1 + GameScreen.tileWidth;
			probeY2 = probeY1;
			break;
		case DIR_LEFT:
			probeX1 = mover.posX - GameScreen.slowStepX;
			probeY1 = mover.posY;
			probeX2 = probeX1;
			probeY2 = probeY1 + GameScreen.tileHeight;
			break;
		default:
		    return false;
		}
		obj1 = this.getObjectAt(probeX1, probeY1);
		if ((obj1 == ObjectType.OBJ_NULL) || (obj1 == ObjectType.OBJ_TREE))
		{
			obj2 = this.getObjectAt(probeX2, probeY2);
			if ((obj2 == ObjectType.OBJ_NULL) || (obj2 == ObjectType.OBJ_TREE) ){
				canMove = true;
			}
		}
		return canMove;
	}

	public boolean removeEvent(String label)
	{
		return this.timers.removeTask(label);
	}

	int scaleY(int y)
	{
		return this.activity.scaleHeight(y);
	}

	/**
	 * One frame of the running game, with a single timestamp shared by every step. It draws the
	 * ground layers and eagle, ticks the bonus, updates the player and then the enemies, and only
	 * after that draws the tanks. Trees, bonus, overlay, HUD and joystick go on top.
	 */
	void drawScene(Canvas canvas)
	{
		long startTime = 0;
		if (this.gameState == 2)
		{
			startTime = this.currentTimeMillis();
			canvas.drawColor(Color.BLACK);
			this.drawWalls(canvas);
			this.drawRivers(canvas);
			this.drawEagle(canvas);
			this.tickBonusTimer();
			this.updatePlayer(canvas, startTime);
			this.drawEnemyTanks(canvas, startTime);
			this.drawPlayer(canvas);
			for (int i = 0; i < this.enemies.length; i++)
			{
				this.drawTank(canvas, this.enemies[i]);
			}
			this.drawTrees(canvas);
			this.drawBonusIcon(canvas);
			this.drawOverlay(canvas);
		    this.drawHud(canvas);
			this.touchPad.draw(canvas);
		}
	}

	/**
	 * Draw-only counterpart of the player part of updatePlayer: the same 200 ms checks, but
	 * nothing is stepped.
	 */
	void drawPlayerBlast(Canvas canvas, long currTime)
	{
		if (this.isAlive( this.player))
		{
			if (this.player.phase != 0)
			{
				if ((currTime - this.player.spawnTime) >= 200)
				{
					this.drawBore(canvas, this.player);
				}
			}
			else if ((this.player.speedX != 0)
			 && ((currTime - this.player.deathTime) >= 200))
			{
				this.drawMoverWithShield(canvas, this.player);
			}
			if (this.isAlive(this.player.bullet))
			{
				this.drawMissile(canvas, this.player.bullet);
			}
		}
	}

	/**
	 * Called when the player's missile meets an enemy missile. The enemy missile gets the blast
	 * and its cooldown, while the player's missile is simply reset.
	 */
	void explodeMissile(Canvas canvas, Missile missile)
	{
		this.playSound(7);

		this.clampMissile(canvas, missile);
		this.player.bullet.reset();
	}

	public void cancelTimer(String label)
	{
		this.timers.cancelTask(label);
	}
	
	/**
	 * In test mode, levels above 10 wrap to 1. Levels 1 and up get difficulty + 10 enemies, so
	 * level 5 has 15. For level 0, enemiesToSpawn is left as it was.
	 */
	boolean advanceLevel()
	{
		boolean retVal = true;

		if (CrazyTankActivity.isTestMode())
		{
			if (this.level.difficulty > 10)
				this.level.difficulty = 1;
		}

		if (this.level.difficulty > 0)
			this.enemiesToSpawn = (byte)(this.level.difficulty + 10);

		retVal = this.loadLevel(this.level.difficulty);

		return retVal;
	}
	
	// levels above 40 join the top half of one stored map with the bottom half of another
	boolean loadLevelMap(byte level)
	{
		boolean retVal = false;
		final int LEVEL_ROWS = 26;
		final int LEVEL_COLS = 26;

		byte[][] topMap = new byte[LEVEL_ROWS][LEVEL_COLS];
		byte[][] bottomMap = new byte[LEVEL_ROWS][LEVEL_COLS];

		int topLevel = 0, bottomLevel = 0;

		if ((topMap != null) && (bottomMap != null))
		{

			// Levels 41 to 60 take their top half from block group 1, 61 to 80 from group 2 and 81
			// to 100 from group 3. The bottom group is the next one, wrapping 3 to 1. For example,
			// level 47 joins rows 0 to 12 of asset level 16 with rows 13 to 25 of asset level 26.
			topLevel = ((level - 41) / 20) + 1;
			bottomLevel = topLevel % 3 + 1;

			if (this.readLevelRows((byte)(topLevel * 10 + ((level - 1) % 10)), topMap))
			{
				if (this.readLevelRows((byte)(bottomLevel * 10 + ((level - 1) % 10)), bottomMap))
				{
					for (int r = 0; r < 13; r++)
					{
						for (int c = 0; c < 26; c++)
						{
							this.level.grid[r][c] = topMap[r][c];
						}
					}
					for (int r = 13; r < 26; r++)
					{
						for (int c = 0; c < 26; c++)
						{
							this.level.grid[r][c] = bottomMap[r][c];
						}
					}
					retVal = true;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Back pauses only on its first release event, not on repeats. Releasing a direction stops the
	 * player only if it still faces that way, so letting go of an earlier key after turning does
	 * not stop the newer move.
	 */
	boolean handleKeyRelease(int key, KeyEvent msg)
	{
		boolean retVal = true;
		switch (key)
		{
		case KeyEvent.KEYCODE_BACK:
			if (msg.getRepeatCount() == 0)
				this.pauseGame();
			break;
		case KeyEvent.KEYCODE_W:
		case KeyEvent.KEYCODE_DPAD_UP:
			if (this.player.getDirection() == Direction.DIR_UP)
				 this.player.setVisible(false);
			break;
		case KeyEvent.KEYCODE_A:
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (this.player.getDirection() == Direction.DIR_LEFT)
				this.player.setVisible(false);
			break;
		case KeyEvent.KEYCODE_D:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (this.player.getDirection() == Direction.DIR_RIGHT)
				this.player.setVisible(false);
			break;
		case KeyEvent.KEYCODE_S:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (this.player.getDirection() == Direction.DIR_DOWN)
				this.player.setVisible(false);
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			break;
		default:
			retVal = false;
			break;
		}
		return retVal;
	}

	/**
	 * Touches not used by the buttons go to the joystick. Its state then drives the player every
	 * time: it starts or turns the tank when the stick is moved in a new direction, and stops it
	 * when the stick is idle.
	 */
	public boolean handleTouchMove(MotionEvent event)
	{
		if (!this.handleTouch(event))
		{
			this.touchPad.onTouch(event);
		}
		if (this.touchPad.isMoved())
		{
			if ((!(this.player.getVisible()))
			 || (this.player.getDirection() != this.touchPad.getDirection()))
			{
				this.player.setVisible(true);
				this.turnPlayer(this.touchPad.getDirection());
			}
		}
		else
		{
			this.player.setVisible(false);
		}
		return true;
	}

	/**
	 * Builds the frame artwork at design size: the full backdrop, the left panel at y 45 and the
	 * right panel in the bottom-right corner. initBitmaps then scales it to the screen.
	 */
	Bitmap buildBackground()
	{
		Bitmap result = null;
		Bitmap   unMaskBitmap ;
		Bitmap   backgroundLeftBitmap ;
		Bitmap   backgroundRightBitmap ;
		Canvas   canvas ;
		
		result = Bitmap.createBitmap(CrazyTankActivity.designWidth,CrazyTankActivity.designHeight, Bitmap.Config.ARGB_8888) ;
		canvas = new Canvas(result);
		if (result != null)
		{
			unMaskBitmap = this.loadBitmap(R.drawable.game_big_bk);
			backgroundLeftBitmap = this.loadBitmap(R.drawable.gamebk_left);
			backgroundRightBitmap = this.loadBitmap(R.drawable.gamebk_right);
			canvas.drawBitmap(unMaskBitmap, 0f, 0f, null) ;
			canvas.drawBitmap(backgroundLeftBitmap, 0f, 45, null) ;
			canvas.drawBitmap(backgroundRightBitmap,CrazyTankActivity.designWidth-backgroundRightBitmap.getWidth()
					,CrazyTankActivity.designHeight-backgroundRightBitmap.getHeight(), null);
		}
		return result ;
	}

	public void requestAction(int reason)
	{
		if (this.surface != null)
		{
			this.surface.requestAction(reason);
		}
	}
	
	/**
	 * Runs one scene frame. If that frame ended the level (state 4, set by finishLevel), it stops
	 * the thread, plays the game-over sound and posts message 12 to the UI handler.
	 */
	void drawAndEnd(Canvas canvas)
	{
		this.drawScene(canvas);
		if (this.gameState == 4)
		{
			this.surface.stopThread();
			this.playSound(5);
			this.activity.uiHandler.sendEmptyMessage(12);
		}
	}

	/**
	 * Same block layout as readLevelRows: 676 bytes per level at offset level * 676. Here the rows
	 * are read straight into the live grid.
	 */
	boolean loadLevelFromAssets(byte level)
	{
		InputStream inputStream = null;
		boolean retVal = true;
		int i = 0;

		try
		{
			inputStream = this.activity.getAssets().open("level.map");
			if ((level >= 0) && (level <= 40) && (inputStream != null))
			{
				inputStream.skip(level * 676);
				while (i < 26)
				{

					if (inputStream.read(this.level.grid[i]) == -1)
					{
						break;
					}
					i++;
				}
			}
			else
			{
				retVal = false;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (inputStream != null)
					inputStream.close();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}
		return retVal;
	}

	/**
	 * Frees sounds, timers, the surface and the joystick, then drops every entity, rectangle and
	 * bitmap reference and requests a garbage collection. Most fields are null afterwards, so the
	 * object cannot be used again.
	 */
	public void release()
	{
		int i = 0;

		if (this.soundPlayer != null)
		{
			this.soundPlayer.releaseAll();
			this.soundPlayer = null;
		}
		if (this.timedEffects != null)
		{
			for (i = 0; i < 4; i++)
			{
				this.timedEffects[i] = null;
			}
			this.timedEffects = null;
		}
		if (this.timers != null)
		{
			this.timers.shutdown();
			this.timers = null;
		}
		if (this.surface != null)
		{
			this.surface.dispose();
			this.surface = null;
		}
		if (this.touchPad != null)
		{
			this.touchPad.release();
			this.touchPad = null;
		}

		this.bonus = null;

		if (this.player != null)
		{
			this.player.releaseBullet();
			this.player = null;
		}
		if (this.level != null)
		{
			this.level.releaseData();
			this.level = null;
		}
		for (i = 0; i < 4; i++)
		{
			this.enemies[i].releaseBullet();
			this.enemies[i] = null;
		}
		this.enemies = null;
		this.probe = null;
		this.paint = null;
		this.menuButtonArea = null;
		this.fireButtonArea = null;
		this.padArea = null;
		this.srcRect = null;
		this.dstRect = null;

		this.frameBitmap = null;
		this.enemyIcon = null;
		this.fireButtonImage = null;
		this.menuButtonImage = null;
		this.levelBoard = null ;
		this.levelDigits = null ;
		this.backgroundImage = null;
		this.tileSheet = null;
		this.playerSheet = null;
		this.enemySheet = null;
		this.eagleSheet = null;
		this.boreSheet = null;
		this.blastSmall = null;
		this.blastBig = null;
		this.bulletSheet = null;
		this.shieldSheet = null;
		this.whiteDigits = null;
		this.blackDigits = null;
		this.bonusSheet = null;
	    
		System.gc() ;
	}

	public void setPendingBonus(int value)
	{
		this.pendingBonus = value;
	}
	
	/**
	 * Blinks the bonus in 20-frame bands: it is shown while timer / 20 is even. For example, at
	 * 170 (band 8) it is drawn and at 190 (band 9) it is hidden. The column is the bonus type's
	 * ordinal.
	 */
	void drawBonusIcon(Canvas canvas)
	{

		if (this.bonus.timer > 0)
		{
			if (((this.bonus.timer / 20) % 2) == 0)
			{
				int srcX = this.bonus.bonusType.ordinal() * this.spriteWidth;
				this.drawSpriteRegion(canvas, this.bonus.posX, this.bonus.posY, this.spriteWidth, this.spriteHeight, this.bonusSheet, srcX, 0);
			}
		}
	}

	/**
	 * On pause, it takes the time run since each labelled record's end stamp off its remaining
	 * time, with a floor of 0, and clears the stamp. For example, 10000 ms remaining and a pause
	 * 3000 ms after the stamp leaves 7000. resumeTimedEffects restarts the labels with what is
	 * left.
	 */
	void updateTimedEffects()
	{
		for (int i = 0; i < 4; i++)
		{
			if (this.timedEffects[i].label != null)
			{
				this.timedEffects[i].start -= (this.currentTimeMillis() - this.timedEffects[i].end);
				if (this.timedEffects[i].start < 0){
					this.timedEffects[i].start = 0;
				}
				this.timedEffects[i].end = 0;
			}
		}
	}

	void playSoundEffect(int id)
	{
		this.playSound(id);
	}

	/**
	 * Trees are drawn after the tanks in both frame paths so that tanks pass under them. The sheet
	 * column is ordinal - 1.
	 */
	void drawTrees(Canvas canvas)
	{
		for (int r = 0; r < 26; r++)
		{
			for (int c = 0; c < 26; c++)
			{
				int tileType = this.level.grid[r][c];

				if (tileType == ObjectType.OBJ_TREE.ordinal())
				{
					int srcX = (tileType - 1) 
							 * GameScreen.tileWidth;
					this.drawSpriteRegion(canvas, this.level.area.x + (GameScreen.tileWidth * c), 
					                     this.level.area.y + (GameScreen.tileHeight * r), GameScreen.tileWidth, GameScreen.tileHeight, 
					                     this.tileSheet, srcX, 0);
				}
			}
		}
	}

	/**
	 * Restarts each record with a non-empty label for its remaining time and stamps now as the new
	 * end, ready for the next updateTimedEffects.
	 */
	void resumeTimedEffects()
	{
		for (int i = 0; i < 4; i++)
		{
			if ((this.timedEffects[i].label != null)
			 && (this.timedEffects[i].label.length()) > 0)
			{
				this.startTimer( this.timedEffects[i].label,
						this.timedEffects[i].start);
				this.timedEffects[i].end = this.currentTimeMillis();
			}
		}
	}

	void playSound(int soundId)
	{
		this.soundPlayer.playSound(soundId);
	}

	/**
	 * Draws brick and concrete cells. The sheet column is the grid byte minus one, times the tile
	 * width.
	 */
	void drawWalls(Canvas canvas)
	{
		for (int r = 0; r < 26; r++)
		{
			for (int c = 0; c < 26; c++)
			{
				int tileType = this.level.grid[r][c];

				if ((tileType == ObjectType.OBJ_BRICK.ordinal()) 
				  || (tileType == ObjectType.OBJ_CONCRETE.ordinal()))
				{
					int srcX = ((tileType - 1) 
					          * GameScreen.tileWidth);
					this.drawSpriteRegion(canvas, this.level.area.x + (GameScreen.tileWidth * c), 
							              this.level.area.y + (GameScreen.tileHeight * r), GameScreen.tileWidth, GameScreen.tileHeight, 
							              this.tileSheet, srcX, 0);
				}
			}
		}
	}

	/**
	 * If the intro was showing, it is redrawn, which schedules the start of the loop again.
	 * Otherwise the loop restarts: fire and joystick are released, the thread starts, an enemy
	 * spawn is set for 1 s and the paused timers are resumed.
	 */
	void resumeGame()
	{
		if (this.gameState == 3)
		{
			this.drawLevelStart();
		}
		else
		{
			this.gameState = 2;
			this.fireHeld = false;
			this.touchPad.reset();
			this.surface.startThread();
			this.startTimer("Enemy_Born",1000);
			this.resumeTimedEffects();
		}
	}

	/**
	 * Draws the hawk as a 2 by 2 tile sprite at column 12, row 24. While it stands, it flips
	 * blinkFrame on every call, so the two frames alternate each frame.
	 */
	void drawEagle(Canvas canvas)
	{
		final int srcY = 0;
		int srcX = 0;

		if (this.flickerOn)
		{
			srcX = (this.spriteWidth * (this.blinkFrame ? 1:0));				
			this.drawSpriteRegion(canvas, this.level.area.x + (GameScreen.tileWidth * 12), 
					              this.level.area.y + (GameScreen.tileHeight * (26 - 2)), this.spriteWidth, this.spriteHeight, 
					              this.eagleSheet, srcX, srcY);
			this.blinkFrame = (this.blinkFrame?false:true);
		}
		else
		{
			srcX = this.spriteWidth * 2;			        
			this.drawSpriteRegion(canvas, this.level.area.x + (GameScreen.tileWidth * 12), 
			                     this.level.area.y + (GameScreen.tileHeight * (26 - 2)), this.spriteWidth, this.spriteHeight, this.eagleSheet, 
			                     srcX, srcY);
		}
	}

	/**
	 * Custom-map games get 9 lives and others get 3. The intro's placement through
	 * drawSpawnAnimation consumes one, so a normal game starts with 2 in reserve. The kill count
	 * is cleared and the look starts at 2 of 3.
	 */
	void resetPlayer()
	{
		if (this.level.difficulty == 0)
		{
			this.player.score = 9;
		}
		else
		{
			this.player.score = 3;
		}
		this.player.health = 0;
		this.player.kind2 = 2;
	}

	/**
	 * Same picture as drawEagle, but it leaves blinkFrame alone, so a redraw does not advance the
	 * blink.
	 */
	void drawEagleFrame(Canvas canvas)
	{
		final int srcY = 0;
		int srcX = 0;

		if (this.flickerOn)
		{
				srcX = (this.spriteWidth * (this.blinkFrame ? 1:0));
				this.drawSpriteRegion(canvas, this.level.area.x + (GameScreen.tileWidth * 12), 
							          this.level.area.y + (GameScreen.tileHeight * (26 - 2)), this.spriteWidth, this.spriteHeight, this.eagleSheet,
							          srcX, srcY);
		}
		else
		{
				srcX = this.spriteWidth * 2;
				this.drawSpriteRegion(canvas, this.level.area.x + (GameScreen.tileWidth * 12), 
					              this.level.area.y + (GameScreen.tileHeight * (26 - 2)), this.spriteWidth, this.spriteHeight, this.eagleSheet, 
					              srcX, srcY);
		}
	}

	/**
	 * Stops the loop, ends the game past level 100, and otherwise clears the cached frame so
	 * drawLevelStart rebuilds it, which loads the new level.
	 */
	void restartLevel()
	{
		this.surface.stopThread();
		if (this.isInvalidLevel(this.level.difficulty))
		{
			this.finishLevel();
			return;
		}
		this.frameBitmap = null;
		this.drawLevelStart();
	}

	void drawHud(Canvas canvas)
	{
		this.drawNumber(canvas, this.blackDigits,this.scaleX(18),this.scaleY(73),this.score);
		this.drawNumber(canvas, this.blackDigits,this.scaleX(47),this.scaleY(130),this.player.score);
		// Centres the level number in a 24-unit field at 445, allowing 8 units per digit. For
		// example, level 5 starts at (24 - 8) / 2 + 445 = 453 and level 12 at 449.
		this.drawNumber(canvas, this.blackDigits,this.scaleX((24-String.valueOf(this.level.difficulty).length()*8)/2+445),this.scaleY(170),this.level.difficulty);
		this.drawEnemyIcons(canvas,this.scaleX(450),this.scaleY(55));
	}

	/**
	 * Clears any waiting bonus, stops the loop, cancels the next spawn and sets state 4, which
	 * drawAndEnd reacts to.
	 */
	void finishLevel()
	{
		this.setPendingBonus(6);
		this.surface.stopThread();
		this.timers.cancelTask("Enemy_Born");
		this.gameState = 4;
	}
	
	/**
	 * Drawn only when the screen is wider than the play area. It lays the backdrop over the frame,
	 * then draws the pressed images of the fire and menu buttons while they are held.
	 */
	void drawOverlay(Canvas canvas)
	{

		final int xOffset = 0;
		final int yOffset = 0;

		if (CrazyTankActivity.screenWidth > this.padArea.width)
		{
			canvas.drawBitmap(this.backgroundImage, xOffset, 
			                                         yOffset, null);
			if (this.fireHeld)
			{
				canvas.drawBitmap(this.fireButtonImage, this.fireButtonArea.x
								                      , this.fireButtonArea.y,null);
			}
			if (this.menuHeld)
			{
				canvas.drawBitmap(this.menuButtonImage, this.menuButtonArea.x
								                      , this.menuButtonArea.y, null);
			}
		}
	}

    public void stopGame()
	{
    	this.shutdown();
	}

	/**
	 * Draws the player from the sheet at column kind2 - 1 and row direction ordinal, unless the
	 * spawn animation or shield takes over.
	 */
	void drawPlayer(Canvas canvas)
	{
		if (this.isAlive(this.player))
		{
			if (this.player.phase != 0)
			{
				this.drawBore(canvas, this.player);
			}
			else if (this.player.speedX != 0)
			{
				this.drawMoverWithShield(canvas, this.player);
			}
			else
			{
				int srcX = (this.player.kind2 - 1) * this.tankWidth;
				int srcY = this.player.direction.ordinal() * this.tankHeight;
				this.drawSpriteRegion(canvas, this.player.posX, this.player.posY, this.tankWidth, this.tankHeight, this.playerSheet, 
						                      srcX, srcY);
			}
		}
	}

	/**
	 * Remaining timer times are computed into timedEffects before the scheduler is given the null
	 * label to cancel.
	 */
	void shutdown()
	{
		this.surface.stopThread();
		this.releaseSounds();
		this.updateTimedEffects();
		this.cancelTimer(null);
	}

	/**
	 * player.speed counts the respawn blast from 0 to 3. Each earlier step draws blast row 2 -
	 * speed and schedules "Player_ReBorn" in 100 ms. At 3, the player is placed at column 8, row
	 * 24, facing up, with a square size of tankWidth, and one life is used. In both cases the
	 * player is left stopped until a direction is pressed.
	 */
	void drawSpawnAnimation(Canvas canvas)
	{
		if (this.player.speed < 3)
		{
			int srcX = 0;
			int srcY = (2 - this.player.speed) * this.bornHeight;
			this.drawSpriteRegion(canvas, this.player.posX, this.player.posY, this.bornWidth, this.bornHeight, this.blastBig, srcX, srcY);
			this.player.speed++;
			this.startTimer( "Player_ReBorn",100);
		}
		else
		{
			this.cancelTimer("Player_Move");
			this.player.speed = 0;
			this.player.resetMover();
			this.spawnMover(this.player, this.level.area.x + (GameScreen.tileWidth * 8), 
					                     this.level.area.y + (GameScreen.tileHeight * 24), this.tankWidth, this.tankWidth, 1);
			this.turnMover(this.player, Direction.DIR_UP);
			this.player.score--;
		}
		this.player.setVisible(false);
	}

	/**
	 * Shows the level intro. It builds the cached frame if needed, plays the start music, draws
	 * the frame with the board and level number, then schedules the loop to start in 2 s.
	 * Exceptions are swallowed, and the canvas is unlocked in every case.
	 */
	void drawLevelStart()
	{
		Canvas canvas = null;

		try
		{
			canvas = this.lockCanvas();
			if (canvas != null)
			{
				if (this.frameBitmap == null)
				{
					this.renderFrame();
				}
				this.playSoundEffect(0);
				canvas.drawBitmap(this.frameBitmap, 0f, 0f, null);
				canvas.drawBitmap(this.levelBoard, (CrazyTankActivity.screenWidth - this.levelBoard.getWidth())/2 
						,(CrazyTankActivity.screenHeight - this.levelBoard.getHeight())/2, null);
				this.drawLevelIntro(canvas);
				this.timers.scheduleTask("CrazyTank_StartGameLoop",2000);
				this.gameState = 3;
			}
		}catch (Exception e) {
		}
		finally
		{
			this.unlockCanvas(canvas);
			this.frameCount += 1;
		}
	}

	/**
	 * Every pickup adds 50 points. The life, star, shovel, helmet and clock bonuses play the
	 * pickup sound and apply their effect, while the bomb destroys every live enemy through
	 * drawEnemyBlasts. The pickup sound is played again before the bonus is cleared.
	 */
	void applyBonus(Canvas canvas)
	{
		this.score += 50;
		switch (this.bonus.bonusType)
		{
		case BONUS_LIFE:
			this.playSound(4);
			this.player.score++;
			break;
		case BONUS_STAR:
			this.playSound(6);
			if (this.player.kind2 < 3)
				this.player.kind2++;
			break;
		case BONUS_BOMB:
			this.drawEnemyBlasts(canvas);
			break;
		case BONUS_SHOVEL:
			this.playSound(6);
			this.fortifyHawk();
			break;
		case BONUS_HELMET:
			this.playSound(6);
			this.setMoverTimer(this.player, (byte)31);
			break;
		case BONUS_CLOCK:
			this.playSound(6);
			this.freezeEnemies();
			break;
		default:
			break;
		}
		this.playSound(6);
		this.bonus.reset();
	}

	void presentFrameSafely()
	{
		Canvas canvas = null;
		try
		{
			canvas = this.lockCanvas();
			if (canvas != null)
			{
				this.presentFrame(canvas);
			}
		}
		catch (Exception e) { }
		finally
		{
			this.unlockCanvas(canvas);
			this.frameCount += 1;
		}
	}
	
	/**
	 * Destroys every live enemy at once, drawing a small blast at each. Each one counts toward an
	 * upgrade, which here needs more than 10 kills. If no enemies remain to spawn, the custom map
	 * ends or the next level is shown after 1 s, where restartLevel checks its range. Otherwise
	 * spawning resumes after 3 s.
	 */
	void drawEnemyBlasts(Canvas canvas)
	{
		this.playSound(2);
		for (int i = 0; i < this.enemies.length; i++)
		{
			Tank tank = this.enemies[i];
			if (this.isAlive(tank))
			{
				if (canvas != null)
				{
				// The blast is offset a scaled 3 units up and left of the tank's corner.
				int dispX = tank.posX - (this.scaleX(3));
			    int dispY = tank.posY - (this.scaleY(3));
				this.drawSpriteRegion(canvas, dispX, dispY, this.bangWidth, this.bangHeight, this.blastSmall, 0, 0);
				}
				this.player.health++;
				if ((this.player.health > 10) && (this.player.kind2 < 3))
				{
					this.player.health = 0;
					this.player.kind2++;
				}
				this.enemies[i].reset();
			}
		}
		if (this.enemiesToSpawn == 0)
		{
			if (this.level.difficulty == 0)
			{
				this.finishLevel();
			}
			else
			{
				this.level.difficulty++;
				this.scheduleEvent(1000, "Timer_CrazyTank_ShowLevel");
				this.startTimer("Timer_CrazyTank_ShowLevel",1000);
			}
		}
		else
		{
			this.scheduleEvent(3000, "Timer_Enemy_Born");
			this.startTimer( "Timer_Enemy_Born",3000);
		}
	}

	long currentTimeMillis()
	{
		return System.currentTimeMillis();
	}

	void drawRivers(Canvas canvas)
	{
		for (int r = 0; r < 26; r++)
		{
			for (int c = 0; c < 26; c++)
			{
				int tileType = this.level.grid[r][c];

				if (tileType == ObjectType.OBJ_RIVER.ordinal())
				{
					int srcX = ((tileType - 1) * GameScreen.tileWidth);
					this.drawSpriteRegion(canvas, this.level.area.x + (GameScreen.tileWidth * c), 
							              this.level.area.y + (GameScreen.tileHeight * r), GameScreen.tileWidth, GameScreen.tileHeight, 
							              this.tileSheet, srcX, 0);
				}
			}
		}
	}

	void onFirePressed()
	{
		if (this.fireBullet(this.player))
		{
			this.playSound(1);
		}
	}

	/**
	 * Moves the player one step while a direction is held, unless a live enemy lies one step
	 * ahead.
	 */
	void updateFireState(Canvas canvas)
	{
		if (this.player.getVisible())
		{
			for (int i = 0; i < this.enemies.length; i++)
			{
				if ( (this.isAlive(this.enemies[i]))
						&& (this.probeCollision(this.player, this.enemies[i])))
					return;
			}
			this.advanceMover(this.player);
		}
	}

	/**
	 * Shows a one-button end dialog only once per game, using gameOverShown. One of two fixed
	 * messages is chosen by whether the level number is outside 0 to 100, and the state is set to
	 * 4.
	 */
	void showGameEnd()
	{
		if (!this.gameOverShown)
		{
			String message;
			if (this.isInvalidLevel(this.level.difficulty)==true)
			{
				message = "恭喜你通关了！";
			} else{
				message= "游戏结束！";
			}
			this.activity.showMessageDialog(message,  new ReturnClickListener(this) , false);
			this.gameOverShown = true;
			this.gameState = 4;
		}
	}

	/**
	 * Like showGameEnd, but the message also includes the score. The dialog has positive and
	 * negative buttons and cannot be dismissed by touching outside it or by pressing back.
	 */
	void showResultDialog()
	{
		if (!this.gameOverShown)
		{
			String message;
			if (this.isInvalidLevel(this.level.difficulty)==true)
			{
				message = "恭喜你通关了！";
			} else{
				message= "游戏结束！";
			}
			message += "本次得分"+this.score+",是否上传本分数到排行榜？";
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle("信息提示");
	        builder.setMessage(message);
	        builder.setIcon(android.R.drawable.ic_dialog_info);
	        builder.setPositiveButton("上传",  new CommitScoreClickListener(this));
	        builder.setNegativeButton("取消", new DismissClickListener(this));
	        AlertDialog alertDialog = builder.create();  
	        alertDialog.setCanceledOnTouchOutside(false) ;
	        alertDialog.setCancelable(false) ;
	        alertDialog.show(); 
			this.gameOverShown = true;
			this.gameState = 4;
		}
	}
	
    /**
     * Posts message 8 for a custom-map game and 4 otherwise.
     */
    public void onRetry()
	{
		this.releaseSounds();
		this.gameOverShown = false;
		if(this.level.difficulty == 0){
		  this.activity.uiHandler.sendEmptyMessage(8) ;
		}else{
		  this.activity.uiHandler.sendEmptyMessage(4);
		}
	}

	/**
	 * Draws one step of the player's respawn blast straight onto the surface, outside the main
	 * loop.
	 */
	void drawPrepareFrame()
	{
		Canvas canvas = null;
		try
		{
			canvas = this.lockCanvas();
			if (canvas != null) 
				this.drawSpawnAnimation(canvas);
		}
		catch (Exception e) { }
		finally
		{
			this.unlockCanvas(canvas);
		}
	}

	void finishRound()
	{
		this.finishLevel();
	}

	int randomInt()
	{
		// Returns 0 to 255. Callers take a remainder to choose among 3 entrances, 4 directions, 6
		// bonus types or a 0 to 99 roll.
		return new Random().nextInt(256);
	}

	/**
	 * The offsets are remainders of randomInt, so each one is below both 256 and the free space
	 * left after the sprite's size. The bonus lasts 200 frames, counted down by tickBonusTimer.
	 */
	void spawnBonus()
	{
		int dispX = this.level.area.x + (this.randomInt() %
				                    (this.level.area.width - this.spriteWidth)
				                   );
		int dispY = this.level.area.y + (this.randomInt() %
				                    (this.level.area.height - this.spriteHeight)
				                   );

		this.placeSprite(this.bonus, this.spriteWidth, this.spriteHeight, dispX, dispY, true);
		this.bonus.bonusType = BonusType.values()[this.randomInt() % 6];
		this.bonus.timer = 200;
		this.playSound(9);
	}

	public int getPendingBonus()
	{
		return this.pendingBonus;
	}

}
