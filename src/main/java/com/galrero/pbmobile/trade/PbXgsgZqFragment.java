/*
 * Lets the user pick a start and end date, queries new-share bond subscription records between
 * them, and shows the rows in a list or an empty placeholder. createContentView sets the ids,
 * binds the views and fills in default dates, in that order, then installs messageHandler as the
 * fragment's handler. A query click checks the date order, shows a loading dialog and sends
 * request 9115. messageHandler then closes the dialog and either refills the shared dataArray or
 * shows an empty state or an error alert. showState switches between list, empty view and neither,
 * and openDefaultAccount closes the loading dialog.
 */
package com.galrero.pbmobile.trade;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.trade.adapter.PbXgsgZqListViewAdapter;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.Calendar;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

//新股申购债券
public class PbXgsgZqFragment extends PbBaseFragment implements View.OnClickListener{
	private EditText startDateEdit;
	private EditText endDateEdit;
	private Button queryButton;
	private PbXgsgZqListViewAdapter listAdapter;
	private ListView listView;
	private RelativeLayout emptyView;
	private JSONArray dataArray;
	private View rootView;

	private int ownerId;
	private int receiverId;
	
	/**
	 * Holds five slots, but the shown requests only ever write index 0.
	 */
	private int[] requestResults;
	public Dialog loadingDialog;
	public DatePickerDialog datePickerDialog;
	private String startDateStr;
	private String endDateStr;
	private boolean isPickingStart = true;// 为true表示正在选择起始日期，为false表示正在选择结束日期
	/**
	 * Months here are 1-based (1 means January); initDates overwrites all six defaults with real
	 * dates when the view is built.
	 */
	private int startYear = 2015;
	private int startMonth = 1;
	private int startDay = 1;
	private int endYear = 2015;
	private int endMonth = 1;
	private int endDay = 1;

	@Override
	public View createContentView() {
		rootView = View.inflate(activity,
				R.layout.pb_gg_xgsg_zq_date, null);
		initDefaults();
		initViews();
		initDates();

		handler = messageHandler;

		return rootView;
	}

