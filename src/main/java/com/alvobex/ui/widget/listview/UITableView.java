/*
 * Builds a vertical grouped list. Items are queued in a list, then rebuild inflates one row per
 * item into buttonsContainer. It picks a top, middle, bottom or single layout by the item's
 * position so the group's edges are styled, then binds the item's data into that row. Clicks on
 * clickable rows reach clickListener through RowClickListener or ContentClickListener, carrying
 * the row index from the view's tag. rebuild only appends rows, so clear must run before
 * rebuilding a changed list.
 */
package com.alvobex.ui.widget.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvobex.base.crazytank.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UITableView extends LinearLayout
{
	/**
	 * Position counter that rebuild advances per row; bindItem passes this field on as the row
	 * index.
	 */
	private int index = 0;
	private LayoutInflater inflater;
	/**
	 * rebuild casts each entry to TableCell to record its layout, so the entries it builds must be
	 * TableCells.
	 */
	private List items = new ArrayList();
	private LinearLayout container;
	private LinearLayout buttonsContainer;
	ListItemListener clickListener;
	private boolean keepItemSelectState = false;

	public UITableView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, then attached here with fill-parent size.
		container = (LinearLayout) inflater.inflate(R.layout.list_container, null);
		addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// All rows are added to this inner layout, not to the table view itself.
		buttonsContainer = (LinearLayout) container.findViewById(R.id.buttonsContainer);
	}

	private void bindCell(View v, TableCell cell, int index)
	{
		// Icon priority: the resource id first, then the bitmap, and with neither the icon is
		// removed from the layout.
		if (cell.getIconRes() > -1)
		{
			((ImageView) v.findViewById(R.id.Icon_Image)).setImageResource(cell.getIconRes());
		} else if (cell.getIcon() != null)
		{
			((ImageView) v.findViewById(R.id.Icon_Image)).setImageBitmap(cell.getIcon());
		} else
		{
			((ImageView) v.findViewById(R.id.Icon_Image)).setVisibility(View.GONE);
		}

		if (cell.getTitle() != null)
		{
			((TextView) v.findViewById(R.id.Title)).setText(cell.getTitle());
			// Colour is applied only when the title itself is shown.
			if (cell.getTitleColor() > -1)
			{
				((TextView) v.findViewById(R.id.Title)).setTextColor(cell.getTitleColor());
			}
		} else
		{
			((TextView) v.findViewById(R.id.Title)).setVisibility(View.GONE);
		}

		if (cell.getSubtitle() != null)
		{
			((TextView) v.findViewById(R.id.Sub_Title)).setText(cell.getSubtitle());
		} else
		{
			((TextView) v.findViewById(R.id.Sub_Title)).setVisibility(View.GONE);
		}
		if (cell.getChevronTitle() != null)
		{
			((TextView) v.findViewById(R.id.Chevron_Title)).setText(cell.getChevronTitle());
		} else
		{
			((TextView) v.findViewById(R.id.Chevron_Title)).setVisibility(View.GONE);
		}

		if (cell.getChevronSubtitle() != null)
		{
			((TextView) v.findViewById(R.id.Chevron_Sub_Title)).setText(cell.getChevronSubtitle());
		} else
		{
			((TextView) v.findViewById(R.id.Chevron_Sub_Title)).setVisibility(View.GONE);
		}

		// INVISIBLE keeps the chevron's space in the row, while missing texts use GONE and take no
		// space.
		if (cell.getChevronRes() > -1)
		{
			((ImageView) v.findViewById(R.id.Chevron_Image)).setVisibility(View.VISIBLE);
			((ImageView) v.findViewById(R.id.Chevron_Image)).setImageResource(cell
					.getChevronRes());
		} else
		{
			((ImageView) v.findViewById(R.id.Chevron_Image)).setVisibility(View.INVISIBLE);
		}

		// Boxed Integer tag that the click listeners cast back to get the index.
		v.setTag(index);

		// Non-clickable cells get no listener, so taps on them are not forwarded.
		if (cell.isClickable())
		{
			v.setOnClickListener(new RowClickListener(this));
		}
	}

	private void bindItem(View v, ListItem item, int index)
	{
		if (item instanceof TableCell)
		{
			// Uses the field this.index, which rebuild keeps equal to the item's position.
			bindCell(v, (TableCell) item, this.index);
		} else if (item instanceof ViewItem)
		{
			bindViewItem(v, (ViewItem) item, this.index);
		}
	}

	private void bindViewItem(View v, ViewItem view, int index)
	{
		if (view.getView() != null)
		{
			LinearLayout itemContainer = (LinearLayout) v.findViewById(R.id.itemContainer);
			// Clears the container first so that only the item's own view is shown in it.
			itemContainer.removeAllViews();
			itemContainer.addView(view.getView());

			if (view.isClickable())
			{
				// The tag goes on the container because the listener is attached there, not on the
				// row.
				itemContainer.setTag(index);
				itemContainer.setOnClickListener(new ContentClickListener(this));
			}
		}
	}

	public void rebuild()
	{
		View v;
		index = 0;

		// With 3 items, positions 0, 1 and 2 get the top, middle and bottom layouts; with 2 items,
		// top and bottom. An empty list adds no rows.
		if (items.size() > 1)
		{
			for (Iterator i = items.iterator(); i.hasNext();)
			{
				ListItem item = (ListItem) i.next();

				if (index == 0)
				{
					// First item
					((TableCell) item).setLayoutId(R.layout.list_item_top);
					v = inflater.inflate(R.layout.list_item_top, null);
				} else if (index == items.size() - 1)
				{
					// Last Item
					((TableCell) item).setLayoutId(R.layout.list_item_bottom);
					v = inflater.inflate(R.layout.list_item_bottom, null);
				} else
				{
					// Middle Item
					((TableCell) item).setLayoutId(R.layout.list_item_middle);
					v = inflater.inflate(R.layout.list_item_middle, null);
				}
				bindItem(v, item, index);
				// Set after binding, because setOnClickListener also marks the view clickable.
				v.setClickable(item.isClickable());
				buttonsContainer.addView(v);
				index++;
			}
		} else if (items.size() == 1)
		{
			// A lone item gets the layout styled as both top and bottom; index stays 0.
			v = inflater.inflate(R.layout.list_item_single, null);
			ListItem item = (ListItem) items.get(0);
			((TableCell) item).setLayoutId(R.layout.list_item_single);
			bindItem(v, item, index);
			v.setClickable(item.isClickable());
			buttonsContainer.addView(v);
		}
	}

	public void addCell(Bitmap icon, String title, String subtitle, String chevronTitle,
			String chevronSubtitle, int chevronImage)
	{
		// Only queues the cell; no row appears until rebuild.
		items.add(new TableCell(icon, title, subtitle, chevronTitle, chevronSubtitle, chevronImage));
	}

	public void clear()
	{
		items.clear();
		// Removes the shown rows too, so clear, then addCell, then rebuild redraws the list from
		// scratch.
		buttonsContainer.removeAllViews();
	}

	public int getItemCount()
	{
		// Counts queued items, which may differ from the rows currently shown.
		return items.size();
	}

	public void setClickListener(ListItemListener listener)
	{
		clickListener = listener;
	}

	public void setKeepItemSelectState(boolean keepItemSelectState)
	{
		this.keepItemSelectState = keepItemSelectState;
	}
}
