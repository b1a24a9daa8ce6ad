/*
 * Binds a JSONArray of records to expandable list rows, where each record is a JSONObject keyed by
 * numeric field codes. getView reads each record and derives a two-way type label, a display name
 * for the contract, a quantity, status text and colour, and a remark line. The menu layout is
 * shown only for the row equal to selectedPosition. Tapping a row's klLayout toggles that position
 * through CCOnClickListener and redraws the list. Tapping the status icon posts the row position
 * to the Handler given at construction, which decides what happens next.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQHQQTradeXQCDListViewAdapter extends BaseAdapter
{
	public Context context;

	public JSONArray items;
	/**
	 * Shared by getView and CCOnClickListener; -1 means no row is expanded, and at most one row is
	 * expanded at a time.
	 */
	private int selectedPosition = -1;// 选中的position
	/**
	 * May be null, in which case BtnZhanKaiListener ignores status icon taps.
	 */
	private Handler handler;

	public JSONArray getItems()
	{
		return items;
	}

	/**
	 * Does not notify the list, so the caller must call notifyDataSetChanged for the new array to
	 * be drawn.
	 */
	public void setItems(JSONArray items)
	{
		this.items = items;
	}

	public PbQHQQTradeXQCDListViewAdapter(Context context, JSONArray items, Handler mHandler)
	{
		this.context = context;
		this.items = items;
		this.handler = mHandler;
	}

	@Override
	public int getCount()
	{
		// items must be non-null whenever the list asks for its count.
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// A new row is inflated only when there is no recycled view; the holder is stored as the
		// tag so that recycled rows skip the findViewById lookups.
		if (convertView == null)
		{
			synchronized (this)
			{
				holder = new ViewHolder();
                LayoutInflater layoutInflater =
                        (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = layoutInflater.inflate(R.layout.pb_trade_qhqq_xqcd_listview_item, null);
				// 时间
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_xqcd_time);
				// 类型
				holder.typeView= (TextView) convertView.findViewById(R.id.tv_xqcd_type);
				// 期权名称
				holder.optionNameView = (TextView) convertView.findViewById(R.id.tv_xqcd_optionname);
				// 数量
				holder.numView = (TextView) convertView.findViewById(R.id.tv_xqcd_num);
				// 状态1
				holder.stateTextView = (TextView) convertView.findViewById(R.id.tv_xqcd_state1);
				// 状态
				holder.stateIconView = (ImageView) convertView.findViewById(R.id.tv_xqcd_state2);

				// 下拉
				holder.dropdownIconView = (ImageView) convertView.findViewById(R.id.iv_qhqq_xiala);
				// 收起菜单
				holder.menuLayout = (LinearLayout) convertView.findViewById(R.id.rlayout_kc_list_menu);
				// 备注
				holder.remarkView = (TextView) convertView.findViewById(R.id.tv_qhqq_beizhu);
				// 点击展开或收起菜单
				holder.klLayout = convertView.findViewById(R.id.qhqq_trade_kc_layout);
				convertView.setTag(holder);
			}
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// A position at or past the current count leaves the recycled row's old contents in place.
		if (position < getCount())
		{
			boolean isXingQuan;
			JSONObject item = (JSONObject) items.get(position);
			//时间
			String str_time=item.getAsString("159");
			holder.timeView.setText(str_time);
			// 类型
			String str_type=item.getAsString("261");
			// Type "1" counts as XingQuan only when the value under "130" parses to non-zero, "2"
			// always counts as FangQi, and any other code counts as XingQuan. For example, "1"
			// with "130" = "0" gives FangQi, and "1" with "130" = "5" gives XingQuan.
			if(str_type.equalsIgnoreCase("1"))
			{
				String str_kcole=item.getAsString("130");
				if((PbSTD.StringToValue(str_kcole) == 0.0f))
				{
					isXingQuan=false;
				}else {
					isXingQuan=true;
				}
			}
			else if(str_type.equalsIgnoreCase("2"))
			{
				isXingQuan=false;
			}else {
				isXingQuan=true;
			}
			if(isXingQuan)
			{
				str_type=context.getResources().getString(R.string.IDS_XingQuan);
				holder.typeView.setText(str_type);
				holder.typeView.setTextColor(context.getResources().getColor(R.color.pb_color3));
			}else {
				str_type=context.getResources().getString(R.string.IDS_FangQi);
				holder.typeView.setText(str_type);
				holder.typeView.setTextColor(context.getResources().getColor(R.color.pb_color2));
			}

			// 期权
			String strCode = item.getAsString("63");
			String strZQDM;
			String strMarket=item.getAsString("54");
			StringBuffer mtBuffer = new StringBuffer();
			StringBuffer codeBuffer = new StringBuffer();
			
			// Maps the trade market and code to a quote market and code through the two buffers;
			// only codeBuffer is read afterwards.
			PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(strMarket,strCode,mtBuffer,codeBuffer);
			strZQDM = codeBuffer.toString();
			
			// The name falls back first to the value under "64", then to the raw code under "63",
			// so a row shows something whenever any of the three is non-empty.
			if(TextUtils.isEmpty(strZQDM)){
				strZQDM = item.getAsString("64");
			}
			if(TextUtils.isEmpty(strZQDM))
			{
				strZQDM = strCode;
			}
			
			ArrayList<String> parts = new ArrayList<>();
			// The two parts are joined with a newline only when splitContractName returns true;
			// otherwise the unsplit name is shown.
			boolean bNeedWrap = PbDataTools.splitContractName(strZQDM,parts);
			if (bNeedWrap) {
				strZQDM = new StringBuilder().append(parts.get(0)).append("\n").append(parts.get(1)).toString();
			}
			holder.optionNameView.setText(strZQDM);

			// 数量
			strCode=item.getAsString("130");
			// The value is parsed as a number and the int cast drops any fraction, so "12.7" is
			// shown as "12".
			holder.numView.setText(PbSTD.IntToString((int)PbSTD.StringToValue(strCode)));

			// 状态
			strCode=item.getAsString("156");
			// The single status code under "156" drives the text, its colour and, below, whether
			// the icon is visible.
			holder.stateTextView.setText(PbViewTools.getEntrustStatusText(strCode));
			int textColor=PbViewTools.getEntrustStatusColor(strCode);
			holder.stateTextView.setTextColor(textColor);
			//根据状态判断是否显示撤单按钮
			boolean isCancel = PbDataTools.isNotSpecialTradeType(strCode);
			// The icon is shown only when isNotSpecialTradeType accepts the status code; GONE also
			// frees its space in the row.
			if(isCancel)
			{
				holder.stateIconView.setVisibility(View.VISIBLE);
			}else {
				holder.stateIconView.setVisibility(View.GONE);
			}
			// 状态图标
			holder.stateIconView.setOnClickListener(new BtnZhanKaiListener(position, holder));
			// 备注
			String remark = "备注：";
			remark +=item.getAsString("163");
			holder.remarkView.setText(remark);
			// A new listener is attached on every bind, so a recycled view always carries the
			// position it currently shows.
			holder.klLayout.setOnClickListener(new CCOnClickListener(position));
			// Both the menu and the arrow image are set in each branch, so a recycled row cannot
			// keep the expanded state of its previous position.
			if (this.selectedPosition == position) {
				holder.menuLayout.setVisibility(View.VISIBLE);
				holder.dropdownIconView.setImageResource(R.drawable.pb_qhqq_xq_xiala_up);
			} else {
				holder.menuLayout.setVisibility(View.GONE);
				holder.dropdownIconView.setImageResource(R.drawable.pb_qhqq_xq_xiala);
			}
		}
		return convertView;
	}

	public static class ViewHolder
	{
		TextView timeView;//时间
		//类型
		TextView typeView;
		//期权名称
		TextView optionNameView;
		TextView numView;//数量
		ImageView stateIconView;
		TextView stateTextView;
		ImageView dropdownIconView;
		LinearLayout menuLayout;
		TextView remarkView;//备注
		View klLayout;

	}

	class CCOnClickListener implements View.OnClickListener {

        private int position;

        public CCOnClickListener(int position)
        {
            this.position = position;
        }
        @Override
        public void onClick(View v)
        {
            // Tapping the expanded row again collapses it; tapping any other row makes that row
            // the only expanded one. notifyDataSetChanged then reruns getView to apply the change.
            if (selectedPosition != -1 && selectedPosition == position) {
                selectedPosition = -1;
            } else {
                setSelectedPosition(position);
            }
            notifyDataSetChanged();
        }
    }

	class BtnZhanKaiListener implements View.OnClickListener
	{
		private int position;
		private ViewHolder holder;

		public BtnZhanKaiListener(int position, ViewHolder holder)
		{
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v)
		{
			// Makes sure the tap came from the icon this listener was built for.
			if (v == holder.stateIconView)
			{
				if (handler != null)
				{
					Message msg = handler.obtainMessage();
					// The receiving Handler tells this event apart by the value of what and reads
					// the row from arg1.
					msg.what = 100011;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			}
		}
	}

}
