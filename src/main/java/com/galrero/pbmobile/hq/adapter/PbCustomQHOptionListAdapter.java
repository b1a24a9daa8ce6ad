/*
 * Binds a list of option records to rows of nineteen text columns inside a horizontally scrolling
 * item layout, and opens a detail page when a row is tapped. getView inflates or reuses a row,
 * registers each new row's scroll view with the owning fragment or activity, resets the row, then
 * fills it from quote data for the option and for its underlying, which is written into one shared
 * stockRecord. applyPriceColor runs last, so its price colouring replaces the earlier field
 * colour. The inner click listener rebuilds the global current-stock list from all records before
 * issuing the page command, so the index it passes matches that list.
 */
package com.galrero.pbmobile.hq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.hq.PbHQBaseFragment;
import com.galrero.pbmobile.hq.PbQiHuoQiQuanFragment;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

public class PbCustomQHOptionListAdapter extends BaseAdapter
{
	private Context context;
	private List<PbStockRecord> records;
	private LayoutInflater inflater;
	private View anchorView;
	/**
	 * Every holder created by getView is appended here, so the list grows by one per inflated row,
	 * not per bound row; nothing in this class removes entries.
	 */
	public List<ViewHolder> viewHolders = new ArrayList<PbCustomQHOptionListAdapter.ViewHolder>();
	/**
	 * Record of the row most recently bound; each getView call overwrites it before reading from
	 * it.
	 */
	private PbStockRecord currentRecord;
	/**
	 * Single scratch record reused for every row. It is created on the first option row and
	 * refilled by searchBiaoDi each time, so it holds only the underlying of the last option row
	 * bound.
	 */
	private PbStockRecord stockRecord;
	private PbMobileApplication application;
	private PbHQBaseFragment fragment;
	private PbBaseActivity activity;
	private DisplayMetrics displayMetrics;

	/**
	 * Holder of the row being bound, kept as a field. Each getView call overwrites it, and the
	 * click listeners receive the value current at bind time.
	 */
	ViewHolder holder = null;
	/**
	 * Caches the views of one inflated row so a recycled row skips findViewById; item1Text and
	 * item1SubText hold the first column's two parts, and item2Text to item19Text hold one quote
	 * field each.
	 */
	class ViewHolder
	{
		LinearLayout layout;
		LinearLayout contentLayout;
		TextView item1Text;
		TextView item1SubText;
		TextView item2Text;
		TextView item3Text;
		TextView item4Text;
		TextView item5Text;
		TextView item6Text;
		TextView item7Text;
		TextView item8Text;
		TextView item9Text;
		TextView item10Text;
		TextView item11Text;
		TextView item12Text;
		TextView item13Text;
		TextView item14Text;
		TextView item15Text;
		TextView item16Text;
		TextView item17Text;
		TextView item18Text;
		TextView item19Text;
		PbCHScrollView scrollView;
	}
	/**
	 * context must be an Activity whose application is a PbMobileApplication, and fragment must be
	 * a PbQiHuoQiQuanFragment, or the casts throw ClassCastException. activity stays null, so
	 * getView registers scroll views with the fragment.
	 */
	public PbCustomQHOptionListAdapter(Context context, PbHQBaseFragment fragment, List<PbStockRecord> records, View anchorView)
	{
		this.records = records;
		this.anchorView = anchorView;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.application = (PbMobileApplication) ((Activity)context).getApplication();
		displayMetrics = PbViewTools.getDisplayMetrics(this.context);
		this.fragment = (PbQiHuoQiQuanFragment)fragment;
	}

	/**
	 * fragment is null, so getView registers scroll views through activity.addHViews instead;
	 * context must be a PbBaseActivity. application is not set by this constructor.
	 */
	public PbCustomQHOptionListAdapter(Context context, List<PbStockRecord> records, View anchorView)
	{
		this.fragment = null;
		this.records = records;
		this.inflater = LayoutInflater.from(context);
		this.anchorView = anchorView;
		this.context = context;
		displayMetrics = PbViewTools.getDisplayMetrics(this.context);
		activity = (PbBaseActivity)context;
	}
	public List<PbStockRecord> getRecords()
	{
		return records;
	}

	/**
	 * Replaces the list reference only; notifyDataSetChanged must be called for the list to
	 * redraw. Click listeners built earlier read the new list using their saved position.
	 */
	public void setRecords(List<PbStockRecord> records)
	{
		this.records = records;
	}

