/*
 * Activity that runs the tank game as a set of screens, each identified by an int state.
 * showScreen releases the screen being left through releaseScreen, records the old state as the
 * previous one, builds the new screen lazily in ensureScreen and shows it; state 7 is the props
 * shop, set up through setupShop. propsModel holds the counts of five props, loaded for the shop
 * table and saved when a prop is used. The lifecycle callbacks pause and resume the current screen
 * and store state, previous state and either the running game or the edited level so a recreated
 * activity can return to them.
 */
package com.alvobex.crazytank;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.cmgame.billing.api.GameInterface;

import com.alvobex.base.PropsShopActivity;
import com.alvobex.base.crazytank.R;
import com.alvobex.ui.widget.listview.UITableView;

/**
 * 实现坦克的主类 
 * 消费者--道具商店控制类
 *
 */



public class CrazyTankActivity extends PropsShopActivity {
	
	/**
	 * Static so screens can read the size; filled by readScreenSize during onCreate.
	 */
	public static int screenWidth;
	/**
	 * Both sizes come from the default display, read before the first screen is built.
	 */
	public static int screenHeight;

    /**
     * appStatus is the shown screen's state and appPreStatus the state it was entered from; both
     * are set only through setState and setPreState.
     */
    private int appStatus;
    private int appPreStatus;
    private boolean paused = false;
	public byte enemyCount = 10;
	//道具系统模型
    PropsStorage propsModel = null;

    //各个游戏界面
    StartMenu startMenu = null;
    SplashView logoScreen = null;
    VolumeSliderView optionScreen = null;
    MainMenu mainMenu = null;
    LevelScreen levelScreen = null;
    SoundMenu soundMenu = null;
    SplashWnd splashScreen = null;

    EditMapMenu editMapMenu = null;
    GameScreen gameScreen = null;
    GameView mapEditor = null;
    EndScreen endScreen = null;
    
    public Handler uiHandler = new MessageHandler(this);

    /**
     * 确保游戏主画面已创建
     */
    public boolean ensureGameScreen() {
        // The check after construction always yields true, so callers can use the game screen
        // right away.
        if (gameScreen == null) {
            gameScreen = new GameScreen(this);
        }
        return gameScreen != null;
    }
    
    /**
     * 实例化一个道具模型，并且返回更新状态
     */
    protected boolean initModel() {
        //尚无界面状态
        setState(-1);
        //读取屏幕尺寸
        readScreenSize();
        // State -1 makes the first showScreen see a change, and releaseScreen(-1, n) falls to
        // default and releases nothing.
        paused = false;
        //道具系统模型实例化，并且返回状态
        propsModel = new PropsStorage(this);
        propsModel.loadDefaults();
        return propsModel != null;
    }
    /**
     * 读取屏幕尺寸
     */
    protected void readScreenSize() {
        screenWidth = getWindow().getWindowManager().getDefaultDisplay()
                                 .getWidth();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay()
                                  .getHeight();
    }
    /**
     * 释放所有界面和道具模型
     */
    protected void releaseAll() {
        // State code 20 releases every screen through releaseScreens.
        releaseScreen(20, 20);
        propsModel = null;
    }

    /**
     * 返回当前界面状态
     */
    public int getState() {
        return appStatus;
    }

    /**
     * 返回之前的界面状态
     */
    public int getPreState() {
        return appPreStatus;
    }

    /**
     * The shop has no entry in ensureScreen; showScreen reaches it only through this method.
     */
    protected void showShop() {
    	setupShop(new ActivityEventListener(this));
    	if(isTestMode())
    	{
    		showMessageDialog("Demo版道具无限制！关卡10关！",null,true);
    	}
    }
    /**
     * 返回道具商品的模型
     * 没有对象就创建
     * @return 道具商品的模型
     */
    protected PropsStorage isSending() {
    	// Unlike initModel, a model created here is not loaded from storage.
    	if(propsModel==null)
    	{
    		propsModel = new PropsStorage(this);
    	}
        return propsModel;
    }
    