	/**
	 * Only handles messages that carry a Bundle; its functionNO entry picks the request that a
	 * what == 1000 reply belongs to.
	 */
	PbHandler messageHandler = new PbHandler(){
		@Override
		public void handleMessage(Message msg) {
			if (preHandleMessage(msg) == false) {
				return;
			}

			Bundle data = msg.getData();
			if (data != null) {
				int functionNO = data.getInt("functionNO");

				switch (msg.what) {
					case 1000: {
						JSONObject jData = (JSONObject) data.getSerializable("jData");
						if (jData != null) {
							int bRet = PbSTD.StringToInt(jData
									.getAsString("1"));
							// A negative code in key "1" means failure: the text in key "2" is
							// shown in a non-cancelable alert, and confirming it shows the empty
							// state.
							if (bRet < 0) {
								openDefaultAccount();
								String msg1 = jData
										.getAsString("2");
								new PbAlertDialog(activity)
										.build()
										.setTitle("委托")
										.setMessage(msg1).setCancelable(false)
										.setCanceledOnTouchOutside(false)
										.setPositiveButton("确认", new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												showState(2);
											}
										}).show();
							} else {
								switch (functionNO) {
									// A 9114 reply is accepted but changes nothing on screen.
									case 9114:
										break;
									case 9115:
										JSONArray array = (JSONArray) jData.get("data");
										openDefaultAccount();
										if (array.size() > 0) {
											// The rows are replaced inside the same JSONArray
											// instance the adapter was built with, so
											// notifyDataSetChanged sees them; assigning a new
											// array would leave the adapter on the old one.
											dataArray.clear();
											dataArray.addAll(array);

											showState(1);
											listAdapter.notifyDataSetChanged();
										} else {
											showState(2);
										}
										break;
								}

							}
						}
					}
						break;
					// Both of these codes just close the loading dialog and show the empty state.
					case 1003:
						openDefaultAccount();
						showState(2);
						break;
					case 1004:
						openDefaultAccount();
						showState(2);
						break;
				}
			}
		};
	};

	private void initViews(){
		startDateEdit = (EditText) rootView.findViewById(R.id.xgsg_startdate);
		endDateEdit = (EditText) rootView.findViewById(R.id.xgsg_enddate);
		startDateEdit.setOnClickListener(this);
		endDateEdit.setOnClickListener(this);

		queryButton = (Button)rootView.findViewById(R.id.xgsg_zq_cx);
		queryButton.setOnClickListener(this);

		listView = (ListView) rootView.findViewById(R.id.pb_qh_trade_cj_listview);
		dataArray = new JSONArray();
		listAdapter = new PbXgsgZqListViewAdapter(getActivity(), dataArray, messageHandler);
		listView.setAdapter(listAdapter);
		emptyView = (RelativeLayout)rootView.findViewById(R.id.xgxg_wu);

		// The fragment starts in the empty state until a query returns rows.
		showState(2);
	}
	
	private void initDefaults(){
		ownerId = 802150;
		receiverId = 802150;
		pageId = 802150;
		
		requestResults = new int[5];
	}

	// 开始页面请求监控
	protected void startPageMonitor() {
		// loading框
		if (loadingDialog == null) {
			// The dialog is built lazily and reused; openDefaultAccount nulls it, so the next call
			// builds a new one.
			loadingDialog = new Dialog(activity, R.style.AlertDialogStyle);
			loadingDialog.setContentView(R.layout.pb_list_loading);
			TextView loadingText = (TextView) loadingDialog
					.findViewById(R.id.loading_text);
			loadingText.setText("查询中，请稍候......");
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
	}

	// 关闭页面请求监控
	protected void openDefaultAccount() {
		// loading框关闭
		if (loadingDialog != null && loadingDialog.isShowing()) {
			// Setting the field to null afterwards makes a repeated call a no-op.
			loadingDialog.cancel();
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Any loading dialog still open is closed before the clicked view is handled.
		openDefaultAccount();
		switch(v.getId()){
		case R.id.xgsg_startdate:
			showDatePicker(true, startYear, startMonth, startDay);
			break;
		case R.id.xgsg_enddate:
			showDatePicker(false, endYear, endMonth, endDay);
			break;
		case R.id.xgsg_zq_cx:
			onQueryClick();
			break;
		default:
			break;
		}
	}
	
	private void showDatePicker(boolean isStart, int year, int month, int day) {
		this.isPickingStart = isStart;
		// DatePickerDialog takes 0-based months, so a stored month of 3 (March) is passed as 2.
		datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, year, month - 1,day);
		datePickerDialog.show();
	}
	
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// isPickingStart was set by showDatePicker, so it picks which set of fields this date
			// goes into.
			if (isPickingStart == true) {
				startYear = year;
				startMonth = monthOfYear + 1;
				startDay = dayOfMonth;
				// Pads to two digits, so 2015, March 7 becomes "20150307" before formatDate turns
				// it into display text.
				String strMonth = (startMonth < 10)?("0" + startMonth):("" + startMonth);
				String strDay = (startDay < 10)?("0" + startDay):("" + startDay);
				startDateStr = String.format("%d%s%s", startYear, strMonth, strDay);
				startDateEdit.setText(PbViewTools.formatDate(startDateStr));
			} else {
				endYear = year;
				endMonth = monthOfYear + 1;
				endDay = dayOfMonth;
				String strMonth = (endMonth < 10)?("0" + endMonth):("" + endMonth);
				String strDay = (endDay < 10)?("0" + endDay):("" + endDay);
				endDateStr = String.format("%d%s%s", endYear, strMonth, strDay);
				endDateEdit.setText(PbViewTools.formatDate(endDateStr));
			}
		}
	};
	
	// 默认起始日期为一周前，结束日期为今天
	private void initDates(){
		Calendar calendar = Calendar.getInstance();
		endYear = calendar.get(Calendar.YEAR);
		endMonth = calendar.get(Calendar.MONTH) + 1;
		endDay = calendar.get(Calendar.DATE);
		String strMonth = (endMonth < 10)?("0" + endMonth):("" + endMonth);
		String strDay = (endDay < 10)?("0" + endDay):("" + endDay);
		endDateStr = String.format("%d%s%s", endYear, strMonth, strDay);
		
		// Calendar carries across month and year borders, so 3 January goes back to 27 December of
		// the year before.
		calendar.add(Calendar.WEEK_OF_YEAR, -1);
		
		startYear = calendar.get(Calendar.YEAR);
		startMonth = calendar.get(Calendar.MONTH) + 1;
		startDay = calendar.get(Calendar.DATE);
		strMonth = (startMonth < 10)?("0" + startMonth):("" + startMonth);
		strDay = (startDay < 10)?("0" + startDay):("" + startDay);
		startDateStr = String.format("%d%s%s", startYear, strMonth, strDay);
		
		startDateEdit.setText(PbViewTools.formatDate(startDateStr));
		endDateEdit.setText(PbViewTools.formatDate(endDateStr));
	}
	
	public void requestPreQuery(){
		JSONObject jsonObject = new JSONObject();
		// Both dates are sent as 8-digit year-month-day strings built by initDates or the picker.
		jsonObject.put("171", startDateStr);
		jsonObject.put("172", endDateStr);
		String stringContent = jsonObject.toJSONString();

		// Sends the same date payload as requestQuery, but under function 9114.
		requestResults[0] = PbJYDataManager.getInstance().Request_ListQuery(
				9114, ownerId, receiverId, -1, stringContent);
	}
	
	public void requestQuery(){
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("171", startDateStr);
		jsonObject.put("172", endDateStr);
		String stringContent = jsonObject.toJSONString();

		requestResults[0] = PbJYDataManager.getInstance().Request_ListQuery(
				9115, ownerId, receiverId, -1, stringContent);
	}

	// 查询按钮点击
	private void onQueryClick(){
		// State 3 hides both the list and the empty view while the loading dialog is up.
		showState(3);
		startPageMonitor();

		boolean canQuery = true;
		// Compares year, then month, then day, so equal dates are allowed; start 2015-03-08 with
		// end 2015-03-07 fails on the day.
		if (startYear > endYear) {
			canQuery = false;
		} else if (startYear == endYear) {
			if (startMonth > endMonth) {
				canQuery = false;
			} else if (startMonth == endMonth) {
				canQuery = (startDay > endDay)?false:true;
			}
		}

		if (canQuery == false) {
			Toast.makeText(getActivity(), "起始日期应比截止日期早！", Toast.LENGTH_SHORT).show();
			// On a bad range the dialog opened above is closed again, and nothing is sent.
			openDefaultAccount();
			showState(2);
		} else {
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
			// The rows come back through messageHandler's 9115 branch, which fills the list.
			requestQuery();
		}
	}
	
	/**
	 * @param state
	 *              1 表示有数据
	 *              2 表示没数据
	 *              3 表示正在查询
	 */
	private void showState(int state){
		// Any value other than 1, 2 or 3 leaves both views as they are.
		switch (state){
		case 1:
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			break;
		case 2:
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			break;
		case 3:
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		
		// Closes the loading dialog so it does not stay open after the fragment stops.
		openDefaultAccount();
	}

	@Override
	public void onDestroyView() {
		// Takes rootView out of its parent container before the base class tears down the view.
		if (rootView != null) {
			// 从父视图移除
			ViewGroup parentView = (ViewGroup) rootView.getParent();
			parentView.removeView(rootView);
		}

		super.onDestroyView();
	}
}
