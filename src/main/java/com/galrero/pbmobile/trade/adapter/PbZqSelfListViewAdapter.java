/*
 * Shows a list of contracts, one row each, with name, exchange code, a price field and a change
 * field, and fetches a fresh quote snapshot for every row as it is bound. Rows are recycled
 * through a ViewHolder kept in the view's tag. Tapping a row toggles one selected position held by
 * the adapter, redraws the list, and posts message 100020 with the row index to the supplied
 * handler if there is one.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbColorConstants;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbZqSelfListViewAdapter extends BaseAdapter
{
    private ArrayList<PbNameTableItem> items;
    public Context context;
    /**
     * Index of the selected row, or -1 when nothing is selected; it changes only through
     * setSelectedPosition or the row click listener.
     */
    private int selectedPosition = -1;
    private Handler handler;

	public PbZqSelfListViewAdapter(Context context,ArrayList<PbNameTableItem> items,Handler handler) {
    	this.items = items;
        this.context = context;
        this.handler = handler;
    }

    public int getCount() {
    	return items.size();
    }
    
    public Object getItem(int index) {
    	return items.get(index);
    }
    
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public View getView(final int position, View convertView, ViewGroup par) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child views are cached in a new holder; otherwise the cached holder is read back from
		// the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.pb_zq_xd_self_listview_item, null);
			
			viewHolder = new ViewHolder();
			viewHolder.nameView = (PbAutoScaleTextView)convertView.findViewById(R.id.pb_tv_qh_selfname);
			viewHolder.codeView = (PbAutoScaleTextView)convertView.findViewById(R.id.pb_tv_qh_selfcode);
			viewHolder.priceView = (TextView) convertView.findViewById(R.id.pb_tv_qh_selfxj);
			viewHolder.changeView = (TextView) convertView.findViewById(R.id.pb_tv_qh_selfzdf);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		PbNameTableItem item = items.get(position);
		// An empty record is filled by the quote provider below on every bind, so each row shows
		// whatever snapshot the data manager holds at that moment.
		PbStockRecord record = new PbStockRecord();
		// The quote source depends on the market. Markets accepted by PbDataTools.isOptionTypeA use the QQ
		// provider; all others use the general one.
		if (PbDataTools.isOptionTypeA(item.MarketID))
			PbHQDataManager.getInstance().getHQData_QQ().getData(record, item.MarketID,item.ContractID, false);
		else
			PbHQDataManager.getInstance().getHQData_Other().getData(record, item.MarketID,item.ContractID, false);

		viewHolder.nameView.setText(item.ContractName);
		viewHolder.codeView.setText(item.ExchContractID);
		// The price text and its color both come from field ID 5; the change field (ID 23) gets
		// only its text here, and its color is set by the comparison further down.
		viewHolder.priceView.setText(PbViewTools.getStringByFieldID(record, 5));
		viewHolder.priceView.setTextColor(PbViewTools.getColorByFieldID(record, 5));
		viewHolder.changeView.setText(PbViewTools.getStringByFieldID(record, 23));
        // The layout view is looked up again on every bind rather than at inflation, so this
        // holder field is refreshed each time a row is reused.
        viewHolder.layoutView = convertView.findViewById(R.id.qq_trade_self_layout);
        //当前价红涨绿跌
        int nMin = PbDataTools.getLastClearOrClose(record);
        // If the last price is 0, it is overwritten with the base from getLastClearOrClose, so res
        // becomes 0 and the equal color is used; for example, with base 1000, last 1012 gives res
        // 12 and UP_COLOR, and last 990 gives DOWN_COLOR.
        if (record.HQRecord.nLastPrice == 0) {
            record.HQRecord.nLastPrice = nMin;
        }
        int res = record.HQRecord.nLastPrice - nMin;
        if (res > 0) {
            viewHolder.changeView.setTextColor( PbColorConstants.UP_COLOR);
        } else if (res < 0) {
            viewHolder.changeView.setTextColor(PbColorConstants.DOWN_COLOR);
        } else if (res == 0) {
            viewHolder.changeView.setTextColor(PbColorConstants.COLOR_EQUAL);
        }
		// A new listener that captures this position replaces any listener left from the row's
		// earlier use, since recycled views keep their old listener.
		viewHolder.layoutView.setOnClickListener(new CCOnClickListener(position));
		return convertView;
	}
	
    class ViewHolder
    {
    	PbAutoScaleTextView nameView;
    	PbAutoScaleTextView codeView;
    	TextView priceView;
    	TextView changeView;
    	View layoutView;
    }
    
	class CCOnClickListener implements android.view.View.OnClickListener 
	{
        private int position = 0;

        public CCOnClickListener(int pos)
        {
            position = pos;
        }

		@Override
		public void onClick(View v) 
		{
			// Tapping the row that is already selected clears the selection back to -1; tapping
			// any other row makes that row the selection.
			if (selectedPosition != -1 && selectedPosition == position) {
				selectedPosition = -1;
			} else {
				setSelectedPosition(position);
			}
			// Redraws the visible rows, then sends code 100020 with the row index in arg1; no
			// message is sent when no handler was given.
			notifyDataSetChanged();

			if (handler != null)
			{
				Message msg = handler.obtainMessage();
				msg.what = 100020;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		}
		
	}
}