    /**
     * 释放所有坦克的界面
     */
    protected void releaseScreens() {
        // Releases every screen field that is set and nulls it; the option screen is freed with
        // recycle instead of release.
        if (logoScreen != null) {
            logoScreen.release();
            logoScreen = null;
        }

        if (optionScreen != null) {
            optionScreen.recycle();
            optionScreen = null;
        }

        if (splashScreen != null) {
            splashScreen.release();
            splashScreen = null;
        }

        if (mainMenu != null) {
            mainMenu.release();
            mainMenu = null;
        }

        if (soundMenu != null) {
            soundMenu.release();
            soundMenu = null;
        }

        if (gameScreen != null) {
            gameScreen.release();
            gameScreen = null;
        }

        if (levelScreen != null) {
            levelScreen.release();
            levelScreen = null;
        }

        if (startMenu != null) {
            startMenu.release();
            startMenu = null;
        }

        if (endScreen != null) {
            endScreen.release();
            endScreen = null;
        }

        if (mapEditor != null) {
            mapEditor.release();
            mapEditor = null;
        }

        if (editMapMenu != null) {
            editMapMenu.release();
            editMapMenu = null;
        }
    }
    
    /**
     * 离开preStatus状态时释放对应的界面
     */
    protected void releaseScreen(int preStatus, int newStatus) {
        // Only the screen of the state being left is released, except where noted: 9 keeps the
        // map editor when going to 8 and drops the game only when going to 3; 10 keeps everything
        // when going to 7 so the game survives the shop.
        switch (preStatus) {
        // States 5, 7 and 8 have no case here, so leaving the game, the shop or the map editor
        // releases nothing.
        case 0:
            if (logoScreen != null) {
                logoScreen.release();
                logoScreen = null;
            }
            break;

        case 1:
            if (optionScreen != null) {
                optionScreen.recycle();
                optionScreen = null;
            }
            break;

        case 2:
            if (splashScreen != null) {
                splashScreen.release();
                splashScreen = null;
            }
            break;

        case 3:
            if (mainMenu != null) {
                mainMenu.release();
                mainMenu = null;
            }
            break;

        case 4:
            if (startMenu != null) {
                startMenu.release();
                startMenu = null;
            }
            break;

        case 9:
            // State 9 also owns the map editor, which state 8 keeps using.
            if (newStatus != 8 && mapEditor != null) {
                mapEditor.release();
                mapEditor = null;
            }
            if (newStatus == 3 && gameScreen != null) {
                gameScreen.release();
                gameScreen = null;
            }
            if (editMapMenu != null) {
                editMapMenu.release();
                editMapMenu = null;
            }
            break;

        // Examples: 10 to 4 frees the game and the level screen, 10 to 5 frees only the level
        // screen, and 10 to 7 frees neither.
        case 10:
            if (newStatus != 7) {
                if (newStatus == 4 && gameScreen != null) {
                    gameScreen.release();
                    gameScreen = null;
                }
                if (levelScreen != null) {
                    levelScreen.release();
                    levelScreen = null;
                }
            }
            break;

        case 11:
            if (soundMenu != null) {
                soundMenu.release();
                soundMenu = null;
            }
            break;

        case 12:
            if (endScreen != null) {
                endScreen.release();
                endScreen = null;
            }
            break;

        case 20:
        	releaseScreens();
        	break;

        default:
            break;
        }
        //释放多余的Bitmap对象
        System.gc();
    }
    
    /**
     * Counts are reloaded before the rows are built. Rows 0 to 4 follow prop indexes 0 to 4, the
     * same indexes useProp and the row click use.
     */
    @Override
    protected void bindTable(UITableView table) {
    	//保证一定会实例化道具模型
    	if(propsModel==null) {
    		propsModel = new PropsStorage(this);
    	}
    	//读取5个道具的数量
    	propsModel.loadDefaults();
    	//5个道具，图片 价钱
        table.addCell(loadBitmap(R.drawable.bonus1), getItemName(0), "X"+ propsModel.props[0],"奖励一条命","1元"+ getPropCount(0)+"个",
        					R.drawable.chevron);
        table.addCell(loadBitmap(R.drawable.bonus2), getItemName(1), "X" + propsModel.props[1],"暂停屏幕敌人","1元"+ getPropCount(1)+ "个",
        					R.drawable.chevron);
        table.addCell(loadBitmap(R.drawable.bonus3), getItemName(2), "X" + propsModel.props[2], "基地暂时加钢板", "1元"+ getPropCount(2) + "个",
        					R.drawable.chevron);
        table.addCell(loadBitmap(R.drawable.bonus4), getItemName(3), "X" + propsModel.props[3],"屏幕敌人全灭","1元"+getPropCount(3)+"个",
        					R.drawable.chevron);
        table.addCell(loadBitmap(R.drawable.bonus5), getItemName(4), "X" + propsModel.props[4],"暂时无敌","1元" + getPropCount(4)+ "个",
        					R.drawable.chevron);
    }