	@Override
	public int getCount()
	{
		// A null list counts as empty, so the list shows no rows.
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Only a null list is guarded; a position outside the list throws
		// IndexOutOfBoundsException from List.get.
		return records == null ? null : records.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Only a freshly inflated row is set up and registered. A recycled convertView already
		// carries its holder in its tag, and its scroll view was registered when it was inflated.
		if (convertView == null)
		{
			synchronized (this)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pb_hq_qq_custom_listview_item, null);
				
				// The row's horizontal scroll view is registered with the owning fragment or
				// activity once per inflated row.
				PbObserverCHScrollView scrollView = (PbObserverCHScrollView) convertView.findViewById(R.id.item_scroll);
				if (fragment != null)
				{
					fragment.addCHScrollView(scrollView);
				} else
				{
					// Only the activity path checks for a missing scroll view; the fragment
					// receives whatever findViewById returned.
					if (null != scrollView)
					{
						activity.addHViews(scrollView);
					}
				}
				holder.scrollView = scrollView;
				holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
				holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.llayout_content);
				holder.item1Text = (TextView) convertView.findViewById(R.id.item1);
				holder.item1SubText = (TextView) convertView.findViewById(R.id.item1_xqj);
				ViewGroup.LayoutParams layoutParams = holder.item1Text.getLayoutParams();
				// The first column takes 3/7 of the screen width and each of the other eighteen
				// takes 2/7, using integer division. On a 1080-pixel screen that is 3240/7 = 462
				// px and 2160/7 = 308 px, so the nineteen columns total 462 + 18 × 308 = 6006 px,
				// far wider than the screen.
				layoutParams.width = displayMetrics.widthPixels * 3 / 7;
				holder.item1Text.setLayoutParams(layoutParams);

				holder.item2Text = (TextView) convertView.findViewById(R.id.item2);
				layoutParams = holder.item2Text.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels * 2 / 7;
				holder.item2Text.setLayoutParams(layoutParams);

				holder.item3Text = (TextView) convertView.findViewById(R.id.item3);
				layoutParams = holder.item3Text.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels * 2 / 7;
				holder.item3Text.setLayoutParams(layoutParams);

				holder.item4Text = (TextView) convertView.findViewById(R.id.item4);
				layoutParams = holder.item4Text.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels * 2 / 7;
				holder.item4Text.setLayoutParams(layoutParams);

				holder.item5Text = (TextView) convertView.findViewById(R.id.item5);
				layoutParams = holder.item5Text.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels * 2 / 7;
				holder.item5Text.setLayoutParams(layoutParams);

				holder.item6Text = (TextView) convertView.findViewById(R.id.item6);
				layoutParams = holder.item6Text.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels * 2 / 7;
				holder.item6Text.setLayoutParams(layoutParams);

				holder.item7Text = (TextView) convertView.findViewById(R.id.item7);
				layoutParams = holder.item7Text.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels * 2 / 7;
				holder.item7Text.setLayoutParams(layoutParams);

				holder.item8Text = (TextView) convertView.findViewById(R.id.item8);
				layoutParams = holder.item8Text.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels * 2 / 7;
				holder.item8Text.setLayoutParams(layoutParams);

				holder.item9Text = (TextView) convertView.findViewById(R.id.item9);
				layoutParams = holder.item9Text.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels * 2 / 7;
				holder.item9Text.setLayoutParams(layoutParams);

				holder.item10Text = (TextView) convertView.findViewById(R.id.item10);
				layoutParams = holder.item10Text.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels * 2 / 7;
				holder.item10Text.setLayoutParams(layoutParams);

				holder.item11Text = (TextView) convertView.findViewById(R.id.item11);
				layoutParams = holder.item11Text.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels * 2 / 7;
				holder.item11Text.setLayoutParams(layoutParams);

				holder.item12Text = (TextView) convertView.findViewById(R.id.item12);
				layoutParams = holder.item12Text.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels * 2 / 7;
				holder.item12Text.setLayoutParams(layoutParams);

				holder.item13Text = (TextView) convertView.findViewById(R.id.item13);
				layoutParams = holder.item13Text.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels * 2 / 7;
				holder.item13Text.setLayoutParams(layoutParams);

