/*
 * Runs a screen where the user picks an option holding, or an underlying from the quote data when
 * nothing is held, enters a quantity and submits a covered lock ('3') or unlock ('4'). Requests go
 * out through the trade module obtained in initModule and through PbJYDataManager. Every reply
 * comes back to the one handler, which branches on the function number: 6106 fills the holding
 * list, 6103 the lock/unlock order list, 6104 the lockable and unlockable counts, and 6105
 * confirms a submission. selectedIndex together with selectedFromHolding says which of holdingList
 * or bdccDataList the choice points into, and both submit paths read that pair. After a successful
 * submission both lists are requested again and the selection is cleared.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.adapter.PbTradeBDListViewAdapter;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 备兑锁定解锁
 *
 */
public class PbQqBdsdActivity extends PbBaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private Context context;
	private PbModuleObject moduleObject; // 模块化
	/**
	 * Holdings from the 6106 reply without SZQQ-A rows. filterHoldings refills this same object,
	 * which is also the object handed to the holding list adapter and to the picker dialog.
	 */
	private ArrayList<JSONObject> holdingList = new ArrayList<>(); // 持仓列表
	/**
	 * Underlyings shown in the picker when nothing is held. requestBdslCount and submitBdccBd
	 * index into it. Its contents are replaced only when buildQqTargetList returns a non-empty
	 * list.
	 */
	private ArrayList<JSONObject> bdccDataList;
	/**
	 * Orders from the 6103 reply whose field 261 is a lock or unlock, sorted latest time first
	 * before display.
	 */
	private ArrayList<JSONObject> bdwtList = new ArrayList<>();
	private PbTradeBDListViewAdapter bdccAdapter; // 备兑持仓列表适配器
	private PbTradeBDListViewAdapter bdwtAdapter; // 备兑委托列表适配器
	/**
	 * Slots 2 and 3 hold the request numbers of the lockable and unlockable 6104 calls, so the
	 * handler can tell the two replies apart by requestNO.
	 */
	private int[] requestIds;
	/**
	 * Tab that is visible now. onResume refreshes only this tab, and switchTab ignores a switch to
	 * the tab already shown.
	 */
	private int currentTab = VIEW_BDCC;
	public static final int VIEW_BDCC = 0;
	public static final int VIEW_BDWT = 1;

	/**
	 * Row the user chose, or -1 when nothing is chosen. It has meaning only together with
	 * selectedFromHolding.
	 */
	private int selectedIndex = -1;
	/**
	 * True when selectedIndex points into holdingList, false when it points into bdccDataList.
	 * clearSelection leaves it as it is; the reset index of -1 alone fails every range check that
	 * reads the pair.
	 */
	private boolean selectedFromHolding = false;
	/**
	 * Code and market of an underlying chosen from the quote list. They are set only in the
	 * no-holding branch of targetCallback.
	 */
	private String selectedCode = null;
	private short selectedMarket = 0;
	/**
	 * Built by the first showProgress, then discarded by hideProgress once it has been shown and
	 * closed.
	 */
	private Dialog loadingDialog; // 加载对话框
	/**
	 * Shared dialog for the lock and unlock prompts and confirmations. It is reset before each
	 * reuse and dismissed on pause and on destroy.
	 */
	private PbAlertDialog alertDialog;
	private PbBottomTargetListDialog targetDialog;


	// 头部控件
	private ImageView backButton; // 菜单栏退出按钮
	private TextView titleText; // 表头标题

	// 选择标的布局控件
	private TextView targetText;
	private TextView canLockText;
	private TextView canUnlockText;
	private EditText amountEdit;

	private LinearLayout addAmountLayout;
	private LinearLayout reduceAmountLayout;

	// 锁定、解锁按钮
	private Button lockButton;
	private Button unlockButton;

	private RadioGroup tabGroup; // 表格选择RadioGroup
	private RadioButton bdccRadio; // 备兑持仓RadioButton
	private RadioButton bdwtRadio; // 备兑委托RadioButton

	private LinearLayout bdccHeader; // 备兑持仓表头
	private LinearLayout bdwtHeader; // 备兑委托表头

	private ListView bdccListView; // 备兑持仓ListView
	private ListView bdwtListView; // 备兑委托ListView

	/**
	 * Receives the replies for this screen once it is set as uiHandler and registered with
	 * PbJYDataManager. A message is processed only when preHandleMessage returns true.
	 */
	private PbHandler handler = new PbHandler() {

		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (preHandleMessage(msg)) {
				JSONObject jData = null;
				if (bundle.get("jData") != null) {
					jData = (JSONObject) bundle.get("jData");
				}
				// functionNO selects the reply type below. requestNO matches a 6104 reply to the
				// request that sent it. reservId is passed on to processPopWindow.
				int functionNo = bundle.getInt("functionNO");
				int requestNo = bundle.getInt("requestNO");
				int sessionNo = bundle.getInt("reservId");
				switch (msg.what) {
				// Type 1000 carries a trade reply in jData; when jData is absent, nothing happens.
				case 1000: {
					if (jData != null) {
						// Field 1 is the result code. A negative value means failure, and field 2
						// then holds the reason shown in the alert.
						int errorId = PbSTD.StringToInt(jData.getAsString("1"));
						switch (functionNo) {
						// Holding list reply. On success the rows are filtered into holdingList
						// and the holding list view is refreshed.
						case 6106:
							hideProgress();
							if (errorId < 0) {
								String errReason = (String) jData.get("2");
								new PbAlertDialog(PbQqBdsdActivity.this)
										.build().setTitle("提示").setMessage(errReason)
										.setCancelable(false).setCanceledOnTouchOutside(false)
										.setPositiveButton("确认",
												new OnClickListener() {
													@Override
													public void onClick(
															View v) {

													}
												}).show();
							} else {
								JSONArray array = (JSONArray) jData
										.get("data");
								filterHoldings(array);
								refreshZqccList();
							}
							break;
						// Order list reply. The order list is refreshed even when the array is
						// null, and then shows nothing.
						case 6103:
							hideProgress();
							if (errorId < 0) {
								String errReason = (String) jData.get("2");
								new PbAlertDialog(PbQqBdsdActivity.this)
										.build().setTitle("提示").setMessage(errReason)
										.setCancelable(false).setCanceledOnTouchOutside(false)
										.setPositiveButton("确认",
												new OnClickListener() {
													@Override
													public void onClick(
															View v) {

													}
												}).show();
							} else {
								JSONArray array = (JSONArray) jData
										.get("data");
								// The list is rebuilt on every 6103 reply. Only orders whose field
								// "261" is a lock (3) or unlock (4) are kept.
								bdwtList.clear();
								if(array!= null) {
									int count = array.size();
									for (int i = 0; i < count; i++) {
										JSONObject object = (JSONObject) array.get(i);
										// 按 261 字段筛选委托
										if (PbDataTools.isTradeType34(object.getAsString("261"))) {
											bdwtList.add(object);
										}
									}
								}
								refreshBdwtList();
							}
							break;
						// Submission reply. Each returned row gives a toast with its order number
						// from field 65.
						case 6105:
							hideProgress();
							if (errorId < 0) {
								String errReason = (String) jData.get("2");
								new PbAlertDialog(PbQqBdsdActivity.this)
										.build().setTitle("提示").setMessage(errReason)
										.setCancelable(false).setCanceledOnTouchOutside(false)
										.setPositiveButton("确认",
												new OnClickListener() {
													@Override
													public void onClick(
															View v) {

													}
												}).show();
							} else {
								JSONArray array = (JSONArray) jData
										.get("data");
								if (array != null) {
									int size = array.size();
									for (int i = 0; i < size; i++) {
										JSONObject data = (JSONObject) array.get(i);
										String message = String.format("委托编号：%s", data.getAsString("65"));
										Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
									}
								}
								// 发送请求更新表格
								requestBdccList();
								requestBdwtList();
								// Clearing the selection after the refresh requests means the next
								// lock or unlock starts from a new choice.
								clearSelection();
							}
							break;
						// Count reply to one of the two requests sent by requestBdslCount. On
						// failure both counts show 0, whichever of the two requests failed.
						case 6104:
							hideProgress();
							if (errorId < 0) {
								// 获取数量失败
								canLockText.setText("0");
								canUnlockText.setText("0");
							} else {
								JSONArray array = (JSONArray) jData
										.get("data");
								if (array != null && array.size() > 0) {
									JSONObject data = (JSONObject) array.get(0);
									// requestNO decides whether field 250 is the lockable amount
									// (slot 0) or the unlockable amount (slot 1). A reply matching
									// neither slot still calls updateBDKDJJDSL, which then redraws
									// the values already stored.
									if (requestIds[2] == requestNo) {
										mKDJJDSL[0] = data.getAsString("250");
									} else if(requestIds[3] == requestNo) {
										mKDJJDSL[1] = data.getAsString("250");
									}
									updateBDKDJJDSL();
								}
							}
							break;
						default:
							break;
						}
					}
				}
					break;
				case 504: {
					// 超时掉线
					showTimeoutDialog();
				}
					break;
				// Type 1002 with function 56005 is passed to processPopWindow along with the
				// session number.
				case 1002: {
					if (functionNo == 56005)
						processPopWindow(jData, sessionNo);
				}
					break;
				}
			}
		}

	};

	private PbBDCCDialogSelectAdapter selectAdapter;

	public String[] mKDJJDSL; // 可锁定解锁数量，0：可锁定，1：可解锁

	/**
	 * Order matters here. uiId and uiHandler are set first. initModule must run before any
	 * request, because every request casts moduleObject.mModuleObj and requestBdslCount writes
	 * into requestIds.
	 */
	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_jy_qq_bdsd_activity);
		PbSystemBarEngine engine = new PbSystemBarEngine(this);
		engine.applySystemBarTint();
		// The same id 802208 is passed as the first two arguments of every request this screen
		// sends.
		uiId = 802208;
		uiHandler = handler;
		context = this;
		alertDialog = new PbAlertDialog(this).build();
		initViews();
		initModule();
	}

	/**
	 * Refreshes only the visible tab. The handler is registered with PbJYDataManager only when a
	 * current trade session exists and its login flag is set; otherwise it stays unregistered.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		switch (currentTab) {
		case VIEW_BDCC:
			requestBdccList();
			break;
		case VIEW_BDWT:
			requestBdwtList();
			break;
		}
		if (PbJYDataManager.getInstance().getCurrentTradeData() != null
				&& PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag)
			PbJYDataManager.getInstance().setHandler(handler);
	}

	/**
	 * Sets the PbJYDataManager handler to null while paused; onResume sets it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		hideProgress();
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		PbJYDataManager.getInstance().setHandler(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideProgress();
		if (alertDialog != null)
			alertDialog.dismiss();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 初始化头部控件
		initHeader();

		// 初始化选择标的布局控件
		initBodyViews();
	}

	/**
	 * 初始化头部控件
	 */
	private void initHeader() {
		// bdccDataList is created here, so initViews must run before any code that reads that
		// list.
		bdccDataList = new ArrayList<>();
		backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(getString(R.string.IDS_BeiDuiSuoDingJieSuo));

	}

	/**
	 * 初始化选择标的布局控件
	 */
	private void initBodyViews() {
		targetText = (TextView) findViewById(R.id.tv_bdsd_option_choose);
		canLockText = (TextView) findViewById(R.id.tv_bdsd_can_lock_amount);
		canUnlockText = (TextView) findViewById(R.id.tv_bdsd_can_unlock_amount);
		amountEdit = (EditText) findViewById(R.id.et_bdsd_amount);

		reduceAmountLayout = (LinearLayout) findViewById(R.id.bdsd_reduceamount);
		addAmountLayout = (LinearLayout) findViewById(R.id.bdsd_addamount);

		targetText.setOnClickListener(this);
		reduceAmountLayout.setOnClickListener(this);
		addAmountLayout.setOnClickListener(this);

		lockButton = (Button) findViewById(R.id.btn_suoding);
		unlockButton = (Button) findViewById(R.id.btn_jiesuo);

		lockButton.setOnClickListener(this);
		unlockButton.setOnClickListener(this);

		tabGroup = (RadioGroup) findViewById(R.id.rg_bdsd);
		tabGroup.setOnCheckedChangeListener(this);
		tabGroup.setFocusable(true);

		bdccRadio = (RadioButton) findViewById(R.id.rb_bdcc);
		bdwtRadio= (RadioButton) findViewById(R.id.rb_bdwt);

		bdccHeader = (LinearLayout) findViewById(R.id.llayout_zqcc_header);
		bdwtHeader = (LinearLayout) findViewById(R.id.llayout_sdwt_header);

		bdccListView = (ListView) findViewById(R.id.lv_bdzqcc);
		bdwtListView = (ListView) findViewById(R.id.lv_bdsdwt);
	}

	// 申请模块化
	private void initModule() { // 模块化
		// queryModule fills moduleObject. Every list and submit request then casts its mModuleObj
		// to PbTradeRequestService.
		moduleObject = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule(
				"PbModuleTrade", 0,
				moduleObject);
		requestIds = new int[5];
		mKDJJDSL = new String[2];
	}

	// 获取备兑持仓列表
	private void requestBdccList() {
		// Sends function 6106 with no parameters, and the handler processes the reply. Nothing is
		// sent when there is no current trade session.
		PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
		if (data != null) {
			int cid = data.cid;
			((PbTradeRequestService) moduleObject.mModuleObj)
					.WTRequest(802208, 802208, cid,
							6106, null);
		}
	}

	/**
	 * Asks for the lockable and unlockable quantity of the bdccDataList row at index with two 6104
	 * calls, type '3' and then type '4'. Their request numbers go into requestIds[2] and [3]. An
	 * index outside bdccDataList sends nothing.
	 */
	private void requestBdslCount(int index) {
		if (index >= 0 && index < bdccDataList.size()) {
			PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
			if (data != null) {
				JSONObject target = bdccDataList.get(index);
				String market = target.getAsString("market");
				String exchangeId = target.getAsString("exchcontractID"); // 合约的ID号
				String code = target.getAsString("63");
				String groupOffset = target.getAsString("groupOffset"); // 组偏移

				// The numeric market picks the shareholder market: 1000 gives SHQQ-A and 1001
				// gives SZQQ-A. Any other value leaves sharehold null, and that null is passed to
				// the lookups and the requests.
				short sMarket = (short) PbSTD.StringToValue(market);
				String sharehold = null;
				if (sMarket == 1000) { // 上海
					sharehold = "SHQQ-A";
				} else if (sMarket == 1001) {
					sharehold = "SZQQ-A";
				}
				// gdzh and xwh come from the current trade session for that shareholder market and
				// are sent with both requests.
				String gdzh = data.GetGDZHFromMarket(sharehold);
				String xwh = data.GetXWHFromMarket(sharehold);

				// 锁定
				requestIds[2] = PbJYDataManager.getInstance().Request_BDSL(data.cid,
						802208, 802208, sharehold, code,
						null, '3', gdzh, xwh,
						6104);

				// 解锁
				requestIds[3] = PbJYDataManager.getInstance().Request_BDSL(data.cid,
						802208, 802208, sharehold, code,
						null, '4', gdzh, xwh,
						6104);
			}
		}

	}

	// 获取备兑委托列表
	private void requestBdwtList() {
		// Sends function 6103. The handler keeps only the lock and unlock orders from the reply.
		PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
		if (data != null) {
			int cid = data.cid;
			((PbTradeRequestService) moduleObject.mModuleObj)
					.WTRequest(802208, 802208, cid,
							6103, null);
		}
	}

	// 备兑锁定解锁
	// @param type：买卖标记 (3：锁定；4：解锁)
	private void submitHoldingBd(char type, String info ) {
		// Submits a lock or unlock for holdingList[selectedIndex]. If the selection is not valid
		// or there is no trade session, nothing is sent and no progress dialog appears. Field 54
		// of the holding is used both as the market and as the shareholder market.
		if (selectedIndex >= 0 && selectedIndex < holdingList.size()) {
			PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
			if (data != null) {
				JSONObject object = holdingList.get(selectedIndex);
				String code = object.getAsString("63");
				String market = object.getAsString("54");
				String sharehold = object.getAsString("54");
				String gdzh = data.GetGDZHFromMarket(sharehold);
				String xwh = data.GetXWHFromMarket(sharehold);
				// Fields sent: 54 market, 63 code, 130 the quantity text, 52 the GetGDZHFromMarket
				// result, 161 the GetXWHFromMarket result, 252 the type char as a one-character
				// string, and 265 empty.
				JSONObject obj = new JSONObject();
				obj.put("54",market);
				obj.put("63", code);
				obj.put("130", info);
				obj.put("52", gdzh);
				obj.put("161", xwh);
				obj.put("252", String.valueOf(type));
				obj.put("265", "");
				String params = obj.toString();
				// The progress dialog stays up until the 6105 reply, a timeout message or onPause
				// hides it.
				showProgress();
				int cid = data.cid;
				((PbTradeRequestService) moduleObject.mModuleObj)
						.WTRequest(802208, 802208, cid,
								6105, params);
			}
		}
	}

	// 备兑锁定解锁
	// @param type：买卖标记 (3：锁定；4：解锁)
	private void submitBdccBd(char type, String info ) {
		// Sends the same request as submitHoldingBd, but for bdccDataList[selectedIndex]. Here
		// field 54 is the shareholder market derived from the numeric market (1000 gives SHQQ-A,
		// 1001 gives SZQQ-A) rather than copied from the row.
		if (selectedIndex >= 0 && selectedIndex < bdccDataList.size()) {
			PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
			if (data != null) {
				JSONObject target = bdccDataList.get(selectedIndex);
				String market = target.getAsString("market");
				String exchangeId = target.getAsString("exchcontractID"); // 合约的ID号
				String code = target.getAsString("63");
				String groupOffset = target.getAsString("groupOffset"); // 组偏移

				short sMarket = (short) PbSTD.StringToValue(market);
				String sharehold = null;
				if (sMarket == 1000) { // 上海
					sharehold = "SHQQ-A";
				} else if (sMarket == 1001) {
					sharehold = "SZQQ-A";
				}
				String gdzh = data.GetGDZHFromMarket(sharehold);
				String xwh = data.GetXWHFromMarket(sharehold);
				JSONObject obj = new JSONObject();
				obj.put("54",sharehold);
				obj.put("63", code);
				obj.put("130", info);
				obj.put("52",gdzh);
				obj.put("161", xwh);
				obj.put("252", String.valueOf(type));
				obj.put("265", "");
				String params = obj.toString();
				showProgress();
				int cid = data.cid;
				((PbTradeRequestService) moduleObject.mModuleObj)
						.WTRequest(802208, 802208, cid,
								6105, params);
			}
		}
	}

	// 过滤交易数据: 移除 SZQQ-A 的持仓
	protected void filterHoldings(JSONArray allHoldings ) {
		// Rebuilds holdingList in place and keeps each row whose field 54 is not SZQQ-A in any
		// letter case. For example, from rows SHQQ-A, szqq-a and SHQQ-A, the first and third are
		// kept.
		holdingList.clear();
		for (int i = 0; i < allHoldings.size(); i++) {
			JSONObject holdObj = (JSONObject) allHoldings.get(i);
			String sharehold = holdObj.getAsString("54");
			if(!sharehold.equalsIgnoreCase("SZQQ-A")) {
				holdingList.add(holdObj);
			}
		}
	}


	/**
	 * Each stored amount goes through PbSTD.StringToValue and a cast to int, which drops any
	 * fraction, and is then written back and shown. A slot that is still null because no reply has
	 * arrived leaves its text as it is.
	 */
	public void updateBDKDJJDSL( ){
		if(mKDJJDSL[0] != null){
			mKDJJDSL[0]= PbSTD.IntToString( (int) PbSTD.StringToValue(mKDJJDSL[0]));
			canLockText.setText(mKDJJDSL[0]);
		}
		if(mKDJJDSL[1] != null){
			mKDJJDSL[1]= PbSTD.IntToString( (int) PbSTD.StringToValue(mKDJJDSL[1]));
			canUnlockText.setText(mKDJJDSL[1]);
		}
	}


	// 刷新备兑持仓列表
	protected void refreshZqccList() {
		// The adapter and the row click listener are created on the first reply only. Later
		// replies just notify the adapter of changes to holdingList, which filterHoldings refills
		// in place.
		if (bdccAdapter == null) {
			bdccAdapter = new PbTradeBDListViewAdapter(context, holdingList, true);
			bdccListView.setAdapter(bdccAdapter);
			bdccListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// Tapping a list row selects from holdingList directly and shows that row's
					// own counts; no 6104 request is sent.
					selectedIndex = i;
					selectedFromHolding = true;
					fillSelectedTarget();
				}
			});
		}

		bdccAdapter.notifyDataSetChanged();
	}

	// 刷新备兑委托列表
	protected void refreshBdwtList( )
	{
		// The list is sorted before the adapter is notified, so both the first display and later
		// ones show the latest time first.
		Collections.sort(bdwtList, new sortBDSDWT());
		if (bdwtAdapter == null) {
			bdwtAdapter = new PbTradeBDListViewAdapter(context, bdwtList, false);
			bdwtListView.setAdapter(bdwtAdapter);
		}
		bdwtAdapter.notifyDataSetChanged();
	}

	// 取消选择
	protected void clearSelection() {
		// Setting selectedIndex to -1 makes the amount buttons do nothing, and makes lock and
		// unlock report that no contract is chosen.
		selectedIndex = -1;
		targetText.setText("");
		canLockText.setText("");
		canUnlockText.setText("");
		amountEdit.setText("");
	}

	// 显示选中持仓的名称及可锁定解锁数量
	protected void fillSelectedTarget() {
		// Shows the name (64), lockable amount (267) and unlockable amount (268) straight from the
		// holding row, and empties the quantity.
		if (holdingList != null && (selectedIndex >= 0 && selectedIndex < holdingList.size())) {
			JSONObject holding = holdingList.get(selectedIndex);
			String targetName = holding.getAsString("64");
			String availableLock = holding.getAsString("267");
			String availableUnlock = holding.getAsString("268");
			targetText.setText(targetName);
			canLockText.setText(availableLock);
			canUnlockText.setText(availableUnlock);
			amountEdit.setText("");
		}
	}


	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 退出键
		case R.id.img_public_head_left_back:

			this.finish();
			break;
		case R.id.tv_bdsd_option_choose:
			// Target picker. With holdings, the dialog lists holdingList. Otherwise it lists the
			// quote underlyings copied into bdccDataList. An empty quote list keeps the earlier
			// contents of bdccDataList.
			targetDialog = new PbBottomTargetListDialog(this);
			if (holdingList.size() > 0) {
				selectAdapter = new PbBDCCDialogSelectAdapter(this, holdingList);
				targetDialog.setAdapter(selectAdapter);
				targetDialog.setCallback(targetCallback);
				targetDialog.show();
			} else {
				// 无持仓时从行情标的列表选择
				ArrayList<JSONObject> qqlist = buildQqTargetList();
				if(qqlist.size()  > 0) {
					bdccDataList.clear();
					bdccDataList.addAll(qqlist);
				}
				selectAdapter = new PbBDCCDialogSelectAdapter(this, bdccDataList);
				targetDialog.setAdapter(selectAdapter);
				targetDialog.setCallback(targetCallback);
				targetDialog.show();
			}

			break;
		case R.id.bdsd_reduceamount:
			// 减少委托数量
			if (selectedIndex != -1) {
				String amount = amountEdit.getText().toString()
						.trim();
				if (amount.length() > 0) {
					int dValue = PbSTD.StringToInt(amount);
					if (dValue < 0) {
						amountEdit.setText("0");
					} else {
						dValue -= 100;
						if (dValue < 0)
							dValue = 0;
						amountEdit.setText(String.valueOf(dValue));
						amountEdit.setSelection(String.valueOf(dValue)
								.length());
					}
				}
			}
			break;
		case R.id.bdsd_addamount:
			// 增加委托数量
			if (selectedIndex != -1) {
				String amount = amountEdit.getText().toString()
						.trim();
				int dValue = 0;
				if (amount.length() > 0) {
					dValue = PbSTD.StringToInt(amount);
				}
				dValue += 100;
				amountEdit.setText(String.valueOf(dValue));
				amountEdit.setSelection(String.valueOf(dValue).length());
			}
			break;
		// Lock flow. Check that a quantity was entered, find the chosen row in the list named by
		// selectedFromHolding, ask for confirmation, then submit type '3'.
		case R.id.btn_suoding:
			{
				// 锁定
				if (alertDialog != null) {
					alertDialog.dismiss();
				} else {
					alertDialog = new PbAlertDialog(context).build();
				}
				// The shared dialog is reset before it is filled, so text or buttons from an
				// earlier prompt are not kept.
				alertDialog.reset();

				String input = amountEdit.getText().toString().trim();
				if(input.isEmpty()) {
					alertDialog.setTitle("提示").setMessage("请输入锁定数量").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认",new OnClickListener(){
						@Override
						public void onClick(View v) {
						}
					}).show();
					// This break leaves the whole switch, so an empty quantity never reaches the
					// confirmation.
					break;
				}
				JSONObject targetObject = null;
				// The index refers to the list the selection was made from: holdingList, or
				// bdccDataList when the selection was made from the quote list.
				final boolean fromHolding = selectedFromHolding;
				if(fromHolding && selectedIndex>= 0 && selectedIndex < holdingList.size()) {
					targetObject = holdingList.get(selectedIndex);
				} else if(!fromHolding && selectedIndex>= 0 && selectedIndex < bdccDataList.size()) {
					targetObject = bdccDataList.get(selectedIndex);
				}
				// The quantity is passed through PbSTD.StringToInt. This same string is shown in
				// the confirmation and submitted.
				final String fInput = String.valueOf(PbSTD.StringToInt(amountEdit.getText().toString().trim()));
				if(targetObject != null) {
					String text = String.format("证券代码：%s\n证券名称：%s\n锁定数量：%s",targetObject.getAsString("63"),targetObject.getAsString("64"),fInput);
					// On confirm, the submit method is chosen by the captured fromHolding value.
					// That method reads selectedIndex again at the moment the button is pressed.
					alertDialog.setTitle("锁定确认").setMessage(text)
							.setCancelable(false)
							.setCanceledOnTouchOutside(false)
							.setPositiveButton("确认锁定", new OnClickListener() {
								@Override
								public void onClick(View v) {

									// The list to submit from is the one that supplied
									// targetObject above.
									if(!fromHolding) {
										submitBdccBd('3', fInput);
									} else {
										submitHoldingBd('3', fInput);
									}
								}
							})
							.setNegativeButton("取消", new OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							})
							.show();

				} else {
					// Reached when selectedIndex is not valid for the list named by
					// selectedFromHolding.
					alertDialog.setTitle("提示").setMessage("请选择一支持仓合约").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认",new OnClickListener(){
						@Override
						public void onClick(View v) {
						}
					}).show();
				}

			}
			break;
		// Unlock flow. It follows the lock branch step by step, with the unlock prompts and type
		// '4'.
		case R.id.btn_jiesuo:
			{
				// 解锁
				if (alertDialog != null) {
					alertDialog.dismiss();
				} else {
					alertDialog = new PbAlertDialog(context).build();
				}
				alertDialog.reset();
				String input = amountEdit.getText().toString().trim();
				if(input.isEmpty()) {
					alertDialog.setTitle("提示").setMessage("请输入解锁数量").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认",new OnClickListener(){
						@Override
						public void onClick(View v) {
						}
					}).show();
					break;
				}
				JSONObject targetObject = null;
				final boolean fromHolding = selectedFromHolding;
				if(fromHolding && selectedIndex >= 0 && selectedIndex < holdingList.size()) {
					targetObject = holdingList.get(selectedIndex);
				} else if(!fromHolding && selectedIndex>= 0 && selectedIndex < bdccDataList.size()) {
					targetObject = bdccDataList.get(selectedIndex);
				}
				final String fInput = String.valueOf(PbSTD.StringToInt(amountEdit.getText().toString().trim()));
				if(targetObject != null) {
					String text = String.format("证券代码：%s\n证券名称：%s\n解锁数量：%s",targetObject.getAsString("63"),targetObject.getAsString("64"),fInput);
					alertDialog.setTitle("解锁确认").setMessage(text)
							.setCancelable(false)
							.setCanceledOnTouchOutside(false)
							.setPositiveButton("确认解锁", new OnClickListener() {
								@Override
								public void onClick(View v) {

									if(!fromHolding) {
										submitBdccBd('4', fInput);
									} else {
										submitHoldingBd('4', fInput);
									}
								}
							})
							.setNegativeButton("取消", new OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							})
							.show();
				} else {
					alertDialog.setTitle("提示").setMessage("请选择一支持仓合约").setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认",new OnClickListener(){
						@Override
						public void onClick(View v) {

						}
					}).show();
				}
			}
			break;
		}
	}

	/**
	 * Maps the two radio buttons to switchTab.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_bdcc:// 备兑持仓
			switchTab(VIEW_BDCC);
			break;
		case R.id.rb_bdwt:// 备兑委托
			switchTab(VIEW_BDWT);
			break;
		}
	}

	/**
	 * Each switch requests the destination list again before showing its header and list view.
	 * Choosing the tab that is already visible does nothing.
	 */
	private void switchTab(int destTab) {
		switch (destTab) {
		case VIEW_BDCC:
			if(this.currentTab != destTab) {
				requestBdccList();
				this.currentTab = destTab;
				bdccHeader.setVisibility(View.VISIBLE);
				bdwtHeader.setVisibility(View.GONE);
				bdccListView.setVisibility(View.VISIBLE);
				bdwtListView.setVisibility(View.GONE);
			}

			break;
		case VIEW_BDWT:
			if(this.currentTab != destTab) {
				requestBdwtList();
				this.currentTab = destTab;
				bdccHeader.setVisibility(View.GONE);
				bdwtHeader.setVisibility(View.VISIBLE);
				bdccListView.setVisibility(View.GONE);
				bdwtListView.setVisibility(View.VISIBLE);
			}

			break;
		}
	}

	/**
	 * hideProgress first discards a dialog that is still showing, so a new one is built. A dialog
	 * that exists but is not showing is reused.
	 */
	protected void showProgress() {
		hideProgress();
		if (loadingDialog == null) {
			loadingDialog = new Dialog(this, R.style.AlertDialogStyle);
			loadingDialog.setContentView(R.layout.pb_hq_progress_list_loading);
			TextView tvProgressText = (TextView) loadingDialog
					.findViewById(R.id.loading_text);
			tvProgressText.setText("请求中，请稍候......");
			loadingDialog.setCancelable(true);
		}
		loadingDialog.show();
	}

	/**
	 * Only a dialog that is showing is cancelled, dismissed and discarded; with none showing, this
	 * does nothing.
	 */
	protected void hideProgress() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.cancel();
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
	}

	// 显示超时对话窗
	private void showTimeoutDialog() {
		// The dialog is built non-cancelable. Its only button issues UI command 802002 with an
		// empty intent through PbUIManager.
		hideProgress();
		new PbAlertDialog(context).build().setTitle("提示")
				.setMessage("在线时间超时，请重新登录").setCancelable(false).setCanceledOnTouchOutside(false)
				.setPositiveButton("确认", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 重新登录
						Intent intent = new Intent();
						PbUICommand command = new PbUICommand(
								802002,
								PbQqBdsdActivity.this, intent, false);
						PbUIManager.getInstance().execUICommand(command);
					}
				}).show();

	}

	// 扫描行情获取期权标的信息
	private ArrayList<JSONObject> buildQqTargetList() {
		// Returns every entry of the quote underlying dialog list, but only when holdingList is
		// empty; otherwise it returns an empty list.
		ArrayList<JSONObject> targetList = new ArrayList<>();
		//未开仓
		if (holdingList.size() <= 0) {
			ArrayList<JSONObject> contracts = PbHQDataManager.getInstance()
					.getHQData_QQ()
					.getJsonObjectQQBiaodiDialogList();
			for (int i = 0; i < contracts.size(); i++) {
				JSONObject object = contracts.get(i);
				targetList.add(object);
			}
		}
		return targetList;
	}

	/**
	 * Runs when a picker row is chosen. selectedFromHolding uses the same holdings-present test
	 * the picker used to choose its list. requestBdslCount runs in both cases and indexes
	 * bdccDataList.
	 */
	PbBottomTargetListDialog.DialogcallbackTarget targetCallback = new PbBottomTargetListDialog.DialogcallbackTarget(){
		@Override
		public void onItemSelected(int checkid) {
			JSONObject targetObject = null;
			selectedIndex = checkid;
			selectedFromHolding = holdingList.size() > 0;
			requestBdslCount(checkid);
			// No-holding branch. It shows the underlying's name, stores its code and market, and
			// clears the quantity; the counts arrive later through the 6104 replies.
			if (holdingList.size() <= 0) {
				// 无持仓时使用行情标的列表
				if(bdccDataList != null) {
					targetObject = bdccDataList.get(checkid);
				}
				if(targetObject != null) {
					if (checkid >= 0 && checkid < bdccDataList.size()) {
						targetText.setText(targetObject.getAsString("64"));
						selectedCode = targetObject.getAsString("63");
						selectedMarket = (Short) targetObject.getAsNumber("market");
						amountEdit.setText("");
					}
				} else {
					// When the row is null, the target text shows the all-underlyings label and
					// the stored code and market are reset.
					targetText.setText(getResources().getString(R.string.IDS_QuanBuBiaoDi));
					selectedCode = "";
					selectedMarket = 0;
				}

			} else {
				// 有持仓时使用持仓列表
				if (checkid >= 0 && checkid < holdingList.size()) {
					// Holding branch. The counts come straight from fields 267 and 268 of the
					// chosen row, as in fillSelectedTarget.
					targetObject = holdingList.get(checkid);
					String targetName = targetObject.getAsString("64");
					String availableLock = targetObject.getAsString("267");
					String availableUnlock = targetObject.getAsString("268");
					targetText.setText(targetName);
					canLockText.setText(availableLock);
					canUnlockText.setText(availableUnlock);
					amountEdit.setText("");
				}
			}
		}
	};



	/**
	 * Feeds the picker dialog from the list it was given, with each row showing field 64 and field
	 * 63. getView inflates a new row on every call and does not reuse convertView.
	 */
	public class PbBDCCDialogSelectAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<JSONObject> items;

		public PbBDCCDialogSelectAdapter(Context context, ArrayList<JSONObject> items) {
			super();
			this.context = context;
			this.items = items;
		}

		public ArrayList<JSONObject> getItems() {
			return items;
		}

		public void setItems(ArrayList<JSONObject> items) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.pb_jy_dialog_view_item, null, false);
			TextView sheetName = (TextView) view.findViewById(R.id.tv_sheetnamedialdog);
			TextView sheetCode = (TextView) view.findViewById(R.id.tv_sheetcodedialog);
			JSONObject target = items.get(position);
			String name = target.getAsString("64");
			String code = target.getAsString("63");
			sheetName.setText(name);
			sheetCode.setText(code);

			return view;
		}
	}

	// 按照时间排序
	private class sortBDSDWT implements Comparator {
		/**
		 * Orders by field 159 read as a time, latest first. For 10:15:00 against 09:30:00 it
		 * returns -1, so the later order comes first; equal times return 0.
		 */
		public int compare(Object a, Object b) {
			JSONObject t1 = (JSONObject) a;
            JSONObject t2 = (JSONObject) b;
			return compareTime(t1, t2);
		}

		public int compareTime(JSONObject t1 , JSONObject t2) {
			long date1 = 0;
			long date2 = 0;
			String time1 = t1.getAsString("159");
			String time2 = t2.getAsString("159");
			SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss");
			try {
				date1 = format.parse(time1).getTime();
				date2 = format.parse(time2).getTime();
			} catch (ParseException e) {
				// When parsing fails, the stack trace is printed and any time not yet parsed stays
				// 0. If the first time fails, both stay 0 and the pair compares as equal.
				e.printStackTrace();
			}

			//降序
			if (date1 > date2) {
				return -1;
			}
			if (date1 == date2) {
				return 0;
			}
			return 1;
		}
	}
}
