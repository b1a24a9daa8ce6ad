/*
 * Displays five buy and five sell price/volume rows plus four summary quotes for one
 * PbStockRecord, and reports row taps through a Handler. Construction inflates the layout and
 * binds all TextViews into fixed five-element arrays. setStockRecord then stores the record and
 * repaints the summary and depth rows, while resetViews blanks them. Tapping a row sends a message
 * with what = 1 and that row's currently shown price text as obj, so the receiver gets whatever
 * the label displays at that moment.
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

public class PbXhFiveView extends LinearLayout {

	public static final String TAG = PbXhFiveView.class.getSimpleName();

	protected Context context;

	private View rootView;
	private DisplayMetrics displayMetrics;

	private PbStockRecord stockRecord;
	/**
	 * One listener is shared by all ten row containers and tells them apart by view ID.
	 */
	private FiveClickListener clickListener;

	// 定义summary相关View
	private TextView lastPriceView;
	private TextView prevCloseView;
	private TextView upperLimitView;
	private TextView lowerLimitView;

	// 定义买盘相关View
	private TextView[] buyPriceViews;
	private TextView[] buyVolumeViews;

	// 定义卖盘相关View
	private TextView[] sellPriceViews;
	private TextView[] sellVolumeViews;

	private Handler handler;

	/**
	 * The handler receives the tap messages. clickListener is created before initView runs because
	 * bindDepthViews attaches it to the rows.
	 */
	public PbXhFiveView(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		this.clickListener = new FiveClickListener();
		initDisplayMetrics();
		initView();
	}

	public PbXhFiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initDisplayMetrics();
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

	private void initDisplayMetrics() {
		displayMetrics = PbViewTools.getDisplayMetrics(context);
	}

	/**
	 * The root is added before the binders run because they call this view's own findViewById,
	 * which only searches views already attached as children.
	 */
	public void initView() {
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pb_jy_zq_five_trend_view, null);
		rootView = view;

		LayoutParams layoutParams = new LayoutParams
                (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(layoutParams);

		addView(rootView);

		setFocusable(true);
		setFocusableInTouchMode(true);

		bindSummaryViews();
		bindDepthViews();

		LayoutParams lf = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(lf);
	}

	// 绑定最上面需要刷新的控件
	public void bindSummaryViews() {
		// Each ID must exist in the inflated layout; otherwise findViewById returns null and the
		// later setText calls would throw.
		lastPriceView = (TextView)findViewById(R.id.pb_jy_zq_xj_amount);
		prevCloseView = (TextView)findViewById(R.id.pb_jy_zq_zs_amount);
		upperLimitView = (TextView)findViewById(R.id.pb_jy_zq_zt_amount);
		lowerLimitView = (TextView)findViewById(R.id.pb_jy_zq_dt_amount);
	}

	// 绑定五档相关的控件
	public void bindDepthViews()
	{
		// The row containers are the tap targets; the TextViews inside them hold the shown values.
		View []listViewBuy = new View[5];
		View []listViewSell = new View[5];

		// 绑定LinearLayout
		listViewBuy[0] = findViewById(R.id.buy1);
		listViewBuy[1] = findViewById(R.id.buy2);
		listViewBuy[2] = findViewById(R.id.buy3);
		listViewBuy[3] = findViewById(R.id.buy4);
		listViewBuy[4] = findViewById(R.id.buy5);

		listViewSell[0] = findViewById(R.id.sell1);
		listViewSell[1] = findViewById(R.id.sell2);
		listViewSell[2] = findViewById(R.id.sell3);
		listViewSell[3] = findViewById(R.id.sell4);
		listViewSell[4] = findViewById(R.id.sell5);

		// 绑定每个买盘价位
		TextView []buyPriceViews = new TextView[5];
		// 绑定每个买盘量
		TextView []buyVolumeViews = new TextView[5];

		// 绑定每个卖盘价位
		TextView []sellPriceViews = new TextView[5];
		// 绑定每个卖盘量
		TextView []sellVolumeViews = new TextView[5];

		// 绑定卖盘
		sellPriceViews[0] = (TextView)findViewById(R.id.maic1_price);
		sellPriceViews[1] = (TextView)findViewById(R.id.maic2_price);
		sellPriceViews[2] = (TextView)findViewById(R.id.maic3_price);
		sellPriceViews[3] = (TextView)findViewById(R.id.maic4_price);
		sellPriceViews[4] = (TextView)findViewById(R.id.maic5_price);

		sellVolumeViews[0] = (TextView)findViewById(R.id.maic1_amount);
		sellVolumeViews[1] = (TextView)findViewById(R.id.maic2_amount);
		sellVolumeViews[2] = (TextView)findViewById(R.id.maic3_amount);
		sellVolumeViews[3] = (TextView)findViewById(R.id.maic4_amount);
		sellVolumeViews[4] = (TextView)findViewById(R.id.maic5_amount);

		// 绑定买盘
		buyPriceViews[0] = (TextView)findViewById(R.id.maij1_price);
		buyPriceViews[1] = (TextView)findViewById(R.id.maij2_price);
		buyPriceViews[2] = (TextView)findViewById(R.id.maij3_price);
		buyPriceViews[3] = (TextView)findViewById(R.id.maij4_price);
		buyPriceViews[4] = (TextView)findViewById(R.id.maij5_price);

		buyVolumeViews[0] = (TextView)findViewById(R.id.maij1_amount);
		buyVolumeViews[1] = (TextView)findViewById(R.id.maij2_amount);
		buyVolumeViews[2] = (TextView)findViewById(R.id.maij3_amount);
		buyVolumeViews[3] = (TextView)findViewById(R.id.maij4_amount);
		buyVolumeViews[4] = (TextView)findViewById(R.id.maij5_amount);

		// The arrays are filled as locals and only then published to the fields. Index 0 holds
		// level 1 (buy1/sell1 and their maij1/maic1 labels), and index 4 holds level 5.
		this.buyPriceViews = buyPriceViews;
		this.buyVolumeViews = buyVolumeViews;
		this.sellPriceViews = sellPriceViews;
		this.sellVolumeViews = sellVolumeViews;

		// The loop bound is 5, the array length; each pass wires one buy row and one sell row to
		// the shared listener.
		for (int i = 0; i < sellPriceViews.length; i++) {
			listViewBuy[i].setOnClickListener(clickListener);
			listViewSell[i].setOnClickListener(clickListener);
		}
	}

	/**
	 * Stores the record and repaints both sections together. Passing null keeps the current text,
	 * since both updaters skip a null record.
	 */
	public void setStockRecord(PbStockRecord _stockRecord) {
		stockRecord = _stockRecord;
		updateSummaryViews();
		updateDepthViews();
	}

	// 显示最新成交相关信息
	public void updateSummaryViews() {
		// Field IDs 5, 1, 70 and 71 select which value PbViewTools formats for each label, and the
		// same ID picks that label's colour.
		if (stockRecord != null) {
			lastPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
			lastPriceView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 5));

			prevCloseView.setText(PbViewTools.getStringByFieldID(stockRecord, 1));
			prevCloseView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 1));

			upperLimitView.setText(PbViewTools.getStringByFieldID(stockRecord, 70));
			upperLimitView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 70));

			lowerLimitView.setText(PbViewTools.getStringByFieldID(stockRecord, 71));
			lowerLimitView.setTextColor(PbViewTools.getColorByFieldID(stockRecord, 71));
		}
	}

	// 显示五档信息
	public void updateDepthViews() {
		if (stockRecord != null) {
			String tempText = new String();

			// The loops run over the record's own array lengths, not over 5, while each view array
			// holds 5 entries. The record's price arrays must therefore have at most five levels,
			// and each volume array must be at least as long as its price array.
			for (int i = 0; i < stockRecord.HQRecord.sellPrice.length; i++) {
				tempText = PbViewTools.formatPrice(stockRecord.HQRecord.sellPrice[i], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
				sellPriceViews[i].setText(tempText);
				// Colour comes from comparing this level's price with nLastClear through
				// getPriceColor.
				sellPriceViews[i].setTextColor(PbViewTools.getPriceColor(stockRecord.HQRecord.sellPrice[i], stockRecord.HQRecord.nLastClear));

				// Volume is divided by VolUnit before formatting, so raw volumes become display
				// units; for example, 500 with a VolUnit of 100 gives 5.
				tempText = PbViewTools.formatVolume(stockRecord.HQRecord.sellVolume[i] / stockRecord.VolUnit, stockRecord.MarketID, 1, 6, false, false);
				sellVolumeViews[i].setText(tempText);
				sellVolumeViews[i].setTextColor(Color.BLACK);
			}

			for (int i = 0; i < stockRecord.HQRecord.buyPrice.length; i++) {
				tempText = PbViewTools.formatPrice(stockRecord.HQRecord.buyPrice[i], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
				buyPriceViews[i].setText(tempText);
				buyPriceViews[i].setTextColor(PbViewTools.getPriceColor(stockRecord.HQRecord.buyPrice[i], stockRecord.HQRecord.nLastClear));

				tempText = PbViewTools.formatVolume(stockRecord.HQRecord.buyVolume[i] / stockRecord.VolUnit, stockRecord.MarketID, 1, 6, false, false);
				buyVolumeViews[i].setText(tempText);
				buyVolumeViews[i].setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * Shows "---" on the summary labels and empty text on the depth rows. stockRecord is not
	 * cleared, so a later updateSummaryViews or updateDepthViews redraws the stored values.
	 */
	public void resetViews() {
		// Summaray Views
		lastPriceView.setText("---");
		prevCloseView.setText("---");
		upperLimitView.setText("---");
		lowerLimitView.setText("---");

		// 买卖盘五档
		for (int i = 0; i < 5; i++) {
			buyPriceViews[i].setText("");
			buyVolumeViews[i].setText("");

			sellPriceViews[i].setText("");
			sellVolumeViews[i].setText("");
		}
	}


	/**
	 * Turns a tap on a row container into a Handler message that carries that row's price text.
	 */
	class FiveClickListener implements OnClickListener {

			@Override
			public void onClick(View v) {
				// The message comes from the handler's pool. The switch maps the tapped
				// container's ID to its matching price TextView, and any other ID sends an empty
				// price string.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				String price = "";
				switch (v.getId()) {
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
					default:
						break;
				}
				msg.obj = price;
				handler.sendMessage(msg);
			}
		}
}
