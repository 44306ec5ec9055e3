/*
 * Holds the data for one text row: an icon given as a resource or a bitmap, a title, a subtitle,
 * chevron texts and a chevron image. For resource ids and the title colour, -1 means unset, and
 * UITableView then hides or skips the matching view. rebuild records which position layout the row
 * was inflated with.
 */
package com.alvobex.ui.widget.listview;

import android.graphics.Bitmap;

public class TableCell implements ListItem
{
	/**
	 * bindCell checks this before the bitmap icon; any value above -1 is used instead of the
	 * bitmap.
	 */
	private int iconRes = -1;
	private Bitmap icon = null;
	private String title;
	private String subtitle;
	private String chevronTitle;
	private String chevronSubtitle;
	private int chevronRes = -1;
	/**
	 * bindCell applies the colour only when it is above -1; otherwise the layout's default colour
	 * stays.
	 */
	private int titleColor = -1;
	private boolean clickable = true;
	/**
	 * rebuild stores the row's layout resource id here.
	 */
	private int layoutId = -1;

	public TableCell(Bitmap icon, String title, String subtitle, String chevronTitle,
			String chevronSubtitle, int chevronRes)
	{
		this.icon = icon;
		this.title = title;
		this.subtitle = subtitle;
		this.chevronTitle = chevronTitle;
		this.chevronSubtitle = chevronSubtitle;
		this.chevronRes = chevronRes;
	}

	public int getIconRes()
	{
		return iconRes;
	}

	public void setLayoutId(int layoutId)
	{
		this.layoutId = layoutId;
	}

	public Bitmap getIcon()
	{
		return icon;
	}

	public String getTitle()
	{
		return title;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public int getTitleColor()
	{
		return titleColor;
	}

	public boolean isClickable()
	{
		return clickable;
	}

	public int getChevronRes()
	{
		return chevronRes;
	}

	public String getChevronTitle()
	{
		return chevronTitle;
	}

	public String getChevronSubtitle()
	{
		return chevronSubtitle;
	}
}