				holder.item14Text = (TextView) convertView.findViewById(R.id.item14);
				layoutParams = holder.item14Text.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels * 2 / 7;
				holder.item14Text.setLayoutParams(layoutParams);

				holder.item15Text = (TextView) convertView.findViewById(R.id.item15);
				layoutParams = holder.item15Text.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels * 2 / 7;
				holder.item15Text.setLayoutParams(layoutParams);

				holder.item16Text = (TextView) convertView.findViewById(R.id.item16);
				layoutParams = holder.item16Text.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels * 2 / 7;
				holder.item16Text.setLayoutParams(layoutParams);

				holder.item17Text = (TextView) convertView.findViewById(R.id.item17);
				layoutParams = holder.item17Text.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels * 2 / 7;
				holder.item17Text.setLayoutParams(layoutParams);

				holder.item18Text = (TextView) convertView.findViewById(R.id.item18);
				layoutParams = holder.item18Text.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels * 2 / 7;
				holder.item18Text.setLayoutParams(layoutParams);

				holder.item19Text = (TextView) convertView.findViewById(R.id.item19);
				layoutParams = holder.item19Text.getLayoutParams();
				layoutParams.width = displayMetrics.widthPixels * 2 / 7;
				holder.item19Text.setLayoutParams(layoutParams);
				// Stored in the tag so the else branch below can fetch it back when this view is
				// recycled.
				convertView.setTag(holder);

