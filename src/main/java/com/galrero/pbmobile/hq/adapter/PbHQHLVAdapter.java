/*
 * Supplies the labels of a horizontal option list, one text cell per string, with every cell
 * centred. Cell width is the screen width divided by the column count, but never narrower than a
 * quarter of the screen: four or more columns always give quarter-width cells. The column count is
 * used as passed and is not changed by setItems. The selected cell is underlined with a drawable
 * as wide as its text and coloured pb_color1; other cells get no drawable and pb_color18.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbHorizontalListView;

import java.util.List;

public class PbHQHLVAdapter extends BaseAdapter
{
	private static class ViewHolder
	{
		private PbAutoScaleTextView textView;
	}

	private Context context;
	private List<String> items;
	private LayoutInflater inflater;
	/**
	 * Taken as given, without clamping; with fewer than four it divides the screen width, so it
	 * must be positive.
	 */
	private int columnCount;// 列数
	private int selectedIndex = 0;

	private DisplayMetrics metrics;

	public PbHQHLVAdapter(Context context, List<String> items, PbHorizontalListView pbHorizontalListView, int columnCount)
	{
		this.items = items;
		this.context = context;
		metrics = getDisplayMetrics(context);
		this.columnCount = columnCount;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns the display metrics of the application's resources, whose widthPixels sizes each
	 * cell.
	 */
	public static DisplayMetrics getDisplayMetrics(Context context)
	{
		DisplayMetrics mismetrics = null;
		{
			mismetrics = new DisplayMetrics();
			mismetrics = context.getApplicationContext().getResources().getDisplayMetrics();
			return mismetrics;
		}
	}

	/**
	 * 设置滑动列表要展示的数据
	 *
	 * @param items
	 */
	public void setItems(List<String> items)
	{
		// A null or empty list is ignored and the current items stay.
		if (items != null && !items.isEmpty())
		{
			this.items = items;
		}
	}
	@Override
	public int getCount()
	{
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position)
	{
		Object item = null;

		if (null != items)
		{
			// A position at or past the end leaves item null, so callers get null instead of an
			// exception.
			if (position >= getCount())
			{
			}
			else
			{
				item = items.get(position);
			}
		}

		return item;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pb_hq_t_view_hlv_item, null);
			viewHolder.textView = (PbAutoScaleTextView) convertView.findViewById(R.id.hlv_tv);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ViewGroup.LayoutParams lp = viewHolder.textView.getLayoutParams();

		lp.width = metrics.widthPixels * 1 / columnCount;
		// For example, on a 1080 px screen, 6 columns give 270 px cells, so only four fit at once
		// and the rest scroll, while 3 columns give 360 px cells.
		if (columnCount >= 4)
		{
			lp.width = metrics.widthPixels * 1 / 4;
			viewHolder.textView.setGravity(Gravity.CENTER);
		}
		else
		{
			lp.width = metrics.widthPixels * 1 / columnCount;
			viewHolder.textView.setGravity(Gravity.CENTER);
		}

		Paint p = new Paint();
		p.setTextSize(viewHolder.textView.getTextSize());
		// Measured with the view's text size so that the underline below matches the width of the
		// label.
		int strWidth = (int) p.measureText(items.get(position));

		viewHolder.textView.setText(items.get(position));

		// Both branches reset the drawable and the colour, so a recycled cell never shows a stale
		// underline.
		if (position == selectedIndex)
		{
			Drawable txtUnderline = context.getResources().getDrawable(R.drawable.pb_hq_blue_gdt_long);
			txtUnderline.setBounds(0, 0, strWidth, txtUnderline.getMinimumHeight());
			viewHolder.textView.setCompoundDrawables(null, null, null, txtUnderline);
			viewHolder.textView.setTextColor(context.getResources().getColorStateList(R.color.pb_color1));
		}
		else
		{
			viewHolder.textView.setCompoundDrawables(null, null, null, null);

			viewHolder.textView.setTextColor(context.getResources().getColorStateList(R.color.pb_color18));
		}

		return convertView;
	}

	/**
	 * 设置选中状态
	 *
	 * @param index
	 *            选中的索引
	 */
	public void setSelectedIndex(int index)
	{
		selectedIndex = index;
	}
}
