/*
 * Hosts a two-screen scrolling panel that shows either the quote-level list or the trade-detail
 * list, with a radio group kept in step with the current screen. The constructors inflate the
 * layout once and look up its child views. updateData stores the stock record and the deal list,
 * then pushes them to both lists through updateCtrls. Tapping the scroll area or lifting a finger
 * from it swaps screens, checking a radio button snaps to its screen, and finishing a scroll
 * checks the matching button. hide and show detach and reattach the click, touch and radio
 * listeners, and setWuDangNum shows or hides the buy4, buy5, sell4 and sell5 rows.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;

public class Pb_Ctrl_Trend_RightPanel extends RelativeLayout implements
		RadioGroup.OnCheckedChangeListener {
	public static final String LOG_TAG = Pb_Ctrl_Trend_RightPanel.class.getSimpleName();

	/**
	 * Screen indices of scrollLayout: index 0 holds the quote list and index 1 the detail list;
	 * the listeners below toggle between only these two.
	 */
	private static final int SCREEN_FIVE_PRICE = 0;
	private static final int SCREEN_DETAIL = 1;

	private PbStockRecord stockRecord;

    private ArrayList<PbDealRecord> dealRecords;

	protected View rootView;
	protected Context context;
	/**
	 * Requested panel height in pixels; 0 means fill the parent. It is still 0 while the
	 * two-argument constructor's delegated call runs initView.
	 */
	private int height;
	private RadioGroup detailRadioGroup;
	
	/* 五档显示区的四档和五档报价行 */
	private View sell5View;
	private View sell4View;
	private View buy5View;
	private View buy4View;

	/*成交明细列表*/
	private Pb_Ctrl_Trend_Detail detailLayout;
	/*五档价格列表*/
	private Pb_Ctrl_Trend_FivePrice fivePriceLayout;
	/*成交明细和五档价格滚动页*/
	private PbScrollLayout scrollLayout;

	public Pb_Ctrl_Trend_RightPanel(Context context) {
		this(context, null);
	}

	/**
	 * A height of 0 keeps the MATCH_PARENT height that initView set; any other value, such as 300,
	 * replaces it in the root view's layout params, which already exist because addView has run.
	 */
	public Pb_Ctrl_Trend_RightPanel(Context context, int height) {
		this(context, null);
		this.height = height;
		// initView 已在上面的构造中执行，此处补上指定的高度
		if (height != 0) {
			RelativeLayout.LayoutParams layoutParams = (LayoutParams) rootView.getLayoutParams();
			layoutParams.height = height;
			rootView.setLayoutParams(layoutParams);
		}
	}

	public Pb_Ctrl_Trend_RightPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Guarded by rootView == null, so a second call only re-runs initControls and does not inflate
	 * the layout again.
	 */
	public void initView() {
		PbLog.i(LOG_TAG, "initView");
		setFocusable(true);
		setFocusableInTouchMode(true);
		if (rootView == null) {
			rootView = View.inflate(context,
					R.layout.pb_zq_stockinfo_rightpanel, null);
			// addView must come before the layout params are read: the view is inflated with a
			// null parent, so it has none until addView gives it RelativeLayout defaults, which
			// the cast below relies on.
			addView(rootView);
			
			RelativeLayout.LayoutParams layoutParams = (LayoutParams) rootView.getLayoutParams();
			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			if (height != 0) {
				layoutParams.height = height;
			} else {
				layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			}
			// Margins are 5 pixels on top, end and bottom; the horizontal padding comes from the
			// pb_hq_pixel20 dimension and the top padding is 1 pixel.
			layoutParams.topMargin = 5;
			layoutParams.setMarginEnd(5);
			layoutParams.bottomMargin = 5;
			int paddingEnd = (int)this.getResources().getDimension(R.dimen.pb_hq_pixel20);
			rootView.setPadding(paddingEnd,1,paddingEnd,0);

			rootView.setLayoutParams(layoutParams);
		}
		initControls();
	}

	/**
	 * Looks up views in the inflated root and registers this panel and the anonymous listeners;
	 * show calls it again to restore what hide removed. The two list layouts are looked up only
	 * while still null, so repeated calls keep the same instances.
	 */
	public void initControls() {
		detailRadioGroup = (RadioGroup)findViewById(R.id.five_detail_radiogroup);
		detailRadioGroup.setOnCheckedChangeListener(this);

		buy4View = findViewById(R.id.buy4);
		buy5View = findViewById(R.id.buy5);
		sell4View = findViewById(R.id.sell4);
		sell5View = findViewById(R.id.sell5);
		
		if (detailLayout == null) {
			detailLayout = (Pb_Ctrl_Trend_Detail) findViewById(R.id.layout_detail);	
		}
		if (fivePriceLayout == null) {
			fivePriceLayout = (Pb_Ctrl_Trend_FivePrice)findViewById(R.id.layout_fiveprice);	
		}

        scrollLayout = (PbScrollLayout)findViewById(R.id.scrollLayout);
        
        scrollLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
				// 点击scrollLayout,切换视图
				if(scrollLayout.getCurrentScreenIndex() == SCREEN_FIVE_PRICE){
					//如果当前屏幕为第一屏,就切换到第二屏，做到循环滚屏
					scrollLayout.snapToScreen(SCREEN_DETAIL);
				}else{
					// Any index other than 0, including an unexpected one, sends the scroll back
					// to screen 0.
					if(scrollLayout.getCurrentScreenIndex() == SCREEN_DETAIL){
						scrollLayout.snapToScreen(SCREEN_FIVE_PRICE);
				    }else {
						scrollLayout.snapToScreen(SCREEN_FIVE_PRICE);
					}
				}
            }
        });
        scrollLayout.setOnTouchListener(new OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
				// Only the finger-up event swaps screens, using the same rule as the click
				// listener (0 goes to 1, anything else goes to 0); returning false leaves the
				// event unconsumed, so scrollLayout still handles it itself.
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(scrollLayout.getCurrentScreenIndex() == SCREEN_FIVE_PRICE){
						scrollLayout.snapToScreen(SCREEN_DETAIL);

						 
					}else {
						if(scrollLayout.getCurrentScreenIndex() == SCREEN_DETAIL){
							scrollLayout.snapToScreen(SCREEN_FIVE_PRICE);
							 
					    }else {
					    	scrollLayout.snapToScreen(SCREEN_FIVE_PRICE);
						}
					}
						  
				}
				return false;
            }
        });
        
        // Assigned as a public field rather than through a setter; neither hide nor destroy clears
        // it.
        scrollLayout.scrollChangedListener = new PbScrollLayout.onScrollChangedListener() {

            /**
             * 当滑动时进行按钮切换
             */
            @Override
            public void onScrollChanged(int whichScreen) {
                // Checking a button that is not already checked makes the radio group call
                // onCheckedChanged, which snaps to the same screen again; while the panel is
                // hidden the group has no listener, so only the button state changes.
                if (whichScreen == SCREEN_FIVE_PRICE) {
                    View child = detailRadioGroup.findViewById(R.id.radiobutton_five);
                    ((RadioButton) child).setChecked(true);
                } else if (whichScreen == SCREEN_DETAIL){
                    View child = detailRadioGroup.findViewById(R.id.radiobutton_detail);
					((RadioButton) child).setChecked(true);
                }
            }
        };

    }

	public void updateData(PbStockRecord stockRecord,
			ArrayList<PbDealRecord> dealRecords, int dealIndex) {
		this.stockRecord = stockRecord;
		this.dealRecords = dealRecords;
		
		updateCtrls(dealIndex);
	}

	/**
	 * Uses the last stored stockRecord and dealRecords; with no record it logs and returns without
	 * touching either list. dealIndex is passed to the detail list unchanged.
	 */
	public void updateCtrls(int dealIndex) {
		if (stockRecord == null) {
			PbLog.e(LOG_TAG, "updateCtrls--->mOptionData == null");
			return;
		}
		if (fivePriceLayout != null) {
			fivePriceLayout.updateData(stockRecord);	
		}
		
		detailLayout.updateData(stockRecord, dealRecords,dealIndex);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Radio ids other than the two buttons are ignored.
		switch (checkedId) {
			case R.id.radiobutton_five:
				scrollLayout.snapToScreen(SCREEN_FIVE_PRICE);
				break;
			case R.id.radiobutton_detail:
				scrollLayout.snapToScreen(SCREEN_DETAIL);
				break;
		}
	}

	/**
	 * Removes the listeners but keeps the scroll-change callback. After hide, show makes the view
	 * visible again and restores the listeners.
	 */
	public void destroy() {
		rootView.setVisibility(GONE);
		scrollLayout.setOnClickListener(null);
		scrollLayout.setOnTouchListener(null);
		detailRadioGroup.setOnCheckedChangeListener(null);
	}

	public void hide() {
		rootView.setVisibility(View.GONE);
		scrollLayout.setOnClickListener(null);
		scrollLayout.setOnTouchListener(null);
		detailRadioGroup.setOnCheckedChangeListener(null);
	}

	/**
	 * Visibility is restored first, then initControls re-registers the click, touch and radio
	 * listeners.
	 */
	public void show() {
		rootView.setVisibility(View.VISIBLE);
		initControls();
	}

	/**
	 * A null record changes nothing. When sellPrice[3] of the quote record is 0, all four rows
	 * buy4, buy5, sell4 and sell5 are hidden; otherwise all four are shown.
	 */
	public void setWuDangNum(PbStockRecord record) {
		if (record != null) {
			if (record.HQRecord.sellPrice[3] == 0) {
				buy4View.setVisibility(View.GONE);
				buy5View.setVisibility(View.GONE);
				sell4View.setVisibility(View.GONE);
				sell5View.setVisibility(View.GONE);
			} else {
				buy4View.setVisibility(View.VISIBLE);
				buy5View.setVisibility(View.VISIBLE);
				sell4View.setVisibility(View.VISIBLE);
				sell5View.setVisibility(View.VISIBLE);
			}
		}
	}

}
