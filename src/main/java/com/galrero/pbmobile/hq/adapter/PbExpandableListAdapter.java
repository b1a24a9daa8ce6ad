/*
 * Shows ranking groups as an expandable list: each group row has a title, an expand/collapse icon
 * and a more button, and its children are found in childrenMap under the group's id.
 * getChildrenCount and getChildData resolve the group first and return 0 or null for a missing
 * group, a missing map entry or an out-of-range index. Each child row fetches a fresh quote record
 * through its market's name table, and the more button sends the group's id, name and sort field
 * through a UI command.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTopRankData;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 排行分组可展开列表adapter
 *
 */
public class PbExpandableListAdapter extends BaseExpandableListAdapter
{
	/**
	 * The list order gives the group positions, and each group's id is its key into childrenMap.
	 */
	private ArrayList<PbTopRankData> groups;
	/**
	 * Children are listed per group id; a group whose id has no entry shows no children.
	 */
	private HashMap<Short, ArrayList<PbTopRankData>> childrenMap;
	private Context context;
	private PbHandler handler;
	private ImageView moreButton;
	private TextView groupTitle;
	/**
	 * Both are replaced on every child bind, so they hold only the last child shown.
	 */
	private PbStockRecord childRecord;
	private PbNameTableItem nameItem;
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return getChildData(groupPosition,childPosition);
	}
	
	@Override
	public Object getGroup(int groupPosition)
	{
		return getGroupData(groupPosition);
	}
	
	public PbExpandableListAdapter(Context context, ArrayList<PbTopRankData> groups,HashMap<Short,ArrayList<PbTopRankData>> childrenMap, PbHandler handler)
	{
		this.context = context;
		this.groups = groups;
		this.childrenMap = childrenMap;
		this.handler = handler;
	}

	@Override
	public int getGroupCount()
	{
		return groups==null?0:groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition)
	{
		// Guards cover a null list, an empty list, an out-of-range position and a group id with no
		// map entry, each giving 0.
		if (groups == null)
		{
			return 0;
		}

		if (getGroupCount() <= 0)
		{
			return 0;
		}

		if (getGroupData(groupPosition) == null)
		{
			return 0;
		}

		short groupID = getGroupData(groupPosition).id;

		if (childrenMap.get(groupID) == null)
		{
			return 0;
		}

		return childrenMap.get(groupID).size();
	}

	public PbTopRankData getGroupData(int groupPosition)
	{
		// Negative or too-large positions give null rather than throwing.
		if ((groupPosition < 0) || (groupPosition >= getGroupCount()))
		{
			return null;
		}

		return groups.get(groupPosition);
	}

	public PbTopRankData getChildData(int groupPosition, int childPosition)
	{
		if (getGroupData(groupPosition) == null)
		{
			return null;
		}

		short groupID = getGroupData(groupPosition).id;

		if (childrenMap.get(groupID) == null)
		{
			return null;
		}

		// Bounds are checked through getChildrenCount against the same map entry, so any index
		// outside the child list returns null.
		if ((childPosition < 0) || (childPosition >= getChildrenCount(groupPosition)))
		{
			return null;
		}

		PbTopRankData data = null;
		data = childrenMap.get(groupID).get(childPosition);
		return data;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public boolean hasStableIds()
	{
		// The IDs are positions, so an ID stays tied to a position rather than to a data item when
		// groups or children change.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		// A new group view is inflated on every call and convertView is not reused, so the more
		// button's listener always carries the current position.
		View groupView = View.inflate(context, R.layout.pb_hq_expand_group_item, null);
		moreButton = (ImageView) groupView.findViewById(R.id.group_more);
		moreButton.setOnClickListener(new MoreClickListener(groupPosition));

		groupTitle = (TextView) groupView.findViewById(R.id.group_title);
		// Expanded groups show pb_hq_delete beside the title, and collapsed groups show pb_hq_add.
		if (isExpanded)
		{
			groupTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pb_hq_delete, 0, 0, 0);
		} else
		{
			groupTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pb_hq_add, 0, 0, 0);
		}

		PbTopRankData data = getGroupData(groupPosition);
		if (data == null)
		{
			groupTitle.setText("--");
		} else
		{
			groupTitle.setText(data.name);
		}
		return groupView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View holderView,
			ViewGroup parent)
	{
		ViewHolder holder;
		if (holderView == null)
		{
			holder = new ViewHolder();
			holderView = View.inflate(context, R.layout.pb_hq_expand_child_item, null);
			holder.nameText = (PbAutoScaleTextView) holderView.findViewById(R.id.tv_child_name);
			holder.codeText = (TextView) holderView.findViewById(R.id.tv_child_code);
			holder.priceText = (TextView) holderView.findViewById(R.id.tv_child_price);
			holder.changeText = (TextView) holderView.findViewById(R.id.tv_child_zdf);
			holderView.setTag(holder);
		} else
		{
			holder = (ViewHolder) holderView.getTag();
		}

		PbTopRankData data = getChildData(groupPosition, childPosition);
		String name;
		String code;
		String price;
		String change;
		short marketID;
		if (data != null)
		{
			marketID = data.market;
			code = data.code;
			// Each bind creates a new record and name-table item. The name table for the child's
			// market is asked to fill nameItem from market and code, and its MarketID and
			// ContractID are then used to request the quote into childRecord.
			childRecord = new PbStockRecord();
			PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(marketID);
			nameItem = new PbNameTableItem();
			nameTable.getItemData(nameItem, marketID, code);
			PbHQDataManager.getInstance().getHQData_Other().getData(childRecord, nameItem.MarketID, nameItem.ContractID, false);
			name = childRecord.ContractName;
			price = PbViewTools.getStringByFieldID(childRecord, 5);
			holder.nameText.setText(name);
			holder.codeText.setText(childRecord.ContractID);
			holder.priceText.setText(price);
			holder.priceText.setTextColor(PbViewTools.getColorByFieldID(childRecord, 5));
			change = PbViewTools.getStringByFieldID(childRecord, 24);
			holder.changeText.setText(change);

			PbTopRankData groupData = getGroupData(groupPosition);
			// Group id 6 gets the fixed pb_color47 for its change column; every other group
			// colours it from field 23 while showing field 24's text.
			if (groupData.id == (short) 6)
			{
				holder.changeText.setTextColor(context.getResources().getColor(R.color.pb_color47));
			} else
			{
				holder.changeText.setTextColor(PbViewTools.getColorByFieldID(childRecord, 23));
			}
		} else
		{
			// With no child data every text shows a placeholder, but text colours stay as the
			// row's previous bind left them.
			holder.nameText.setText("--");
			holder.codeText.setText("--");
			holder.priceText.setText("--");
			holder.changeText.setText("--");
		}
		return holderView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	class ViewHolder
	{
		TextView nameText;
		TextView codeText;
		TextView priceText;
		TextView changeText;
	}
	
	class MoreClickListener implements View.OnClickListener
	{
		private int position;
		public MoreClickListener(int position)
		{
			this.position = position;
		}
		
		@Override
		public void onClick(View v)
		{
			// Looks up the group at click time using the position captured when the group view was
			// built.
			PbTopRankData data = getGroupData(position);
			Intent mData = new Intent();
			Bundle bundle = new Bundle();
			// The bundle goes under the STOCKBUNDLE extra with KEY set to 8, and command 801107
			// then runs against context cast to Activity.
			bundle.putInt("KEY", 8);
			bundle.putShort("TOP_FIELD_ID", data.id);
			bundle.putString("TOP_FIELD_NAME", data.name);
			bundle.putShort("TOP_FIELD_SORTFIELED", data.sortField);
			mData.putExtra("STOCKBUNDLE", bundle);
			PbUICommand cmd = new PbUICommand(801107, (Activity) context, mData , false);
			PbUIManager.getInstance().execUICommand(cmd);
		}
		
	}
	
    
}
