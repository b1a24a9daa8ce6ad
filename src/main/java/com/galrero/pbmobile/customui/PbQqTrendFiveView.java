/*
 * Shows a five-level order book, five sell rows and five buy rows of price and volume, for one
 * PbStockRecord. initView inflates and attaches the layout, and bindViews then gathers the row
 * containers and text views into fixed five-element arrays. setRecord stores a record, and
 * refreshViews writes formatted prices and volumes into those arrays. Tapping a row sends the
 * price text it shows to the Handler given at construction, so a trade screen can use it as an
 * input price.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Color;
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

public class PbQqTrendFiveView extends LinearLayout{
	public static final String TAG = PbQqTrendFiveView.class.getSimpleName();

	protected Context context;
	private Handler handler;
	/**
	 * Created only by the Handler constructor. With the attribute constructor it stays null, so
	 * the rows get no listener and no message is ever sent.
	 */
	private FiveClickListener clickListener;

	private View contentView;
	private DisplayMetrics metrics;	//手机屏幕类，用于保存手机屏幕分辨率
	private PbStockRecord record;

	private TextView[] sellPriceViews;
	private TextView[] sellAmountViews;
	private TextView[] buyPriceViews;
	private TextView[] buyAmountViews;

	public PbQqTrendFiveView(Context context, Handler aHandler) {
		super(context);

		this.context = context;
		handler = aHandler;
		clickListener = new FiveClickListener();
		initMetrics();
		initView();
	}

	/**
	 * Layout-inflation constructor: it has no Handler, so the view only displays quotes.
	 */
	public PbQqTrendFiveView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		handler = null;
		initMetrics();
		initView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	// 获取屏幕分辨率信息
	private void initMetrics() {
		metrics = PbViewTools.getDisplayMetrics(context);
	}

	public void initView() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pb_jy_qq_five_trend_view, null);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(layoutParams);
		// contentView must be added before bindViews, because bindViews looks ids up through this
		// view's own findViewById, which searches only its children.
		addView(contentView);

		setFocusable(true);
		setFocusableInTouchMode(true);

		bindViews();

		LayoutParams vlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		setLayoutParams(vlp);
	}

	public void bindViews() {
		int i;
		// buy1 to buy5 and sell1 to sell5 are the clickable row containers. The text arrays below
		// hold the price and volume views inside them, with index i for row i+1.
		View buyLayouts[] = new View[5];
		buyLayouts[0] = findViewById(R.id.buy1);
		buyLayouts[1] = findViewById(R.id.buy2);
		buyLayouts[2] = findViewById(R.id.buy3);
		buyLayouts[3] = findViewById(R.id.buy4);
		buyLayouts[4] = findViewById(R.id.buy5);

		View sellLayouts[] = new View[5];
		sellLayouts[0] = findViewById(R.id.sell1);
		sellLayouts[1] = findViewById(R.id.sell2);
		sellLayouts[2] = findViewById(R.id.sell3);
		sellLayouts[3] = findViewById(R.id.sell4);
		sellLayouts[4] = findViewById(R.id.sell5);

		// 五档价格
		TextView sellPriceViews[] = new TextView[5];
		sellPriceViews[0] = (TextView) findViewById(R.id.maic1_price);
		sellPriceViews[1] = (TextView) findViewById(R.id.maic2_price);
		sellPriceViews[2] = (TextView) findViewById(R.id.maic3_price);
		sellPriceViews[3] = (TextView) findViewById(R.id.maic4_price);
		sellPriceViews[4] = (TextView) findViewById(R.id.maic5_price);

		TextView sellAmountViews[] = new TextView[5];
		sellAmountViews[0] = (TextView) findViewById(R.id.maic1_amount);
		sellAmountViews[1] = (TextView) findViewById(R.id.maic2_amount);
		sellAmountViews[2] = (TextView) findViewById(R.id.maic3_amount);
		sellAmountViews[3] = (TextView) findViewById(R.id.maic4_amount);
		sellAmountViews[4] = (TextView) findViewById(R.id.maic5_amount);


		TextView buyPriceViews[] = new TextView[5];
		buyPriceViews[0] = (TextView) findViewById(R.id.maij1_price);
		buyPriceViews[1] = (TextView) findViewById(R.id.maij2_price);
		buyPriceViews[2] = (TextView) findViewById(R.id.maij3_price);
		buyPriceViews[3] = (TextView) findViewById(R.id.maij4_price);
		buyPriceViews[4] = (TextView) findViewById(R.id.maij5_price);

		TextView buyAmountViews[] = new TextView[5];
		buyAmountViews[0] = (TextView) findViewById(R.id.maij1_amount);
		buyAmountViews[1] = (TextView) findViewById(R.id.maij2_amount);
		buyAmountViews[2] = (TextView) findViewById(R.id.maij3_amount);
		buyAmountViews[3] = (TextView) findViewById(R.id.maij4_amount);
		buyAmountViews[4] = (TextView) findViewById(R.id.maij5_amount);

		// The fields are filled in the same order as the row layouts, so index i in every array
		// refers to the same level for refreshViews and the click listener.
		this.sellPriceViews = sellPriceViews;
		this.sellAmountViews = sellAmountViews;
		this.buyPriceViews = buyPriceViews;
		this.buyAmountViews = buyAmountViews;

		// Both row arrays have five entries, the same as sellPriceViews, so one loop wires all ten
		// rows to the shared listener.
		for (i = 0; i < sellPriceViews.length; i++) {
			buyLayouts[i].setOnClickListener(clickListener);
			sellLayouts[i].setOnClickListener(clickListener);
		}
	}

	/**
	 * The record is kept for later refreshViews calls and the views are redrawn at once.
	 */
	public void setRecord(PbStockRecord record) {
		this.record = record;
		refreshViews();
	}

	public void refreshViews() {
		// With no record nothing is written, so the views keep their earlier text.
		if (record != null) {
			int nPriceDecLen;
			String str   = new String();

			// The loop length comes from the record's level arrays, but it writes into
			// five-element view arrays, so the record must carry no more than five levels.
			for (int i = 0; i < record.HQRecord.sellPrice.length; i++) {
				// 卖五~卖一
				nPriceDecLen = 0;
				// Price text uses the record's PriceDecimal and PriceRate. Its colour comes from
				// comparing the level price with nLastClear, while volumes are always drawn black.
				str = PbViewTools.formatPrice(record.HQRecord.sellPrice[i], nPriceDecLen, record.PriceDecimal, record.PriceRate);
				sellPriceViews[i].setText(str);
				sellPriceViews[i].setTextColor(PbViewTools.getPriceColor(record.HQRecord.sellPrice[i], record.HQRecord.nLastClear));
				str = PbViewTools.formatVolume(record.HQRecord.sellVolume[i], record.MarketID, 1, 6, false, false);
				sellAmountViews[i].setText(str);
				sellAmountViews[i].setTextColor(Color.BLACK);
			}

			for (int i = 0; i < record.HQRecord.buyPrice.length; i++) {
				// 买一~买五
				nPriceDecLen = 0;
				str = PbViewTools.formatPrice(record.HQRecord.buyPrice[i], nPriceDecLen, record.PriceDecimal, record.PriceRate);
				buyPriceViews[i].setText(str);
				buyPriceViews[i].setTextColor(PbViewTools.getPriceColor(record.HQRecord.buyPrice[i], record.HQRecord.nLastClear));
				str = PbViewTools.formatVolume(record.HQRecord.buyVolume[i], record.MarketID, 1, 6, false, false);
				buyAmountViews[i].setText(str);
				buyAmountViews[i].setTextColor(Color.BLACK);
			}
		}
	}

	class FiveClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Message what 1 carries the tapped level's price in obj as the formatted text shown
			// on screen, not as the raw price value.
			Message msg = handler.obtainMessage();
			msg.what = 1;

			String strInputPrice = "";
			int viewID = v.getId(); 
			// A view id not listed here leaves the price as an empty string, and that empty string
			// is still sent.
			switch (viewID) {
			case R.id.buy1://买一
				strInputPrice = buyPriceViews[0].getText().toString();
				break;
			case R.id.buy2://买二
				strInputPrice = buyPriceViews[1].getText().toString();
				break;
			case R.id.buy3://买三
				strInputPrice = buyPriceViews[2].getText().toString();
				break;
			case R.id.buy4://买四
				strInputPrice = buyPriceViews[3].getText().toString();
				break;
			case R.id.buy5://买五
				strInputPrice = buyPriceViews[4].getText().toString();
				break;

			case R.id.sell1://卖一
				strInputPrice = sellPriceViews[0].getText().toString();
				break;
			case R.id.sell2://卖二
				strInputPrice = sellPriceViews[1].getText().toString();
				break;
			case R.id.sell3://卖三
				strInputPrice = sellPriceViews[2].getText().toString();
				break;
			case R.id.sell4://卖四
				strInputPrice = sellPriceViews[3].getText().toString();
				break;
			case R.id.sell5://卖五
				strInputPrice = sellPriceViews[4].getText().toString();
				break;
			}
			msg.obj = strInputPrice;

			handler.sendMessage(msg);
		}

	}

}
