/*
 * Shows a filtered option list from getHQData_QQ() and opens the page for a tapped row. The
 * filters are kept in fields: contractId and marketId for the biaoDi, dateFilter for the month,
 * and typeFilter from the radio group. Each dialog callback or radio change sets one of these
 * fields. It then calls refreshOptionList, which queries PbHQDataManager with all four and refills
 * displayList in place before notifyDataSetChanged. createContentView builds the lists, views and
 * adapter that every later callback relies on.
 */
package com.galrero.pbmobile.hq;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbBottomTargetListDialog;
import com.galrero.pbmobile.customui.PbSheetDialogSelectAdapter;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.trade.adapter.PbQQTradeSearchOptionListAdapter;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

public class PbQQSelectAllFragment extends PbBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private View rootView;
	private Context context;
	private ListView listView;
	private PbQQTradeSearchOptionListAdapter adapter;
	/**
	 * displayList is the list the adapter was built with, so it is always cleared and refilled,
	 * never replaced; optionList only keeps the last query result.
	 */
	private ArrayList<PbCodeInfo> optionList, displayList;

	private RadioGroup rgGougu;

	private PbBottomTargetListDialog dialog;
	private PbSheetDialogSelectAdapter dialogAdapter;
	private ArrayList<String> biaoDiNames;
	private TextView tvBiaoDiName, tvDate;
	private LinearLayout llayoutBiaoDi, llayoutDate;

	/**
	 * Starts with the same values as the first entry built by getBiaoDiList (null ID, market 0).
	 */
	private String contractId = null;
	private short marketId = 0;
	/**
	 * 0 is set when the all-dates label is picked; otherwise it holds the picked date string
	 * parsed by PbSTD.StringToInt.
	 */
	private int dateFilter = 0;
	/**
	 * Set to 0 or 1 by OnCheckedChangeListeners.
	 */
	private byte typeFilter = 0;
	protected static final int MSG_REFRESH = 1;

	/**
	 * Copies of the last biaoDi pick, passed to getDateList when the month dialog opens.
	 */
	private String selectedContractId = "";
	private short selectedMarketId = 0;

	/**
	 * Refills displayList and runs notifyDataSetChanged on the thread that owns this handler. The
	 * thread started in onResume posts MSG_REFRESH here instead of touching the list itself.
	 */
	public PbHandler handler4 = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {
			// If preHandleMessage returns false, the message is dropped without a refresh.
			if (this.preHandleMessage(msg) == false) {
				return;
			}
			switch (msg.what) {
				case MSG_REFRESH:
					refreshOptionList();
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public View createContentView() {
		rootView = LayoutInflater.from(activity).inflate(R.layout.pb_trade_qq_select_all_fragment, null);
		// context must be set before any dialog or list helper runs, because they read resources
		// and build adapters from it.
		context = activity;
		startPageMonitor();
		initBiaoDiViews();
		initDateViews();
		openDefaultAccount();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks handler4 to reload and redraw. displayList is filled on the handler's thread when
		// MSG_REFRESH is handled.
		new Thread() {
			public void run() {
				handler4.sendEmptyMessage(MSG_REFRESH);
			}
		}.start();
	}

	private void startPageMonitor() {
		// biaoDiNames is reused by every biaoDi dialog; the radio listener writes typeFilter and
		// refreshes through the shared adapter.
		biaoDiNames = new ArrayList<>();
		optionList = new ArrayList<>();
		rgGougu = (RadioGroup) rootView.findViewById(R.id.rg_gougu);
		rgGougu.setOnCheckedChangeListener(new OnCheckedChangeListeners());
	}

	private void openDefaultAccount() {
		// The null check makes the adapter and search preload set up only once, even if the
		// content view is built again. The list view of each new layout is always wired up.
		listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		if (adapter == null) {
			try {
				// An interrupted preload is only logged, and setup of the list continues.
				PbSearchManager.getInstance().preload();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			displayList = new ArrayList<>();
			adapter = new PbQQTradeSearchOptionListAdapter(context, displayList, true, true);
		}
		listView.setAdapter(adapter);
	}

	private void initBiaoDiViews() {
		tvBiaoDiName = (TextView) rootView.findViewById(R.id.tv_biaodiname);
		llayoutBiaoDi = (LinearLayout) rootView.findViewById(R.id.llayout_biaodi);
		llayoutBiaoDi.setOnClickListener(this);
	}

	private void initDateViews() {
		tvDate = (TextView) rootView.findViewById(R.id.tv_date);
		llayoutDate = (LinearLayout) rootView.findViewById(R.id.llayout_date);
		llayoutDate.setOnClickListener(this);
	}

	private ArrayList<PbCodeInfo> getBiaoDiList() {
		// A new list is built on each call, with an all entry at index 0 followed by
		// getBiaoDiListWithDeal items, so dialog row p maps to index p. With three real entries,
		// the dialog shows four rows and row 0 is the all entry.
		ArrayList<PbCodeInfo> biaoDis = new ArrayList<>();
		ArrayList<PbCodeInfo> subBiaoDis = PbHQDataManager.getInstance().getHQData_QQ().getBiaoDiListWithDeal();
		PbCodeInfo allBiaoDi = new PbCodeInfo();
		allBiaoDi.ContractName = context.getResources().getString(R.string.IDS_QuanBuBiaoDi);
		allBiaoDi.ContractID = null;
		allBiaoDi.GroupOffset = 0;
		allBiaoDi.MarketID = 0;
		biaoDis.add(allBiaoDi);
		for (int i = 0; i < subBiaoDis.size(); i++) {
			biaoDis.add(subBiaoDis.get(i));
		}
		return biaoDis;
	}

	private ArrayList<String> getDateList(String id, short marketId) {
		// As with getBiaoDiList, index 0 is the all-dates label and the real dates follow from
		// index 1.
		ArrayList<String> dates = new ArrayList<>();
		ArrayList<String> subDates = PbHQDataManager.getInstance().getHQData_QQ().getDateArray(id, marketId);
		dates.add(context.getResources().getString(R.string.IDS_QuanBuRiQi));
		for (int i = 0; i < subDates.size(); i++) {
			dates.add(subDates.get(i));
		}
		return dates;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.llayout_biaodi:
				dialog = new PbBottomTargetListDialog(context);
				ArrayList<PbCodeInfo> biaodis = getBiaoDiList();
				if (biaodis != null) {
					// Names are rebuilt from a fresh list on each click, so the dialog rows line
					// up with the indices biaoDiCallback reads.
					biaoDiNames.clear();
					for (int i = 0; i < biaodis.size(); i++) {
						biaoDiNames.add(biaodis.get(i).ContractName);
					}
				}
				dialogAdapter = new PbSheetDialogSelectAdapter(context, biaoDiNames, tvBiaoDiName.getText());
				dialog.setAdapter(dialogAdapter);
				dialog.setTitle("期权标的:");
				dialog.setCallback(biaoDiCallback);
				dialog.show();
				break;
			case R.id.llayout_date:
				dialog = new PbBottomTargetListDialog(context);
				dialogAdapter = new PbSheetDialogSelectAdapter(context,
						getDateList(selectedContractId, selectedMarketId), tvDate.getText());
				dialog.setAdapter(dialogAdapter);
				dialog.setCallback(dateCallback);
				dialog.setTitle("到期月份:");
				dialog.show();
				break;
			default:
				break;
		}
	}

	PbBottomTargetListDialog.DialogcallbackTarget biaoDiCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {

		@Override
		public void onItemSelected(int position) {
			// The list is fetched again, and position is read against it, so it must have the same
			// order it had when the dialog opened. Picking row 0 sets contractId to null and
			// marketId to 0.
			ArrayList<PbCodeInfo> biaodis = getBiaoDiList();
			PbCodeInfo pbCodeInfo = null;
			if (biaodis != null)
				pbCodeInfo = biaodis.get(position);
			if (pbCodeInfo != null) {
				tvBiaoDiName.setText(pbCodeInfo.ContractName);
				contractId = pbCodeInfo.ContractID;
				marketId = pbCodeInfo.MarketID;
			} else {
				tvBiaoDiName.setText(context.getResources().getString(R.string.IDS_QuanBuBiaoDi));
				contractId = "";
				marketId = 0;
			}
			// dateFilter and tvDate keep their current values when the biaoDi changes.
			selectedContractId = contractId;
			selectedMarketId = marketId;
			refreshOptionList();
			adapter.notifyDataSetChanged();
		}
	};

	PbBottomTargetListDialog.DialogcallbackTarget dateCallback = new PbBottomTargetListDialog.DialogcallbackTarget() {
		@Override
		public void onItemSelected(int position) {
			// getDateList is queried again for each read. Picking row 0 gives the all-dates label
			// and dateFilter 0; a later row gives its parsed integer.
			tvDate.setText(getDateList(selectedContractId, selectedMarketId).get(position));
			if (getDateList(selectedContractId, selectedMarketId).get(position)
					.equals(context.getResources().getString(R.string.IDS_QuanBuRiQi)))
				dateFilter = 0;
			else
				dateFilter = PbSTD
						.StringToInt(getDateList(selectedContractId, selectedMarketId).get(position));

			refreshOptionList();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// If the cloud token is missing and isNeedCheckRegLogin says page 801001 needs it, the
		// register page opens and navigation stops here.
		if (PbRegisterManager.getInstance().isCloudTokenMissing()) {
			if (PbGlobalData.getInstance().isNeedCheckRegLogin(PbSTD.IntToString(801001),
					false)) {
				PbRegisterManager.getInstance().openRegisterPage(false);
				return;
			}
		}
		// position indexes displayList directly, because it is the adapter's own list.
		PbCodeInfo infoItem = displayList.get(position);

		ArrayList<PbStockSearchDataItem> codeArray;
		try {
			codeArray = PbGlobalData.getInstance().getSearchCodeArray();
		} catch (InterruptedException e) {
			e.printStackTrace();
			codeArray = null;
		}
		// Matches on code alone, or on extcode together with the market. Only the first match is
		// added to history, and only when the host is PbStockSearchActivity. A null array from an
		// interrupted lookup skips the loop.
		for (int i = 0; codeArray != null && i < codeArray.size(); i++) {
			PbStockSearchDataItem item = codeArray.get(i);
			if ((item.code.equals(infoItem.ContractID)
					|| (item.extcode.equals(infoItem.ContractID) && item.market == infoItem.MarketID))
					&& activity instanceof PbStockSearchActivity) {
				((PbStockSearchActivity) activity).addToHistory(item);
				break;
			}
		}
		// The global stock array is emptied before UI command 801001 is run with market, code and
		// groupflag extras.
		PbGlobalData.getInstance().mCurrentStockArray.clear();
		Intent intent = new Intent();
		intent.putExtra("market", infoItem.MarketID);
		intent.putExtra("code", infoItem.ContractID);
		intent.putExtra("groupflag", infoItem.GroupFlag);
		PbUICommand uiCommand = new PbUICommand(801001, activity, intent,
				false);
		PbUIManager.getInstance().execUICommand(uiCommand);
	}

	private void refreshOptionList() {
		// All four filter fields go into one query. A null result leaves displayList untouched, so
		// the previous rows stay on screen.
		optionList = PbHQDataManager.getInstance().getHQData_QQ().getOptionList(contractId, marketId, dateFilter,
				typeFilter);
		if (optionList != null) {
			displayList.clear();
			displayList.addAll(optionList);
		}
	}

	@Override
	public void onDestroy() {
		// Stops PbSearchManager work started by preload before the base class tears down.
		PbSearchManager.getInstance().cancel();
		super.onDestroy();
	}

	public class OnCheckedChangeListeners implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// rb_rengou gives 0, rb_rengu gives 1, and any other id changes nothing.
			switch (checkedId) {
				case R.id.rb_rengou:
					typeFilter = 0;
					refreshOptionList();
					adapter.notifyDataSetChanged();
					break;
				case R.id.rb_rengu:
					typeFilter = 1;
					refreshOptionList();
					adapter.notifyDataSetChanged();
					break;
			}
		}

	}
}
