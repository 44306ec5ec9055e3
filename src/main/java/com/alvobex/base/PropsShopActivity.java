/*
 * Base screen of the prop shop, built on the payment activity class. setupShop loads the layout,
 * draws a composite title bar, attaches the item click listener and asks the subclass to fill the
 * table through bindTable; refreshTable clears the table and fills it again. showPropDialog
 * records the chosen index and shows a buy/cancel/use dialog whose text includes the count from
 * getPropCount. One dialog builder is created in onCreate and reused for every dialog.
 */
package com.alvobex.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.widget.ImageView;

import com.pay.platform.EGamePlatformPay;
import com.alvobex.base.crazytank.R;
import com.alvobex.ui.widget.listview.UITableView;

public abstract  class PropsShopActivity  extends EGamePlatformPay{
	private UITableView tableView;
	
	OnMoveListener panel = null;

	//切换item时出现的相关对话框
	private int selectedIndex = 0; //确定当前选的是哪一项
	/**
	 * Created once in onCreate and reused by every showPurchaseDialog call, so that call needs
	 * onCreate to have run.
	 */
	private android.app.AlertDialog.Builder dialogBuilder = null; 
	private AlertDialog dialog = null;
	
	/**
	 * Indexed by prop index 0 to 4 in this order; "#1" is replaced by the owned count, so a count
	 * of 3 turns "1元#1个" into "1元3个". Any other index throws ArrayIndexOutOfBoundsException.
	 */
	private static final String itemDescriptions [] = {
		"坦克：奖励玩家一条命\n价格：1元#1个",
		
		"时钟：暂时冻结屏幕敌人\n价格：1元#1个",
		
		"铁镐：基地暂时加钢板\n价格：1元#1个",
		
		"手雷：屏幕敌人全灭\n价格：1元#1个",
		
		"头盔：玩家暂时无敌\n价格：1元#1个"
	};
	
	private Bitmap buildTitleBitmap(){
		Matrix matrix = new Matrix();  
		Bitmap back = this.loadBitmap(R.drawable.top_bar_bk);
		Bitmap title = this.loadBitmap(R.drawable.shop_title);
		Bitmap bt = this.loadBitmap(R.drawable.top_left_back_bt);

		
		// The bar spans the full screen width and is 44 design pixels high, scaled; on a 480 px
		// high screen, that is 66 px.
		Bitmap target = Bitmap.createBitmap(getScreenWidth(), this.scaleHeight(44), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(target);
		PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |   Paint.FILTER_BITMAP_FLAG);   
	    c.setDrawFilter(filter);
	    
	    int width = target.getWidth();
	    int height = target.getHeight();
	    // The background is stretched independently in each direction to fill the bar exactly.
	    matrix.setScale(width / (float)back.getWidth() , height / (float)back.getHeight());
	    Bitmap scaledBackBitmap = Bitmap.createBitmap(back, 0, 0, back.getWidth(), back.getHeight(), matrix, true); 
	    c.drawBitmap(scaledBackBitmap, 0, 0, null);
	    
	    //draw title
	    matrix.setScale(target.getHeight() * 20 / 44.0f / title.getHeight(), target.getHeight() * 20 / 44.0f / title.getHeight());
	    // The title is scaled uniformly so its height is 20/44 of the bar height (30 px in a 66 px
	    // bar), then centred both ways.
	    Bitmap scaledTitle = Bitmap.createBitmap(title, 0, 0, title.getWidth(), title.getHeight(), matrix, true);
	    c.drawBitmap(scaledTitle, (target.getWidth() - scaledTitle.getWidth()) / 2, (target.getHeight() - scaledTitle.getHeight()) / 2, null);
	    
	    //draw back bt
	    matrix.setScale(target.getHeight() * 30 / 44.0f / bt.getHeight(), target.getHeight() * 30 / 44.0f / bt.getHeight());
	    // The back button is 30/44 of the bar height (45 px in a 66 px bar).
	    Bitmap scaledBt = Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), matrix, true);
	    // Left offset is 15/480 of the bar width (25 px on 800 px), and the button is centred
	    // vertically.
	    c.drawBitmap(scaledBt, target.getWidth() * 15 / 480, (target.getHeight() - scaledBt.getHeight()) / 2, null);
		return target;
	}

	protected void refreshTable() {
		// The old rows are removed before bindTable adds new ones, and rebuild then redraws the
		// table.
		tableView.clear();
		bindTable(tableView);
		tableView.rebuild();
		
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	
	protected void setupShop(OnMoveListener panel){
		this.panel = panel;
		
		// findViewById below only finds views once this layout is set.
		setContentView(R.layout.props_shop);
		tableView = (UITableView)findViewById(R.id.tableView);
		//set up title bar
		ImageView titleView = (ImageView)findViewById(R.id.top_menu_imge);
		Bitmap title = buildTitleBitmap();
		titleView.setImageBitmap(title);

		// The click listener is attached before the first bind, so every row built by rebuild is
		// clickable.
		tableView.setClickListener(new ItemClickAdapter(this));
		bindTable(tableView);
		tableView.rebuild();
	}
	
	protected abstract void bindTable(UITableView tableView);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dialogBuilder = createDialogBuilder();
	}

	protected AlertDialog.Builder createDialogBuilder() {
		return new AlertDialog.Builder(this);
	}

	public void showPurchaseDialog(String msg, DialogInterface.OnClickListener buyHandler){
		// Each call overwrites the settings left by the previous call on the shared builder.
		dialogBuilder.setTitle("信息提示");
		dialogBuilder.setMessage(msg);
		dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuilder.setPositiveButton("购买", buyHandler);
		// All three buttons share one handler, so it has to use the which argument to tell buy,
		// cancel and use apart.
		dialogBuilder.setNegativeButton("取消", buyHandler);
		dialogBuilder.setNeutralButton("使用", buyHandler);
		// Holds only the most recently shown dialog.
		dialog = dialogBuilder.create();
		dialog.show();
	}

	@SuppressWarnings("deprecation")
	protected void showPropDialog(int index){
		// The index is stored before the dialog opens, so code reacting to the dialog can read it
		// through getSelectedIndex.
		setSelectedIndex(index);
		showPurchaseDialog(itemDescriptions[index].replace("#1", String.valueOf(getPropCount(index))), new BuyClickListener(this) );
	}
	
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
}
