/*
 * Lists the JSON objects of a JSONArray, one row each, showing six string values read by numeric
 * keys into name, code and four more text fields. The array can be replaced through setItems, and
 * the list shows the new contents only after notifyDataSetChanged. Tapping a row toggles the
 * adapter's single selected position, redraws the list, and posts message 100003 with the row
 * index to the handler when one was given.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbZqTradeFZListViewAdapter extends BaseAdapter
{
    public Context context;
    public JSONArray items;
    /**
     * Selected row index, with -1 meaning none.
     */
    private  int selectedPosition = -1 ;
    private  Handler handler;
    
	public PbZqTradeFZListViewAdapter(Context context, JSONArray items,Handler handler) {
        this.context = context;
        this.items = items;
		this.handler = handler;
    }
    
    public JSONArray getItems() {
		return items;
	}

	public void setItems(JSONArray items) {
		this.items = items;
	}

	/**
	 * Count and items are read from the current array on each call, so an array swapped in by
	 * setItems is what the list sees the next time it queries.
	 */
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
		this.selectedPosition = position;
	}

	public int getSelectedPosition() {
		return this.selectedPosition;
	}

	public View getView(final int position, View convertView, ViewGroup par) {
		ViewHolder viewHolder;
		// Inflates the row layout and caches its views in a holder only for new rows; recycled
		// rows reuse the holder stored in their tag.
		if (convertView == null) {
			synchronized (this) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.pb_zq_trade_fz_listview_item, null);
				
				viewHolder.nameView = (PbAutoScaleTextView)convertView.findViewById(R.id.tv_zq_name);
				viewHolder.codeView = (PbAutoScaleTextView)convertView.findViewById(R.id.tv_zq_code);
				viewHolder.ccView = (TextView)convertView.findViewById(R.id.tv_zq_cc);
				viewHolder.fzView = (TextView)convertView.findViewById(R.id.tv_zq_fz);
				viewHolder.dqrView = (PbAutoScaleTextView)convertView.findViewById(R.id.tv_dqr);
				viewHolder.averageView = (PbAutoScaleTextView)convertView.findViewById(R.id.tv_average);
				viewHolder.layoutView = convertView.findViewById(R.id.zq_trade_fz_layout);
				convertView.setTag(viewHolder);
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each element must be a JSONObject or the cast throws; getAsString gives null for a
		// missing key, and that value is passed straight to setText.
		JSONObject jsonObject = (JSONObject)items.get(position);
		String zqdm = jsonObject.getAsString("512");
		String zqmc = jsonObject.getAsString("54");

		// The code text comes from key "512", and the name comes from key "513" below.
		viewHolder.codeView.setText(zqdm);

		String name = jsonObject.getAsString("513");
		viewHolder.nameView.setText(name);

		String cc = jsonObject.getAsString("591");
		viewHolder.ccView.setText(cc);

		String fz = jsonObject.getAsString("602");
		viewHolder.fzView.setText(fz);

		String dqr = jsonObject.getAsString("610");
		viewHolder.dqrView.setText(dqr);

		String avg = jsonObject.getAsString("129");
		viewHolder.averageView.setText(avg);
		// Each bind attaches a new listener with the current position, so a recycled row never
		// reports the index it had before.
		viewHolder.layoutView.setOnClickListener(new CCOnClickListener(position));
		return convertView;
	}
	
    class ViewHolder
    {
    	PbAutoScaleTextView nameView;
    	PbAutoScaleTextView codeView;
    	TextView ccView;
    	TextView fzView;
    	PbAutoScaleTextView dqrView;
    	PbAutoScaleTextView averageView;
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
			// Toggles the selection, redraws, and sends code 100003 with the position in arg1 when
			// a handler exists.
			if (selectedPosition != -1 && selectedPosition == position) {
				selectedPosition = -1;
			} else {
				setSelectedPosition(position);
			}
			notifyDataSetChanged();
			if (handler != null)
			{
				Message msg = handler.obtainMessage();
				msg.what = 100003;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		}
	}
}
