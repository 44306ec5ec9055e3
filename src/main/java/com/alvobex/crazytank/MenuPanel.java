/*
 * Draws a menu view: a background, an optional panel, and the items cut from a strip bitmap into
 * itemCount equal rows, with hidden items left out and the rows below them moved up. Items count
 * from 1, and the selected one is drawn from a second strip with the same layout. Up and down keys
 * move the selection, wrapping at either end; center or enter fires onItemSelected and back fires
 * onBack. A touch selects the item on press and fires it on a lift over the selected item.
 * setItemCount must run before drawing, measuring or input, since those index hidden by item id.
 */
package com.alvobex.crazytank;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * 菜单界面的基类
 * Draws a background, an optional panel and a strip of items cut into equal rows; items count from
 * 1, and the selected one is drawn from the selected strip.
 */
public abstract class MenuPanel extends View {
	private Bitmap background = null;
	private Bitmap panel = null;
	private Bitmap items = null;
	private Bitmap selectedItems = null;
	/**
	 * Indexed by item id, so slot 0 is never used.
	 */
	private boolean[] hidden = null;
	private int itemCount = 1;
	private short selected = 1;
	private int offsetX = 0;
	private int offsetY = 0;
	private int menuX = 0;
	private int menuY = 0;
	private int panelX = 0;
	private int panelY = 0;
	/**
	 * When false, the key and touch handlers return false without acting.
	 */
	private boolean active = false;
	/**
	 * Gates only the items; the background and panel are drawn either way.
	 */
	private boolean visible = false;
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();

	public MenuPanel(Context context) {
		super(context);
	}

	/**
	 * 执行菜单项
	 * @param id 菜单项，从1开始
	 */
	public abstract void onItemSelected(int id);

	/**
	 * 返回键
	 */
	public abstract void onBack();

	/**
	 * @param panelId 面板图片资源，0 表示没有面板
	 */
	public void initItems(Bitmap background, Resources res, int style, int panelId, int itemsId, int selectedId) {
		this.background = background;
		// A panelId of 0 leaves panel null, and onDraw then skips it.
		panel = panelId == 0 ? null : BitmapFactory.decodeResource(res, panelId);
		items = BitmapFactory.decodeResource(res, itemsId);
		selectedItems = BitmapFactory.decodeResource(res, selectedId);
	}

	public void setItemCount(int count) {
		itemCount = count;
		// Sized count + 1 so ids 1..count index it directly; a new array also clears any earlier
		// hideItem.
		hidden = new boolean[count + 1];
	}

	public void hideItem(byte id) {
		hidden[id] = true;
	}

	public void setSelected(short id) {
		selected = id;
		invalidate();
	}

	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public void setMenuPosition(short x, short y) {
		menuX = x;
		menuY = y;
	}

	public void setPanelPosition(int x, int y) {
		panelX = x;
		panelY = y;
	}

	public Bitmap getPanelBitmap() {
		return panel;
	}

	public int getMenuWidth() {
		return items.getWidth();
	}

	/**
	 * Height of the items shown, hidden ones left out.
	 */
	public int getMenuHeight() {
		int shown = 0;
		for (int id = 1; id <= itemCount; id++) {
			if (!hidden[id])
				shown++;
		}
		// For example, 3 shown items 40 px high with offsetY 10 give 3*40 + 2*10 = 140, with gaps
		// only between rows.
		return shown * getItemHeight() + (shown - 1) * offsetY;
	}

	int getItemHeight() {
		// Integer division: a 200 px strip of 3 items gives 66, and the 2 px left at the bottom
		// are never drawn.
		return items.getHeight() / itemCount;
	}

	public void setActive(boolean flag) {
		active = flag;
	}

	public void setVisible(boolean flag) {
		visible = flag;
		invalidate();
	}

	public void refreshMenu() {
		invalidate();
	}

	public void releaseItems() {
		background = null;
		panel = null;
		items = null;
		selectedItems = null;
	}

	/**
	 * Places the rect on the given row of shown items.
	 */
	void setRowRect(Rect rect, int row) {
		// row counts shown rows, not ids; row 2 with menuX 20, offsetX 5, item height 40 and
		// offsetY 10 starts at x 30, y menuY + 100.
		int left = menuX + row * offsetX;
		int top = menuY + row * (getItemHeight() + offsetY);
		rect.set(left, top, left + items.getWidth(), top + getItemHeight());
	}

	/**
	 * 返回坐标下的菜单项，没有则返回0
	 */
	int findItem(int x, int y) {
		// Walks the items in the same order as onDraw, so the hit rows match the drawn rows.
		int row = 0;
		for (int id = 1; id <= itemCount; id++) {
			if (hidden[id])
				continue;
			setRowRect(dstRect, row++);
			if (dstRect.contains(x, y))
				return id;
		}
		return 0;
	}

	/**
	 * Moves the selection by step over the shown items, wrapping at either end.
	 */
	void moveSelection(int step) {
		int id = selected;
		// Steps past hidden items and stops if it comes back to the starting id, so with every
		// other item hidden the selection stays put; from id 1, step -1 wraps to itemCount.
		do {
			id += step;
			if (id < 1)
				id = itemCount;
			if (id > itemCount)
				id = 1;
		} while (hidden[id] && id != selected);
		setSelected((short) id);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (background != null)
			canvas.drawBitmap(background, 0, 0, null);
		if (panel != null)
			canvas.drawBitmap(panel, panelX, panelY, null);
		if (visible && items != null) {
			int row = 0;
			int h = getItemHeight();
			for (int id = 1; id <= itemCount; id++) {
				if (hidden[id])
					continue;
				// Reads row id - 1 of the strip: id 2 with h 40 reads y 40 to 80, from whichever
				// strip is drawn.
				srcRect.set(0, (id - 1) * h, items.getWidth(), id * h);
				setRowRect(dstRect, row);
				canvas.drawBitmap(id == selected ? selectedItems : items, srcRect, dstRect, null);
				row++;
			}
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!active)
			return false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			moveSelection(-1);
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			moveSelection(1);
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			onItemSelected(selected);
			return true;
		case KeyEvent.KEYCODE_BACK:
			onBack();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!active)
			return false;
		int id = findItem((int) event.getX(), (int) event.getY());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press that lands off the items leaves the selection alone, but the event is still
			// consumed.
			if (id != 0)
				setSelected((short) id);
			return true;
		case MotionEvent.ACTION_UP:
			// ACTION_MOVE is not handled, so the selection stays on the pressed item, and lifting
			// over a different item fires nothing.
			if (id != 0 && id == selected)
				onItemSelected(id);
			return true;
		}
		return true;
	}
}