    @Override
    protected void doPay() {
    	//读取道具数据
        PropsStorage propsSender = isSending();
        // Reloads the stored counts into the model.
        if(propsSender != null)
        {
            propsSender.loadDefaults();
        }
    }

    @Override
    protected boolean isPropAvailable(int index) {
    	PropsStorage propsSender = isSending();
    	// Delegates to upgradeProp for the prop at the given row.
    	return propsSender == null ? false : propsSender.upgradeProp(index);
    }
    
    @Override
    protected void rollbackPay() {
    	PropsStorage propsSender = isSending();
    	//保存模型数据所有的改变
        if(propsSender != null)
        {
            // Writes the model's counts back to storage.
            propsSender.saveDefaults();
        }
    }

    @Override
    protected void onScreenPause() {
        // Fields are dereferenced without null checks; each state is expected to have its screen
        // built by showScreen.
        switch (getState()) {
        case 0:
        	logoScreen.pause();
        	break;
        case 2:
        	splashScreen.pauseSplash();
        	break;
        case 5:
        	gameScreen.pauseGame();
            break;
        case 12:
        	endScreen.pause();
        	break;
        default:
            break;
        }
    }

	/**
	 * 生成分享用的图片
	 * screenWidth 屏幕宽度
	 * screenHeight 屏幕高度
	 */
	public Bitmap createShareBitmap(boolean withShareButton) {
		// Draws an image of the main menu at screen size: black background, the title for the
		// current channel, then the bottom image, and a share button for channel 3 when requested.
		Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Rect srcRect = new Rect();
		Rect dstRect = new Rect();
		if(bitmap==null) {
			return null;
		}
		Bitmap mainupBitmap = loadBitmap(R.drawable.mainmenu_no);
		Bitmap maincenBitmap = null;
		if(getChannel()==1) {
			maincenBitmap = loadBitmap(R.drawable.game_name_title_crazytank);
		} else {
			maincenBitmap = loadBitmap(R.drawable.game_name_title_crazytank1990);
		}
		Bitmap maindownBitmap = loadBitmap(R.drawable.mainbk_down);
		
		// Splits the height left after the three images in half; with height 480 and images 200,
		// 80 and 100 tall, gap is 50 and titleBottom is 250.
		int gap = (screenHeight - maincenBitmap.getHeight()
				- maindownBitmap.getHeight() - mainupBitmap.getHeight()) / 2;

		int titleBottom = gap + maincenBitmap.getHeight();

		canvas.drawColor(Color.BLACK);
		srcRect.set(0, 0, maincenBitmap.getWidth(), maincenBitmap.getHeight());
		// A title narrower than the screen keeps its own width and is centred horizontally,
		// otherwise it is stretched to full width.
		if (maincenBitmap.getWidth() < screenWidth) {
			// The title is centred vertically within 0 to titleBottom when there is room. With
			// titleBottom 250 and a 200 px title it spans 25 to 225; otherwise it is squeezed into
			// that band.
			if (titleBottom > maincenBitmap.getHeight()) {
				dstRect.set(
						(screenWidth - maincenBitmap.getWidth()) / 2,
						(titleBottom - maincenBitmap.getHeight()) / 2,
						(screenWidth - maincenBitmap.getWidth()) / 2
								+ maincenBitmap.getWidth(),
						(titleBottom - maincenBitmap.getHeight()) / 2
								+ maincenBitmap.getHeight());
			} else {
				dstRect.set((screenWidth - maincenBitmap.getWidth()) / 2, 0,
						(screenWidth - maincenBitmap.getWidth()) / 2
								+ maincenBitmap.getWidth(), titleBottom);
			}
		} else if (titleBottom > maincenBitmap.getHeight()) {
			dstRect.set(0, (titleBottom - maincenBitmap.getHeight()) / 2, screenWidth, (titleBottom
					- maincenBitmap.getHeight()) / 2 + maincenBitmap.getHeight());
		} else {
			dstRect.set(0, 0, screenWidth, titleBottom);
		}

		canvas.drawBitmap(maincenBitmap, srcRect, dstRect, null);
		// menuBottom is where the area below the title plus the mainmenu_no image height ends; the
		// bottom image is centred in what remains or stretched to the bottom edge.
		int menuBottom = titleBottom + mainupBitmap.getHeight();

		srcRect.set(0, 0, maindownBitmap.getWidth(), maindownBitmap.getHeight());
		// With more room below menuBottom than the bottom image needs, the image is centred there;
		// otherwise it is stretched from menuBottom to the screen bottom.
		if (screenHeight - menuBottom > maindownBitmap.getHeight()) {
			dstRect.set((screenWidth - maindownBitmap.getWidth()) / 2,
					(screenHeight - menuBottom - maindownBitmap.getHeight()) / 2 + menuBottom,
					(screenWidth - maindownBitmap.getWidth()) / 2
							+ maindownBitmap.getWidth(), menuBottom + (screenHeight - menuBottom - maindownBitmap.getHeight()) / 2
							+ maindownBitmap.getHeight());
		} else {
			dstRect.set((screenWidth - maindownBitmap.getWidth()) / 2, menuBottom,
					(screenWidth - maindownBitmap.getWidth()) / 2
							+ maindownBitmap.getWidth(), screenHeight);
		}

		canvas.drawBitmap(maindownBitmap, srcRect, dstRect, null);
		if(withShareButton && getChannel()==3) 
		{
			canvas.drawBitmap(loadBitmap(R.drawable.btn_share), 10f, 10f, null);
		}
		return bitmap;

	}

