/*
 * Shows a five-level order book for a quote record: four summary figures at the top, then five
 * sell rows and five buy rows, each with a price and a volume. Construction inflates the layout,
 * looks up every TextView and attaches one shared click listener to all ten row containers.
 * Callers push data through setStockRecord, which stores the record and then refreshes the summary
 * figures and the depth rows from it, while clearData resets the text. Tapping a row sends the
 * handler given at construction a message with what 1 and that row's displayed price text.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbZqTrendFiveView extends LinearLayout
{
	public final static String TAG = PbZqTrendFiveView.class.getSimpleName();
	protected Context context;
    private Handler handler;
	private DisplayMetrics displayMetrics;
	private View contentView;
	private TextView xjAmountView;
	private TextView zsAmountView;
	private TextView ztAmountView;
	private TextView dtAmountView;
	/**
	 * Last record passed to setStockRecord; both update methods read it and do nothing while it is
	 * null.
	 */
	private PbStockRecord stockRecord;

	/**
	 * Five views each, with index 0 holding level 1, filled by initPriceViews in the same order as
	 * the record's price and volume arrays.
	 */
	private TextView[] sellPriceViews,sellVolumeViews,buyPriceViews,buyVolumeViews;
	private FiveClickListener fiveClickListener;

	public PbZqTrendFiveView(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
        // Must be created before initView, because initPriceViews attaches this listener to every
        // row container.
        fiveClickListener = new FiveClickListener();
		initMetrics();
		initView();
	}


	public PbZqTrendFiveView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initMetrics();
		initView();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
	}

	private void initMetrics()
	{
		displayMetrics = PbViewTools.getDisplayMetrics(context);
	}

	public void initView()
	{
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the explicit MATCH_PARENT params set below are what the
		// content gets when it is added.
		contentView = mInflater.inflate(R.layout.pb_jy_zq_five_trend_view, null);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(params);

		this.addView(contentView);

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// These lookups run on this view after addView, so they find ids inside the inflated
		// content; run before addView, they would return null.
		findAmountViews();
		initPriceViews();

	    LinearLayout.LayoutParams  shLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    // Replaces this view's own layout params so that it fills its parent.
	    setLayoutParams(shLp);	
	}

	 public void findAmountViews()
	 {
		 xjAmountView = (TextView)findViewById(R.id.pb_jy_zq_xj_amount);
		 zsAmountView = (TextView)findViewById(R.id.pb_jy_zq_zs_amount);
		 ztAmountView = (TextView)findViewById(R.id.pb_jy_zq_zt_amount);
		 dtAmountView = (TextView)findViewById(R.id.pb_jy_zq_dt_amount);

	 }
	 public void initPriceViews()
	 {
		View[] buyParents = {findViewById(R.id.buy1),findViewById(R.id.buy2),findViewById(R.id.buy3),findViewById(R.id.buy4),findViewById(R.id.buy5),};
		View[] sellParents = {findViewById(R.id.sell1),findViewById(R.id.sell2),findViewById(R.id.sell3),findViewById(R.id.sell4),findViewById(R.id.sell5),};

		 TextView[] sellPriceTexts = {(TextView) findViewById(R.id.maic1_price),
				 (TextView) findViewById(R.id.maic2_price),
				 (TextView) findViewById(R.id.maic3_price),
				 (TextView) findViewById(R.id.maic4_price),
				 (TextView) findViewById(R.id.maic5_price)};

		 TextView[] sellAmountTexts =  {(TextView) findViewById(R.id.maic1_amount),
				 (TextView) findViewById(R.id.maic2_amount),
				 (TextView) findViewById(R.id.maic3_amount),
				 (TextView) findViewById(R.id.maic4_amount),
				 (TextView) findViewById(R.id.maic5_amount)};

		 TextView[] buyPriceTexts =  {(TextView) findViewById(R.id.maij1_price),
				 (TextView) findViewById(R.id.maij2_price),
				 (TextView) findViewById(R.id.maij3_price),
				 (TextView) findViewById(R.id.maij4_price),
				 (TextView) findViewById(R.id.maij5_price)};

		 TextView[] buyAmountTexts = {(TextView) findViewById(R.id.maij1_amount),
				 (TextView) findViewById(R.id.maij2_amount),
				 (TextView) findViewById(R.id.maij3_amount),
				 (TextView) findViewById(R.id.maij4_amount),
				 (TextView) findViewById(R.id.maij5_amount)};
		 sellPriceViews = sellPriceTexts;
		 sellVolumeViews = sellAmountTexts;
		 buyPriceViews = buyPriceTexts;
		 buyVolumeViews = buyAmountTexts;

		 // Both parent arrays hold five entries, the same length as sellPriceTexts, so one loop
		 // wires all ten rows.
		 for(int i=0;i<sellPriceTexts.length;i++){
		 	buyParents[i].setOnClickListener(fiveClickListener);
		 	sellParents[i].setOnClickListener(fiveClickListener);
		 }
	 }

	/**
	 * Stores the record and then refreshes both sections; passing null leaves the old text on
	 * screen, because both updates skip a null record.
	 */
	public void setStockRecord(PbStockRecord stockrecord)
	{
		stockRecord =stockrecord;
		updateAmounts();
		updateDepth();
	}
	public void updateAmounts()
    {
		if(stockRecord!=null){
			// Each summary view takes its text and its color from PbViewTools for one numeric
			// field id of the record.
			xjAmountView.setText(PbViewTools.getStringByFieldID(stockRecord,5));
			xjAmountView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));
			
			zsAmountView.setText(PbViewTools.getStringByFieldID(stockRecord,1));
			zsAmountView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 1));
			
			ztAmountView.setText(PbViewTools.getStringByFieldID(stockRecord,70));
			ztAmountView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 70));
			
			dtAmountView.setText(PbViewTools.getStringByFieldID(stockRecord,71));
			dtAmountView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 71));
		}
	}

	public void updateDepth()
	{

		if(stockRecord != null) {
			String temp = new String();
			// The loop bound comes from the record's array, so that array must not be longer than
			// the five views, or indexing throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < stockRecord.HQRecord.sellPrice.length; i++) {
				// Price text uses the record's decimal count and rate, and the color comes from
				// comparing each price with nLastClear.
				temp = PbViewTools.formatPrice(stockRecord.HQRecord.sellPrice[i], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
				sellPriceViews[i].setText(temp);
				sellPriceViews[i].setTextColor(PbViewTools.getPriceColor(stockRecord.HQRecord.sellPrice[i], stockRecord.HQRecord.nLastClear));

				// Volume is divided by VolUnit before formatting, so a raw 1200 with a VolUnit of
				// 100 is formatted as 12; volume text is always opaque black.
				temp = (PbViewTools.formatVolume(stockRecord.HQRecord.sellVolume[i] / stockRecord.VolUnit, stockRecord.MarketID, 1, 6, false, true));
				sellVolumeViews[i].setText(temp);
				sellVolumeViews[i].setTextColor(0xff000000);
			}
			for (int i = 0; i < stockRecord.HQRecord.buyPrice.length; i++) {
				temp = PbViewTools.formatPrice(stockRecord.HQRecord.buyPrice[i], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
				buyPriceViews[i].setText(temp);
				buyPriceViews[i].setTextColor(PbViewTools.getPriceColor(stockRecord.HQRecord.buyPrice[i], stockRecord.HQRecord.nLastClear));

				temp = (PbViewTools.formatVolume(stockRecord.HQRecord.buyVolume[i] / stockRecord.VolUnit, stockRecord.MarketID, 1, 6, false, true));
				buyVolumeViews[i].setText(temp);
				buyVolumeViews[i].setTextColor(0xff000000);
			}
		}
	}

	public void clearData()
	{
		xjAmountView.setText("---");
		zsAmountView.setText("---");
		ztAmountView.setText("---");
		dtAmountView.setText("---");

		// The fixed count of five matches the arrays built in initPriceViews; text colors are left
		// as they were.
		for(int i=0; i < 5; i++){
			buyPriceViews[i].setText("");
			buyVolumeViews[i].setText("");
			sellPriceViews[i].setText("");
			sellVolumeViews[i].setText("");

		}
	}

	class FiveClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			// The message's what is always 1 and its obj carries the price text as displayed, so a
			// formatted or empty string is passed on unchanged.
			Message msg = handler.obtainMessage();
			msg.what = 1;
			String price = "";
			// Each case maps a row container id to the price view at the same level; an id that
			// matches no case sends an empty string.
			switch (view.getId()){
				case R.id.buy1:
					price = buyPriceViews[0].getText().toString();
					break;
				case R.id.buy2:
					price = buyPriceViews[1].getText().toString();
					break;
				case R.id.buy3:
					price = buyPriceViews[2].getText().toString();
					break;
				case R.id.buy4:
					price = buyPriceViews[3].getText().toString();
					break;
				case R.id.buy5:
					price = buyPriceViews[4].getText().toString();
					break;
				case R.id.sell1:
					price = sellPriceViews[0].getText().toString();
					break;
				case R.id.sell2:
					price = sellPriceViews[1].getText().toString();
					break;
				case R.id.sell3:
					price = sellPriceViews[2].getText().toString();
					break;
				case R.id.sell4:
					price = sellPriceViews[3].getText().toString();
					break;
				case R.id.sell5:
					price = sellPriceViews[4].getText().toString();
					break;
			}
			msg.obj = price;
			handler.sendMessage(msg);
		}
	}
}
