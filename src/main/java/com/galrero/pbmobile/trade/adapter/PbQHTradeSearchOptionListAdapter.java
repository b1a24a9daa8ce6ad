/*
 * Lists PbNameTableItem search results by ContractName, with optional add and delete buttons for
 * the self-selected list kept by PbSelfStockManager. When showButtons is true, getView asks the
 * manager whether the row's ContractID and MarketID already exist and shows either the add or the
 * delete button. AddOrDeleteListener performs the add or delete through the same manager, swaps
 * the buttons in place and shows a Toast. The manager's state is shared, so a row's buttons
 * reflect it as of the last bind or click.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbSelfStockManager;

import java.util.ArrayList;

public class PbQHTradeSearchOptionListAdapter extends BaseAdapter
{
	private Context context;
	/* 要显示的合约列表 */
	private ArrayList<PbNameTableItem> items;

	private LayoutInflater inflater;

	private boolean showButtons;
	
	private boolean selectable;

	public PbQHTradeSearchOptionListAdapter(Context context, ArrayList<PbNameTableItem> items, boolean showButtons, boolean selectable)
	{
		this.context = context;
		this.items = items;
		// The inflater is created once here and reused for every new row.
		this.inflater = LayoutInflater.from(context);
		this.showButtons = showButtons;
		this.selectable = selectable;
	}

	public ArrayList<PbNameTableItem> getItems()
	{
		return items;
	}

	/**
	 * Does not notify the list; a redraw needs notifyDataSetChanged.
	 */
	public void setItems(ArrayList<PbNameTableItem> items)
	{
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return this.items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHolder holder = null;

		if (view == null)
		{
			synchronized (this)
			{
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.pb_trade_qq_select_option_item, null);

				holder.nameView = (TextView) view.findViewById(R.id.item1);
				holder.addButton = (ImageView) view.findViewById(R.id.img_btn_qq_self_add);
				holder.deleteButton = (ImageView) view.findViewById(R.id.img_btn_qq_self_del);

				view.setTag(holder);
			}
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		PbNameTableItem curData = this.items.get(position);

		if(showButtons)
		{
			// INVISIBLE keeps the hidden button's space, so the row layout does not shift when the
			// two buttons swap.
			if(!PbSelfStockManager.getInstance().isStockExist(curData.ContractID, curData.MarketID))
			{
				//未添加过当前自选
				holder.addButton.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.INVISIBLE);
			}
			else
			{
				//已经添加过当前自选
				holder.addButton.setVisibility(View.INVISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
			}
			
			//绑定添加和删除自选按钮点击事件
			holder.addButton.setOnClickListener(new AddOrDeleteListener(position, holder));
			holder.deleteButton.setOnClickListener(new AddOrDeleteListener(position, holder));	
		}
		else
		{
			// Without buttons, both are GONE so the name can use the freed space.
			holder.addButton.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
		}

		// 填充搜索结果名称
		holder.nameView.setText(curData.ContractName);

		return view;
	}

	class ViewHolder
	{
		TextView nameView;
		ImageView addButton;
		ImageView deleteButton;
	}

	class AddOrDeleteListener implements View.OnClickListener
	{
		private int position;
		private ViewHolder holder;

		public AddOrDeleteListener(int position, ViewHolder holder)
		{
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v)
		{
			// 点击添加或者删除按钮
			if (v == holder.addButton)
			{
				// 添加自选股，获取自选股信息
				PbCodeInfo addStockInfo = new PbCodeInfo(items.get(position).MarketID, items.get(position).ContractID, items.get(position).GroupOffset, items.get(position).ContractName, items.get(position).GroupFlag);

				// 向自选股中添加股票
				ArrayList<PbCodeInfo> addList = new ArrayList<PbCodeInfo>(1);
				addList.add(addStockInfo);
				// A result of 0 or more means success, -1 and -2 get their own messages, and any
				// other negative result gives no feedback.
				int ret = PbSelfStockManager.getInstance().addSelfStock(-1, -1, "3", addList);
				if (ret >= 0)
				{ // 添加成功
					// The buttons are swapped directly on this holder instead of redrawing the
					// list, so only the clicked row changes.
					holder.addButton.setVisibility(View.INVISIBLE);
					holder.deleteButton.setVisibility(View.VISIBLE);
					Toast.makeText(context, "添加到自选", Toast.LENGTH_SHORT).show();
				}
				else if (ret == -1)
				{ // 股票已存在
					Toast.makeText(context, "自选已存在！", Toast.LENGTH_SHORT).show();
				}
				else if (ret == -2)
				{ // 自选超过最大限制数目
					Toast.makeText(context, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
				}
			}
			else if (v == holder.deleteButton)
			{
				// The self list is scanned linearly for the first entry whose ContractID matches
				// case-insensitively and whose MarketID is equal; the matching index is then used
				// to fetch the entry to delete.
				int num = PbSelfStockManager.getInstance().getSelfStockNum();
				int result = -1;
				PbCodeInfo delStockInfo = null;
				//删除自选
				for(int i=0; i<num; i++)
				{
					delStockInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
					if ((delStockInfo != null) && items.get(position).ContractID.equalsIgnoreCase(delStockInfo.ContractID) && (items.get(position).MarketID == delStockInfo.MarketID))
					{
						result = i;
						break;
					}
				}
				delStockInfo = PbSelfStockManager.getInstance().getSelfStockByIndex(result);
				
				int ret = PbSelfStockManager.getInstance().delSelfStock(-1, -1, "3", delStockInfo);
				// Only a non-negative result swaps the buttons back and shows a message; a failure
				// leaves the row unchanged with no feedback.
				if (ret >= 0)
				{
					holder.addButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setVisibility(View.INVISIBLE);
					Toast.makeText(context, "该自选已删除！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
