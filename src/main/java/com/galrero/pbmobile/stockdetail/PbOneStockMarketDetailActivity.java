/*
 * Shows the quote detail for one stock. onPreCreated sets the layout, then updatePageName fetches
 * a PbStockRecord for the static mMarket/mCode from PbHQDataManager, initView binds every view and
 * fillData writes text into them. That order matters: the fillers read the record and write into
 * views that the binders assign. Each value comes from PbViewTools.getStringByFieldID with a
 * numeric field id and is set as returned. Header icon clicks show toasts, the drop icon hides or
 * shows the extra block, and the gesture and radio-group callbacks do nothing.
 */
package com.galrero.pbmobile.stockdetail;

import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbKDateTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.Date;

public class PbOneStockMarketDetailActivity extends PbBaseActivity implements GestureDetector.OnGestureListener,View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
	/**
	 * Static and shared by every instance, so a caller sets them before starting the activity;
	 * updatePageName reads them once, at creation.
	 */
	public static String mCode = "600000";
	public static short mMarket = 1000;
	
	private PbSystemBarEngine systemBarEngine;  //顶层状态栏
	private PbStockRecord stockRecord;
	
	//顶部：区域
	private ImageView backImage ;
	private ImageView searchImage;
	private LinearLayout middleLayout;
	private ImageView upLeftImage;
	private ImageView upRightImage;
	private TextView upText ;
	private TextView downText;
	
	private View headView ;
	private View middleTvsView ;
	private View sectionViewA ;
	private View sectionViewB ;
	private View middleTvsDropdown ;
	private View sectionViewC ;
	private View sectionViewD ;
	
	//现价board
	private TextView nowPriceText ;
	private TextView changeText ;
	private TextView changePercentText ;
	private TextView openLabelText ;
	private TextView highLabel ;
	private TextView lowLabel ;
	private TextView nianjiuLabel ;
	private TextView volumeLabel ;
	private TextView turnoverLabel ;
	private TextView openValue ;
	private TextView highValue ;
	private TextView lowValue ;
	private TextView nianjiuValue ;
	private TextView volumeValue ;
	private TextView turnoverValue ;

	private TextView prevCloseLabel ;
	private TextView amplitudeLabel ;   
	private TextView marketCapLabel ;
	private TextView innerLabel ;
	private TextView outerLabel ;
	private TextView peLabel ;
	private TextView diffRatioLabel ;
	private TextView volumeRatioLabel ;   
	private TextView pbLabel ;
	
	private TextView prevCloseValue ;
	private TextView amplitudeValue ;   
	private TextView marketCapValue ;
	private TextView innerValue ;
	private TextView outerValue ;
	private TextView peValue ;
	private TextView diffRatioValue ;
	private TextView volumeRatioValue ;   
	private TextView pbValue ;
	
	private ImageView dropImage ;
	/**
	 * false means the dropdown block is showing, which is its state when the screen opens.
	 */
	private boolean middleTvsHidden = false;
	private Button  buyButton ;
	private Button  sellButton ;
	private Button  extraButtonF ;
	
	private Button addWatchButton ;//添加自选
	private Button extraButtonH ;
	private Button extraButtonI ;
	private Button tradeButton ;//交易按钮
	
	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_hq_detail_one_stock_activity);
		
		// Runs before initView and fillData so the record is filled before any field is read from
		// it.
		updatePageName();
		//初始化View
		initView();
		//绑定数据
		fillData();
	}
	
	private void updatePageName() {
		//状态栏
		systemBarEngine = new PbSystemBarEngine(this);

		stockRecord = new PbStockRecord();
		// Fills stockRecord in place; the fillers below only read this one snapshot and nothing
		// here refreshes it.
		PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, mMarket, mCode, false);
	}
	/**
	 * Function:初始化View
	 */
	public void initView(){
		// All binders must finish before fillData, since each filler calls setText on these fields
		// and an unassigned one would throw NullPointerException.
		bindHeadViews() ;
		bindPriceViews() ;
		bindMarketViews() ;
		bindButtons() ;
		bindDividers() ;
	}
	/**
	 * Function:绑定数据
	 */
	private void fillData() {
		updateTitleAndStatus();
		fillPriceFields();
		fillMarketFields();
		fillExtras();
	}
	/**
	 * Function:填充头部
	 */
	private void updateTitleAndStatus() {
		// Header text is field 22 followed by field 10 in parentheses, so values rendered as "A"
		// and "B" give "A(B)".
		upText.setText( PbViewTools.getStringByFieldID(stockRecord, 22) + "(" + PbViewTools.getStringByFieldID(stockRecord, 10) + ")");
		boolean isJS = PbKDateTools.isTradingTime(stockRecord.HQRecord.nUpdateTime/100000, stockRecord);
		Date dStart = new Date();
		int nCurHour = PbKDateTools.getHour(dStart);
		int nCurMinute = PbKDateTools.getMinute(dStart);
		// The current clock time is packed as hour*100+minute. For example, 14:35 becomes 1435,
		// which is then checked against the trading sessions.
		int nCurTime = nCurHour * 100 + nCurMinute;
		// Three outcomes. Update time in a session and current time in a session shows trading.
		// Update time in a session but current time outside shows closed, overwriting the first
		// text. Update time outside shows closed whatever the clock says. Every branch also forces
		// the label visible.
		if (isJS) {
			downText.setVisibility(View.VISIBLE);
			downText.setText("交易中");
			// A current clock time in none of the TradeFields trading sessions switches the label
			// to closed.
			if (!PbKDateTools.isTradingTime(nCurTime, stockRecord)) {
				downText.setVisibility(View.VISIBLE);
				downText.setText("闭市");
			}
		} else {
			downText.setVisibility(View.VISIBLE);
			downText.setText("闭市");
		}

	}
	private void fillPriceFields() {
		fillPriceValues();
		fillPriceExtras();
		fillPriceMore();
	}
	/**
	 * 填充现价的值字段
	 */
	private void fillPriceValues() {
		// Field 5 is written to both nowPriceText and nianjiuValue, so those two views always show
		// the same text.
		nowPriceText.setText(PbViewTools.getStringByFieldID(stockRecord, 5));//现价
		changeText.setText(PbViewTools.getStringByFieldID(stockRecord, 32));
		changePercentText.setText(PbViewTools.getStringByFieldID(stockRecord, 24));
		openValue.setText(PbViewTools.getStringByFieldID(stockRecord, 2));
		highValue.setText(PbViewTools.getStringByFieldID(stockRecord, 3));
		lowValue.setText(PbViewTools.getStringByFieldID(stockRecord, 4));
		nianjiuValue.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
		volumeValue.setText(PbViewTools.getStringByFieldID(stockRecord, 6));
		turnoverValue.setText(PbViewTools.getStringByFieldID(stockRecord, 15));
		
	}
	private void fillPriceExtras() {
		//无逻辑处理
	}
	private void fillPriceMore() {
		//无逻辑处理
	}
	/**
	 * 绑定大盘的N个字段
	 */
	private void fillMarketFields() {
		fillMarketValues();
		fillMarketExtras();
		fillMarketMore();
	}
	/**
	 * Fills the second block of values. The volume ratio is field 14, volume over the five-day
	 * average volume.
	 */
	private void fillMarketValues() {
		prevCloseValue.setText(PbViewTools.getStringByFieldID(stockRecord, 1));
		amplitudeValue.setText(PbViewTools.getStringByFieldID(stockRecord, 25));
		marketCapValue.setText(PbViewTools.getStringByFieldID(stockRecord, 85));
		innerValue.setText(PbViewTools.getStringByFieldID(stockRecord, 62));
		outerValue.setText(PbViewTools.getStringByFieldID(stockRecord, 75));
		peValue.setText(PbViewTools.getStringByFieldID(stockRecord, 16));
		diffRatioValue.setText(PbViewTools.getStringByFieldID(stockRecord, 40));
		volumeRatioValue.setText(PbViewTools.getStringByFieldID(stockRecord, 14));
		pbValue.setText(PbViewTools.getStringByFieldID(stockRecord, 26));
	}
	private void fillMarketExtras() {
		//暂无逻辑
	}
	private void fillMarketMore() {
		//暂无逻辑
	}
	private void fillExtras() {
		//暂无逻辑
	}
	/**
	 * Back, search and the two arrow icons all use this activity as their click listener, and
	 * onClick tells them apart by view id.
	 */
	private void bindHeadViews() {
		 backImage = (ImageView) findViewById(R.id.img_public_head_left_back);
		 searchImage = (ImageView) findViewById(R.id.img_public_head_right_search);
		 middleLayout = (LinearLayout) findViewById(R.id.llayout_middle_layout);
		 
		 backImage.setVisibility(View.VISIBLE);
		 searchImage.setVisibility(View.VISIBLE);
		 middleLayout.setVisibility(View.VISIBLE);
		 
		 backImage.setOnClickListener(this);
		 searchImage.setOnClickListener(this);
		 
		 upLeftImage = (ImageView) findViewById(R.id.img_llayout_middle_up_left);
		 upRightImage = (ImageView) findViewById(R.id.img_llayout_middle_up_right);
		 upText = (TextView) findViewById(R.id.tv_llayout_middle_up);
		 downText = (TextView) findViewById(R.id.tv_llayout_middle_down);
		 //设置左右点击监听
		 upLeftImage.setOnClickListener(this);
		 upRightImage.setOnClickListener(this);
	}
	/**
	 * Function:绑定企价位相关
	 */
	private void bindPriceViews() {
		bindPriceTextViews() ;
		bindPriceExtraViews() ;
		bindPriceMoreViews() ;
		
		
	}
	private void bindMarketViews(){
		bindMarketTextViews() ;
	}
	/**
	 * Function:绑定现价logo
	 */
	private void bindPriceTextViews() {
		nowPriceText = (TextView) findViewById(R.id.tv_detail_gg_now_price);
		changeText = (TextView) findViewById(R.id.tv_detail_gg_zd);
		changePercentText = (TextView) findViewById(R.id.tv_detail_gg_zdf);
		openLabelText = (TextView) findViewById(R.id.tv_detail_gg_kaipan_name);
		highLabel = (TextView) findViewById(R.id.tv_detail_gg_zuigao_name);
		lowLabel = (TextView) findViewById(R.id.tv_detail_gg_zuidi_name);
		nianjiuLabel = (TextView) findViewById(R.id.tv_detail_gg_niangjiu);
		volumeLabel = (TextView) findViewById(R.id.tv_detail_gg_cjl_name);
		turnoverLabel = (TextView) findViewById(R.id.tv_detail_gg_hsl_name);
		openValue = (TextView) findViewById(R.id.tv_detail_gg_kaipan_zhi);
		highValue = (TextView) findViewById(R.id.tv_detail_gg_zuigao_zhi);
		lowValue = (TextView) findViewById(R.id.tv_detail_gg_zuidi_zhi);
		nianjiuValue = (TextView) findViewById(R.id.tv_detail_gg_niangjiuzhi);
		volumeValue = (TextView) findViewById(R.id.tv_detail_gg_cjl_zhi);
		turnoverValue = (TextView) findViewById(R.id.tv_detail_gg_hsl_zhi);
		dropImage = (ImageView) findViewById(R.id.img_detail_gg_xiala);
		
		// Clicking the drop icon toggles middleTvsDropdown through onClick.
		dropImage.setOnClickListener(this);
		
	}
	private void bindPriceExtraViews() {
		
	}
	private void bindPriceMoreViews() {
		
	}
	/**
	 * 绑定大盘指数
	 */
	private void bindMarketTextViews() {
		prevCloseLabel = (TextView) findViewById(R.id.tv_detail_gg_zuoshou_name);
		amplitudeLabel = (TextView) findViewById(R.id.tv_detail_gg_zhenfu_name);
		marketCapLabel = (TextView) findViewById(R.id.tv_detail_gg_zongshizhi_name);
		innerLabel = (TextView) findViewById(R.id.tv_detail_gg_neipan_name);
		outerLabel = (TextView) findViewById(R.id.tv_detail_gg_waipan_name);
		peLabel = (TextView) findViewById(R.id.tv_detail_gg_shiyinglv_name);
		diffRatioLabel = (TextView) findViewById(R.id.tv_detail_gg_weibi_name);
		volumeRatioLabel = (TextView) findViewById(R.id.tv_detail_gg_liangbi_name);
		pbLabel = (TextView) findViewById(R.id.tv_detail_gg_shijinglv_name);
		
		prevCloseValue = (TextView) findViewById(R.id.tv_detail_gg_zuoshou_zhi);
		amplitudeValue = (TextView) findViewById(R.id.tv_detail_gg_zhenfu_zhi);
		marketCapValue = (TextView) findViewById(R.id.tv_detail_gg_zongshizhi_zhi);
		innerValue = (TextView) findViewById(R.id.tv_detail_gg_neipan_zhi);
		outerValue = (TextView) findViewById(R.id.tv_detail_gg_waipan_zhi);
		peValue = (TextView) findViewById(R.id.tv_detail_gg_shiyinglv_zhi);
		diffRatioValue = (TextView) findViewById(R.id.tv_detail_gg_weibi_zhi);
		volumeRatioValue = (TextView) findViewById(R.id.tv_detail_gg_liangbi_zhi);
		pbValue = (TextView) findViewById(R.id.tv_detail_gg_shijinglv_zhi);
	}
	/**
	 * 绑定按钮数据
	 */
	private void bindButtons() {
		// The four bottom buttons are forced visible whatever the layout sets; no listener is
		// attached to them here.
		buyButton = (Button) findViewById(R.id.btn_detail_buttom_buy);
		sellButton = (Button) findViewById(R.id.btn_detail_buttom_sell);
		addWatchButton = (Button) findViewById(R.id.btn_detail_buttom_add_zixuan);
		tradeButton = (Button) findViewById(R.id.btn_detail_buttom_trade);
		
		buyButton.setVisibility(View.VISIBLE);
		sellButton.setVisibility(View.VISIBLE);
		tradeButton.setVisibility(View.VISIBLE);
		addWatchButton.setVisibility(View.VISIBLE);
	}
	/**
	 * 绑定分割线
	 */
	private void bindDividers() {
		// Gives the header, the middle block and the dropdown block the same green background,
		// rgb(41, 180, 98).
		headView = findViewById(R.id.ind_pb_hq_detail_gg_head);
		middleTvsView = findViewById(R.id.ind_pb_hq_detail_gg_middle_tvs);
		middleTvsDropdown = findViewById(R.id.ind_pb_hq_detail_gg_middle_tvs_xiala);
		
		headView.setBackgroundColor(Color.rgb(41, 180, 98));
		middleTvsView.setBackgroundColor(Color.rgb(41, 180, 98));
		middleTvsDropdown.setBackgroundColor(Color.rgb(41, 180, 98));
	}

	/**
	 * Every gesture callback returns false or does nothing, so no gesture is reported as handled.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	//点击事件
	@Override
	public void onClick(View v) {
		// The first click on the drop icon hides the block with GONE, which frees its space so the
		// views below move up; the next click shows it again, and the flag tracks which state is
		// current.
		int id = v.getId();
		if (id == R.id.img_public_head_left_back) {//抬头左边返回
			Toast.makeText(this, "抬头左边返回", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.img_public_head_right_search) {//抬头右边搜索
			Toast.makeText(this, "抬头右边搜索", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.img_llayout_middle_up_left) {//区域上个
			Toast.makeText(this, "上个合约", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.img_llayout_middle_up_right) {//下个合约
			Toast.makeText(this, "下个合约", Toast.LENGTH_SHORT).show();
		} else if (id == R.id.img_detail_gg_xiala) {//图标下拉的大区域
			//控制显示和隐藏
			if (middleTvsHidden == false) {
				middleTvsDropdown.setVisibility(View.GONE);
				middleTvsHidden = true;
			}else {
				middleTvsDropdown.setVisibility(View.VISIBLE);
				middleTvsHidden = false;
			}
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}
}
