/*
 * Queries a list of records over a date range the user picks, then shows the results. Two date
 * pickers fill the start and end dates, which are kept both as year/month/day ints for checking
 * and as yyyyMMdd strings for the request; they default to one week ago and today. search checks
 * the range, shows a loading dialog and sends a 9113 list query, and handler13 turns the reply
 * into the list, the empty placeholder or an error dialog. showState switches the screen between
 * the list, the placeholder and neither.
 */
package com.galrero.pbmobile.trade;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.galrero.pbmobile.trade.adapter.PbXgsgPhListViewAdapter;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.Calendar;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXgsgPhFragment extends PbBaseFragment implements OnClickListener {

	private View rootView;
	private EditText startDateEdit;
	private EditText endDateEdit;
	private Button queryButton;
	private ListView resultListView;
	private PbXgsgPhListViewAdapter resultAdapter;
	private JSONArray resultList;
	private RelativeLayout emptyLayout;

	private int[] requestIds;
	private int ownerId;
	private int receiverId;

	public Dialog loadingDialog;
	public DatePickerDialog datePickerDialog;
	private OnDateSetListener dateSetListener;
	/**
	 * Tells the shared dateSetListener which date to write; showDatePicker sets it just before the
	 * dialog opens.
	 */
	private boolean isPickingStart = true;
	/**
	 * These six fields hold 1-based months, and setDefaultDates overwrites all of them in
	 * createContentView before any picker can open.
	 */
	private int startYear = 2015;
	private int startMonth = 1;
	private int startDay = 1;

	private String startDate;
	private int endYear = 2015;
	private int endMonth = 1;
	private int endDay = 1;
	private String endDate;

	@Override
	public View createContentView() {

		rootView = View.inflate(activity, R.layout.pb_gg_xgsg_ph, null);
		// Request ids are set before the views are built, and setDefaultDates must come after
		// initViews because it writes into the two date edits.
		initRequestIds();
		initViews();

		setDefaultDates();

		handler = handler13;
		return rootView;
	}

	private void initViews() {

		startDateEdit = (EditText) rootView.findViewById(R.id.xgsg_startdate);
		endDateEdit = (EditText) rootView.findViewById(R.id.xgsg_enddate);
		startDateEdit.setOnClickListener(this);
		endDateEdit.setOnClickListener(this);

		queryButton = (Button) rootView.findViewById(R.id.xgsg_zq_cx);
		queryButton.setOnClickListener(this);

		resultListView = (ListView) rootView.findViewById(R.id.pb_qh_trade_cj_listview);
		resultList = new JSONArray();
		resultAdapter = new PbXgsgPhListViewAdapter(getActivity(), resultList, handler13);
		resultListView.setAdapter(resultAdapter);

		emptyLayout = (RelativeLayout) rootView.findViewById(R.id.xgxg_wu);
		// The screen starts with the empty placeholder visible and the list hidden.
		showState(2);
		
		dateSetListener = new OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				String monthStrString = "";
				String dayString = "";

				// DatePicker months are 0-based, so month + 1 is stored. Month and day are then
				// zero-padded, so month 3 and day 7 become "03" and "07", giving an 8-character
				// yyyyMMdd string that formatDate turns into display text.
				if (isPickingStart) {
					startYear = year;
					startMonth = month + 1;
					startDay = day;

					if (startMonth < 10) {
						monthStrString = "0" + Integer.toString(startMonth);
					} else {
						monthStrString = Integer.toString(startMonth);
					}

					if (startDay < 10) {
						dayString = "0" + Integer.toString(startDay);
					} else {
						dayString = Integer.toString(startDay);
					}

					startDate = String.format("%d%s%s", startYear, monthStrString, dayString);
					startDateEdit.setText(PbViewTools.formatDate(startDate));
				} else {
					endYear = year;
					endMonth = month + 1;
					endDay = day;

					if (endMonth < 10) {
						monthStrString = "0" + Integer.toString(endMonth);
					} else {
						monthStrString = Integer.toString(endMonth);
					}

					if (endDay < 10) {
						dayString = "0" + Integer.toString(endDay);
					} else {
						dayString = Integer.toString(endDay);
					}

					endDate = String.format("%d%s%s", endYear, monthStrString, dayString);
					endDateEdit.setText(PbViewTools.formatDate(endDate));
				}
			}

		};

	}

	private void initRequestIds() {
		ownerId= 802150;
		receiverId = 802150;
		pageId = 802150;
		requestIds = new int[5];
	}

	@Override
	public void onClick(View v) {
		int fid = v.getId();
		switch (fid) {
		case R.id.xgsg_startdate:
			showDatePicker(true, startYear, startMonth, startDay);
			break;
		case R.id.xgsg_enddate:
			showDatePicker(false, endYear, endMonth, endDay);
			break;
		case R.id.xgsg_zq_cx:
			search();
			break;
		default:
			break;
		} // switch
	}

	private void showDatePicker(boolean pickStart, int year, int month, int day) {
		isPickingStart = pickStart;
		// The stored 1-based month is shifted back to 0-based before it is given to the picker.
		datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, year, month - 1, day);
		datePickerDialog.show();
	}

	private void setDefaultDates() {
		String monthStrString = "";
		String dayString = "";
		Calendar cal = Calendar.getInstance();
		endYear = cal.get(Calendar.YEAR);
		endMonth = cal.get(Calendar.MONTH) + 1;
		endDay = cal.get(Calendar.DAY_OF_MONTH);

		if (endMonth < 10) {
			monthStrString = "0" + Integer.toString(endMonth);
		} else {
			monthStrString = Integer.toString(endMonth);
		}

		if (endDay < 10) {
			dayString = "0" + Integer.toString(endDay);
		} else {
			dayString = Integer.toString(endDay);
		}
		endDate = String.format("%d%s%s", endYear, monthStrString, dayString);

		// Steps one week back from today; Calendar carries the change across month and year
		// boundaries, so day 3 of a month moves into the previous month.
		cal.add(Calendar.WEEK_OF_YEAR, -1);
		startYear = cal.get(Calendar.YEAR);
		startMonth = cal.get(Calendar.MONTH) + 1;
		startDay = cal.get(Calendar.DAY_OF_MONTH);

		if (startMonth < 10) {
			monthStrString = "0" + Integer.toString(startMonth);
		} else {
			monthStrString = Integer.toString(startMonth);
		}

		if (startDay < 10) {
			dayString = "0" + Integer.toString(startDay);
		} else {
			dayString = Integer.toString(startDay);
		}

		startDate = String.format("%d%s%s", startYear, monthStrString, dayString);
		startDateEdit.setText(PbViewTools.formatDate(startDate));
		endDateEdit.setText(PbViewTools.formatDate(endDate));
	}

	public void queryList() {
		JSONObject seaech = new JSONObject();
		// The start and end dates are sent as yyyyMMdd strings under "171" and "172".
		seaech.put("171", startDate);
		seaech.put("172", endDate);
		String queryData = seaech.toJSONString();
		requestIds[0] = PbJYDataManager.getInstance().Request_ListQuery(9113, ownerId,
				receiverId, -1, queryData);
	}

	/**
	 * State 1 shows the list, state 2 shows the empty placeholder, and state 3 hides both while a
	 * query runs; any other value changes nothing.
	 */
	private void showState(int state) {
		switch (state) {
		case 1: {
			resultListView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
			break;
		case 2: {
			resultListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
			break;
		case 3: {
			resultListView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.GONE);
		}
			break;

		default:
			break;
		}
	}

	private void search() {
		showState(3);
		showLoadingDialog();

		boolean isAvailble = true;
		// Compares year, then month, then day, and equal dates pass. With the same year and month,
		// a start day of 10 and an end day of 9 fail, which shows a toast, removes the loading
		// dialog and brings back the placeholder.
		if (startYear > endYear) {
			isAvailble = false;
		} else if (startYear == endYear) {
			if (startMonth > endMonth) {
				isAvailble = false;
			} else if (startMonth == endMonth) {
				if (startDay > endDay) {
					isAvailble = false;
				}
			}
		}

		if (!isAvailble) {
			Toast.makeText(getActivity(), "起始日期应比截止日期早！", Toast.LENGTH_SHORT).show();
			dismissLoadingDialog();
			showState(2);
		} else {
			if (resultAdapter != null) {
				resultAdapter.notifyDataSetChanged();
			}
			queryList();
		}
	}

	protected void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(activity, R.style.AlertDialogStyle);
			loadingDialog.setContentView(R.layout.pb_list_loading);
			TextView loadingText = (TextView) (loadingDialog.findViewById(R.id.loading_text));
			loadingText.setText("查询中，请稍候......");
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
	}

	/**
	 * Both cancel and dismiss run and the field is set to null, so the next showLoadingDialog
	 * builds a fresh dialog.
	 */
	protected void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Removes any open loading dialog when the fragment stops.
		dismissLoadingDialog();
	}

	@Override
	public void onDestroyView() {
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		super.onDestroyView();
	}

	PbHandler handler13 = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {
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
				// On an error the loading dialog is removed and a new alert is built for each
				// error; the placeholder appears only after the user presses its button.
				if (PbSTD.StringToInt(error) < 0) {
					errmsg = jData.getAsString("2");
					dismissLoadingDialog();
					new PbAlertDialog(activity)
					.build()
					.setTitle("委托")
					.setMessage(errmsg)
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.setPositiveButton("确认",
							new OnClickListener() {

								@Override
								public void onClick(View v) {

									showState(2);
								}
							}).show();

				} else {
					if (functionNo == 9113) {
						JSONObject copyObject = PbTradeData.deepCopy(jData);
						JSONArray jLstData = (JSONArray) copyObject.get("data");

						dismissLoadingDialog();
						// For a non-empty reply, resultList is cleared and refilled in place. For
						// an empty reply, only the placeholder is shown, and resultList keeps its
						// previous rows while the list is hidden.
						if (jLstData.size() > 0) {
							showState(1);
							resultList.clear();
							resultList.addAll(jLstData);
							resultAdapter.notifyDataSetChanged();
						} else {
							showState(2);
						}
					}
				}
			}
			break;
			// Messages 1003 and 1004 both end the wait and show the placeholder.
			case 1003:
				dismissLoadingDialog();
				showState(2);
				break;
			case 1004:
				dismissLoadingDialog();
				showState(2);
				break;
			default
					:
				break
						;
			}
		}
	};

}