    @Override
    protected void onScreenResume() {
        switch (getState()) {
        case 0:
        	logoScreen.resume();
        	break;
        case 2:
        	// Resuming on the splash screen dismisses it rather than resuming it.
        	splashScreen.dismiss();
        	break;
        case 5:
        	gameScreen.onResume();
            break;
        case 7:
        	// Returning to the shop refreshes the table so the counts match storage.
        	refreshTable();
        	break;
        case 12:
        	endScreen.resume();
        	break;
        default:
            break;
        }
    }

    @Override
    protected void showRetryPrompt() {
    	// In the game, level, sound and end states the game is shut down and message 3 is sent to
    	// uiHandler. The shop does the same only when it was not entered from state 3.
    	switch (getState()) {
        case 5:
        case 10:
        case 11:
        case 12:
        	if (gameScreen != null) {
                gameScreen.shutdown();
            }
            uiHandler.sendEmptyMessage(3);
        	break;
        case 7:
        	if(getPreState()!=3) {
        		if (gameScreen != null) {
                    gameScreen.shutdown();
                }
                uiHandler.sendEmptyMessage(3);
        	}
        	break;
        default:
            break;
        }
    }
    
    //更改当前游戏界面状态
    protected void setState(int newstatus) {
        appStatus = newstatus;
    }
    //更改之前游戏的状态
    protected void setPreState(int newprestatus) {
        appPreStatus = newprestatus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("MainActivity", "onCreate");
        //设置游戏的横竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //分配实例化游戏内存模型数值,载入道具本地存档
        initModel();
        // Channel 1 starts at the logo screen and channel 3 at the splash screen, after storing
        // the billing SDK's music setting; every other channel starts at state 1.
        switch (getChannel()) {
        case 1:
    		showScreen(0);
    		break;
    	case 2:
    		showScreen(1);
    		break;
    	case 3:
    		//按计费SDK的设置判断背景音乐是否开启
    		saveConfig(GameInterface.isMusicEnabled());
    		showScreen(2);
    		break;
    	default:
    		showScreen(1);
    		break;
    	}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v("MainActivity", "onDestroy");
        // Releases every screen through state code 20 and drops the props model.
        releaseAll();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //状态7时拦截菜单键、主页键和返回键
        if (getState() == 7) {
            if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME
                    || keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
		if (getState() == 7) {
			if (keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_HOME) {
				// A first back-key release leaves the shop by sending the previous state's code to
				// uiHandler. Menu and home releases stay consumed, since result remains true.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					uiHandler.sendEmptyMessage(getPreState());
				} else {
					result = super.onKeyUp(keyCode, event);
				}
			}
		} else {
			result = super.onKeyUp(keyCode, event);
		}
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("MainActivity", "onPause");
        // The flag lets onResume run the resume path only after a real pause. onScreenPause is
        // skipped when the base class's onPauseEvent returns true.
        paused = true;
        if(!onPauseEvent()){
            onScreenPause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Log.v("MainActivity", "onRestart");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.v("MainActivity", "onRestoreInstanceState");

        int oldstate = getState();
        setState(savedInstanceState.getInt("AppStatus"));
        setPreState(savedInstanceState.getInt("AppPreStatus"));
        switch (getState()) {
        // A saved game, level or sound state reloads the game from the temp file and opens the
        // level screen with previous state 5. If the saved state was 10, showScreen changes
        // nothing, so the explicit 5 is what remains.
        case 5:
        case 10:
        case 11:
        	if (gameScreen == null) {
                gameScreen = new GameScreen(this);
            }

            gameScreen.loadGame("gamesavetemp.dat");
            setPreState(5);
            showScreen(10);
            break;
        case 7:
        	// A shop opened from the level screen also needs the saved game back before the shop
        	// is shown again.
        	if (getPreState() == 10) {
                if (gameScreen == null) {
                    gameScreen = new GameScreen(this);
                }

                gameScreen.loadGame("gamesavetemp.dat");
            }
            // 继续执行default
        default:
        	// Since state already equals the saved value, showScreen releases nothing and keeps
        	// the restored previous state.
        	if (getState() != oldstate) {
        		showScreen(getState());
        	}
        	break;
        case 8:
        case 9:
        	// A saved 8 keeps previous state 4. A saved 9 goes through releaseScreen(9, 8), which
        	// keeps the map editor, and showScreen then records 9 as the previous state.
        	setPreState(4);
        	showScreen(8);
        	break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("MainActivity", "onResume");
        if (paused) {
            if(!onResumeEvent()) {
            	onScreenResume();
            }
            paused = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.v("MainActivity", "onSaveInstanceState");
        int savedState = getState();
        switch (getState()) {
        // Only states whose restore path reloads gamesavetemp.dat write it here; states 8 and 9
        // save the edited level instead.
        case 5:
        case 10:
        case 11:
        	if (gameScreen != null) {
                gameScreen.saveGame("gamesavetemp.dat");
            }
            break;
        case 7:
        	if (getPreState() == 10 && gameScreen != null) {
				gameScreen.saveGame("gamesavetemp.dat");
			}
        	break;
        case 8:
        case 9:
        	if (mapEditor != null) {
                mapEditor.saveLevel();
            }
        	break;
        case 12:
        	// Assumes gameScreen is non-null in state 12; level 0 restores to state 8, others to
        	// 4, so the end screen itself is never restored. Only the saved state changes: the end
        	// screen goes on if the activity is not destroyed.
        	if (gameScreen.level.difficulty == 0) {
        		savedState = 8;
        		break;
        	}
        	savedState = 4;
        	break;
        default:
        	break;
        }

        outState.putInt("AppStatus", savedState);
        // The previous state is stored unchanged, even when the saved state was rewritten for
        // state 12.
        outState.putInt("AppPreStatus", getPreState());
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.v("MainActivity", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.v("MainActivity", "onStop");
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
        boolean result;

        if (getState() == 7) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // In the shop, a touch in the scaled 80x45 top-left corner leaves it the same way the
            // back key does.
            if (x < scaleWidth(80) && y < scaleHeight(45)) {
                uiHandler.sendEmptyMessage(getPreState());
                result = true;
            } else {
                result = super.onTouchEvent(event);
            }
        } else {
            result = super.onTouchEvent(event);
        }

        return result;
    }
	
	/**
	 * 显示不同游戏界面逻辑和状态
	 * @param newstate 新的界面状态
	 */
	public void showScreen(int newstate) {
		// Showing the current state again skips the release and keeps the previous state, but
		// still sets the content view.
		if (getState() != newstate) {
			releaseScreen(getState(), newstate);
			setPreState(getState());
			setState(newstate);
		}

		// ensureScreen always returns true, so this branch always runs.
		if (ensureScreen(newstate)) {
			switch (newstate) {
			case 0:
				setContentView(logoScreen);
				break;
			case 1:
				setContentView(optionScreen);
				break;
			case 2:
				setContentView(splashScreen);
				break;
			case 3:
				setContentView(mainMenu);
				break;
			case 4:
				setContentView(startMenu);
				break;
			case 5:
				setContentView(gameScreen.getRenderer());
				break;
			case 7:
				showShop();
				break;
			case 8:
				setContentView(mapEditor);
				break;
			case 9:
				setContentView(editMapMenu);
				break;
			case 10:
				setContentView(levelScreen);
				break;
			case 11:
				setContentView(soundMenu);
				break;
			case 12:
				setContentView(endScreen);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 使用道具，并且响应道具的功能
	 * @param index 获得了的道具
	 */
	protected void useProp(int index) {
		//Demo版道具数量固定为10
		if(isTestMode()) {
			// In demo mode the count is reset to 10 before every use, so the zero-count message
			// never appears.
			propsModel.props[index] = 10;
		} 
		//道具的数量大于0，并且是从游戏界面进入的
		if (propsModel.props[index] > 0 && getPreState() == 10) {
			// A pending bonus of 6 means no item is pending; any other value means one is
			// already waiting to be applied.
			if (gameScreen.getPendingBonus() != 6) {
				showMessageDialog("你已经成功用了一个道具游戏！一次只能用一个道具，请先返回游戏！", null, true);
			} else {
				// Example: a count of 3 drops to 2 and is saved, then the table refreshes and the
				// game receives the prop index as its pending bonus.
				propsModel.props[index]--;
				//道具保存成功，重设游戏的基本状态，道具退出坦克
				if (propsModel.saveDefaults()) {
					refreshTable();
					gameScreen.setPendingBonus(index);
					showMessageDialog("道具使用成功！返回游戏！", null,false);
				} else {
					// If saving fails the stored counts are reloaded. Only if that also fails is
					// the decrement undone by hand.
					if (!propsModel.loadDefaults()) {
						propsModel.props[index]++;
					}
					showMessageDialog("使用道具失败！", null, true);
				}
			}
		}else if(getPreState()!=10) {
			showMessageDialog("游戏开始后才能使用道具！", null,true);
		}else if(propsModel.props[index]<=0) {
			showMessageDialog("此道具数量为0，你需要先购买才能使用！", null,true);
		}
	}
	/**
	 * 确保对应的界面已经实例化
	 * @param screen 界面状态
	 * @return 已经实例化了
	 */
	protected boolean ensureScreen(int screen) {
		switch (screen) {
		case 0:
			if (logoScreen == null) {
				logoScreen = new SplashView(this);
			}
			break;
		case 1:
			if (optionScreen == null) {
				optionScreen = new VolumeSliderView(this);
			}
			break;
		case 2:
			if (splashScreen == null) {
				splashScreen = new SplashWnd(this);
			}
			break;
		case 3:
			if (mainMenu == null) {
				mainMenu = new MainMenu(this);
			}
			break;
		case 4:
			if (startMenu == null) {
				startMenu = new StartMenu(this);
			}
			break;
		case 5:
			if (gameScreen == null) {
				gameScreen = new GameScreen(this);
			}
			break;
		case 8:
			if (mapEditor == null) {
                mapEditor = new GameView(this);
            }
        	break;
		case 9:
			if (editMapMenu == null) {
				editMapMenu = new EditMapMenu(this);
			}
			break;
		case 10:
			if (levelScreen == null) {
				levelScreen = new LevelScreen(this);
			}
			break;
		case 11:
            if (soundMenu == null) {
                soundMenu = new SoundMenu(this);
            }
        	break;
		case 12:
			if(endScreen == null) {
				endScreen = new EndScreen(this);
			}
			break;
		default:
			break;
		}
		// States without a case, such as 7, create nothing and still return true.
		return true;
	}
}
