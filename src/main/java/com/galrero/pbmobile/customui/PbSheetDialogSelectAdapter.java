/*
 * Adapts a list of strings into sheet-dialog rows. The row whose text equals selectedText gets the
 * pb_color1 text colour and a visible check view; every other row gets pb_color18 and a hidden
 * check view.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

public class PbSheetDialogSelectAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<String> items;
	private CharSequence selectedText;
	
	public PbSheetDialogSelectAdapter(Context context, ArrayList<String> items, CharSequence selectedText) {
		super();
		this.context = context;
		this.items = items;
		this.selectedText = selectedText;
	}
	
	public ArrayList<String> getItems() {
		return items;
	}
	
	public void setItems(ArrayList<String> items) {
		// Only swaps the list reference; the shown rows change after notifyDataSetChanged is
		// called.
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int index, View convertView, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is never reused, so each call inflates a fresh row.
		View item = inflater.inflate(R.layout.pb_view_sheet_dialog_item, null);
		
		TextView tv = (TextView)item.findViewById(R.id.tv_sheetdialog);
		View isCheckView = item.findViewById(R.id.pb_hq_search_is_check);
		String text = items.get(index);
		
		// A null or empty selectedText highlights no row; if several items equal it, each of them
		// is highlighted.
		if(!TextUtils.isEmpty(selectedText) && selectedText.equals(text))
		{
			tv.setTextColor(parent.getContext().getResources().getColor(R.color.pb_color1));
			isCheckView.setVisibility(View.VISIBLE);
		}
		else
		{
			tv.setTextColor(parent.getContext().getResources().getColor(R.color.pb_color18));
			isCheckView.setVisibility(View.GONE);
		}
		
		tv.setText(text);
		
		return item;
	}
}
