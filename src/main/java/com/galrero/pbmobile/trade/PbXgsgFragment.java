/*
 * Shows a list of subscription rows, lets the user tick them, and sends one order request for each
 * ticked row. createContentView builds the views, sets the request ids and reads the first account
 * of each of the two markets. onResume sends two list queries, and their replies come back through
 * handler12. The 9112 reply refills orderList in place, and the 9118 reply sets the per-market
 * caps that submitSubscriptions applies to each volume. The "SGCHECK" value on each row ("1" means
 * ticked, anything else means unticked) is read and written by toggleSelectAll, by the 100020
 * message and by the submit loop.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.adapter.PbXgsgListViewAdapter;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbGdzhData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXgsgFragment extends PbBaseFragment implements OnClickListener {

	public static final String TAG = "PbXgsgFragment";
	private View rootView;
	private TextView shAvailableText;
	private TextView szAvailableText;
	private Button confirmButton;
	private TextView manualOrderText;
	private TextView selectAllText;
	
	private ListView orderListView;
	private PbXgsgListViewAdapter listAdapter;
	private JSONArray orderList;
	protected ArrayList<PbGdzhData> shareholderList; //股东数组信息

	private int[] requestIds;
	private int ownerId;
	private int receiverId;

	private PbAlertDialog errorDialog;
	private PbAlertDialog confirmDialog;
	private String szAccountId;
	private String shAccountId;
	/**
	 * Both caps are filled from the 9118 reply and stay 0 until it arrives, so a submit sent
	 * before then cuts any ticked row with a volume of 0 or more down to 0.
	 */
	private int shAvailableAmount = 0;
	private int szAvailableAmount = 0;
	/**
	 * Holds the request ids of the orders sent by the most recent submit, in the order they were
	 * sent; the list is cleared at the start of each submit.
	 */
	public ArrayList<Integer> submittedRequestIds;

	@Override
	public View createContentView() {
		
		rootView = View.inflate(activity,R.layout.pb_gg_xgsg_sg, null);
		// initViews must run first because it creates orderList and the adapter that later handler
		// messages update; initView then fixes the ids that every request passes.
		initViews();
		initView();
		loadAccounts();
		handler = handler12;
		return rootView;
	}

	private void initViews() {
		shAvailableText = (TextView)rootView.findViewById(R.id.xgsg_shed);
		szAvailableText = (TextView)rootView.findViewById(R.id.xgsg_szed);
		selectAllText = (TextView)rootView.findViewById(R.id.sg_quanxuan);
		selectAllText.setOnClickListener(this);
		manualOrderText= (TextView)rootView.findViewById(R.id.xgsg_shougong);
		manualOrderText.setOnClickListener(this);
		confirmButton = (Button)rootView.findViewById(R.id.xgsg_yijian);
		// Stays disabled until a 100020 message arrives with a positive arg1.
		confirmButton.setEnabled(false);
		confirmButton.setOnClickListener(this);
		orderListView = (ListView)rootView.findViewById(R.id.pb_qh_trade_cj_listview);
		orderList = new JSONArray();
		// The adapter is given this same orderList instance and handler12; the 9112 reply later
		// refills this instance instead of replacing it.
		listAdapter = new PbXgsgListViewAdapter(getActivity(),orderList,handler12);
		orderListView.setAdapter(listAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both queries are sent only when isHidden() is false, and each of them overwrites requestIds[0].
		if (!isHidden()) {
			startPageMonitor();
			openDefaultAccount();
		}
	}
	
	/**
	 * 初始化请求参数
	 */
	@Override
	public void initView() {
		// Owner, receiver and page all use 802150, and every query and order in this class passes
		// ownerId and receiverId; requestIds has five slots, but only slot 0 is ever written.
		ownerId= 802150;
		receiverId = 802150;
		pageId = 802150;
		requestIds = new int[5];
	}

	@SuppressWarnings("unchecked")
	private void loadAccounts() {
		
		shareholderList = new ArrayList<PbGdzhData>();
		// If no trade data is current, both account ids stay null and are then passed as null in
		// orders; when a market has several accounts, only the first one is used.
		PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
		if (tradeData!= null) {
			ArrayList<String> shAccounts = tradeData.GetStockGDZHFromMarket("SHSE-A");
			ArrayList<String> szAccounts = tradeData.GetStockGDZHFromMarket("SZSE-A");
			
			if (shAccounts.size() > 0) {
				shAccountId = shAccounts.get(0);
			}
			if (szAccounts.size() > 0) {
				szAccountId = szAccounts.get(0);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
		int fid = v.getId();
		switch (fid) {
		case R.id.sg_quanxuan:
			toggleSelectAll();
			break;
		case R.id.xgsg_shougong:
			Intent intent = new Intent();
			// The manual link hands an empty Intent to the UI manager as command 802151.
			PbUIManager.getInstance().execUICommand(new PbUICommand(802151,getActivity(),intent,false));
			break;
		case R.id.xgsg_yijian:
			showSubscribeConfirm();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 查询列表(9112)
	 */
	public void startPageMonitor() {
		requestIds[0] = PbJYDataManager.getInstance().Request_ListQuery(9112, ownerId, receiverId, -1, null);
	}
	
	/**
	 * 查询列表(9118)
	 */
	public void openDefaultAccount() {
		requestIds[0] = PbJYDataManager.getInstance().Request_ListQuery(9118, ownerId, receiverId, -1, null);
	}

	/**
	 * Sends one order for each row whose "SGCHECK" is "1" and records each returned request id.
	 * Rows marked "SHSE-A" use shAvailableAmount and shAccountId; every other row, including one
	 * with no market value, uses the SZ cap and SZ account.
	 */
	public void submitSubscriptions() {
		
		if (submittedRequestIds == null) {
			submittedRequestIds = new ArrayList<Integer>();
		}
		submittedRequestIds.clear();
		
		for(int i = 0; i < orderList.size(); i++) {
			JSONObject jsonObject = (JSONObject) orderList.get(i);
			String is_checked = jsonObject.getAsString("SGCHECK");
			if ((is_checked != null) && (is_checked.equals("1"))) {
				String market_id = jsonObject.getAsString("54");
				String price = jsonObject.getAsString("512");
				// The value is parsed as a number and truncated to int.
				int volume = (int) PbSTD.StringToValue(jsonObject.getAsString("563"));
				if ((market_id != null) && (market_id.equals("SHSE-A"))) {
					// The volume is capped at the market's amount: a row of 5000 against a cap of
					// 3000 is sent as 3000, while a row of 2000 is sent unchanged.
					if (volume >= shAvailableAmount) {
						volume = shAvailableAmount;
					}
				}
				else {
					if (volume >= szAvailableAmount) {
						volume = szAvailableAmount;
					}
				}
				String volString = String.valueOf(volume);
				String accountString = jsonObject.getAsString("562");
				String gddmString;
				
				if ((market_id != null) && (market_id.equals("SHSE-A"))) {
					gddmString = shAccountId;
				}
				else {
					gddmString = szAccountId;
				} 
				
				// The seat value is looked up per row from the current trade data, so
				// getCurrentTradeData() must be non-null at this point.
				String XWH = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(market_id);
				int requestID = PbJYDataManager.getInstance().Request_XGSG(-1, ownerId, receiverId, market_id, 
						price, 
						'0', '0', volString, accountString, gddmString, XWH, 0, '0');
				// Pauses 10 ms after each order before recording its id, so submitting n ticked
				// rows blocks the calling thread for about n times 10 ms.
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				submittedRequestIds.add(requestID);
			}
		}
	}
	
	/**
	 * 全选
	 */
	private void toggleSelectAll() {
		
		// The label's current text acts as the state. When it reads IDS_GP_QX, every row is ticked
		// and the label switches to IDS_GP_QXQX; otherwise every row is unticked and the label
		// switches back.
		if (selectAllText.getText().toString().equals(getActivity().getResources().getString(R.string.IDS_GP_QX))) {
			for (int i = 0; i < orderList.size(); i++) {
				JSONObject tempJsonObject = (JSONObject) orderList.get(i);
				tempJsonObject.put("SGCHECK", "1");
			}
			selectAllText.setText(getActivity().getResources().getString(R.string.IDS_GP_QXQX));
		} else {
			for (int i = 0; i < orderList.size(); i++) {
				JSONObject tempJsonObject = (JSONObject) orderList.get(i);
				tempJsonObject.put("SGCHECK", "0");
			}
			selectAllText.setText(getActivity().getResources().getString(R.string.IDS_GP_QX));
		}
		listAdapter.notifyDataSetChanged();
		
	}

	/**
	 * One confirm dialog is built once and reused across clicks; only its positive button calls
	 * submitSubscriptions, and the negative button just closes it.
	 */
	private void showSubscribeConfirm() {
		
		if (confirmDialog != null) {
			confirmDialog.reset();
		} else {
			confirmDialog = new PbAlertDialog(getActivity()).build();
		}
		confirmDialog.reset();
		confirmDialog
		.setTitle("申购确认")
		.setCancelable(false)
		.setCanceledOnTouchOutside(false)
		.setPositiveButton("确认",
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						submitSubscriptions();
					}
				})
		.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
					
			}
		}).show();
	}

	@Override
	public void onDestroyView() {
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		super.onDestroyView();
	}
	
	
	/**
	 * 数据获取
	 */
	PbHandler handler12 = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message that preHandleMessage rejects is dropped before its bundle is read.
			if (!preHandleMessage(msg)) {
				return;
			}
			Bundle bundle = msg.getData();
			if (null == bundle) {
				return;
			}

			JSONObject jData = null;
			int functionNo = bundle.getInt("functionNO");
			switch (msg.what) {
			case 1000:// 下载完成
			{
				jData = (JSONObject) bundle.getSerializable("jData");
				if (null == jData) {
					return;
				}
				// 错误处理
				String error = "-1";
				String errmsg = "";
				error = jData.getAsString("1");
				// A negative value under "1" marks an error. The text under "2" is shown in a
				// single reused errorDialog, and its message is replaced if the dialog is already
				// visible.
				if (PbSTD.StringToInt(error) < 0) {
					errmsg = jData.getAsString("2");
					
					if (errorDialog == null ) {
						errorDialog = new PbAlertDialog(activity).build()
						.setMessage(errmsg)
						.setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.setPositiveButton("确认",
								new OnClickListener() {

									@Override
									public void onClick(View v) {

									}
								});
					}
					
					if (errorDialog.isShowing()) {
						errorDialog.setMessage(errmsg);
					} else {
						errorDialog.setMessage(errmsg);
						errorDialog.show();
					}
					
				} else {
					if (functionNo == 9112) {
						// The reply is deep-copied before its "data" array is moved into
						// orderList. orderList is cleared and refilled rather than reassigned, so
						// the adapter keeps working on the same array object.
						JSONObject copyObject = PbTradeData.deepCopy(jData);
						JSONArray jLstData = (JSONArray) copyObject.get("data");
						orderList.clear();
						orderList.addAll(jLstData);
						listAdapter.notifyDataSetChanged();
						
					} else if (functionNo == 9118) {
						String sZcedString = "";
						String sHZced = "";
						JSONArray jLstData=(JSONArray) jData.get("data");
						
						// Each SHSE-A row sets the SH amount and any other row sets the SZ amount,
						// and a later row of the same market overwrites an earlier one. If no SH
						// row arrives, the SH text is set to "" while shAvailableAmount keeps its
						// old value.
						for (int i = 0; i < jLstData.size(); i++) {
							JSONObject tempJsonObject = (JSONObject) jLstData.get(i);
							String marketID = tempJsonObject.getAsString("54");
							
							if ((marketID != null) && (marketID.equals("SHSE-A"))) {
								sHZced = tempJsonObject.getAsString("559");
								shAvailableAmount = (int)PbSTD.StringToValue(sHZced);
							} else {
								sZcedString = tempJsonObject.getAsString("559");
								szAvailableAmount = (int)PbSTD.StringToValue(sZcedString);
							}
						}
						
						shAvailableText.setText(sHZced);
						szAvailableText.setText(sZcedString);
						// The arguments are passed SZ first, then SH.
						listAdapter.setMaxVolumes(szAvailableAmount,shAvailableAmount);
						listAdapter.notifyDataSetChanged();
						
					}
				}
			}
			break;
			// Enables the confirm button only when arg1 is positive, then works out the select-all
			// label again from the SGCHECK values. A single row that is null or "0" keeps
			// IDS_GP_QX; if every row is ticked, or the list is empty, the label shows
			// IDS_GP_QXQX.
			case 100020:
				if (msg.arg1 > 0) {
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setEnabled(false);
				}
				boolean isAllSelected = true;
				for (int i = 0; i < orderList.size(); i++) {
					JSONObject tempJsonObject = (JSONObject) orderList.get(i);
					String is_checked = tempJsonObject.getAsString("SGCHECK");
					
					if ((is_checked == null) || (is_checked.equals("0"))) {
						isAllSelected = false;
						break;
					}
				}
				if (isAllSelected) {
					selectAllText.setText(getActivity().getResources().getString(R.string.IDS_GP_QXQX));
				} else {
					selectAllText.setText(getActivity().getResources().getString(R.string.IDS_GP_QX));
				}
				break;
			default
					:
				break
						;
			}
		}
	};

}