				viewHolders.add(holder);
			}
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		currentRecord = records.get(position);
		// A recycled row still shows the previous record's values and would still open that
		// record's page on click, so these are blanked first.
		holder.item1Text.setText("--");
		holder.item1SubText.setText("--");
		holder.layout.setOnClickListener(null);
		holder.contentLayout.setOnClickListener(null);
		//不是期权
		if (currentRecord.OptionRecord == null)
		{
			// With no OptionRecord there is nothing to look up, so all data columns show
			// placeholders and no click listener is attached.
			holder.item2Text.setText("--");
			holder.item3Text.setText("--");
			holder.item4Text.setText("--");
			holder.item5Text.setText("--");
			holder.item6Text.setText("--");
			holder.item7Text.setText("--");
			holder.item8Text.setText("--");
			holder.item9Text.setText("--");
			holder.item10Text.setText("--");
			holder.item11Text.setText("--");
			holder.item12Text.setText("--");
			holder.item13Text.setText("--");
			holder.item14Text.setText("--");
			holder.item15Text.setText("--");
			holder.item16Text.setText("--");
			holder.item17Text.setText("--");
			holder.item18Text.setText("--");
			holder.item19Text.setText("--");
		} else
		{
			// Created lazily on the first option row and then reused, so every row's underlying
			// lookup writes into the same object.
			if (stockRecord == null)
			{
				stockRecord = new PbStockRecord();
			}
			//获取期权行情
			PbHQDataManager.getInstance().getHQData_QHQQ().getData(currentRecord, currentRecord.MarketID, currentRecord.ContractID, false);
			// The underlying's market and code come from the option's OptionRecord, not from the
			// row record's own MarketID and ContractID.
			short mktID = currentRecord.OptionRecord.StockMarket;
			String code = currentRecord.OptionRecord.StockCode;
			//查找标的物行情
			PbHQDataManager.getInstance().getHQData_QHQQ().searchBiaoDi(stockRecord, mktID, code);

			// Without the underlying's quote, the data columns show placeholders. item1 and its
			// sub-text are reset to placeholders before the branches above.
			if (stockRecord.HQRecord == null)
			{
				holder.item2Text.setText("--");
				holder.item3Text.setText("--");
				holder.item4Text.setText("--");
				holder.item5Text.setText("--");
				holder.item6Text.setText("--");
				holder.item7Text.setText("--");
				holder.item8Text.setText("--");
				holder.item9Text.setText("--");
				holder.item10Text.setText("--");
				holder.item11Text.setText("--");
				holder.item12Text.setText("--");
				holder.item13Text.setText("--");
				holder.item14Text.setText("--");
				holder.item15Text.setText("--");
				holder.item16Text.setText("--");
				holder.item17Text.setText("--");
				holder.item18Text.setText("--");
				holder.item19Text.setText("--");
			} else
			{
				String itemValue = "";

				// When splitCallPut splits field 22's text into two parts, the first goes to
				// item1Text and the second to item1SubText. Otherwise the whole text goes to
				// item1Text and the sub-text shows a placeholder; a null text leaves both as
				// placeholders.
				itemValue = PbViewTools.getStringByFieldID(currentRecord, 22);
				if (itemValue == null)
				{
					holder.item1Text.setText("--");
					holder.item1SubText.setText("--");
				} else
				{
					ArrayList<String> optionCodeArray = new ArrayList<String>();
					if (PbDataTools.splitCallPut(itemValue, optionCodeArray))
					{
						holder.item1Text.setText(optionCodeArray.get(0));
						holder.item1SubText.setText(optionCodeArray.get(1));

					} else
					{
						holder.item1Text.setText(itemValue);
						holder.item1SubText.setText("--");
					}
				}

				//价格
				holder.item2Text.setText(PbViewTools.getStringByFieldID(currentRecord, 5));
				// This colour for item2Text is replaced by applyPriceColor at the end of this
				// branch, which also sets the background.
				holder.item2Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 5));
				holder.item3Text.setText(PbViewTools.getStringByFieldID(currentRecord, 17));
				holder.item3Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 17));
				holder.item4Text.setText(PbViewTools.getStringByFieldID(currentRecord, 23));
				holder.item4Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 23));
				holder.item5Text.setText(PbViewTools.getStringByFieldID(currentRecord, 72));
				holder.item5Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 72));
				holder.item6Text.setText(PbViewTools.getStringByFieldID(currentRecord, 73));
				holder.item6Text.setTextColor(PbViewTools.getColorByFieldID(currentRecord, 73));

				// Columns 7 to 9 are formatted from the option record alone and keep the view's
				// existing text colour. Columns 10 to 19 also pass stockRecord, the underlying's
				// record, to the formatter.
				holder.item7Text.setText(PbViewTools.getStringByFieldID(currentRecord, 6));
				holder.item8Text.setText(PbViewTools.getStringByFieldID(currentRecord, 305));
				holder.item9Text.setText(PbViewTools.getStringByFieldID(currentRecord, 306));
				holder.item10Text.setText(PbViewTools.getStringByFieldID(currentRecord, 320, stockRecord));
				holder.item11Text.setText(PbViewTools.getStringByFieldID(currentRecord, 319, stockRecord));
				holder.item12Text.setText(PbViewTools.getStringByFieldID(currentRecord, 300, stockRecord));
				holder.item13Text.setText(PbViewTools.getStringByFieldID(currentRecord, 301, stockRecord));
				holder.item14Text.setText(PbViewTools.getStringByFieldID(currentRecord, 304, stockRecord));
				holder.item15Text.setText(PbViewTools.getStringByFieldID(currentRecord, 314, stockRecord));
				holder.item16Text.setText(PbViewTools.getStringByFieldID(currentRecord, 315, stockRecord));
				// item17 shows field 317 and item18 shows field 316, so the field numbers are not
				// in column order here.
				holder.item17Text.setText(PbViewTools.getStringByFieldID(currentRecord, 317, stockRecord));
				holder.item18Text.setText(PbViewTools.getStringByFieldID(currentRecord, 316, stockRecord));
				holder.item19Text.setText(PbViewTools.getStringByFieldID(currentRecord, 318, stockRecord));

				// Click listeners are attached only for rows with both option and underlying data.
				// Other rows have their listeners cleared before the branches above.
				holder.layout.setOnClickListener(new clickListener(position, holder));
				// Each listener captures this row's position and holder at bind time; a recycled
				// row gets new listeners on its next full bind.
				holder.contentLayout.setOnClickListener(new clickListener(position, holder));
				// Runs after the field colour above, so the limit highlight or change colour is
				// what the price column finally shows.
				applyPriceColor(5, holder.item2Text, stockRecord, currentRecord);
			}
		}
		return convertView;
	}

	//涨停/跌停时高亮价格背景，否则按涨跌着色
	private void applyPriceColor(int nID, TextView textView, PbStockRecord recordUnderlying, PbStockRecord recordCurrent)
	{
		// Used as the last price when recordCurrent or its HQRecord is null, so the change is then
		// 0 minus the reference price.
		int defaultPrice = 0;
		// Only field 5 is handled; any other nID leaves the text view untouched.
		if (nID == 5)
		{
			String price = PbViewTools.getStringByFieldID(recordCurrent, nID, recordUnderlying);
			String limitUpPrice = PbViewTools.getStringByFieldID(recordCurrent, 70, null);
			String limitDownPrice = PbViewTools.getStringByFieldID(recordCurrent, 71, null);
			// A "----" price is excluded first, so a placeholder price equal to a placeholder
			// limit string is not highlighted. The comparison is between formatted strings, so the
			// price must format exactly like limitUpPrice or limitDownPrice to match.
			if (!"----".equals(price) && price.equals(limitUpPrice))
			{
				// A price matching limitUpPrice gets pb_color15 on pb_new_zhang_ting; a price
				// matching limitDownPrice gets the same colour on pb_new_diet_ting.
				textView.setTextColor(context.getResources().getColor(R.color.pb_color15));
				textView.setBackgroundResource(R.drawable.pb_new_zhang_ting);
			} else if (!"----".equals(price) && price.equals(limitDownPrice))
			{
				textView.setTextColor(context.getResources().getColor(R.color.pb_color15));
				textView.setBackgroundResource(R.drawable.pb_new_diet_ting);
			} else
			{
				// Otherwise the colour comes from the last price minus
				// PbDataTools.getLastClearOrClose: for example, a last price of 1250 against 1200
				// passes 50. The transparent background clears a limit highlight left on a
				// recycled row.
				textView.setTextColor(PbViewTools.getColorByChange((recordCurrent != null && recordCurrent.HQRecord != null
						? recordCurrent.HQRecord.nLastPrice : defaultPrice) - PbDataTools.getLastClearOrClose(recordCurrent)));
				textView.setBackgroundResource(R.color.pb_transparent);
			}
		}
	}
	/**
	 * This file sets it only as a click listener on the two row layouts; onTouch returns false, so
	 * it would not consume touches.
	 */
	class clickListener implements View.OnClickListener, View.OnTouchListener
	{
		private int position;
		private ViewHolder holder;
		public clickListener(int position, ViewHolder holder)
		{
			this.position = position;
			this.holder = holder;
		}
		@Override
		public void onClick(View v)
		{
			// Reacts only to the two row layouts this listener was attached to and ignores any
			// other view.
			if (v == holder.layout || v == holder.contentLayout)
			{
				holder.layout.setPressed(true);
				holder.layout.setBackgroundResource(R.drawable.pb_hq_qq_list_item_color_bg);
				// The register page opens instead only when the cloud token is missing and
				// isNeedCheckRegLogin reports a check is needed for 801001, the same ID later used
				// for the page command.
				boolean result = PbRegisterManager.getInstance().isCloudTokenMissing() && PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001), false);
				if (!result)
				{
					// position is read against the records list current at click time.
					PbStockRecord stockRecord = records.get(position);
					// The global current-stock list is cleared and refilled with one name-table
					// item per record, in list order, so stockindex equals this row's index in it.
					// For example, tapping the third of five rows passes stockindex 2 with five
					// entries.
					PbGlobalData.getInstance().mCurrentStockArray.clear();
					List<PbNameTableItem> tdList = new ArrayList<PbNameTableItem>();
					for (int i = 0; i < records.size(); i++)
					{
						PbStockRecord tmpRecord = records.get(i);
						PbNameTableItem tmpRecordTable = new PbNameTableItem();
						tmpRecordTable.MarketID = tmpRecord.MarketID;
						tmpRecordTable.ContractID = tmpRecord.ContractID;
						tmpRecordTable.GroupFlag = tmpRecord.GroupFlag;
						tdList.add(tmpRecordTable);
					}
					PbGlobalData.getInstance().mCurrentStockArray.addAll(tdList);
					Intent mData = new Intent();
					mData.putExtra("market", stockRecord.MarketID);
					mData.putExtra("code", stockRecord.ContractID);
					mData.putExtra("groupflag", stockRecord.GroupFlag);
					mData.putExtra("stockindex", position);
					// context is cast to Activity here, so the adapter must have been built with
					// an Activity.
					PbUICommand cmd = new PbUICommand(801001, (Activity) context, mData , false);
					PbUIManager.getInstance().execUICommand(cmd);
				} else
				{
					PbRegisterManager.getInstance().openRegisterPage(false);
				}
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			return false;
		}
	}


}
