/*
 * Shows an option-exercise page with four tabs: exercisable holdings, exercise entrusts that can
 * be cancelled, today's exercise records, and history records queried over a date range. initView
 * looks up the trade and quote services and sends the first queries. Replies and pushes reach
 * messageHandler, which hides the loading dialog and, by function number, refills the list for the
 * current tab or shows the error text. Tapping a holding sends a 6102 query, whose reply opens the
 * exercise dialog; confirming there checks the estimated profit and then submits a 6100 entrust.
 * currentTab decides which fill methods do any work, and messageHandler is registered with the
 * data manager only between onResume and onPause.
 */
package com.galrero.pbmobile.trade;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHVListView;
import com.galrero.pbmobile.trade.adapter.PbTradeXQCDListViewAdapter;
import com.galrero.pbmobile.trade.adapter.PbTradeXQListViewAdapter;
import com.galrero.pbmobile.trade.adapter.PbTradeXQZPListViewAdapter;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbOption;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbQQTradeXingQuanFragment extends PbBaseFragment implements OnClickListener, OnCheckedChangeListener{

	/**
	 * Tab indices held in currentTab; switchTab, onResume and onHiddenChanged branch on these
	 * values.
	 */
	public static final int TAB_HOLDING = 0;
	public static final int TAB_ENTRUST = 1;
	public static final int TAB_EXERCISE = 2;
	public static final int TAB_HISTORY_EXERCISE = 3;

	private ListView holdingListView;
	private ListView entrustListView;
	private PbHVListView exerciseListView;
	/**
	 * holdingAdapter is built on the same options list that loadHoldingOptions clears and refills,
	 * and updateHoldingList hands that list to it again.
	 */
	private PbTradeXQListViewAdapter holdingAdapter;
	private PbTradeXQCDListViewAdapter entrustAdapter;
	private PbTradeXQZPListViewAdapter exerciseAdapter;
	/**
	 * These edits show the formatted dates, while startDate and endDate keep the raw strings that
	 * are sent with the query.
	 */
	private EditText startDateEdit, endDateEdit;;

	private Button queryButton;
	
	/**
	 * Holds the last picker shown, so that hiding or destroying the fragment can dismiss it.
	 */
	private DatePickerDialog datePickerDialog;
	/**
	 * Eight-digit strings of year, zero-padded month and zero-padded day, built by dateSetListener
	 * or switchTab and sent under keys 171 and 172. They stay null until the history tab is first
	 * opened.
	 */
	private String startDate, endDate;

	private PbHQService hqService;

	private View rootView;
	private PbAlertDialog infoDialog;
	/**
	 * Shared by the cancel prompt and the loss warning; each use first dismisses it and calls
	 * reset, so earlier buttons and text do not carry over.
	 */
	private PbAlertDialog confirmDialog;
	/**
	 * Built lazily by showLoading and set back to null by hideLoading, so each showing creates a
	 * new dialog.
	 */
	private Dialog loadingDialog;

	/**
	 * options and holdingObjects stay index-aligned, because loadHoldingOptions adds to both in
	 * the same step. A row position in the holding list therefore also indexes the raw holding
	 * JSON.
	 */
	private ArrayList<PbOption> options;
	private ArrayList<JSONObject> holdingObjects;

	private JSONObject holdData;
	private JSONArray holdArray;
	private JSONArray entrustArray;
	/**
	 * Shared by the today and history exercise tabs, and whichever load ran last decides its
	 * contents. The two tabs also share exerciseAdapter.
	 */
	private JSONArray exerciseArray;
	private RadioGroup tabGroup;
	private LinearLayout holdingHeader;
	private LinearLayout entrustHeader;
	private LinearLayout exerciseHeader;
	private LinearLayout queryLayout;

	private int currentTab = TAB_HOLDING;
	/**
	 * Set when a holding row is tapped. selectedObject supplies the 6102 and 6100 request fields,
	 * and selectedRecord supplies the option data used by showExerciseDialog and
	 * calculateExerciseProfit.
	 */
	private PbStockRecord selectedRecord;
	private JSONObject selectedObject;
	private PbTradeRequestService tradeService;
	
	/**
	 * Tells dateSetListener whether the picked date belongs to the start edit or the end edit.
	 */
	private boolean pickingStartDate = true;
	/**
	 * Month fields are 1-based, while DatePicker uses 0-based months, hence the +1 when storing
	 * and the -1 when seeding a picker. These defaults are replaced when the history tab opens.
	 */
	private int startYear=2000, startMonth=1, startDay=1;
	private int endYear=2000, endMonth=1, endDay=1;

	private PbHandler messageHandler = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// A false result from the inherited pre-check drops the message before any field is
			// used.
			if (!preHandleMessage(msg)) {
				return;
			}
			int moduleID = data.getInt("moduleId");
			int requestID = data.getInt("reservId");
			data.getInt("requestNO");
			int functionID = data.getInt("functionNO");
			JSONObject jsonObj = (JSONObject) data.getSerializable("jData");
			// For module 90002, a reply whose reservId differs from the current cid is ignored, so
			// replies meant for another session do not touch this page.
			if (moduleID == 90002) {
				if(requestID != PbJYDataManager.getInstance().getCurrentCid()) {
					return;
				}
			}
			switch (msg.what) {
			// Reply to a function request: key "1" is parsed as the result code, and a negative
			// code carries its message text under key "2".
			case 1000:
				if (jsonObj != null) {
					int function = data.getInt("functionNO");
					int nRet = PbSTD.StringToInt(jsonObj.getAsString("1"));
					switch (function) {
					// The exercise dialog opens only after this reply succeeds. On failure the
					// loading dialog is hidden and no message is shown.
					case 6102: // 可行权数量，查询成功之后才能弹出窗口
						hideLoading();
						if (nRet >= 0) {
							onExerciseQuantityQueried();
						}
						break;
					// On success the holding rows are rebuilt from the trade data and quotes are
					// subscribed for the rebuilt options, so the subscription matches the new
					// list.
					case 6014: // 成功后刷新持仓并订阅行情
						hideLoading();
						if (nRet < 0) {
							String errorStr = (String) jsonObj.get("2");
							PbAlertDialog confirmDialog = new PbAlertDialog(activity).build();
							confirmDialog.setTitle("提示").setMessage(errorStr).setCancelable(false).setCanceledOnTouchOutside(false)
									.setPositiveButton("确认", new OnClickListener() {
										@Override
										public void onClick(View arg0) {
										}
									}).show();
							return;
						} else {
							// 刷新界面
							updateHoldingList(true);

							// 实时行情
							subscribeOptionQuotes();
							
						}
						break;
					case 6100: // 行权委托，成功后重新查询
						hideLoading();
						if (nRet < 0) {
							String errorStr = (String) jsonObj.get("2");
							PbAlertDialog confirmDialog = new PbAlertDialog(activity).build();
							confirmDialog.setTitle("提示").setMessage(errorStr).setCancelable(false).setCanceledOnTouchOutside(false)
									.setPositiveButton("确认", new OnClickListener() {
										@Override
										public void onClick(View arg0) {
										}
									}).show();
							return;
						}
						// A successful exercise entrust re-sends the entrust queries and the page
						// monitor, so the lists pick up the new order.
						refreshAll();
						break;
					case 6101: // 撤单委托，成功后延时更新委托列表
						hideLoading();
						if (nRet < 0) {
							String errorStr = (String) jsonObj.get("2");
							PbAlertDialog confirmDialog = new PbAlertDialog(activity).build();
							confirmDialog.setTitle("提示").setMessage(errorStr).setCancelable(false).setCanceledOnTouchOutside(false)
									.setPositiveButton("确认", new OnClickListener() {
										@Override
										public void onClick(View arg0) {
										}
									}).show();
							return;
						}else {
							// After a cancel succeeds, a one-shot Timer waits 1000 ms and sends
							// the 6103 query from the timer thread. It then posts fillEntrustList
							// through messageHandler, so the adapter update runs on the handler's
							// thread.
							Timer timer = new Timer();
							timer.schedule(new TimerTask() {								
								@Override
								public void run() {
									this.cancel();
									queryEntrustList();
									messageHandler.post(new Runnable() {
										
										@Override
										public void run() {
											fillEntrustList();
										}
									});
								}
							}, 1000);
						}
						break;
					case 6103: // 委托查询，成功后更新委托列表
						hideLoading();
						if (nRet < 0) {
							String errorStr = (String) jsonObj.get("2");
							PbAlertDialog confirmDialog = new PbAlertDialog(activity).build();
							confirmDialog.setTitle("提示").setMessage(errorStr).setCancelable(false).setCanceledOnTouchOutside(false)
									.setPositiveButton("确认", new OnClickListener() {
										@Override
										public void onClick(View arg0) {
										}
									}).show();
							return;
						}
						// fillEntrustList redraws only when the entrust tab is current; otherwise
						// the reply just refreshes the cached data.
						fillEntrustList();
						break;
					case 6107: // 行权自平查询
						hideLoading();
						if (nRet < 0) {
							String errorStr = (String) jsonObj.get("2");
							PbAlertDialog confirmDialog = new PbAlertDialog(activity).build();
							confirmDialog.setTitle("提示").setMessage(errorStr).setCancelable(false).setCanceledOnTouchOutside(false)
									.setPositiveButton("确认", new OnClickListener() {
										@Override
										public void onClick(View arg0) {
										}
									}).show();
							return;
						}
						fillExerciseList();
						break;
					case 6108: // 历史行权自平查询
						hideLoading();
						if (nRet < 0) {
							String errorStr = (String) jsonObj.get("2");
							PbAlertDialog confirmDialog = new PbAlertDialog(activity).build();
							confirmDialog.setTitle("提示").setMessage(errorStr).setCancelable(false).setCanceledOnTouchOutside(false)
									.setPositiveButton("确认", new OnClickListener() {
										@Override
										public void onClick(View arg0) {
										}
									}).show();
							return;
						}
						// fillHistoryExerciseList also hides the loading dialog that the query
						// button showed.
						fillHistoryExerciseList();
						break;
					default:
						break;
					}
				}
				break;
			// Push data: for module 90000 with the holding tab open, only prices are refreshed in
			// place (reload false). Functions 56005 and 56103 are passed to the activity's
			// processPopWindow.
			case 1002:
				PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
				// Nothing is processed for a push while no trade data is current.
				if (tradeData == null) return;
				if (moduleID == 90000 
						&& currentTab == TAB_HOLDING) {
					updateHoldingList(false);
				}
				switch (functionID) {
				case 56005:
				case 56103:
					((PbBaseActivity) activity).processPopWindow(jsonObj, requestID);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Stores the picked date in the start or end fields. DatePicker's 0-based month becomes
	 * 1-based, and month and day are zero-padded; for example month index 2 and day 5 give the
	 * suffix "0305".
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			if(pickingStartDate) {
				startYear = year;
				startMonth = month + 1;
				startDay = day;

				String month_str = (startMonth < 10) ? ("0" + startMonth) : ("" + startMonth);
				String day_str = (startDay < 10) ? ("0" + startDay) : ("" + startDay);
				startDate = String.format("%d%s%s", startYear, month_str, day_str);
				startDateEdit.setText(PbViewTools.formatDate(startDate));
			}else {
				endYear = year;
				endMonth = month + 1;
				endDay = day;

				String month_str = (endMonth < 10) ? ("0" + endMonth) : ("" + endMonth);
				String day_str = (endDay < 10) ? ("0" + endDay) : ("" + endDay);
				endDate = String.format("%d%s%s", endYear, month_str, day_str);
				endDateEdit.setText(PbViewTools.formatDate(endDate));
			}
		}
	};
	
	/**
	 * pageId 802204 becomes pageIndex and subIndex for every request and subscription made here.
	 * The lists are created only when null, so rebuilding the view keeps the data already loaded.
	 */
	@Override
	public View createContentView() {
		rootView = LayoutInflater.from(activity).inflate(R.layout.pb_jy_qq_xingquan_frag, null);
		this.pageId = 802204;
		this.handler = messageHandler;
		// 提示对话框
		infoDialog = new PbAlertDialog(activity).build();
		// 确认对话框
		confirmDialog = new PbAlertDialog(activity).build();

		if (options == null) {
			options = new ArrayList<PbOption>();
		}

		if (holdingObjects == null) {
			holdingObjects = new ArrayList<JSONObject>();
		}

		if (holdArray == null) {
			holdArray = new JSONArray();
		}

		initViews();

		return rootView;
	}

	/**
	 * Services are looked up by module name before refreshAll runs, because every request below
	 * goes through tradeService or the data manager.
	 */
	@Override
	public void initView() {
		this.pageIndex = this.pageId;
		this.subIndex = this.pageId;
		// 交易行情服务对象
		PbModuleObject tradeModule = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, tradeModule);
		tradeService = (PbTradeRequestService) tradeModule.mModuleObj;

		PbModuleObject hqModule = new PbModuleObject();
		PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
		hqService = (PbHQService) hqModule.mModuleObj;

		refreshAll();
	}

	/**
	 * Sends the 6103 entrust list query, the today entrust query and the page monitor. Each of the
	 * three is skipped inside its own method when no trade data is logged in, except the today
	 * entrust query, which is always sent.
	 */
	private void refreshAll() {
		queryEntrustList();
		queryTodayEntrust();
		startPageMonitor();
	}

	private void initViews() {
		tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_xq);
		tabGroup.setOnCheckedChangeListener(this);

		initHoldingView();
		initEntrustView();
		initExerciseView();
		initQueryView();
	}

	/**
	 * The holding header starts visible because currentTab defaults to TAB_HOLDING.
	 */
	private void initHoldingView() {
		holdingHeader = (LinearLayout) rootView.findViewById(R.id.llayout_xqcc_header);
		holdingHeader.setVisibility(View.VISIBLE);

		// The click listener and adapter are attached only once, on the first call.
		if (holdingListView == null) {
			holdingListView = (ListView) rootView.findViewById(R.id.lv_xqcc);
			holdingListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					if (holdingObjects == null)
						return;
					// Positions past holdingObjects are ignored, since a row only maps to a
					// holding while both lists are aligned.
					if (position < holdingObjects.size()) {
						JSONObject record = holdingObjects.get(position);
						String code = record.getAsString("63");
						int market = PbTradeData.GetHQMarketFromTradeMarket(record.getAsString("54"), code);

						PbStockRecord stock = new PbStockRecord();
						// The quote record is looked up with the quote market converted from the
						// trade market and code under keys 54 and 63.
						PbHQDataManager.getInstance().getHQData_QQ().getData(stock, (short) market, code, false);

						selectedRecord = stock;
						selectedObject = record;
						// Clears the cached query result, so showExerciseDialog cannot read a
						// quantity left from an earlier selection.
						PbJYDataManager.getInstance().getCurrentTradeData().SetKXQSL(new JSONObject());
						
						//查可执行数量
						openDefaultAccount();
						// The dialog opens only when the 6102 reply arrives with the queried
						// value. Until then the loading indicator is shown.
						showLoading();
					}
				}
			});
			holdingAdapter = new PbTradeXQListViewAdapter(activity, options);
			holdingListView.setAdapter(holdingAdapter);
			holdingListView.setVisibility(View.VISIBLE);
		}
	}

	private void initEntrustView() {
		entrustHeader = (LinearLayout) rootView.findViewById(R.id.llayout_xqwt_header);
		entrustHeader.setVisibility(View.GONE);
		if (entrustListView == null) {
			entrustListView = (ListView) rootView.findViewById(R.id.lv_xqwt);
			entrustListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					if (entrustArray == null)
						return;
					if (position < entrustArray.size()) {
						final JSONObject record = (JSONObject) entrustArray.get(position);
						// Only entrusts whose key 156 passes isNotSpecialTradeType get a cancel
						// prompt; for the others a notice is shown and no request is sent.
						int canDelete = (PbDataTools.isNotSpecialTradeType(record.getAsString("156"))) ? 1 : 0;
						if (canDelete != 0) {
							if (confirmDialog != null) {
								confirmDialog.dismiss();
							}else {
								confirmDialog = new PbAlertDialog(activity).build();
							}
							confirmDialog.reset();
							confirmDialog.setMessage("是否确定要进行撤单？").setCancelable(false).setCanceledOnTouchOutside(false)
									.setPositiveButton("确定", new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											cancelEntrust(record);
										}
									}).setNegativeButton("取消", new OnClickListener() {
										@Override
										public void onClick(View arg0) {
										}
									}).show();
						} else {
							if (confirmDialog != null) {
								confirmDialog.dismiss();
							}else {
								confirmDialog = new PbAlertDialog(activity).build();
							}
							confirmDialog.reset();
							confirmDialog.setMessage("此委托无法进行撤单").setCancelable(false).setCanceledOnTouchOutside(false)
							.setPositiveButton("确定", new OnClickListener() {
								@Override
								public void onClick(View arg0) {
								}
							}).show();
						}
					}
				}
			});
			// Starts with an empty array so the adapter has records before the first query reply.
			entrustArray = new JSONArray();
			entrustAdapter = new PbTradeXQCDListViewAdapter(activity, entrustArray);
			entrustListView.setAdapter(entrustAdapter);
			entrustListView.setVisibility(View.GONE);
		}
	}

	private void initExerciseView() {
		exerciseHeader = (LinearLayout) rootView.findViewById(R.id.llayout_xqzp_header);
		exerciseHeader.setVisibility(View.GONE);
		// The header spans 11 columns, and 4 of them fit on the screen. Integer division runs
		// first: a 1080 px screen gives 1080 / 4 * 11 = 2970 px.
		int itemWidthCount = 11;
		DisplayMetrics dm = PbViewTools.getDisplayMetrics(activity);
		int width = dm.widthPixels;
		LayoutParams layoutParams = exerciseHeader.getLayoutParams();
		layoutParams.width = width / 4 * itemWidthCount;
		exerciseHeader.setLayoutParams(layoutParams);
		if (exerciseListView == null) {
			exerciseListView = (PbHVListView) rootView.findViewById(R.id.lv_xqzp);
			exerciseListView.headerLayout = exerciseHeader;
			exerciseListView.setWidth(layoutParams.width);
			exerciseListView.setItemId(R.id.hv_xqzp_item);
			// Four items per screen, matching the divisor used for the header width.
			exerciseListView.setScreenItemNum(4);
			exerciseArray = new JSONArray();
			exerciseAdapter = new PbTradeXQZPListViewAdapter(activity, exerciseArray);
			exerciseListView.setAdapter(exerciseAdapter);
			exerciseListView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The date bar and query button stay hidden until the history tab is selected.
	 */
	private void initQueryView() {
		queryLayout = (LinearLayout) rootView.findViewById(R.id.llayout_xingquan_chaxun);
		queryLayout.setVisibility(View.GONE);
		
		startDateEdit = (EditText) rootView.findViewById(R.id.edit_qsrq);
		endDateEdit = (EditText) rootView.findViewById(R.id.edit_zzrq);
		startDateEdit.setOnClickListener(this);
		endDateEdit.setOnClickListener(this);

		queryButton = (Button) rootView.findViewById(R.id.btn_xingquan_chaxun);
		queryButton.setOnClickListener(this);
		queryButton.setVisibility(View.GONE);
	}

	/**
	 * When shown, the current tab is redrawn from cached data without new requests. When hidden,
	 * open dialogs are dismissed. The loading dialog is hidden in both cases.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			if (currentTab == TAB_HOLDING) {
				updateHoldingList(true);
			} else if (currentTab == TAB_ENTRUST) {
				fillEntrustList();
			} else if (currentTab == TAB_EXERCISE) {
				fillExerciseList();
			} else if (currentTab == TAB_HISTORY_EXERCISE) {
				fillHistoryExerciseList();
			}
		} else {
			if (confirmDialog != null) {
				confirmDialog.dismiss();
			}
			if (infoDialog != null) {
				infoDialog.dismiss();
			}
			if(datePickerDialog != null){
				datePickerDialog.dismiss();
			}
		}
		hideLoading();
		super.onHiddenChanged(hidden);
	}
	
	/**
	 * Redraws the current tab from cached data and registers messageHandler with the data manager.
	 * onPause removes it again, so replies that arrive while paused do not reach this fragment.
	 */
	@Override
	public void onResume() {
		if (!isHidden()) {
			if (currentTab == TAB_HOLDING) {
				updateHoldingList(true);
			} else if (currentTab == TAB_ENTRUST) {
				fillEntrustList();
			} else if (currentTab == TAB_EXERCISE) {
				fillExerciseList();
			} else if (currentTab == TAB_HISTORY_EXERCISE) {
				fillHistoryExerciseList();
			}
		}
		hideLoading();
		PbJYDataManager.getInstance().setHandler(messageHandler);
		super.onResume();
	}

	@Override
	public void onDestroy() {
		hideLoading();
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		}
		if (infoDialog != null) {
			infoDialog.dismiss();
		}
		if(datePickerDialog != null){
			datePickerDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		hideLoading();
		PbJYDataManager.getInstance().setHandler(null);
		super.onPause();
	}

	/**
	 * Builds a list of quote codes for every option and its underlying, found with searchBiaoDi.
	 * Entries count as duplicates when the market matches and the code matches ignoring case, so
	 * two options on the same underlying add it only once. The list is then sent as one
	 * subscription.
	 */
	private void subscribeOptionQuotes() {
		// 实时行情
		ArrayList<PbCodeInfo> arrayList = new ArrayList<PbCodeInfo>();
		if (options != null) {
			int count = options.size();
			for (int i = 0; i < count; i++) {
				PbOption option = options.get(i);
				short nMarketID = option.hqMarket;
				String contractID = option.hqCode;
				boolean needAdd = true;
				for (int j = 0; j < arrayList.size(); j++) {
					if (nMarketID == arrayList.get(j).MarketID 
					 && contractID.equalsIgnoreCase(arrayList.get(j).ContractID)) {
						needAdd = false;
						break;
					}
				}
				if (needAdd) {
					arrayList.add(new PbCodeInfo(nMarketID, contractID));
				}

				//标的
				PbStockRecord qqStock = new PbStockRecord();
				boolean ret;
				ret = PbHQDataManager.getInstance().getHQData_QQ().getData(qqStock, nMarketID, contractID, false);

				PbStockRecord biaodiStock = new PbStockRecord();
				// The underlying is looked up only when the option's own quote record was found,
				// since its OptionRecord supplies the underlying market and code.
				if (ret && PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaodiStock, qqStock.OptionRecord.StockMarket, qqStock.OptionRecord.StockCode)) {
					needAdd = true;
					for (int j = 0; j < arrayList.size(); j++) {
						if (biaodiStock.MarketID == arrayList.get(j).MarketID 
						 && biaodiStock.ContractID.equalsIgnoreCase(arrayList.get(j).ContractID)) {
							needAdd = false;
							break;
						}
					}
					if (needAdd) {
						arrayList.add(new PbCodeInfo(biaodiStock.MarketID, biaodiStock.ContractID));
					}
				}
			}
		}
		// Each code becomes an object with the market under "2" and the code under "3"; the list
		// is wrapped under key "1".
		PbJSONArray marketList = new PbJSONArray();
		for (int i = 0; i < arrayList.size(); i++) {
			PbCodeInfo codeItem = arrayList.get(i);
			PbJSONObject mkobj = new PbJSONObject();
			mkobj.put("2", PbSTD.IntToString(codeItem.MarketID), false);
			mkobj.put("3", codeItem.ContractID, false);
			marketList.add(mkobj.getString());
		}

		PbJSONObject obj = new PbJSONObject();
		obj.put("1", marketList.getString(), true);
		String marketCodeList = obj.toJSONString();

		if (hqService != null) {
			// No subscription is sent while the quote service was not found.
			hqService.HQSubscribe(this.pageIndex, this.subIndex, 0, marketCodeList);
		}
	}

	// 发送页面监控
	public void startPageMonitor() {
		PbTradeData trade = PbJYDataManager.getInstance().getCurrentTradeData();
		if (trade != null && trade.mTradeLoginFlag) {
			this.tradeService.WTQuStock(this.pageIndex, this.subIndex, trade.cid, null);
		}
	}

	// 查询选中合约的可行权数量
	public void openDefaultAccount() {
		PbTradeData trade = PbJYDataManager.getInstance().getCurrentTradeData();
		if (trade != null && trade.mTradeLoginFlag && (selectedObject != null)) {
			String code = selectedObject.getAsString("63");
			String market = selectedObject.getAsString("54");
			String gdzh = trade.GetGDZHFromMarket(market);
			String xwh = trade.GetXWHFromMarket(market);
			JSONObject reqObj = new JSONObject();
			reqObj.put("63", code);
			reqObj.put("54", market);
			reqObj.put("52", gdzh);
			reqObj.put("161", xwh);
			tradeService.WTRequest(this.pageIndex, this.subIndex, trade.cid, 6102, reqObj.toJSONString());
		}
	}

	// 弹窗点确定之后提交行权委托
	public void submitOrder(String quant) {
		PbTradeData trade = PbJYDataManager.getInstance().getCurrentTradeData();
		if (trade != null && trade.mTradeLoginFlag && selectedObject != null) {
			String code = selectedObject.getAsString("63");
			String market = selectedObject.getAsString("54");
			String gdzh = trade.GetGDZHFromMarket(market);
			String xwh = trade.GetXWHFromMarket(market);

			String optionDirection = "1";
			String openclosePosition = "1";
			JSONObject reqObj = new JSONObject();
			reqObj.put("54",market);//委托市场
			reqObj.put("63",code);// 交易合约代码
			reqObj.put("230",quant);//委托数量
			reqObj.put("52", gdzh);
			reqObj.put("161", xwh);
			reqObj.put("261", optionDirection);
			reqObj.put("117", openclosePosition);
			reqObj.put("119", "1");
			tradeService.WTRequest(this.pageIndex, this.subIndex, trade.cid, 6100, reqObj.toJSONString());
		}
	}
	
	// 查当日委托
	public void queryTodayEntrust() {
		// The first argument is passed as -1.
		PbJYDataManager.getInstance().Request_DRWT(-1, this.pageIndex, this.subIndex);
	}
	
	// 查委托列表
	public void queryEntrustList() {
		PbTradeData trade = PbJYDataManager.getInstance().getCurrentTradeData();
		if (trade == null || !trade.mTradeLoginFlag) return;
		PbJYDataManager.getInstance().Request_ListQuery(6103, this.pageIndex, this.subIndex, trade.cid, null);
	}
	
	// 撤单
	public void cancelEntrust(JSONObject record) {
		String market = record.getAsString("54");
		String wth = record.getAsString("65");
		String qzlb = record.getAsString("162");
		PbTradeData trade = PbJYDataManager.getInstance().getCurrentTradeData();
		if (trade != null) {
			String gdzh = trade.GetGDZHFromMarket(market);
			String xwh = trade.GetXWHFromMarket(market);
			JSONObject reqObj = new JSONObject();
			reqObj.put("54", market);
			reqObj.put("65", wth);
			reqObj.put("162", qzlb);
			reqObj.put("52", gdzh);
			reqObj.put("161", xwh);
			tradeService.WTRequest(this.pageIndex, this.subIndex, trade.cid, 6101, reqObj.toJSONString());
		}
	}
	
	// 查当日行权自平
	public void queryExerciseList() {
		PbTradeData trade = PbJYDataManager.getInstance().getCurrentTradeData();
		if (trade == null || !trade.mTradeLoginFlag) return;
		PbJYDataManager.getInstance().Request_ListQuery(6107, this.pageIndex, this.subIndex, trade.cid, null);
	}
	
	// 历史行权自平
	public void queryHistoryExercise(String startDate, String endDate) {
		PbTradeData trade = PbJYDataManager.getInstance().getCurrentTradeData();
		if (trade == null || !trade.mTradeLoginFlag) return;
		JSONObject reqObj = new JSONObject();
		reqObj.put("171", startDate);
		reqObj.put("172", endDate);
		PbJYDataManager.getInstance().Request_ListQuery(6108, this.pageIndex, this.subIndex, trade.cid, reqObj.toJSONString());
	}

	// 刷新持仓列表
	public void updateHoldingList(boolean reload) {
		if (currentTab == TAB_HOLDING) {
			if (reload) {
				loadHoldingOptions();

				if (options == null) {
					options = new ArrayList<PbOption>();
				}
				holdingAdapter.setOptions(options);
				holdingAdapter.notifyDataSetChanged();
			} else {
				updateHoldingPrices();
			}
		}
	}

	// 更新持仓价格
	public void updateHoldingPrices() {
		ArrayList<PbStockRecord> biaodiList = new ArrayList<PbStockRecord>();
		if ((options != null) && !options.isEmpty()) {
			for (int i = 0, count = options.size(); i < count; i++) {
				PbOption option = options.get(i);
				if (option == null) {
					continue;
				}
				PbStockRecord qqStock = new PbStockRecord();
				PbStockRecord biaodiStock = new PbStockRecord();

				boolean dataUpdate = false;
				boolean biaodiUpdate = false;
				boolean contained = false;
				boolean getData_QQ;
				getData_QQ = PbHQDataManager.getInstance().getHQData_QQ().getData(qqStock, option.hqMarket, option.hqCode, true);
				if (getData_QQ) {
					dataUpdate = (qqStock.HQRecord != null) ? qqStock.HQRecord.isbNewUpdated() : false;
					for (int k = 0, size = biaodiList.size(); k < size; k++) {
						PbStockRecord stockRecord = biaodiList.get(k);
						if (stockRecord.MarketID == option.targetHqMarket && stockRecord.ContractID.equalsIgnoreCase(option.targetHqCode)) {
							biaodiStock = stockRecord;
							contained = true;
							break;
						}
					}

					if (contained && biaodiStock != null) {
						biaodiUpdate = (biaodiStock.HQRecord != null) ? biaodiStock.HQRecord.isbNewUpdated() : false;
					}else {
						if (!PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiData(biaodiStock, option.targetHqMarket, option.targetHqCode, true)) {
							continue;
						}
						PbHQRecord biaodiHQ = biaodiStock.HQRecord;
						if (biaodiHQ != null) {
							biaodiUpdate = biaodiHQ.isbNewUpdated();
							biaodiList.add(biaodiStock);
						}
					}

					if (dataUpdate || biaodiUpdate) {
						option.setMlatestprice(PbViewTools.getStringByFieldID(qqStock, 5));

						float targetPrice;
						targetPrice = PbViewTools.getFloatByFieldID(5, biaodiStock);

						double diff = 0;
						float startPrice = qqStock.OptionRecord.StrikePrice;
						// OptionCP 0 uses target minus strike, OptionCP 1 uses strike minus
						// target, and any other value leaves diff at 0. For example, target 2.5,
						// strike 2.0, unit 10000 and quantity 3 give 0.5 * 10000 * 3 = "15000.00".
						if (qqStock.OptionRecord.OptionCP == 0) {
							diff = targetPrice - startPrice;
						} else if (qqStock.OptionRecord.OptionCP == 1) {
							diff = startPrice - targetPrice;
						}
						option.setFudongyk(
						String.format(
						"%.2f",
						diff * qqStock.OptionRecord.StrikeUnit * PbSTD.StringToValue(option.getMchicang().toString())));
						// Converts the list index to a child index, so i 7 with first visible 5
						// gives child 2. Only that row is redrawn, not the whole list.
						View v = holdingListView.getChildAt(i - holdingListView.getFirstVisiblePosition());
						holdingAdapter.getView(i, v, holdingListView);
					}
				}
			}
		}
	}

	// 刷新委托列表
	public void fillEntrustList() {
		if (currentTab == TAB_ENTRUST) {
			loadEntrustOrders();
			
			// 更新界面
			if ((entrustArray != null) && !entrustArray.isEmpty()) {
				entrustAdapter.setRecords(entrustArray);
			} else {
				entrustArray = new JSONArray();
				entrustAdapter.setRecords(entrustArray);
			}
			entrustAdapter.notifyDataSetChanged();
		}
	}

	// 刷新当日行权自平
	public void fillExerciseList() {
		if (currentTab == TAB_EXERCISE) {
			loadExerciseRecords();
			
			// 更新界面
			if ((exerciseArray != null) && !exerciseArray.isEmpty()) {
				exerciseAdapter.setRecords(exerciseArray);
			} else {
				exerciseArray = new JSONArray();
				exerciseAdapter.setRecords(exerciseArray);
			}
			exerciseAdapter.notifyDataSetChanged();
		}
	}

	// 刷新历史行权自平
	public void fillHistoryExerciseList() {
		// The loading dialog is hidden here, because this method runs when the history reply
		// arrives.
		if (currentTab == TAB_HISTORY_EXERCISE) {
			hideLoading();
			loadHistoryExerciseRecords();
			
			// 更新界面
			if ((exerciseArray != null) && !exerciseArray.isEmpty()) {
				exerciseAdapter.setRecords(exerciseArray);
			} else {
				exerciseArray = new JSONArray();
				exerciseAdapter.setRecords(exerciseArray);
			}
			exerciseAdapter.notifyDataSetChanged();
		}
	}

	// 加载可行权的持仓：权利方、行权日期有效且持仓大于0
	public int loadHoldingOptions() {
		int result = 0;

		options.clear();
		holdingObjects.clear();

		PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (currentTradeData != null) {
			holdData = currentTradeData.GetHoldStock();

			if (holdArray == null) {
				holdArray = new JSONArray();
			}

			holdArray = (JSONArray) holdData.get("data");
			if (holdArray != null) {
				int count = holdArray.size();
				for (int i = 0; i < count; i++) {
					PbOption option = new PbOption();
					JSONObject holdingObj = (JSONObject) holdArray.get(i);
					
					// Key 125 equal to 1 sets bdbz. bdbz picks the third icon and also overrides
					// the first icon below.
					boolean bdbz = (PbSTD.StringToValue(holdingObj.getAsString("125")) == 1) ? true : false;// 备兑标志
					if (bdbz) {
						option.setImage_three(R.drawable.pb_position_bei);
					}else {
						option.setImage_three(R.drawable.pb_position_bao);
					}
					option.setBDBZ(bdbz);
					
					// mmbz is true only when key 112 is 0, and it is one of the three conditions
					// for keeping the row.
					boolean mmbz = (PbSTD.StringToValue(holdingObj.getAsString("112")) == 0) ? true : false;//买卖标记
					if (bdbz) {
						option.setImage_one(R.drawable.pb_position_beidui);
					}else if (mmbz) {
						option.setImage_one(R.drawable.pb_position_quanli);
					}else {
						option.setImage_one(R.drawable.pb_position_yiwu);
					}
					option.setMMBZ(mmbz);

					// 持仓数量
					String dayCorrect = holdingObj.getAsString("135");
					// The key 135 quantity is truncated to an int for display, while currentQty
					// keeps the float used for the filter.
					option.setMchicang(PbSTD.IntToString((int) PbSTD.StringToValue(dayCorrect)));
					
					float currentQty = PbSTD.StringToValue(dayCorrect);

					PbStockRecord stock = new PbStockRecord();
					String propertyName = holdingObj.getAsString("64");
					String propertyCode = holdingObj.getAsString("63");
					String hqMarket = holdingObj.getAsString("54");
					if (propertyName == null || propertyName.isEmpty()) {
						propertyName = propertyCode;
					}
					StringBuilder nameBuilder = new StringBuilder();
					ArrayList<String> titleArray = new ArrayList<String>();
					// When splitContractName reports a split, the name shows its first two parts
					// on separate lines.
					boolean onlyVersion = PbDataTools.splitContractName(propertyName, titleArray);
					if (onlyVersion) {
						nameBuilder.append(titleArray.get(0)).append("\n").append(titleArray.get(1));
						propertyName = nameBuilder.toString();
					}
					option.setMname(propertyName);
					
					StringBuffer targetHqCode = new StringBuffer();
					// Converts the trade market and code to the quote market and fills
					// targetHqCode with the quote code; the last buffer is passed but not read.
					int targetHqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(
					hqMarket,
					propertyCode,
					targetHqCode,
					new StringBuffer());

					option.hqMarket = (short) targetHqMarket;
					option.hqCode = targetHqCode.toString();
					boolean getData_QQ;
					getData_QQ = PbHQDataManager.getInstance().getHQData_QQ().getData(stock, (short) targetHqMarket, targetHqCode.toString(), false);
					if (getData_QQ) {
						if (stock.OptionRecord == null) {
							continue;
						}
						String avgPrice = holdingObj.getAsString("136");
						if (stock.PriceDecimal != 0) {
							// The format string is built in two steps: PriceDecimal 3 yields
							// "%.4f", so 1.23456 shows as "1.2346", one decimal more than the
							// quote price.
							avgPrice = String.format(String.format("%%.%df", stock.PriceDecimal + 1),PbSTD.StringToValue(avgPrice));
						}
						option.setAverateprice(avgPrice);

						PbViewTools.getFloatByFieldID(5,stock);
						// Writes the latest price back into the raw holding object under key 138,
						// so the shared holding JSON now includes it.
						holdingObj.put("138", PbViewTools.getStringByFieldID(stock, 5));
						option.setMlatestprice(PbViewTools.getStringByFieldID(stock, 5));
						double diff = 0;
						PbStockRecord biaoDi = new PbStockRecord();
						// targetHqMarket and targetHqCode are set only when the underlying is
						// found; updateHoldingPrices uses these fields to fetch the underlying
						// later.
						if (PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaoDi, stock.OptionRecord.StockMarket, stock.OptionRecord.StockCode)) {
							option.targetHqMarket = biaoDi.MarketID;
							option.targetHqCode = biaoDi.ContractID;
						}
						
						float targetPrice = PbViewTools.getFloatByFieldID(5,biaoDi);
						float startPrice = stock.OptionRecord.StrikePrice;
						if (stock.OptionRecord.OptionCP == 0) {
							diff = (targetPrice - startPrice) ;
						} else if (stock.OptionRecord.OptionCP == 1) {
							diff = (startPrice - targetPrice) ;
						}
						option.setFudongyk(String.format("%.2f", diff * stock.OptionRecord.StrikeUnit * PbSTD.StringToValue(dayCorrect)));

						option.setMtruegangganlv("");
						option.setMgangganlv("");
						option.setImage_two(R.drawable.pb_position_qi);
						String dueTime = "";
						if (stock.OptionRecord != null) {
							dueTime = PbViewTools.getStringByFieldID(stock, 308);
						}
						option.setmDueTime(dueTime);
						
						// 可用数量为-99999999时自行计算
						String availQty = holdingObj.getAsString("137");
						// When key 137 holds "-99999999", the available amount is the key 135
						// quantity minus the two frozen amounts, floored at 0. For example, 10 - 3
						// - 2 = 5, and 10 - 8 - 4 = -2 becomes 0.
						if (availQty.equalsIgnoreCase("-99999999"))	{
							int lockedQty = PbJYDataManager.getInstance().getCurrentTradeData().GetPingDJSL(propertyCode,hqMarket,mmbz);
							int djQty = PbJYDataManager.getInstance().getCurrentTradeData().GetXQ_DJSL(propertyCode,hqMarket);
							int availableQty = (int) PbSTD.StringToValue(holdingObj.getAsString("135")) - lockedQty - djQty;
							if (availableQty < 0) {
								availableQty = 0;
							}
							availQty = PbSTD.IntToString(availableQty);
						}
						option.setMcangcha(PbSTD.IntToString((int) PbSTD.StringToValue(availQty)));//这里设成可用

						// 保证金
						String margin = holdingObj.getAsString("152");

						// 合约剩余天数
						int remainDays = 0;
						if (stock.OptionRecord != null) {
							remainDays = PbViewTools.getRemainingDays(stock.OptionRecord.StrikeDate);
						}
						option.setDays(remainDays);
						// More than 0 days shows the count, exactly 0 shows text that depends on
						// mmbz, and a negative count shows nothing.
						if(remainDays > 0){
							option.setMoldtime(String.format("剩余%d天", remainDays));
						}else if(remainDays == 0){
							if(mmbz){
								option.setMoldtime("剩余0天");
							} else {
								option.setMoldtime("等待权利方行权");
							}
						}else{
							option.setMoldtime("");
						}
						
						// The margin from key 152 is shown only when bdbz is false.
						if (!bdbz) {
							//若有备兑，那么不显示行权保证金
							option.setBaoZJ(margin);
						} else {
							option.setBaoZJ("");
						}

						boolean isGood = PbViewTools.isStrikeDateValid(stock.OptionRecord.StrikeDate);

						// The option and its raw row are added together, keeping the two lists
						// aligned.
						if (mmbz && isGood && (currentQty > 0)) {
							options.add(option);
							holdingObjects.add(holdingObj);
							result += 1;
						}
					}

				}
			}
		}

		return result;
	}

	// 刷新委托记录
	public void loadEntrustOrders() {
		PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (currentTradeData != null) {
			entrustArray = currentTradeData.GetFJYWT(false);
		}
	}

	//刷新行权自平记录
	public void loadExerciseRecords() {
		PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (currentTradeData != null) {
			JSONObject jsonObject = currentTradeData.GetXQZP();
			exerciseArray = (JSONArray) jsonObject.get("data");
		}
	}
	
	//刷新历史行权自平
	public void loadHistoryExerciseRecords() {
		PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (currentTradeData != null) {
			JSONObject jsonObject = currentTradeData.GetXQLSZP();
			exerciseArray = (JSONArray) jsonObject.get("data");
		}
	}
	
	/**
	 * Reads the first row of the 6102 result. The quantity comes from key 262, or from key 130
	 * when that is empty. The row's code and market are resolved again into a quote record, which
	 * replaces selectedRecord when found. With no row the dialog shows "--" and an empty input.
	 */
	public void showExerciseDialog() {
		JSONObject kxqslObj = PbJYDataManager.getInstance().getCurrentTradeData().GetKXQSL();
		JSONArray data = null;
		if (kxqslObj != null) {
			data = (JSONArray) kxqslObj.get("data");
		}
		JSONObject object = null;
		if (data != null && data.size() > 0) {
			object = (JSONObject) data.get(0);
		}
		String OptionCode = "";
		String quantStr = "";
		// These are fallbacks, used only when the query result has no row.
		if (selectedRecord.HQRecord != null) {
			OptionCode = selectedRecord.HQRecord.ContractID;
			short OptionMarketID = selectedRecord.HQRecord.MarketID;
		}
		String name = selectedRecord.ContractName;
		if (object != null) {
			quantStr = object.getAsString("262");
			if (quantStr == null || quantStr.isEmpty()) {
				quantStr = object.getAsString("130");// 为空时取130
			}
			OptionCode = object.getAsString("63");
			String OptionMarket = object.getAsString("54");
			int OptionMarketID = PbTradeData.GetHQMarketFromTradeMarket(OptionMarket, OptionCode);
			
			PbStockRecord optionStock = new PbStockRecord();
			boolean getData_QQ;
			getData_QQ = PbHQDataManager.getInstance().getHQData_QQ().getData(optionStock, (short) OptionMarketID,OptionCode, false);
			if(getData_QQ){
				selectedRecord = optionStock;
				name = optionStock.ContractName;
			}
		}
		String quantText;
		if ((quantStr != null) && !quantStr.isEmpty()) {
			quantText = quantStr;
		} else {
			quantText = "--";
			quantStr = "";
		}
		String infoStr = String.format("%s\n可行权数量：%s", name, quantText);

		if(infoDialog == null){
			infoDialog = new PbAlertDialog(activity).build();
		}
		infoDialog.reset();
		infoDialog.setMessage(infoStr);
		infoDialog.setEditText(quantStr);
		infoDialog.setCanceledOnTouchOutside(false).setPositiveButton("确认行权", new OnClickListener() {
			@Override
			public void onClick(View view) {
				final String quant = infoDialog.getEditText();
				// 收益测算
				double diff = calculateExerciseProfit(PbSTD.StringToInt(quant));
				// A negative estimate asks for a second confirmation before submitting; zero or a
				// positive estimate submits at once.
				if (diff <  0) {
					String msg = String.format("当前合约价值为%.2f小于0，若您行权会给您带来损失，是否继续行权？", diff);

					if (confirmDialog != null) {
						confirmDialog.dismiss();
					}else {
						confirmDialog =  new PbAlertDialog(activity).build();
					}
					confirmDialog.reset();
					confirmDialog.setTitle("提示").setMessage(msg).setCancelable(false).setCanceledOnTouchOutside(false)
					.setPositiveButton("继续行权", new OnClickListener() {
						@Override
						public void onClick(View view) {
							submitOrder(quant);
						}
					}).setNegativeButton("取消", new OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					}).show();
				} else {
					submitOrder(quant);
				}
			}
		}).setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		}).show();
	}

	private void onExerciseQuantityQueried() {
		showExerciseDialog();
	}
	
	// 收益测算
	// 行权收益 = （标的价格 - 行权价 ）*（行权价对应的乘数） * （数量）
	public double calculateExerciseProfit(int quant) {
		double profit = 0;
		PbStockRecord stock = new PbStockRecord();
		float targetPrice;
		PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(stock, selectedRecord.OptionRecord.StockMarket, selectedRecord.OptionRecord.StockCode);
		targetPrice = PbViewTools.getFloatByFieldID(5, stock);
		
		float startPrice = selectedRecord.OptionRecord.StrikePrice;
		if (selectedRecord.OptionRecord.OptionCP == 0) {
			profit = (targetPrice - startPrice) ;
		} else if (selectedRecord.OptionRecord.OptionCP == 1) {
			profit = (startPrice - targetPrice) ;
		}
		
		profit = profit * selectedRecord.OptionRecord.StrikeUnit * quant;
		return profit;
	}
	
	/**
	 * Maps each radio button id to its tab index.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_xqcc:
			switchTab(TAB_HOLDING);
			break;
		case R.id.rb_xqwt:
			switchTab(TAB_ENTRUST);
			break;
		case R.id.rb_xqzp:
			switchTab(TAB_EXERCISE);
			break;
		case R.id.rb_lsxqzp:
			switchTab(TAB_HISTORY_EXERCISE);
			break;
		}
	}
	
	/**
	 * Acts only when the tab actually changes, so selecting the current tab again does nothing.
	 * Each case sends its own query and sets currentTab before calling the fill method, since the
	 * fill methods check currentTab. The holding case does not redraw the rows itself.
	 */
	private void switchTab(int checkedId) {
		boolean refresh;
		switch (checkedId) {
		case TAB_HOLDING:
		refresh = (currentTab != checkedId);
		if (refresh) {
			refreshAll();
			currentTab = checkedId;
			holdingHeader.setVisibility(View.VISIBLE);
			entrustHeader.setVisibility(View.GONE);
			exerciseHeader.setVisibility(View.GONE);
			queryLayout.setVisibility(View.GONE);
			queryButton.setVisibility(View.GONE);
			holdingListView.setVisibility(View.VISIBLE);
			entrustListView.setVisibility(View.GONE);
			exerciseListView.setVisibility(View.GONE);
		}
		break;
		case TAB_ENTRUST:
		refresh = (currentTab != checkedId);
		if (refresh) {
		queryEntrustList();
		currentTab = checkedId;
		holdingHeader.setVisibility(View.GONE);
		entrustHeader.setVisibility(View.VISIBLE);
		exerciseHeader.setVisibility(View.GONE);
		queryLayout.setVisibility(View.GONE);
		queryButton.setVisibility(View.GONE);
		holdingListView.setVisibility(View.GONE);
		entrustListView.setVisibility(View.VISIBLE);
		exerciseListView.setVisibility(View.GONE);
		
		fillEntrustList();
		}
		break;
		case TAB_EXERCISE:
		refresh = (currentTab != checkedId);
		if (refresh) {
		queryExerciseList();
		currentTab = checkedId;
		holdingHeader.setVisibility(View.GONE);
		entrustHeader.setVisibility(View.GONE);
		exerciseHeader.setVisibility(View.VISIBLE);
		queryLayout.setVisibility(View.GONE);
		queryButton.setVisibility(View.GONE);
		holdingListView.setVisibility(View.GONE);
		entrustListView.setVisibility(View.GONE);
		exerciseListView.setVisibility(View.VISIBLE);
		if(exerciseListView != null){
		exerciseListView.resetScroll();
		}
		fillExerciseList();
		}
		break;
		case TAB_HISTORY_EXERCISE:
		refresh = (currentTab != checkedId);
		if (refresh) {
			// Defaults the range to today back to one month earlier. Calendar.add clamps the day
			// to the last day of a shorter month. No query is sent until the button is pressed, so
			// the list first shows cached history data.
			Calendar calendar = Calendar.getInstance();
			endYear = calendar.get(Calendar.YEAR);
			endMonth = calendar.get(Calendar.MONTH) + 1;
			endDay = calendar.get(Calendar.DAY_OF_MONTH);			
			String month_str = (endMonth < 10) ? ("0" + endMonth) : ("" + endMonth);
			String day_str = (endDay < 10) ? ("0" + endDay) : ("" + endDay);
			endDate = String.format("%d%s%s", endYear, month_str, day_str);
			calendar.add(Calendar.MONTH, -1);
			startYear = calendar.get(Calendar.YEAR);
			startMonth = calendar.get(Calendar.MONTH) + 1;
			startDay = calendar.get(Calendar.DAY_OF_MONTH);
			month_str = (startMonth < 10) ? ("0" + startMonth) : ("" + startMonth);
			day_str = (startDay < 10) ? ("0" + startDay) : ("" + startDay);
			startDate = String.format("%d%s%s", startYear, month_str, day_str);
			startDateEdit.setText(PbViewTools.formatDate(startDate));
			endDateEdit.setText(PbViewTools.formatDate(endDate));
			
		currentTab = checkedId;
		holdingHeader.setVisibility(View.GONE);
		entrustHeader.setVisibility(View.GONE);
		exerciseHeader.setVisibility(View.VISIBLE);
		queryLayout.setVisibility(View.VISIBLE);
		queryButton.setVisibility(View.VISIBLE);
		holdingListView.setVisibility(View.GONE);
		entrustListView.setVisibility(View.GONE);
		exerciseListView.setVisibility(View.VISIBLE);
		if(exerciseListView != null){
		exerciseListView.resetScroll();
		}
		fillHistoryExerciseList();
		}
		break;
		}
	}
	
	/**
	 * hideLoading clears any dialog already showing, so a new one is built each time;
	 * setCancelable lets the back key close it.
	 */
	protected void showLoading() {
		hideLoading();
		if (loadingDialog == null) {
			loadingDialog = new Dialog(activity, R.style.AlertDialogStyle);
			loadingDialog.setContentView(R.layout.pb_hq_progress_list_loading);
			((TextView) loadingDialog.findViewById(R.id.loading_text)).setText("请求中，请稍候......");
			loadingDialog.setCancelable(true);
		}
		loadingDialog.show();
	}
	/**
	 * Acts only while the dialog is showing, and drops the reference so the next showLoading
	 * builds a new dialog.
	 */
	protected void hideLoading() {
		if (loadingDialog != null  && loadingDialog.isShowing()) {
			loadingDialog.cancel();
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	
	/**
	 * Hides the loading dialog and shows a timeout notice; confirming it runs UI command 802002.
	 */
	private void showSessionTimeout() {
		hideLoading();
	new PbAlertDialog(activity).build().setTitle("提示").setMessage("在线时间超时，请重新登录").setCancelable(false).setCanceledOnTouchOutside(false)
	.setPositiveButton("确认", new OnClickListener() {
	@Override
	public void onClick(View arg0) {
	Intent intent = new Intent();
	PbUICommand command = new PbUICommand(802002, activity, intent, false);
	PbUIManager.getInstance().execUICommand(command);
	}
	}).show();
	}


	/**
	 * Each picker is seeded with the stored date, converting the 1-based month to DatePicker's
	 * 0-based index.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.edit_qsrq:
			pickingStartDate = true;
			datePickerDialog = new DatePickerDialog(activity, dateSetListener, startYear, startMonth-1, startDay);
			datePickerDialog.show();			
			break;
		case R.id.edit_zzrq:
			pickingStartDate = false;
			datePickerDialog = new DatePickerDialog(activity, dateSetListener, endYear, endMonth-1, endDay);
			datePickerDialog.show();
			break;
		case R.id.btn_xingquan_chaxun: {
			// Compares year, then month, then day; equal dates count as valid.
			boolean dateValid = true;
			if (startYear > endYear) {
				dateValid = false;
			} else if (startYear == endYear) {
				if (startMonth > endMonth) {
					dateValid = false;
				} else if (startMonth == endMonth) {
					if (startDay > endDay) {
						dateValid = false;
					}
				}
			}
			if (!dateValid) {
				Toast toast = Toast.makeText(activity, "起始日期应比截止日期早！",Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			
			// The loading dialog stays up until the 6108 reply reaches fillHistoryExerciseList or
			// the error branch.
			showLoading();
			queryHistoryExercise(startDate, endDate);
		}
			break;
		}
	}

}
