/*
 * Supplies the labels of a horizontal, tab-like option list, one text cell per string. Each cell
 * is as wide as the screen divided by the column count. That count is the requested value limited
 * to the number of items and to at most five, and setItems recomputes it. The selected cell gets
 * an underline drawable as wide as its text and the pb_color1 colour; other cells get no drawable
 * and pb_color18. setSelectedIndex only stores the index, so the list must be refreshed to show
 * the change.
 */
package com.galrero.pbmobile.hq.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbHorizontalListView;

import java.util.List;

/*
 * 滑动选项列表
 */
public class PbHLVAdapter extends BaseAdapter {
	private static class ViewHolder {
		private PbAutoScaleTextView textView;
	}

	private Context context;
	private List<String> items;
	private LayoutInflater inflater;
	private int columnCount; // 列数
	/**
	 * Kept unclamped so that setItems can clamp it again against the size of a new list.
	 */
	private int requestedColumnCount;
	private int selectedIndex = 0;

	private DisplayMetrics metrics;

	public PbHLVAdapter(Context context, List<String> items, PbHorizontalListView pbHorizontalListView, int columnCount) {
		this.items = items;
		this.context = context;
		this.requestedColumnCount = columnCount;
		metrics = getDisplayMetrics(context);
		// 列数不能大于项数，最大为5列
		if (columnCount > items.size()) {
			columnCount = items.size();
		}
		columnCount = columnCount < 5 ? columnCount : 5;
		this.columnCount = columnCount;

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns the display metrics of the application's resources; their widthPixels sizes every
	 * cell in getView.
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		DisplayMetrics mismetrics = null;
		mismetrics = new DisplayMetrics();
		mismetrics = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		return mismetrics;
	}

	/**
	 * 设置滑动列表要展示的数据
	 *
	 * @param items
	 */
	public void setItems(List<String> items) {
		// A null or empty list is ignored, so the previous items and column count stay in place.
		if (items != null && !items.isEmpty()) {
			this.items = items;
			// Same clamp as in the constructor; for example, a request of 4 with a new list of 2
			// items gives 2 columns.
			this.columnCount = Math.min(Math.min(requestedColumnCount, items.size()), 5);
		}
	}

	@Override
	public int getCount() {
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		Object item = null;

		// A position at or past the end returns null instead of throwing.
		if (null != items && position < getCount()) {
			item = items.get(position);
		}

		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.pb_hq_t_view_hlv_item, null);
			viewHolder.textView = (PbAutoScaleTextView) convertView.findViewById(R.id.hlv_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ViewGroup.LayoutParams lp = viewHolder.textView.getLayoutParams();

		// For example, a screen 1080 px wide with 4 columns gives cells of 270 px.
		lp.width = metrics.widthPixels * 1 / columnCount;

		Paint p = new Paint();
		p.setTextSize(viewHolder.textView.getTextSize());
		// Measured with the view's own text size, so the underline spans just the label text
		// rather than the whole cell.
		int strWidth = (int) p.measureText(items.get(position));

		viewHolder.textView.setText(items.get(position));

		// Both branches set the drawable and the colour, so a recycled cell never keeps the
		// underline of a previously selected item.
		if (position == selectedIndex) {
			Drawable txtUnderline = context.getResources().getDrawable(R.drawable.pb_hq_blue_gdt_long);
			txtUnderline.setBounds(0, 0, strWidth, txtUnderline.getMinimumHeight());
			viewHolder.textView.setCompoundDrawables(null, null, null, txtUnderline);
			viewHolder.textView.setTextColor(context.getResources().getColorStateList(R.color.pb_color1));
		} else {
			viewHolder.textView.setCompoundDrawables(null, null, null, null);

			viewHolder.textView.setTextColor(context.getResources().getColorStateList(R.color.pb_color18));
		}

		return convertView;
	}

	/**
	 * 设置选中状态
	 *
	 * @param index
	 * 		选中的索引
	 */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}
}
