/*
 * Runs a two-step quick reverse. It sends the source record's order, possibly split into chunks,
 * collects the order numbers from the replies, watches the order list until those orders reach a
 * finished state, and then sends the target record's order. Callers set both records with
 * setRecords and start with startQuickReverse. handleMessage handles message 1000 (order replies,
 * function 6021, and order-list replies, 6019) and message 1002 (pending-order rows). The tracked
 * request and order numbers, the running flag and the records' mWTZT status strings are shared
 * between the handler path and three Timer threads. The query timer re-requests the order list,
 * the cancel timer withdraws source orders still open after a set number of seconds, and the
 * timeout timer backs the loading dialog.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbGjsKJFSManager {
	private static final String TAG = "PbGjsKJFSManager";
	/**
	 * Created lazily in getInstance without locking, so one manager and its state serve every
	 * quick reverse in the process.
	 */
	private static PbGjsKJFSManager instance;

	private Dialog loadingDialog;
	private PbAlertDialog alertDialog;
	private Timer timeoutTimer;
	private Timer queryTimer;

	private PbTradeLocalRecord sourceRecord;
	private PbTradeLocalRecord targetRecord;

	/**
	 * Index passed to getCurrentTradeData; it stays -1 until startQuickReverse stores the caller's
	 * data index.
	 */
	private int tradeDataIndex = -1;

	private PbModuleObject moduleObject;
	private PbHandler handler;
	/**
	 * Delay and period, in milliseconds, for the query timer; set from computeTriggerDelay in
	 * message 1002.
	 */
	private long timerInterval = 0;

	private Timer cancelTimer = null;
	/**
	 * Marks a quick reverse in progress and is volatile because timer threads and the handler path
	 * both write it. startQuickReverse refuses to start while it is true, and subscribeQuotes
	 * subscribes only while it is true.
	 */
	private volatile boolean running = false;

	/**
	 * Order numbers (field "65") of accepted source orders that are still awaited; changes and
	 * copies synchronize on the list itself.
	 */
	private ArrayList<String> wtbhES = null;
	/**
	 * Request numbers of source orders sent but not yet answered; when it empties, responded turns
	 * true and onOrdersSent runs.
	 */
	private ArrayList<Integer> requestNoES = null;
	/**
	 * showLoading sets it false, and it turns true once every tracked request has a 6021 reply;
	 * the loading timeout reports an error only while it is still false.
	 */
	private boolean responded = true;


	private int mainPageId;
	private int subPageId;

	

	public static PbGjsKJFSManager getInstance() {
		if (instance == null) {
			instance = new PbGjsKJFSManager();
		}

		return instance;
	}

	private PbGjsKJFSManager() {
		queryTimer = null;
		timeoutTimer = null;
		cancelTimer = null;
		moduleObject = new PbModuleObject();
		// Fills moduleObject with the quote module; subscribeQuotes casts its mModuleObj to
		// PbHQService and skips subscribing while it is null.
		PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, moduleObject);
		wtbhES = new ArrayList<String>();
		requestNoES = new ArrayList<Integer>();
	}

	/**
	 * Must run before startQuickReverse, which reads targetRecord without a null check; the
	 * handler cases do nothing while either record is null.
	 */
	public void setRecords(PbTradeLocalRecord source, PbTradeLocalRecord target) {
		this.sourceRecord = source;
		this.targetRecord = target;
	}

	public void handleMessage(Message msg) {
		PbTradeData tradeData;
		JSONArray drwt_CD;
		PbStockRecord pbStockRecord;
		String stockCode;
		// Every message is ignored until trade data exists for tradeDataIndex; the quote
		// subscription is refreshed on each message that gets past this check.
		tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeDataIndex);
		if (null == tradeData) {
			return;
		}
		//实时订阅
		subscribeQuotes();
		switch (msg.what) {
			case 1000:
				if (null == targetRecord || null == sourceRecord) {
					break;
				}
				Bundle bundle = msg.getData();
				if (null == bundle) {
					break;
				}
				// Only replies from module 90002 for a user whose login type is "7" are handled;
				// anything else ends the case.
				if (bundle.getInt("moduleId") == 90002) {
					int cid = bundle.getInt("reservId");
					PbUser currentUser = PbJYDataManager.getInstance().getUserByCid(cid);
					if (null == currentUser) {
						break;
					}
					if (!currentUser.getLoginType().equals("7")) {
						break;
					}
					
					int requestNo = bundle.getInt("requestNO");
					int functionNo = bundle.getInt("functionNO");
					JSONObject jData = (JSONObject) bundle.getSerializable("jData");
					if (null == jData) {
						break;
					}
					// Reply to an order request. A request number found in requestNoES marks a
					// source order, and it is removed so the list counts only unanswered requests;
					// field "1" holds the error code, and a negative code ends the reverse and
					// shows field "2".
					if (functionNo == 6021) {
						boolean is_ES = false;
						if (requestNoES.size() > 0
						        && requestNoES.contains(requestNo)) {
							is_ES = true;
							requestNoES.remove(Integer.valueOf(requestNo));
						}
						if (requestNoES.size() == 0) {
							responded = true;
						}
						hideLoading();
						int errCode = PbSTD.StringToInt(jData.getAsString("1"));
						//委托是否成功
						if (is_ES) {
							if (errCode < 0) {
								running = false;
								String stringValue = jData.getAsString("2");
								showConfirmDialog(stringValue);
								return;
							}
							// On success the order list is requested again, the order number from
							// the first data row is shown and tracked, and once the last chunk's
							// reply arrives onOrdersSent starts the cancel timer. Example: three
							// chunks give three replies, and only the third finds requestNoES
							// empty.
							requestOrderList();
							//委托成功
							String wtbh = "";
							JSONArray dataArr = (JSONArray) jData.get("data");
							if (null != dataArr && dataArr.size() > 0) {
								JSONObject jo = (JSONObject) dataArr.get(0);
								if (null != jo) {
									wtbh = jo.getAsString("65");
								}
							}
							String wtMsg = String.format("委托编号：%s", wtbh);
							Toast.makeText(PbActivityStack.getInstance().getCurrentActivity(), wtMsg, Toast.LENGTH_SHORT).show();
							if (is_ES) {
								//标记等待对价结果
								running = true;
								synchronized (wtbhES) {
									wtbhES.add(wtbh);
								}
								if (requestNoES.size() == 0) {
									onOrdersSent(targetRecord, sourceRecord);
								}
							}
						}
					} else if (functionNo == 6019) {
						// Order-list reply: when checkPendingOrders reports every tracked source
						// order finished, and the target is unsent (mWTZT empty or "0") and has a
						// code, the target order is sent once, untracked, and the reverse ends;
						// status "1" keeps later replies from resending it.
						if (checkPendingOrders()) {
							
							//检查卖出状态
							if ((targetRecord.mWTZT.isEmpty() || targetRecord.mWTZT.equals("0")) && !targetRecord.mStockCode.isEmpty()) {
								placeOrders(targetRecord, false);
								targetRecord.mWTZT = "1";
								running = false;
							}
						}
					}
				}
				break;
			case 1002:
				if (null == targetRecord || null == sourceRecord) {
					break;
				}
				// Pending-order rows; a row for the source or target contract whose quote has a
				// fresh update may start the query timer.
				drwt_CD = tradeData.GetDRWT_CD();
				if (null == drwt_CD) {
					break;
				}
				pbStockRecord = new PbStockRecord();
				for (int i = 0; i < drwt_CD.size(); i++) {

					JSONObject jo = (JSONObject) drwt_CD.get(i);
					String market = jo.getAsString("54");
					stockCode = jo.getAsString("63");
					int hqMarket = PbTradeData.GetHQMarketFromTradeMarket(market, stockCode);
					boolean is_SB = false;
					if (market.equalsIgnoreCase(sourceRecord.mMarketCode) && stockCode.equalsIgnoreCase(sourceRecord.mStockCode)) {
						is_SB = true;
					}

					if (is_SB || (market.equalsIgnoreCase(targetRecord.mMarketCode) && stockCode
					        .equalsIgnoreCase(targetRecord.mStockCode))) {

						if (PbHQDataManager.getInstance().getHQData_Other()
						        .getData(pbStockRecord, (short) hqMarket, stockCode, true)) {
							if (pbStockRecord.HQRecord.bNewUpdated) {
								//判断触发间隔
								long timeInterval = computeTriggerDelay(jo, pbStockRecord);
								// The first positive delay wins: the timer starts and the break
								// leaves the row loop, so later rows are not checked.
								if (timeInterval > 0) {
									timerInterval = timeInterval;
									//启动Timer，由timer触发时执行查询方法
									startQueryTimer();
									break;
								}
							}
						}
					}
				}
				
				break;
			default:
				break;
		}
	}

	// 计算出触发查询的时间
	private long computeTriggerDelay(JSONObject drwtObject, PbStockRecord stockRecord) {
		// Returns the delay in milliseconds before the order list is queried again, or 0 for no
		// query. A non-empty field "127" whose first character is not '0' (0x30) or NUL yields
		// 2000 at once.
		String availableStr = drwtObject.getAsString("127");
		char availableFlag = 0x30;
		if (null != availableStr && availableStr.length() > 0) {
			availableFlag = availableStr.charAt(0);
		}
		if (0x30 != availableFlag && 0 != availableFlag) {
			return 2000;
		}
		
		float wtg = 0f;
		
		float wtPrice = 0f;
		float newPrice = 0f;
		float avgPrice = 0f;
		avgPrice = (float) stockRecord.HQRecord.currentCJAveragePrice;

		
		boolean canOrder = false;
		// Field "117" equal to 0 picks the 出价 branch, which needs sellPrice[0] of at least 1; any
		// other value picks the 叫价 branch, which needs buyPrice[0] of at least 1.
		if (PbSTD.StringToValue(drwtObject.getAsString("117")) == wtg) {
			canOrder = true;
		}
		wtPrice = PbSTD.StringToValue(drwtObject.getAsString("129"));
		newPrice = PbViewTools.getFloatByFieldID(5, stockRecord);
		if (canOrder) {
			// 出价
			if (stockRecord.HQRecord.sellPrice[0] < 1) {
				return 0;
			}
			// Prices are compared with a tolerance of 9e-05, and an average price of 0 is left
			// out. Example: order price 10.50 against latest 10.40 differs by 0.10, so 1000 is
			// returned; 10.40 against 10.40 gives 1000 only if currentCJ is positive; an order
			// price below the latest price and any nonzero average by more than the tolerance
			// returns 0.
			if (wtPrice - newPrice > 9e-05F || (
			        wtPrice - avgPrice > 9e-05F && avgPrice != 0)) {
				return 1000;
			} else if ((wtPrice - newPrice <= 9e-05F
			        && wtPrice - newPrice > -9e-05F) || (
			        wtPrice - avgPrice <= 9e-05F
			                && wtPrice - avgPrice > -9e-05F && avgPrice != 0)) {
				return stockRecord.HQRecord.currentCJ > 0 ? 1000 : 0;
			}
		} else {
			// 叫价
			if (stockRecord.HQRecord.buyPrice[0] < 1) {
				return 0;
			}
			// Mirror of the 出价 branch: a latest or nonzero average price above the order price by
			// more than the tolerance gives 1000.
			if (newPrice - wtPrice > 9e-05F
			        || (avgPrice - wtPrice > 9e-05F && avgPrice != 0)) {
				return 1000;
			} else if ((newPrice - wtPrice <= 9e-05F
			        && newPrice - wtPrice > -9e-05F) || (
			        avgPrice - wtPrice <= 9e-05F
			                && avgPrice - wtPrice > -9e-05F && avgPrice != 0)) {
				return stockRecord.HQRecord.currentCJ > 0 ? 1000 : 0;
			}
		}
		return 0;
	}

	/**
	 * Returns true when every tracked source order reaches a state accepted by isTradeType3.
	 * Progress goes into sourceRecord.mWTZT: "2" finished, "3" stopped, "1" still open. An empty
	 * wtbhES returns false first, and since the last removal empties it, only the call that
	 * finishes the last order returns true.
	 */
	private boolean checkPendingOrders() {
		if (wtbhES.size() == 0) {
			return false;
		}
		boolean is_Done = false;
		if (sourceRecord.mWTZT.equals("2")) {
			is_Done = true;
			return is_Done;
		}
		if (sourceRecord.mWTZT.equals("3")) {
			return is_Done;
		}
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeDataIndex);
		if (null == tradeData) {
			return is_Done;
		}
		JSONObject drwtObj = tradeData.GetDRWT();
		if (null == drwtObj) {
			return is_Done;
		}
		JSONArray dataArr = (JSONArray) drwtObj.get("data");
		if (null == dataArr) {
			return is_Done;
		}
		for (int i = 0; i < dataArr.size(); i++) {
			JSONObject jo = (JSONObject) dataArr.get(i);
			String tempCode = "";
			tempCode = jo.getAsString("65");
			
			
			String stockCode = jo.getAsString("63");
			
			for (int j = 0; j < wtbhES.size(); j++) {
				String wtbh = wtbhES.get(j);
				// Rows match by exact order number, only rows for the source stock are judged, and
				// the inner loop stops at the first match; a removal at j is always followed by
				// leaving that loop, so the shifted index is never reused.
				if (tempCode.equals(wtbh)) {
					if (stockCode.equalsIgnoreCase(sourceRecord.mStockCode)) {
						String strState = jo.getAsString("156");
						if (PbDataTools.isTradeType3(strState)) {
							synchronized (wtbhES) {
								wtbhES.remove(j);
							}
							if (wtbhES.size() == 0) {
								is_Done = true;
								//标记为执行委托状态
								sourceRecord.mWTZT = "2";
								stopCancelTimer();
								break;
							}
						} else if (!PbDataTools.isNotSpecialTradeType(strState)) {
							// A state rejected by isNotSpecialTradeType stops the reverse: the
							// cancel timer is dropped and running cleared, so the target is never
							// sent.
							sourceRecord.mWTZT = "3";
							stopCancelTimer();
							setBusy(false);
						} else {
							sourceRecord.mWTZT = "1";
						}
					}
					break;
				}
			}
			if (is_Done) {
				break;
			}
		}
		return is_Done;
	}
	
	/**
	 * 快捷反手
	 * @param mainPageId
	 * @param subPageId
	 * @param dataIndex
	 * @param handler
	 */
	public void startQuickReverse(int mainPageId, int subPageId, int dataIndex, PbHandler handler) {
		this.handler = handler;
		if (running) {
			Toast.makeText(PbActivityStack.getInstance().getCurrentActivity(), "之前的快捷反手还未完成，请稍后再操作！", Toast.LENGTH_SHORT).show();
		} else {
			// A new run starts with no tracked order numbers; requestNoES is cleared later in
			// placeOrders.
			synchronized (wtbhES) {
				wtbhES.clear();
			}
			//检查买入状态
			if ((targetRecord.mWTZT.isEmpty() || targetRecord.mWTZT.equals("0")) && !targetRecord.mStockCode.isEmpty()) {
				this.mainPageId = mainPageId;
				this.subPageId = subPageId;
				this.tradeDataIndex = dataIndex;
				running = true;
				placeOrders(sourceRecord, true);
			}
		}
	}

	
	/**
	 * The parameter hides the field of the same name. The order is split when preference
	 * DEFAULT_CHAIDAN_NUM_GJS is positive and below the quantity in targetRecord.mWTSL. Each call
	 * clears requestNoES first, and only source orders (isESWT true) have their request numbers
	 * tracked.
	 */
	private void placeOrders(PbTradeLocalRecord sourceRecord, boolean isESWT) {
		

		
		int per_SL = PbPreferenceEngine.getInstance()
		        .getInt("MySettingConfig", "DEFAULT_CHAIDAN_NUM_GJS", 0);
		int orderCount = (int) PbSTD.StringToValue(targetRecord.mWTSL);
		mainPageId = PbUIManager.getInstance().getTopPageId();
		subPageId = PbUIManager.getInstance().getTopPageId();
		if (per_SL > 0 && per_SL < orderCount) {
			// 需要拆单
			if (null == requestNoES) {
				requestNoES = new ArrayList<Integer>();
			}
			requestNoES.clear();
			// Example: quantity 25 with chunk size 10 sends 10, 10 and 5, sleeping the trade
			// data's m_wtIntervalTime after each request on the calling thread.
			int tempOrderCount = orderCount;
			while (tempOrderCount > 0) {
				int tempSLStr_int = 0;
				if (tempOrderCount > per_SL) {
					tempSLStr_int = per_SL;
				} else {
					tempSLStr_int = tempOrderCount;
				}
				tempOrderCount -= tempSLStr_int;
				String tempSLStr = PbSTD.IntToString(tempSLStr_int);
				int requestNO_SB = PbJYDataManager.getInstance().Request_WT(-1, mainPageId, subPageId, sourceRecord.mMarketCode, sourceRecord.mStockCode,
				        sourceRecord.mMMLB, sourceRecord.mKPBZ, tempSLStr, sourceRecord.mWTPrice, sourceRecord.mGDZH, sourceRecord.mXWH,
				        sourceRecord.mBDFlag, sourceRecord.mSJType);
				if (isESWT) {
					requestNoES.add(requestNO_SB);
				}
				try {
					Thread.sleep(PbJYDataManager.getInstance().getCurrentTradeData(tradeDataIndex).m_wtIntervalTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The loading dialog and its timeout start only after all chunks are sent.
			showLoading();
		} else {
			if (null == requestNoES) {
				requestNoES = new ArrayList<Integer>();
			}
			requestNoES.clear();
			// An unsplit order uses the given record's own mWTSL.
			int requestNO_SB = PbJYDataManager.getInstance().Request_WT(-1, mainPageId, subPageId, sourceRecord.mMarketCode, sourceRecord.mStockCode, sourceRecord.mMMLB,
			        sourceRecord.mKPBZ, sourceRecord.mWTSL, sourceRecord.mWTPrice, sourceRecord.mGDZH, sourceRecord.mXWH, sourceRecord.mBDFlag, sourceRecord.mSJType);
			if (isESWT) {
				requestNoES.add(requestNO_SB);
			}
			showLoading();
		}
	}
	
	/**
	 * Ignores its parameters and works on the fields: marking the source as sent ("1") lets the
	 * cancel timer withdraw its orders if they are still open.
	 */
	private void onOrdersSent(PbTradeLocalRecord sb, PbTradeLocalRecord target) {
		if (null == sourceRecord || null == targetRecord) {
			return;
		}
		//标记为已经发委托状态
		sourceRecord.mWTZT = "1";
		
		startCancelTimer();
	}
	
	/**
	 * 启动timer
	 */
	private void startQueryTimer() {
		// Scheduled with a delay and period of timerInterval, but onQueryTick cancels the timer on
		// its first run, so each start queries the order list once; a zero interval starts
		// nothing.
		if (timerInterval > 0) {
			cancelQueryTimer();
			queryTimer = new Timer();
			queryTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					onQueryTick();
				}
			}, timerInterval, timerInterval);
		}
	}

	/**
	 * 取消timer
	 */
	private void cancelQueryTimer() {
		if (null != queryTimer) {
			queryTimer.cancel();
		}
		queryTimer = null;
	}

	/**
	 * timer触发函数
	 */
	private void onQueryTick() {
		cancelQueryTimer();
		requestOrderList();
	}
	
	private void startCancelTimer() {
		
		stopCancelTimer();
		
		// Delay in seconds from preference KJFS_ZDCD_TIME_GJS, default 10; zero or less disables
		// it. The task cancels its own timer on its first run, so it fires once, on the timer
		// thread.
		long timeInterval = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_GJS", 10);
		if (timeInterval > 0) {
			cancelTimer = new Timer();
    		cancelTimer.schedule(new TimerTask() {
            
				@Override
				public void run() {
					// The reverse is marked idle first. Then, if tracked orders remain, the user
					// is logged in and the source status is still "1", each order is cancelled
					// from a copy taken under the lock, sleeping m_wtIntervalTime between
					// requests.
					cancelTimer.cancel();
					setBusy(false);
					if (wtbhES.size() > 0) {
						PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData(tradeDataIndex);
						if (tradeData != null && tradeData.mTradeLoginFlag) {
							if (sourceRecord.mWTZT.equals("1")) {
								ArrayList<String> pending;
								synchronized (wtbhES) {
									pending = new ArrayList<String>(wtbhES);
								}
								PbLog.d(TAG, "WTBHSIZE:" + pending.size());
								for (int i = 0; i < pending.size(); i++) {
									String wtbh = pending.get(i);
									PbLog.d(TAG, "WTBH:" + wtbh);
									cancelOrder(sourceRecord, wtbh);
									try {
										Thread.sleep(tradeData.m_wtIntervalTime);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								setBusy(false);
							}
						}
					}
				}
			}, timeInterval * 1000, timeInterval * 1000);
		}
	}
	
	/**
	 * 查委托
	 */
	private void requestOrderList() {
		this.mainPageId = PbUIManager.getInstance().getTopPageId();
		this.subPageId = PbUIManager.getInstance().getTopPageId();
		PbJYDataManager.getInstance().Request_DRWT(-1, mainPageId, subPageId);
	}
	
	private void cancelOrder(PbTradeLocalRecord arbitrageRecord,
			String wtbh) {
		// Finds the row with the given order number (case-insensitive) in the cached order list.
		// When isNotSpecialTradeType accepts its state, the row's fields are copied into the
		// record and a cancel request is sent; a rejected state returns without touching running.
		// The caller passes sourceRecord, so its order number, price and quantity are overwritten.
		PbTradeData tradeData = PbJYDataManager.getInstance()
				.getCurrentTradeData(tradeDataIndex);
		JSONObject drwtObj = tradeData.GetDRWT();
		JSONArray dataArr = (JSONArray) drwtObj.get("data");
		this.mainPageId = PbUIManager.getInstance().getTopPageId();
		this.subPageId = PbUIManager.getInstance().getTopPageId();
		for (int i = 0; i < dataArr.size(); i++) {
			JSONObject jo = (JSONObject) dataArr.get(i);
			String tempCode = "";
			tempCode = jo.getAsString("65");
			if (tempCode.equalsIgnoreCase(wtbh)) {
				// The stock code is taken only from the row that matches the order number.
				arbitrageRecord.mStockCode = jo.getAsString("63");
				String strState = jo.getAsString("156");
				if (PbDataTools.isNotSpecialTradeType(strState)) {
					arbitrageRecord.mWTBH = jo.getAsString("65");
					arbitrageRecord.mWTSHJ = jo.getAsString("160");
					arbitrageRecord.mGDZH = arbitrageRecord.mGDZH;
					arbitrageRecord.mMarketCode = jo.getAsString("54");
					arbitrageRecord.mXWH = arbitrageRecord.mXWH;
					arbitrageRecord.mXDXW = jo.getAsString("162");
					arbitrageRecord.mWTZTMC = jo.getAsString("157");
					arbitrageRecord.mBiaodiCode = jo.getAsString("121");
					arbitrageRecord.mBiaodiMC = jo.getAsString("122");
					arbitrageRecord.mWTPrice = jo.getAsString("129");
					arbitrageRecord.mWTSL = jo.getAsString("130");
					PbJYDataManager.getInstance().Request_WTCD(-1, mainPageId,
							subPageId, arbitrageRecord.mWTBH,
							arbitrageRecord.mWTSHJ, arbitrageRecord.mGDZH,
							arbitrageRecord.mMarketCode,
							arbitrageRecord.mStockCode, arbitrageRecord.mXWH,
							arbitrageRecord.mXDXW, null);
					break;
				} else {
					return;
				}
			}
		}
		boolean tracked;
		synchronized (wtbhES) {
			// If no row matched, mWTBH keeps its earlier value; if the value is still tracked, the
			// reverse is marked idle.
			tracked = wtbhES.contains(arbitrageRecord.mWTBH);
		}
		if (tracked) {
			running = false;
		}
	}
	
	private void stopCancelTimer() {
		if (null != cancelTimer) {
			cancelTimer.cancel();
		}
		cancelTimer = null;
	}
	
	private void setBusy(boolean status) {
		this.running = status;
	}
	
	private void showConfirmDialog(String message) {
        // A new dialog is built on each call; its confirm button closes the loading dialog and
        // cancels the send timeout.
        alertDialog = new PbAlertDialog(PbActivityStack.getInstance().getCurrentActivity())
                .build()
                .setTitle("委托")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideLoading();
                        if (timeoutTimer != null) {
                            timeoutTimer.cancel();
                        }
                    }
                });
        if (alertDialog.isShowing()) {
            alertDialog.setMessage(message);
        } else {
            alertDialog.setMessage(message).show();
        }
    }

    /**
     * 更新实时订阅
     */
	private void subscribeQuotes() {
		int tempHQMarket;
		String tempContractID;
		// Subscribes to quotes for the target contract only, and only while a reverse runs with
		// both records set.
		if (!running || null == sourceRecord || null == targetRecord) {
			return;
		}
		
		String market;
		String stockCode;
		//买入品种
		market = targetRecord.mMarketCode;
		stockCode = targetRecord.mStockCode;
		StringBuffer codeBuffer = new StringBuffer();
		// Maps the trade market and code to the quote market, writing the quote code into
		// codeBuffer.
		tempHQMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(market, stockCode,
				codeBuffer, null);
		tempContractID = codeBuffer.toString();
		
		PbCodeInfo mCodeInfo = new PbCodeInfo((short) tempHQMarket,
				tempContractID);

		//构造HQCodeInter及Body
		ArrayList<PbCodeInfo> codeInfos = new ArrayList<PbCodeInfo>();
		codeInfos.add(mCodeInfo);
		// 构造报文和报文头
		// 构造Body
		PbJSONArray mCodeList = new PbJSONArray();
		for (int i = 0; i < codeInfos.size(); i++) {
			PbCodeInfo curCodeInfo = codeInfos.get(i);

			// 构造每个合约对象, 包含市场、合约
			PbJSONObject mCodeItem = new PbJSONObject();
			mCodeItem.put("2", PbSTD.IntToString(curCodeInfo.MarketID), false); // 市场
			mCodeItem.put("3", curCodeInfo.ContractID, false); // 合约

			mCodeList.add(mCodeItem.getString());
		}
		PbJSONObject bodyObj = new PbJSONObject();
		// The body holds the item list under key "1"; each item has the market under "2" and the
		// contract under "3".
		bodyObj.put("1", mCodeList.getString(), true);
		String body = bodyObj.toJSONString();
		if (moduleObject.mModuleObj != null) {
			((PbHQService) moduleObject.mModuleObj).HQSubscribe(-1, -1, 1,
					body);
		}
	}
	
	protected void showLoading() {
		// Each call replaces the earlier dialog and timeout, so only the latest send is timed.
		hideLoading();
		responded = false;
		if (loadingDialog == null) {
			loadingDialog = new Dialog(PbActivityStack.getInstance().getCurrentActivity(), R.style.AlertDialogStyle);
			loadingDialog.setContentView(R.layout.pb_send_loading);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		timeoutTimer = null;
		timeoutTimer = new Timer();
		// After getWtTimeout() seconds the task posts a step to the handler, 500 ms later, that
		// closes the dialog and, if replies are still incomplete, reports error -2000 for the
		// current trade data's cid; without a handler nothing is reported.
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (handler != null) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							hideLoading();
							if (!responded) {
								handler.sendTradeConnectError(-2000,
										mainPageId, subPageId,
										PbJYDataManager.getInstance()
												.getCurrentTradeData().cid);
							}
						}
					}, 500L);
				}
			}
		}, PbGlobalData.getInstance().getWtTimeout() * 1000);
	}

	protected void hideLoading() {
		// Drops the dialog, so showLoading builds a new one on the current activity.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
}
