/*
 * Builds a quote panel by inflating a fixed layout into this LinearLayout, caching its label and
 * value TextViews once, and then filling the value views from market data each time setData is
 * called. setData stores a quote record, a reference record and a base-info record, and then calls
 * updateValues. updateValues formats each value through PbViewTools using a numeric field ID, and
 * also sets a colour for most price-like fields. When the quote record is null, every value view
 * shows "--" instead. The constructor has to finish initView, which runs findViews, before setData
 * is called, because updateValues writes to the cached views without null checks.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockBaseInfoRecord;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbGgPanKouView extends LinearLayout {

	private DisplayMetrics displayMetrics;

	// 盘口视图的根视图
	private View rootView;

	protected Context context;

	/**
	 * The label views are looked up in findViews, but nothing in this class writes to them, so
	 * their text and colour come entirely from the layout.
	 */
	private TextView buyPriceLabel, buyVolumeLabel, sellPriceLabel,
			sellVolumeLabel;// 买一价、买一量、卖一价、卖一量
	private TextView latestPriceLabel, changeLabel, openLabel, prevCloseLabel;// 最新价、涨跌、今开、昨收
	private TextView limitUpLabel, limitDownLabel, avgPriceLabel,
			turnoverLabel;// 涨停、跌停、成交均价、成交额
	private TextView outerVolumeLabel, innerVolumeLabel, volumeRatioLabel,
			diffLabel;// 外盘、内盘、委比、委差
	private TextView turnoverRateLabel, quantityRatioLabel, pbLabel, peLabel;// 换手率、量比、市净率、市盈率
	private TextView netAssetsLabel, totalSharesLabel, totalMarketCapLabel,
			floatSharesLabel, floatMarketCapLabel;// 净资产、总股本、总市值、流通股本、流通市值

	/**
	 * These value views are what updateValues rewrites. Each one sits beside the label of the same
	 * meaning in the layout.
	 */
	private TextView buyPriceValue, buyVolumeValue, sellPriceValue,
			sellVolumeValue;// 买一价、买一量、卖一价、卖一量
	private TextView latestPriceValue, highValue, lowValue, openValue, prevCloseValue;// 最新价、最高、最低、今开、昨收
	private TextView limitUpValue, limitDownValue, avgPriceValue, turnoverValue;// 涨停、跌停、成交均价、成交额
	private TextView outerVolumeValue, innerVolumeValue, volumeRatioValue,
			diffValue;// 外盘、内盘、委比、委差
	private TextView turnoverRateValue, quantityRatioValue, pbValue, peValue;// 换手率、量比、市净率、市盈率
	private TextView netAssetsValue, totalSharesValue, totalMarketCapValue, floatSharesValue, floatMarketCapValue;// 净资产、总股本、总市值、流通股本、流通市值
	/**
	 * Held as a PbAutoScaleTextView rather than a plain TextView, so the view with id
	 * tv_zhandie_content in the layout must be of that type, or the cast in findViews throws
	 * ClassCastException.
	 */
	private PbAutoScaleTextView changeValue;//涨跌
	
	/**
	 * These three records are replaced on every setData call and are read only by updateValues.
	 */
	private PbStockRecord stockRecord;
	private PbStockRecord referenceRecord;
	private PbStockBaseInfoRecord baseInfoRecord;
	private boolean showFlag = false;

	/**
	 * Fetches the metrics first and then builds the view hierarchy, so the panel is complete by
	 * the time the constructor returns.
	 */
	public PbGgPanKouView(Context context, boolean showFlag) {
		super(context);
		this.context = context;
		this.showFlag = showFlag;
		initDisplayMetrics();
		initView(context);
	}

	private void initDisplayMetrics() {
		displayMetrics = PbViewTools.getDisplayMetrics(context);
	}

	// 加载布局并初始化视图
	private void initView(Context context) {
		// The layout is inflated with a null parent, so the root element's XML layout params are
		// dropped. That is why explicit MATCH_PARENT params are set on rootView before it is
		// added.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.pb_jy_gg_pankou_view, null);

		// This call must come after the inflate, because findViews searches rootView.
		findViews();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(params);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		this.addView(rootView);

		// Gives the panel itself MATCH_PARENT in both directions. A parent that adds this view
		// with its own params would replace these.
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params2);
	}

	/**
	 * Every id here must exist in pb_jy_gg_pankou_view. If one is missing, findViewById returns
	 * null, and the matching setText call in updateValues throws NullPointerException.
	 */
	private void findViews() {
		buyPriceLabel = (TextView) rootView.findViewById(R.id.tv_buyjia);
		buyVolumeLabel = (TextView) rootView.findViewById(R.id.tv_buyliang);
		sellPriceLabel = (TextView) rootView.findViewById(R.id.tv_selljia);
		sellVolumeLabel = (TextView) rootView.findViewById(R.id.tv_sellliang);
		latestPriceLabel = (TextView) rootView.findViewById(R.id.tv_zuixing);
		changeLabel = (TextView) rootView.findViewById(R.id.tv_zandie);
		openLabel = (TextView) rootView.findViewById(R.id.tv_jinkai);
		prevCloseLabel = (TextView) rootView.findViewById(R.id.tv_zuoshou);
		limitUpLabel = (TextView) rootView.findViewById(R.id.tv_zhangtin);
		limitDownLabel = (TextView) rootView.findViewById(R.id.tv_dietin);
		avgPriceLabel = (TextView) rootView
				.findViewById(R.id.tv_chengjiaojunjia);
		turnoverLabel = (TextView) rootView.findViewById(R.id.tv_chengjiaoe);
		outerVolumeLabel = (TextView) rootView.findViewById(R.id.tv_waipan);
		innerVolumeLabel = (TextView) rootView.findViewById(R.id.tv_neipan);
		volumeRatioLabel = (TextView) rootView.findViewById(R.id.tv_weibi);
		diffLabel = (TextView) rootView.findViewById(R.id.tv_weicha);
		turnoverRateLabel = (TextView) rootView.findViewById(R.id.tv_hsl);
		quantityRatioLabel = (TextView) rootView.findViewById(R.id.tv_liangbi);
		pbLabel = (TextView) rootView.findViewById(R.id.tv_sjl);
		peLabel = (TextView) rootView.findViewById(R.id.tv_syl);
		netAssetsLabel = (TextView) rootView.findViewById(R.id.tv_jzc);
		totalSharesLabel = (TextView) rootView.findViewById(R.id.tv_zgb);
		totalMarketCapLabel = (TextView) rootView.findViewById(R.id.tv_zsz);
		floatSharesLabel = (TextView) rootView.findViewById(R.id.tv_ltgb);
		floatMarketCapLabel = (TextView) rootView.findViewById(R.id.tv_ltsz);

		buyPriceValue = (TextView) rootView
				.findViewById(R.id.tv_buyjia_content);
		buyVolumeValue = (TextView) rootView
				.findViewById(R.id.tv_buyliang_content);
		sellPriceValue = (TextView) rootView
				.findViewById(R.id.tv_selljia_content);
		sellVolumeValue = (TextView) rootView
				.findViewById(R.id.tv_sellliang_content);
		latestPriceValue = (TextView) rootView
				.findViewById(R.id.tv_zxjia_content);
		changeValue = (PbAutoScaleTextView) rootView
				.findViewById(R.id.tv_zhandie_content);
		openValue = (TextView) rootView.findViewById(R.id.tv_jinkai_content);
		prevCloseValue = (TextView) rootView
				.findViewById(R.id.tv_zuoshou_content);
		limitUpValue = (TextView) rootView
				.findViewById(R.id.tv_zhangtin_content);
		limitDownValue = (TextView) rootView
				.findViewById(R.id.tv_dietin_content);
		highValue = (TextView) rootView.findViewById(R.id.tv_zuigao_content);
		lowValue = (TextView) rootView.findViewById(R.id.tv_zuidi_content);
		avgPriceValue = (TextView) rootView
				.findViewById(R.id.tv_chengjiaojunjia_content);
		turnoverValue = (TextView) rootView
				.findViewById(R.id.tv_chengjiaoe_content);
		outerVolumeValue = (TextView) rootView
				.findViewById(R.id.tv_waipan_content);
		innerVolumeValue = (TextView) rootView
				.findViewById(R.id.tv_neipan_content);
		volumeRatioValue = (TextView) rootView
				.findViewById(R.id.tv_weibi_content);
		diffValue = (TextView) rootView.findViewById(R.id.tv_weicha_content);
		turnoverRateValue = (TextView) rootView
				.findViewById(R.id.tv_hsl_content);
		quantityRatioValue = (TextView) rootView
				.findViewById(R.id.tv_liangbi_content);
		pbValue = (TextView) rootView.findViewById(R.id.tv_sjl_content);
		peValue = (TextView) rootView.findViewById(R.id.tv_syl_content);
		netAssetsValue = (TextView) rootView.findViewById(R.id.tv_jzc_content);
		totalSharesValue = (TextView) rootView
				.findViewById(R.id.tv_zgb_content);
		totalMarketCapValue = (TextView) rootView
				.findViewById(R.id.tv_zsz_content);
		floatSharesValue = (TextView) rootView
				.findViewById(R.id.tv_ltgb_content);
		floatMarketCapValue = (TextView) rootView
				.findViewById(R.id.tv_ltsz_content);
	}

	/**
	 * Any of the three records may be null. Only a null stockRecord switches the panel to "--".
	 * The others are passed on to PbViewTools as they are. The views are refreshed at once, so
	 * call this on the UI thread like any other Android view update.
	 */
	public void setData(PbStockRecord stockRecord, PbStockRecord referenceRecord, PbStockBaseInfoRecord baseInfoRecord){
		this.stockRecord = stockRecord;
		this.referenceRecord  = referenceRecord;
		this.baseInfoRecord = baseInfoRecord;
		updateValues();
	}

	/**
	 * 更新数据
	 */
	private void updateValues() {
		// Most value fields follow one pattern: the text comes from getStringByFieldID(record, id,
		// reference) and the colour from getColorByFieldID(record, id). The volume and turnover
		// views get text only and keep the colour set in the layout.
		if (stockRecord != null) {
			buyPriceValue.setText(PbViewTools
					.getStringByFieldID(stockRecord, 72, referenceRecord));
			buyPriceValue.setTextColor(PbViewTools
					.getColorByFieldID(stockRecord, 72));
			buyVolumeValue.setText(PbViewTools
					.getStringByFieldID(stockRecord, 60, referenceRecord));
			sellPriceValue.setText(PbViewTools
					.getStringByFieldID(stockRecord, 73, referenceRecord));
			sellPriceValue.setTextColor(PbViewTools
					.getColorByFieldID(stockRecord, 73));
			sellVolumeValue.setText(PbViewTools
					.getStringByFieldID(stockRecord, 61, referenceRecord));
			latestPriceValue.setText(PbViewTools
					.getStringByFieldID(stockRecord, 5, referenceRecord));
			latestPriceValue.setTextColor(PbViewTools
					.getColorByFieldID(stockRecord, 5));
			// Two formatted fields are joined with a slash. For example, strings "A" and "B" give
			// "A/B". The colour uses the same field ID as the latest price, so this view always
			// matches the latest-price colour.
			changeValue.setText(PbViewTools
					.getStringByFieldID(stockRecord, 32, referenceRecord)+"/"+PbViewTools.getStringByFieldID(stockRecord, 24, referenceRecord));
			changeValue.setTextColor(PbViewTools
					.getColorByFieldID(stockRecord, 5));
			openValue.setText(PbViewTools.getStringByFieldID(stockRecord, 2,
					referenceRecord));
			// The open value is also coloured by the latest-price field ID rather than by its own
			// field ID.
			openValue.setTextColor(PbViewTools
					.getColorByFieldID(stockRecord, 5));
			prevCloseValue.setText(PbViewTools.getStringByFieldID(stockRecord, 1,
					referenceRecord));
			prevCloseValue.setTextColor(PbViewTools
					.getColorByFieldID(stockRecord, 1));
			limitUpValue.setText(PbViewTools.getStringByFieldID(stockRecord, 70,
					referenceRecord));
			limitUpValue.setTextColor(PbViewTools
					.getColorByFieldID(stockRecord, 70));
			limitDownValue.setText(PbViewTools.getStringByFieldID(stockRecord, 71,
					referenceRecord));
			limitDownValue.setTextColor(PbViewTools
					.getColorByFieldID(stockRecord, 71));
			highValue.setText(PbViewTools.getStringByFieldID(stockRecord, 3,
					referenceRecord));
			highValue.setTextColor(PbViewTools
					.getColorByFieldID(stockRecord, 3));
			lowValue.setText(PbViewTools.getStringByFieldID(stockRecord, 4,
					referenceRecord));
			lowValue.setTextColor(PbViewTools
					.getColorByFieldID(stockRecord, 4));
			avgPriceValue.setText(PbViewTools.getStringByFieldID(stockRecord,
					18, referenceRecord));
			avgPriceValue.setTextColor(PbViewTools
					.getColorByFieldID(stockRecord, 18));
			turnoverValue.setText(PbViewTools.getStringByFieldID(stockRecord, 7,
					referenceRecord));
			outerVolumeValue.setText(PbViewTools.getStringByFieldID(stockRecord,
					75, referenceRecord));
			outerVolumeValue.setTextColor(PbViewTools
					.getColorByFieldID(stockRecord, 70));
			innerVolumeValue.setText(PbViewTools.getStringByFieldID(stockRecord,
					62, referenceRecord));
			innerVolumeValue.setTextColor(PbViewTools
					.getColorByFieldID(stockRecord, 71));
			volumeRatioValue.setText(PbViewTools.getStringByFieldID(stockRecord,
					40, referenceRecord));
			volumeRatioValue.setTextColor(PbViewTools
					.getColorByFieldID(stockRecord, 40));
			diffValue.setText(PbViewTools.getStringByFieldID(stockRecord, 41,
					referenceRecord));
			diffValue.setTextColor(PbViewTools
					.getColorByFieldID(stockRecord, 41));

			// The valuation fields are formatted from both the quote record and the base-info
			// record, and none of them is given a colour here.
			turnoverRateValue.setText(PbViewTools.getBaseInfoFieldString(stockRecord, baseInfoRecord, 15));
			quantityRatioValue.setText(PbViewTools.getStringByFieldID(stockRecord, 14, referenceRecord));
			pbValue.setText(PbViewTools.getBaseInfoFieldString(stockRecord, baseInfoRecord, 26));
			peValue.setText(PbViewTools.getBaseInfoFieldString(stockRecord, baseInfoRecord, 16));

			netAssetsValue.setText(PbViewTools.getBaseInfoFieldString(stockRecord, baseInfoRecord, 87));
			// The share-count and market-cap values use getBaseInfoAmountString with the same
			// trailing true argument for all four.
			totalSharesValue.setText(PbViewTools.getBaseInfoAmountString(stockRecord, baseInfoRecord, 83, true));
			totalMarketCapValue.setText(PbViewTools.getBaseInfoAmountString(stockRecord, baseInfoRecord, 85, true));
			floatSharesValue.setText(PbViewTools.getBaseInfoAmountString(stockRecord, baseInfoRecord, 80, true));
			floatMarketCapValue.setText(PbViewTools.getBaseInfoAmountString(stockRecord, baseInfoRecord, 84, true));
		} else {
			// 买一价、买一量、卖一价、卖一量
			buyPriceValue.setText("--");
			buyVolumeValue.setText("--");
			sellPriceValue.setText("--");
			sellVolumeValue.setText("--");
			// 最新价、涨跌、今开、昨收
			latestPriceValue.setText("--");
			changeValue.setText("--");
			openValue.setText("--");
			prevCloseValue.setText("--");
			// 涨停、跌停、成交均价、成交额
			limitUpValue.setText("--");
			limitDownValue.setText("--");
			avgPriceValue.setText("--");
			turnoverValue.setText("--");
			openValue.setText("--");
			openValue.setText("--");
			openValue.setText("--");
			// 外盘、内盘、委比、委差
			outerVolumeValue.setText("--");
			innerVolumeValue.setText("--");
			volumeRatioValue.setText("--");
			diffValue.setText("--");
			// 换手、量比、市净率、市盈率
			turnoverRateValue.setText("--");
			quantityRatioValue.setText("--");
			pbValue.setText("--");
			peValue.setText("--");
			// 净资产、总股本、总市值、流通股本、流通市值
			netAssetsValue.setText("--");
			totalSharesValue.setText("--");
			totalMarketCapValue.setText("--");
			floatSharesValue.setText("--");
			floatMarketCapValue.setText("--");
			// 最高、最低
			highValue.setText("--");
			lowValue.setText("--");
		}
	}

}
