/*
 * Base activity for the game's screens. onCreate binds the application object, posts an ongoing
 * status-bar notification and makes the window full-screen without a title; onDestroy and exitApp
 * cancel that notification. Bitmaps are loaded from resources and scaled by the ratio of the real
 * screen size to a 480x320 design size, and the screen size is cached after the first read. Key
 * events other than menu and home go first to the view passed to setContentView, then to the
 * default handling. Helpers show info and about dialogs, and saveConfig writes the sound setting
 * to a private file before handing it to the application.
 */
package com.alvobex.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alvobex.base.crazytank.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public abstract class BaseActivity extends Activity     {
	/*
	 * preferred screen width and height
	 */
	static public int designWidth = 480;
	static public int designHeight = 320;
	
	/**
	 * Screen capture stored by updateBackground; it stays null until that has been called.
	 */
	private Bitmap backgroundBitmap = null;
	private theApp app = null;
	/**
	 * Zero means "not read yet"; getScreenWidth and getScreenHeight fill these on first use.
	 */
	private int cachedWidth = 0;
	private int cachedHeight = 0;
	/**
	 * Root view recorded by setContentView; onKeyDown and onKeyUp forward keys to it when it is
	 * set.
	 */
	public View contentView = null; 
	
	/**
	 * 根据当前屏幕的高宽比例和默认的高宽比例，对原图进行缩放
	 * @param bitmap 原图
	 * @return 缩放的图像
	 */
	public Bitmap scaleBitmap(Bitmap bitmap){
        // Width and height are scaled independently, so the picture is stretched whenever the
        // screen is not 3:2. The false argument turns off bilinear filtering.
        return Bitmap.createScaledBitmap(bitmap,scaleWidth(bitmap.getWidth()), scaleHeight(bitmap.getHeight()), false);
	}

	public void setApp(theApp app) {
		this.app = app;
	}
	
	/**
	 * 显示一个对话框
	 * @param message 要显示的消息
	 * @param listener 此对话框的处理器
	 * @param cancelable 是否动态的消失，如果为否，此对话框一直持续到用户有选择
	 */
    public void showMessageDialog(String message,DialogInterface.OnClickListener listener,boolean cancelable){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("信息提示");
		builder.setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// A null listener is replaced by AlertDismissListener, whose click does nothing, so the
		// button then only closes the dialog.
		if(listener != null){
		    builder.setPositiveButton("确定", listener);
		}else {
			builder.setPositiveButton("确定", new AlertDismissListener(this));
		}
		AlertDialog dialog = builder.create();
		// When not cancelable, both the back key and touches outside are blocked, so only the
		// button closes the dialog.
		if (!cancelable){
			dialog.setCanceledOnTouchOutside(false); 
			dialog.setCancelable(false);
		}
		dialog.show();
    }

    /**
     * 子类应该返回自已的渠道
     * @return 渠道号
     */
	public abstract int getChannel();
	
	/**
	 * 返回当前的屏幕截图
	 * @param keepBackground 是否在截图上平铺透明底图
	 * @return 屏幕截图
	 */
	public Bitmap captureScreen(boolean keepBackground) {
		View view = getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		// The drawing cache holds the whole decor view, status-bar area included; the crop below
		// removes that area.
		Bitmap bmp = view.getDrawingCache();
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
		int statusBarHeight = frame.top;
		
		int width = getWindowManager().getDefaultDisplay().getWidth();  
		int height = getWindowManager().getDefaultDisplay().getHeight();  
		// The top of the visible frame is the status-bar height. For example, on an 800x480
		// display with a 25 px bar, the copy is taken from y=25 and is 800x455.
		Bitmap bp = Bitmap.createBitmap(bmp, 0, statusBarHeight, width, height - statusBarHeight);

		if (keepBackground && bp != null){
			Bitmap tile = loadBitmap(R.drawable.transparent);
			Canvas canvas = new Canvas(bp);
			// One extra column and row cover the part left after whole tiles. For example, an 800
			// px width with a 64 px tile gives 800/64 + 1 = 13 columns, reaching 832 px and
			// clipped at the edge.
			int columns = (bp.getWidth() / tile.getWidth()) + 1;
			int rows = (bp.getHeight() / tile.getHeight()) + 1;
			for (int column = 0; column < columns; ++column){
				for (int row = 0; row < rows; ++row){
					canvas.drawBitmap(tile, column * tile.getWidth(), row * tile.getHeight(), null);
				}
			}
		}
		// The cache was built only for this capture, so it is released before returning.
		view.destroyDrawingCache();
		return bp;
	}
	
	/**
	 * 持久化保存游戏配置
	 * @param soundEnabled 要保存的配置值
	 * @return 如果成功地保存了，返回真，否则为假
	 */
	public boolean saveConfig(boolean soundEnabled){
		// Result stays false when storage is short or when opening or writing fails, and
		// applyConfig runs only after a successful write, so the application's flag changes only
		// once the file has been written.
		boolean result = false;
		if(!hasEnoughStorage()){
			
		}else {
		    FileOutputStream fos = null;
		    ObjectOutputStream oos = null;
		    try {
				// MODE_PRIVATE replaces any earlier config.dat in the app's own files directory.
				fos = openFileOutput("config.dat", MODE_PRIVATE);
				if(fos != null){
					// The file holds the object-stream header followed by one boolean, so a reader
					// has to use ObjectInputStream.readBoolean.
					oos = new ObjectOutputStream(fos);
					oos.writeBoolean(soundEnabled);
					result = true;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					// Closing the object stream first flushes its buffered boolean into the file
					// stream before that stream is closed.
					if (oos != null){
						oos.close();
					}
					if (fos != null){
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (result){
				applyConfig(soundEnabled);
			}
		}
		return result;
	}

	/**
	 * 配置保存成功后，把新值交给应用
	 * @param soundEnabled 配置值
	 */
	public void applyConfig(boolean soundEnabled) {
		// getApp returns the object bound in onCreate, so this needs onCreate to have run.
		getApp().setSoundEnabled(soundEnabled);
	}
	
	public void updateBackground(boolean keepBackground){
		backgroundBitmap = captureScreen(keepBackground);
	}
	
	/**
	 * 显示帮助关于对话框
	 * @param id 欢迎词对应的资源ID
	 */
	public void showAboutDialog(int id) {
		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setTitle("帮助关于");
		// The message is the resource text with the version string appended, and placeholders are
		// then replaced throughout.
		String s = getResources().getString(id);
		
		String message = s + getVersion();

		String app_name = null; //程序的名称，用于替代<app_name_str>;
		String disclaimer = null;
		// Only channels 1, 2 and 3 set these values; the replace calls below need both to be
		// non-null.
		if (getChannel() == 1){
			app_name = getResources().getString(R.string.app_name);
			disclaimer = getResources().getString(R.string.disclaimer_egame);
			
		}else if (getChannel() == 2 || getChannel() == 3){
			app_name = getResources().getString(R.string.app_name);
			disclaimer = getResources().getString(R.string.disclaimer_mm);
		}
		
		// String.replace swaps every occurrence of each literal placeholder, including any inside
		// the appended version text.
		message = message.replace("app_name_str", app_name).replace("disclaimer_str", disclaimer);
		
		builder. setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_info);		
		builder.setPositiveButton("确定", new AboutDialogListener(this));
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * 返回指定图片资源的位图
	 * @param resId 资源id
	 * @return 位图
	 */
    public Bitmap loadBitmap(int resId){
    	return BitmapFactory.decodeResource(getResources(), resId);
    }
	
	/**
	 * 返回以设计分辩率为标准，缩放指定资源ID的位图
	 * @param resId 资源ID
	 * @return 缩放后的位图
	 */
	public Bitmap loadScaledBitmap(int resId) {
        Bitmap bitmap = loadBitmap(resId); 
        // Same result as scaleBitmap(loadBitmap(resId)).
        return Bitmap.createScaledBitmap(bitmap,scaleWidth(bitmap.getWidth()), scaleHeight(bitmap.getHeight()), false);
	}
	/**
	 * 根据设计分辩率与硬件分辩率来推算出对应的宽度
	 * @param sourceWidth 源图的宽度
	 * @return 缩放结果的宽度
	 */
	public int scaleWidth(int sourceWidth){
		// The int product is formed before the float division. For example, on an 800 px wide
		// screen a 64 px source gives 800*64/480 = 106.67, rounded up to 107.
		return (int) Math.ceil(getScreenWidth() * sourceWidth /(float)designWidth );
	}
	/**
	 * 根据设计分辩率与硬件分辩率来推算出对应的高度
	 * @param sourceHeight 源图的高度
	 * @return 缩放结果的高度
	 */
	public int scaleHeight(int sourceHeight){
		// Rounding up prevents gaps between tiles. For example, on a 480 px high screen a 44 px
		// source gives 480*44/320 = 66.
		return (int) Math.ceil(getScreenHeight() * sourceHeight / (float)designHeight);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The app is bound first so that later calls in this and subclass code can use getApp.
		setApp(((theApp) this.getApplication()));
		showNotification();
		// requestWindowFeature only works before content is added, so the window is configured
		// here, before any view is set.
		configureWindow();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the notification posted in onCreate, using the same id, 70179.
		cancelNotification();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		// Menu and home are always consumed here; other keys go to the content view, and if it
		// does not handle them, to the default handling (for example, back finishing the
		// activity).
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME){
			result = true;
		}else{
			if (contentView != null){
				result = this.contentView.onKeyDown(keyCode, event);
			}
		}
		
		if (!result){
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// Mirrors onKeyDown so that key-down and key-up handling stay in step.
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_HOME){
			result = true;
		}else{
			if (contentView != null){
				result = this.contentView.onKeyUp(keyCode, event);
			}
		}
		
		if (!result){
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
	
	/**
	 * 配置窗口，子类可以重写此行为
	 */
	public void configureWindow(){
	    //表示无标题显示,将标题栏去掉
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//表示设置全屏模式.将状态栏去掉
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);	
	}
	
	/**
	 * 在通知栏显示程序正在运行的常驻通知
	 */
	public void showNotification(){
		NotificationManager notifyMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.notify, 
				"程序正在运行", System.currentTimeMillis());
		// An ongoing notification cannot be swiped away; it stays until cancelled by id 70179.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
        //用户单击状态，回到应用程序的主窗口
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);  
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
        // Targets this activity's own class, so tapping the notification brings this screen back.
        notificationIntent.setComponent(new ComponentName(this.getPackageName(),this.getLocalClassName()));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  //以新任务启动，必要时重置任务
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        // Both branches set the same text; for a channel outside 1, 2 and 3, no title, text or
        // click action is set.
        if (getChannel() == 1){
        	notification.setLatestEventInfo(this, getResources().getString(R.string.app_name), "程序正在运行", 
                    contentIntent);
		}else if (getChannel() == 2 || getChannel() == 3){
			notification.setLatestEventInfo(this, getResources().getString(R.string.app_name), "程序正在运行", 
					contentIntent);
		}
		// Posting again with the same id replaces the existing notification instead of adding a
		// second one.
		notifyMgr.notify(70179, notification);	
	}
	 
	public void cancelNotification(){
		NotificationManager notifyMgr = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		notifyMgr.cancel(70179);

	}
	
	public String getVersion() {
		return this.getResources().getString(R.string.ver);
	}
	
	/**
	 * Save the root view
	 */
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		this.contentView = view;
	}
	
	public int getScreenWidth() {
		// Read only once per activity object, so later changes to the display size are not picked
		// up.
		if (cachedWidth == 0){
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			cachedWidth = metrics.widthPixels;			
		}
		return cachedWidth;
	}
	
	public int getScreenHeight() {
		if (cachedHeight == 0){
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			cachedHeight = metrics.heightPixels;		
		}
		
		return cachedHeight;
	}
	
	public void exitApp(){
		// Killing the process skips onDestroy, so the notification has to be cancelled before it.
		cancelNotification();
		android.os.Process.killProcess(android.os.Process.myPid()); 
	}
    
	public boolean hasEnoughStorage() {
		// StatFs reports the partition of the system root directory. Available bytes are converted
		// to KB, and more than 1 KB counts as enough; for example, 10 free blocks of 4096 bytes
		// give 40 KB, so the result is true.
		String path = Environment.getRootDirectory().getPath();	
	    StatFs stat = new StatFs(path);
	    long blockSize = stat.getBlockSize();
	    long availableBlocks = stat.getAvailableBlocks();
	    long blockCount = stat.getBlockCount();

	    long availableSpace = availableBlocks * blockSize / 1024;
		boolean enough = availableSpace > 1;
		return enough;
	}

	public theApp getApp() {
		return app;
	}
	
	public boolean isSoundEnabled(){
		// Depends on the application object bound in onCreate.
		return getApp().isSoundEnabled();		
	}

	public Bitmap getBackgroundBitmap() {
		return backgroundBitmap;
	}
	 
}
