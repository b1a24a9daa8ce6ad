/*
 * Lists the JSON objects of a JSONArray, one row each, showing an exchange value, code, name and a
 * quantity read by numeric keys. Missing values are shown as empty text. The array can be replaced
 * with setItems. Tapping a row toggles the adapter's single selected position, redraws the list,
 * and posts message 100004 with the row index to the handler if one was supplied.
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

/***
 * 可融
 */
public class PbZqTradeKRListViewAdapter extends BaseAdapter {
    public Context context;
    public JSONArray items;
    /**
     * Selected row index, or -1 when no row is selected.
     */
    private  int selectedPosition = -1 ;
    private  Handler handler;

    public PbZqTradeKRListViewAdapter(Context context, JSONArray items,Handler handler) {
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
     * Reads the current array on each call, so the count follows whatever setItems last stored.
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
		// New rows get an inflated layout and a holder stored as the tag; recycled rows read that
		// holder back.
		if (convertView == null) {
			synchronized (this) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.pb_zq_trade_kr_listview_item, null);
				
				viewHolder.exchangeView = (PbAutoScaleTextView)convertView.findViewById(R.id.tv_zq_jysc);
				viewHolder.nameView = (PbAutoScaleTextView)convertView.findViewById(R.id.tv_zq_zqmc);
				viewHolder.codeView = (PbAutoScaleTextView)convertView.findViewById(R.id.tv_zq_zqdm);
				viewHolder.quantityView = (PbAutoScaleTextView)convertView.findViewById(R.id.tv_zq_kysl);
				viewHolder.layoutView = convertView.findViewById(R.id.zq_trade_fz_layout);

				convertView.setTag(viewHolder);
			}
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Reads four keys ("55", "512", "513", "137"); any that is absent comes back null and is
		// shown as an empty string below.
		JSONObject jsonObject = (JSONObject)items.get(position);
		String market = jsonObject.getAsString("55");
		String zqdm = jsonObject.getAsString("512");
		String name = jsonObject.getAsString("513");
		String zyl = jsonObject.getAsString("137");

		viewHolder.exchangeView.setText(market==null?"":market);
		viewHolder.codeView.setText(zqdm==null?"":zqdm);
		viewHolder.nameView.setText(name==null?"":name);
		viewHolder.quantityView.setText(zyl==null?"":zyl);
		// A new listener per bind keeps the clicked index matched to the row's current position
		// after recycling.
		viewHolder.layoutView.setOnClickListener(new CCOnClickListener(position));
		return convertView;
	}
	
    class ViewHolder
    {
    	PbAutoScaleTextView exchangeView;
    	PbAutoScaleTextView codeView;
    	TextView nameView;
    	PbAutoScaleTextView quantityView;
    	View layoutView;
    }
    
	class CCOnClickListener implements View.OnClickListener
	{
        private int position = 0;
        public CCOnClickListener(int pos)
        {
            position = pos;
        }

		@Override
		public void onClick(View v) 
		{
			// Clearing happens only when the tapped row is the current selection; after the
			// redraw, code 100004 and the position go to the handler if it is non-null.
			if (selectedPosition != -1 && selectedPosition == position) {
				selectedPosition = -1;
			} else {
				setSelectedPosition(position);
			}
			notifyDataSetChanged();
			if (handler != null)
			{
				Message msg = handler.obtainMessage();
				msg.what = 100004;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		}
	}
}
