/*
 * Lists contracts by ContractName and shows an indicator image only on the row whose index equals
 * selectedPosition. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCodeInfo;

import java.util.ArrayList;

/**
 * 积存金列表适配器
 */
public class PbGoldListAdapter extends BaseAdapter 
{

	private LayoutInflater inflater;

	private Context context;
	
	private ArrayList<PbCodeInfo> items;
	
	/**
	 * Defaults to 0, so the first row shows the indicator until setSelectedPosition is called. Any
	 * index outside the list marks no row.
	 */
	private int selectedPosition;
	
	/**
	 * 构造函数
	 * @param context 上下文环境
	 * @param items 合约列表
	 */
	public PbGoldListAdapter(Context context, ArrayList<PbCodeInfo> items)
	{
		this.inflater = LayoutInflater.from(context);
		this.context=context;
		this.items=items;
	}
	
	/**
	 * 设置选中的标签
	 * @param selectedPosition
	 */
	public void setSelectedPosition(int selectedPosition)
	{
		// Takes effect when rows are next bound, for example after notifyDataSetChanged.
		this.selectedPosition = selectedPosition;
	}
	
	@Override
	public int getCount() 
	{
		return items.size();
	}

	@Override
	public Object getItem(int index) 
	{
		return items.get(index);
	}

	@Override
	public long getItemId(int index) 
	{
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) 
	{
		ViewHolder holder = null;
		if (convertView == null) 
		{
			synchronized (this) 
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pb_qq_sj_list_item,	null);					
				holder.nameText = (TextView) convertView.findViewById(R.id.zq_sj);
				holder.indicator = (ImageView) convertView.findViewById(R.id.sj_list_view);
				convertView.setTag(holder);
			}
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		PbCodeInfo item = items.get(position);	
		if (selectedPosition == position)
		{
			holder.indicator.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE keeps the indicator's layout space, so unselected rows lay out the same as
			// the selected one.
			holder.indicator.setVisibility(View.INVISIBLE);
		}
		holder.nameText.setText(item.ContractName);
		return convertView;
	}

	class ViewHolder 
	{
		
		TextView nameText;
		ImageView indicator;

	}
}
