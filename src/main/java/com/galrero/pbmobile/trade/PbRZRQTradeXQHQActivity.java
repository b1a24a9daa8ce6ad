/*
 * Runs a screen for repaying borrowed securities with stock the user already holds. On resume it
 * requests the contract list (function 7006) and the holdings (6014), and messageHandler matches
 * each reply to the request that was sent by checking requestIds together with the function
 * number. Tapping a list row fills selectedCode and selectedPosition, shows the contract's name
 * and owed quantity, and sets maxRepayCount to the smaller of that quantity and the held available
 * quantity. The quantity is typed on a custom keypad, confirmed in a dialog and submitted as
 * request 7104. A successful submit clears the selection and reloads the list.
 */
package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbHQService;
import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbZqGdPopWindow;
import com.galrero.pbmobile.trade.PbZqOrderCountKeyBoard;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.adapter.PbRzrqXQHQListViewAdapter;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbGdzhData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbRZRQTradeXQHQActivity extends PbBaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView backButton;
    private TextView titleView;
    private Button allButton;
    private Button confirmButton;
    private ListView listView;
    private RelativeLayout emptyLayout;
    private PbAlertDialog alertDialog;
    private RelativeLayout accountLayout;
    private PbZqGdPopWindow accountPopWindow;
    private TextView accountView;
    private TextView stockCodeView;
    private EditText repayEdit;
    private TextView maxAmountView;
    private TextView repayAmountView;
    private PbRzrqXQHQListViewAdapter listAdapter;

    private PbModuleObject tradeModule;
    private PbModuleObject hqModule;
    private int requestModuleId;
    private int requestWindowId;

    /**
     * Request numbers returned by the trade and quote services, kept so that replies can be
     * matched. Slot 1 holds the list query, slot 2 the holdings query, slot 3 the quote
     * subscription, slot 4 the 7107 request and slot 5 the 7104 repay request.
     */
    private int requestIds[];
    /**
     * Rows from the 7006 list reply. A row's index is the list position, so selectedPosition
     * indexes into this array.
     */
    private JSONArray listData;
    /**
     * The "data" array copied out of the trade data's holdings after a 6014 reply. Each entry
     * carries field "63" (code), "54" (trade market) and "137" (available quantity).
     */
    private JSONArray holdStockArray;
    /**
     * Upper bound shown as the repayable quantity: min(held available, owed). The "all" button and
     * the ratio keys on the keypad both read it.
     */
    private int maxRepayCount;
    /**
     * Quote market and code of the chosen row. It stays set after updatePageName, so other checks
     * rely on selectedPosition to tell whether a row is chosen.
     */
    private PbCodeInfo selectedCode;
    /**
     * -1 means no row is chosen. It is reset by updatePageName and set by selectContract.
     */
    private int selectedPosition = -1;
    private PbZqOrderCountKeyBoard orderCountKeyBoard;
    private ArrayList<PbGdzhData> gdzhList;
    /**
     * Index into gdzhList of the shareholder account sent with a request. selectAccount changes it
     * only when that method gets past its guards.
     */
    private int selectedAccountIndex = 0;
    private Dialog loadingDialog;

    public static final int VIEW_BDCC = 0;
    public static final int VIEW_BDWT = 1;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_jy_rzrq_xqhq_activity);
        PbSystemBarEngine systemBarEngine = new PbSystemBarEngine(this);
        systemBarEngine.applySystemBarTint();
        // uiId must be assigned before initModules, which copies it into requestModuleId and
        // requestWindowId for every request. The handler is registered as uiHandler before any
        // view exists.
        uiId = 802507;
        uiHandler = messageHandler;
        context = this;
        alertDialog = new PbAlertDialog(this).build();
        // Modules and gdzhList are loaded before the views, because the account popup built in
        // initContentViews is handed gdzhList.
        initModules();
        initViews();
    }

    private void initModules() {
        // The screen id serves as both module id and window id on each trade and quote request
        // issued here.
        this.requestModuleId = this.requestWindowId = uiId;
        this.tradeModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, this.tradeModule);
        this.hqModule = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, this.hqModule);
        // Sized 20 even though only slots 1 to 5 are written. The JSONArray fields are created
        // here, before initListView passes listData to the adapter.
        this.requestIds = new int[20];
        this.listData = new JSONArray();
        this.holdStockArray = new JSONArray();
        loadGdzhList();
    }

    /**
     * Rebuilds gdzhList from the current trade data: all Shanghai A accounts first, then all
     * Shenzhen A accounts, each tagged with its market. If no trade data exists, the list stays
     * empty.
     */
    private void loadGdzhList() {
        gdzhList = new ArrayList<>();
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            String stockMarketA = "SHSE-A";
            String stockMarketSZA = "SZSE-A";

            ArrayList<String> stockGdzhlistSHA = tradeData.GetStockGDZHFromMarket(stockMarketA);
            ArrayList<String> stockGdzhlistSZA = tradeData.GetStockGDZHFromMarket(stockMarketSZA);

            if (gdzhList.size() <= 0) {
                if (stockGdzhlistSHA.size() > 0) {
                    for (int i = 0; i < stockGdzhlistSHA.size(); i++) {
                        PbGdzhData gdzhData = new PbGdzhData("SHSE-A", stockGdzhlistSHA.get(i));
                        gdzhList.add(gdzhData);
                    }
                }

                if (stockGdzhlistSZA.size() > 0) {
                    for (int i = 0; i < stockGdzhlistSZA.size(); i++) {
                        PbGdzhData gdzhData = new PbGdzhData("SZSE-A", stockGdzhlistSZA.get(i));
                        gdzhList.add(gdzhData);
                    }
                }
            }
        }
    }

    /**
     * Shows the account at position as a market prefix plus the account number, and records it as
     * selected. It does nothing until a contract has been chosen, so the call in onResume has no
     * effect on a first visit. position is not range checked, so callers must pass a valid index.
     */
    private void selectAccount(int position) {
        if (gdzhList == null || gdzhList.isEmpty() || selectedCode == null) {
            return;
        }
        PbGdzhData gdzhData = gdzhList.get(position);
        StringBuilder textBuilder = new StringBuilder();
        // Markets other than SHSE-A and SZSE-A leave the account text empty.
        if ("SHSE-A".equals(gdzhData.mTradeMarket)) {
            textBuilder.append("沪A").append("-").append(gdzhData.mGdzh);
        } else if ("SZSE-A".equals(gdzhData.mTradeMarket)) {
            textBuilder.append("深A").append("-").append(gdzhData.mGdzh);
        }
        accountView.setText(textBuilder.toString());
        selectedAccountIndex = position;
    }

    /**
     * Modal notice for error text from a reply. It cannot be cancelled by back or outside touch,
     * and its confirm button runs no extra code.
     */
    private void showMessageDialog(String message) {
        final PbAlertDialog alertDialog = new PbAlertDialog(this).build();
        alertDialog.setTitle("提示").setMessage(message).setCancelable(false)
                .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }).show();
    }

    /**
     * Replies arrive as Bundles carrying request number, function number and JSON payload. what
     * 504 is a session timeout, 1000 is a request reply and 1002 is a data update.
     */
    private PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that preHandleMessage rejects stop here.
            if (!preHandleMessage(msg))
                return;

            Bundle data = msg.getData();
            if (data != null) {
                int moduleID = data.getInt("moduleId");
                int reservedValue = data.getInt("reservId");
                int requestNo = data.getInt("requestNO");
                int functionNo = data.getInt("functionNO");
                int isLastPack = data.getInt("isLastPack");
                int dataSize = data.getInt("size");
                JSONObject jData = (JSONObject) data.getSerializable("jData");
                // Not every value read from the bundle above is used by each branch. Only the
                // request number, the function number, moduleId and jData decide what happens.
                switch (msg.what) {
                    case 504: {
                        showSessionTimeout();
                    }
                    break;
                    case 1000: {
                        if (jData != null) {
                            int nRetNo = PbSTD.StringToInt(jData.getAsString("1"));
                            // A reply is accepted only when both the stored request number and the
                            // function number match. This keeps a late reply from an older request
                            // with another function from being taken for this one. Field "1" is
                            // the return code: zero or above means success, and negative means
                            // field "2" holds a message.
                            if (requestIds[1] == requestNo && functionNo == 7006) {
                                if (nRetNo >= 0) {
                                    JSONArray jArray = (JSONArray) jData.get("data");
                                    // Contents are replaced in place, so listData stays the same
                                    // object that was passed to the adapter in initListView.
                                    listData.clear();
                                    listData.addAll(jArray);
                                    refreshEmptyState();
                                    notifyListAdapter();

                                    // Subscribes quotes for every listed contract, so the 1002
                                    // updates that follow can refresh the list.
                                    subscribeHq(null, listData);
                                } else {
                                    String retMsg = (String) jData.get("2");
                                    showMessageDialog(retMsg);
                                }
                            } else if (requestIds[2] == requestNo && functionNo == 6014) {
                                if (nRetNo >= 0) {
                                    refreshHoldStock();
                                } else {
                                    String retMsg = (String) jData.get("2");
                                    showMessageDialog(retMsg);
                                }
                            } else if (requestIds[4] == requestNo && functionNo == 7107) {
                                if (nRetNo >= 0) {
                                    String entrustID = (String) jData.get("65");
                                    Toast.makeText(PbRZRQTradeXQHQActivity.this, "委托编号: " + entrustID, Toast.LENGTH_LONG).show();
                                } else {
                                    String retMsg = (String) jData.get("2");
                                    showMessageDialog(retMsg);
                                }
                            } else if (requestIds[5] == requestNo && functionNo == 7104) {
                                if (nRetNo >= 0) {
                                    String entrustID = (String) jData.get("65");
                                    Toast.makeText(PbRZRQTradeXQHQActivity.this, "委托编号: " + entrustID, Toast.LENGTH_LONG).show();

                                    updatePageName();
                                    requestListQuery();
                                } else {
                                    String retMsg = (String) jData.get("2");
                                    showMessageDialog(retMsg);
                                }
                            }
                        }
                    }
                    break;
                    // Update messages only redraw the list, and only when trade data exists and
                    // the update comes from module 90000.
                    case 1002: {
                        if (PbJYDataManager.getInstance().getCurrentTradeData() != null) {
                            if (moduleID == 90000) {
                                notifyListAdapter();
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    };


    private void initViews() {
        initTitleBar();
        initContentViews();
    }

    private void initTitleBar() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.IDS_RZRQ_XQHQ));
    }

    /**
     * Wires the account popup, the quantity input with its custom keypad, the buttons and the
     * list. At first the empty placeholder is shown, because listData has no rows yet.
     */
    private void initContentViews() {
        accountLayout = (RelativeLayout) findViewById(R.id.rlayout_zhanghu_edit);
        accountView = (TextView) findViewById(R.id.edit_zhanghu);
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on each tap, so it shows gdzhList as it stands at that
                // moment. Picking an entry selects the account and closes the popup.
                accountPopWindow = new PbZqGdPopWindow(PbRZRQTradeXQHQActivity.this, gdzhList, accountView,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                selectAccount(position);
                                if (accountPopWindow != null) {
                                    accountPopWindow.dismiss();
                                }
                            }
                        });
                accountPopWindow.showAsDropDown(accountView, 0, 0);
            }
        });

        stockCodeView = (TextView) findViewById(R.id.tv_zqdm_input);
        repayAmountView = (TextView) findViewById(R.id.tv_xhql_input);

        repayEdit = (EditText) findViewById(R.id.edit_huanquan);
        setupRepayInput();

        maxAmountView = (TextView) findViewById(R.id.tv_max_kh_amount);
        allButton = (Button) findViewById(R.id.btn_quanbu);
        allButton.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.btn_huanquan_confirm);
        confirmButton.setOnClickListener(this);

        initListView();

        refreshEmptyState();
    }

    /**
     * The adapter gets the listData field itself, and a row tap leads to selectContract with the
     * row index.
     */
    private void initListView() {
        listView = (ListView) findViewById(R.id.lv_rzrq_xqhq);
        listAdapter = new PbRzrqXQHQListViewAdapter(getApplicationContext(), listData);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectContract(position);
            }
        });
        emptyLayout = (RelativeLayout) findViewById(R.id.xqhq_wu);
    }

    /**
     * Switches between the list and the empty placeholder. It runs once at setup and again after
     * each list reply.
     */
    private void refreshEmptyState() {

        if (listData == null || listData.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the previous selection and inputs, then maps the tapped row to a quote code and fills
     * the contract details. A position past the end of listData leaves everything cleared.
     */
    private void selectContract(int position) {
        updatePageName();

        if (listData == null || position >= listData.size()) {
            return;
        }

        JSONObject jObj = (JSONObject) listData.get(position);
        if (jObj != null) {
            String tradeMarket = jObj.getAsString("54");
            String marketId = jObj.getAsString("512");
            StringBuffer stockCode = new StringBuffer();
            StringBuffer stockMarket = new StringBuffer();

            // Converts the row's trade market "54" and code "512" into a quote market id, and
            // writes the quote code into stockCode. The id is narrowed to short for PbCodeInfo.
            int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, marketId, stockCode, stockMarket);
            selectedCode = new PbCodeInfo((short) hqMarket, stockCode.toString());

            if (selectedPosition != position) {
                selectedPosition = position;
            }

            refreshContractInfo();
        }
    }

    /**
     * Replaces the system keyboard with the app keypad for the quantity box. On finger up, the
     * input type is set to TYPE_NULL and the soft keyboard is hidden, so only the keypad appears.
     * The keypad is created once with its count row hidden, and later taps just bind it to the box
     * again.
     */
    private void setupRepayInput() {
        repayEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    repayEdit.setInputType(InputType.TYPE_NULL);
                    hideKeyboard(repayEdit);
                    if (orderCountKeyBoard == null) {
                        orderCountKeyBoard = new PbZqOrderCountKeyBoard(PbRZRQTradeXQHQActivity.this, keyboardClickListener, repayEdit);
                        orderCountKeyBoard.hideCountLayout();
                    } else {
                        orderCountKeyBoard.bindEditText(repayEdit);
                    }
                    orderCountKeyBoard.setOutsideTouchable(true);
                    orderCountKeyBoard.setFocusable(false);
                    orderCountKeyBoard.showAtLocation((View) findViewById(R.id.zq_jy_xqhq_frame),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                // Returning false leaves the touch unconsumed, so the EditText still gets its
                // normal focus and cursor handling.
                return false;
            }
        });
    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager.isActive()) {
            manager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Handles keypad keys for repayEdit. Digit and "00" keys append their label text, delete
     * removes the last character, and clear empties the box. The four ratio keys fill in
     * maxRepayCount divided by 4, 3, 2 or 1.
     */
    View.OnClickListener keyboardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_price_1:
                case R.id.btn_price_4:
                case R.id.btn_price_7:
                case R.id.btn_price_2:
                case R.id.btn_price_5:
                case R.id.btn_price_8:
                case R.id.btn_price_0:
                case R.id.btn_price_3:
                case R.id.btn_price_6:
                case R.id.btn_price_9:
                case R.id.btn_count_1:
                case R.id.btn_count_2:
                case R.id.btn_count_3:
                case R.id.btn_count_4:
                case R.id.btn_count_5:
                case R.id.btn_count_6:
                case R.id.btn_count_7:
                case R.id.btn_count_8:
                case R.id.btn_count_9:
                case R.id.btn_count_00:
                case R.id.btn_count_0:
                    // The appended text is the key's label, so a "00" key adds two characters.
                    Button button = (Button) v;
                    String inputValue = button.getText().toString();
                    if (inputValue != null) {
                        String newOrderCount = repayEdit.getText().toString() + inputValue;
                        repayEdit.setText(newOrderCount);
                    }
                    break;
                // Integer division rounds down. With maxRepayCount 1001 the keys give 250, 333,
                // 500 and 1001.
                case R.id.btn_count_first:
                    fillRepayByRatio(4);
                    break;
                case R.id.btn_count_second:
                    fillRepayByRatio(3);
                    break;
                case R.id.btn_count_third:
                    fillRepayByRatio(2);
                    break;
                case R.id.btn_count_fourth:
                    fillRepayByRatio(1);
                    break;
                case R.id.btn_count_wc:
                    orderCountKeyBoard.dismiss();
                    break;
                case R.id.btn_count_del:
                    // Only acts on non-empty text, because substring(0, -1) would throw.
                    if (repayEdit.getText().length() > 0) {
                        String numberStr = repayEdit.getText().toString();
                        numberStr = numberStr.substring(0, numberStr.length() - 1);
                        repayEdit.setText(numberStr);
                    }
                    break;
                case R.id.btn_count_clear:
                    repayEdit.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is registered only when trade data exists and its login flag is set. The
        // requests below are sent either way.
        if (PbJYDataManager.getInstance().getCurrentTradeData() != null) {
            if (PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag) {
                PbJYDataManager.getInstance().setHandler(messageHandler);
            }
        }
        // Both queries are sent again on each resume, so the list and holdings are refetched after
        // the screen returns to the front.
        requestListQuery();
        requestHoldStock(null, null);
        // Shows the remembered account again. This has an effect only once a contract has been
        // selected.
        selectAccount(selectedAccountIndex);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissLoadingDialog();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        // Clears the handler that onResume registered on the shared trade data manager.
        PbJYDataManager.getInstance().setHandler(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Passing -1 and null takes the query's default options. The returned request number is kept
     * in slot 1 for matching the 7006 reply.
     */
    private void requestListQuery() {
        this.requestIds[1] = PbJYDataManager.getInstance().Request_ListQuery(7006, this.requestModuleId, this.requestWindowId, -1, null);
    }

    /**
     * Sends the holdings query with -1 and null as its fixed arguments, and keeps the request
     * number in slot 2. The method's parameters are not passed on.
     */
    private void requestHoldStock(String marketId, String tradeMarket) {
        this.requestIds[2] = PbJYDataManager.getInstance().Request_HoldStock(-1, this.requestModuleId, this.requestWindowId, null, null);
    }

    /**
     * Copies the holdings with deepCopy before its "data" array is kept. If the trade data or the
     * copy is null, the previous holdStockArray stays.
     */
    private void refreshHoldStock() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData != null) {
            JSONObject data = PbTradeData.deepCopy(tradeData.GetHoldStock());
            if (data != null) {
                holdStockArray = (JSONArray) data.get("data");
            }
        }
    }

    /**
     * Guards against a call before initListView has created the adapter.
     */
    private void notifyListAdapter() {
        if (listAdapter != null) {
            listAdapter.refresh();
        }
    }

    /**
     * Fills the detail fields for selectedCode and the row at selectedPosition. It picks the
     * account whose market matches the contract, shows the contract name from the quote name
     * table, shows the owed quantity (field "602"), and works out maxRepayCount against the
     * holdings.
     */
    private void refreshContractInfo() {
        if (selectedCode != null) {
            //刷新账户
            for (int i = 0; i < gdzhList.size(); i++) {
                // Every matching account is selected in turn, so the last entry in gdzhList for
                // that market ends up selected.
                if (gdzhList.get(i).mTradeMarket.
                        equalsIgnoreCase(PbTradeData.GetTradeMarketFromHQMarket(selectedCode.MarketID, selectedCode.GroupFlag))) {
                    selectAccount(i);
                }
            }
            //刷新股票名称
            PbNameTable nameTable = PbHQDataManager.getInstance().getNameTable(selectedCode.MarketID);
            if (nameTable != null) {
                PbNameTableItem nameItem = new PbNameTableItem();
                nameTable.getItemData(nameItem, selectedCode.MarketID, selectedCode.ContractID);
                stockCodeView.setText(nameItem.ContractName);
            }

            //刷新股票数量
            JSONObject jObj = (JSONObject) listData.get(selectedPosition);
            // Needs selectedPosition to be a valid row index. selectContract sets it before
            // calling this method.
            String repayQty = jObj.getAsString("602");
            repayAmountView.setText(repayQty);
            // The owed quantity string passes through subZeroAndDot before integer parsing. The
            // result is the cap that max repayable may not exceed.
            int qtyCount = PbSTD.StringToInt(PbSTD.subZeroAndDot(repayQty));

            //刷新可还数
            maxRepayCount = 0;
            // With no holdings cached, maxRepayCount stays 0 and the max field keeps the empty
            // text set by updatePageName.
            if (holdStockArray != null && holdStockArray.size() > 0) {
                for (int i = 0; i < holdStockArray.size(); i++) {
                    JSONObject hObj = (JSONObject) holdStockArray.get(i);
                    String contractId = hObj.getAsString("63");
                    String tradeMarket = hObj.getAsString("54");

                    StringBuffer stockCode = new StringBuffer();
                    StringBuffer stockMarket = new StringBuffer();

                    int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, contractId, stockCode, stockMarket);

                    // A holding matches when its trade market and code, mapped to quote form,
                    // equal selectedCode's market id and code. The first match ends the method.
                    if (hqMarket == selectedCode.MarketID && stockCode.toString().equalsIgnoreCase(selectedCode.ContractID)) {
                        String availCount = hObj.getAsString("137");
                        int hqQty = PbSTD.StringToInt(PbSTD.subZeroAndDot(availCount));
                        // Takes the smaller of held available and owed. With 800 held and 1000
                        // owed, the result is 800. With 1200 held and 1000 owed, it is 1000.
                        maxRepayCount = hqQty > qtyCount ? qtyCount : hqQty;
                        maxAmountView.setText(PbSTD.IntToString(maxRepayCount));
                        return;
                    }
                    // Runs for each holding that does not match, so "0" is shown when no holding
                    // matches the contract.
                    maxAmountView.setText(PbSTD.IntToString(maxRepayCount));
                }
            }
        }
    }

    /**
     * Subscribes quotes for every row of codeArray. Each row's trade market and code are mapped to
     * quote form, then sent as a JSON object whose key "1" holds a list of {"2": market id, "3":
     * code}. An empty or null array sends nothing.
     */
    private void subscribeHq(PbCodeInfo selectedCode, JSONArray codeArray) {
        if (codeArray == null || codeArray.isEmpty()) {
            return;
        }

        ArrayList<PbCodeInfo> pbCodeList = new ArrayList<PbCodeInfo>();
        for (int i = 0; i < codeArray.size(); i++) {
            JSONObject jObj = (JSONObject) codeArray.get(i);
            String tradeMarket = jObj.getAsString("54");
            String marketId = jObj.getAsString("512");
            StringBuffer stockCode = new StringBuffer();
            StringBuffer stockMarket = new StringBuffer();
            int hqMarket = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket,
                    marketId, stockCode, stockMarket);

            PbCodeInfo pbCodeInfo = new PbCodeInfo((short) hqMarket, stockCode.toString());
            pbCodeList.add(pbCodeInfo);
        }

        // Each entry is added to the list as its serialized string.
        PbJSONArray subArray = new PbJSONArray();
        for (int i = 0; i < pbCodeList.size(); i++) {
            PbCodeInfo code = pbCodeList.get(i);
            PbJSONObject codeObj = new PbJSONObject();
            codeObj.put("2", PbSTD.IntToString(code.MarketID), false);
            codeObj.put("3", code.ContractID, false);
            subArray.add(codeObj.getString());
        }
        PbJSONObject jsn = new PbJSONObject();
        jsn.put("1", subArray.getString(), true);
        String jsnStr = jsn.toJSONString();

        // The subscription is sent only when the quote module was found in initModules. Its
        // request number goes in slot 3.
        if (hqModule.mModuleObj != null) {
            requestIds[3] = ((PbHQService) hqModule.mModuleObj)
                    .HQSubscribe(this.requestModuleId, this.requestWindowId, 0, jsnStr);
        }
    }

    /**
     * Builds and sends a 7107 request for selectedCode with trade market, code, the selected
     * shareholder account, the seat number for that market ("161") and "626" set to "e". The
     * request number is stored in slot 4 for the handler to match. Nothing is sent without trade
     * data.
     */
    private void submitCloseOrder(PbCodeInfo selectedCode) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(selectedCode.MarketID, selectedCode.GroupOffset);
        String xxgdzh = "";
        if (gdzhList != null && selectedAccountIndex < gdzhList.size()) {
            xxgdzh = gdzhList.get(selectedAccountIndex).mGdzh;
        }
        String xwh = tradeData.GetXWHFromMarket(tradeMarket);

        JSONObject reqObject = new JSONObject();
        reqObject.put("54", tradeMarket);
        reqObject.put("512", selectedCode.ContractID);
        reqObject.put("52", xxgdzh);
        reqObject.put("161", xwh);

        reqObject.put("626", String.valueOf("e"));
        String reqStr = reqObject.toString();
        int cid = tradeData.cid;
        this.requestIds[4] = ((PbTradeRequestService) this.tradeModule.mModuleObj).WTRequest(this.requestModuleId, this.requestWindowId, cid, 7107, reqStr);
    }

    /**
     * Drops the row selection and blanks the name, owed, max and quantity fields. selectedCode and
     * maxRepayCount are left as they are.
     */
    protected void updatePageName() {
        selectedPosition = -1;
        maxAmountView.setText("");
        stockCodeView.setText("");
        repayAmountView.setText("");
        repayEdit.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_public_head_left_back:
                finish();
                break;
            // Does nothing until a contract has been chosen. The cursor is then placed after the
            // filled value.
            case R.id.btn_quanbu:
                if (selectedCode != null) {
                    repayEdit.setText(PbSTD.IntToString(maxRepayCount));
                    repayEdit.setSelection(PbSTD.IntToString(maxRepayCount).length());
                }
                break;
            // The dialog shows the typed quantity, whatever it is. Only the confirm button leads
            // to submitRepay, and cancel runs no code.
            case R.id.btn_huanquan_confirm:
                String repayQty = repayEdit.getText().toString();
                final PbAlertDialog alertDialog = new PbAlertDialog(this).build();
                alertDialog.setTitle("现券还券").setMessage("还券数量：" + repayQty).setCancelable(false)
                        .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitRepay();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the 7104 repay request for the selected row. It returns early when there is no trade
     * data, no contract, no rows or no valid row selection. The request carries trade market,
     * code, shareholder account, the row's field "383" and the typed quantity as "607".
     */
    private void submitRepay() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        if (selectedCode == null) {
            return;
        }
        if (listData == null || listData.isEmpty()) {
            return;
        }
        // no list row is selected, e.g. after a finished repay cleared the selection
        if (selectedPosition < 0 || selectedPosition >= listData.size()) {
            return;
        }

        String xxgdzh = "";
        if (gdzhList != null && selectedAccountIndex < gdzhList.size()) {
            xxgdzh = gdzhList.get(selectedAccountIndex).mGdzh;
        }
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(selectedCode.MarketID, selectedCode.GroupOffset);
        String xwh = tradeData.GetXWHFromMarket(tradeMarket);

        // Reads field "383" from the selected row so the request names the same list entry the
        // user tapped.
        JSONObject jObj = (JSONObject) listData.get(selectedPosition);
        String xhykh = jObj.getAsString("383");
        String amount = repayEdit.getText().toString();

        JSONObject reqObject = new JSONObject();
        reqObject.put("54", tradeMarket);
        reqObject.put("512", selectedCode.ContractID);
        reqObject.put("52", xxgdzh);
        reqObject.put("383", xhykh);
        // The request number is stored in slot 5 so the handler can match the 7104 reply and then
        // refresh.
        reqObject.put("607", amount);

        String reqStr = reqObject.toString();
        int cid = tradeData.cid;
        this.requestIds[5] = ((PbTradeRequestService) this.tradeModule.mModuleObj).WTRequest(this.requestModuleId, this.requestWindowId, cid, 7104, reqStr);
    }

    /**
     * A dialog that exists but is hidden is reused. One that is showing is first removed and then
     * built again, with its text set and back-cancel allowed.
     */
    protected void showLoadingDialog() {
        dismissLoadingDialog();
        if (null == loadingDialog) {
            loadingDialog = new Dialog(this, R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_hq_progress_list_loading);
            TextView loadingText = (TextView) loadingDialog.findViewById(R.id.loading_text);
            loadingText.setText("请求中，请稍候......");
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
    }

    /**
     * Acts only on a dialog that is showing. It clears the reference so the next show builds a new
     * dialog.
     */
    protected void dismissLoadingDialog() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Removes any loading dialog, then shows a notice that cannot be cancelled. Its confirm button
     * runs a PbUICommand with id 802002 from this activity.
     */
    private void showSessionTimeout() {
        dismissLoadingDialog();
        PbAlertDialog alertDialog = new PbAlertDialog(context).build();
        alertDialog.setTitle("提示").setMessage("在线时间超时，请重新登录").setCancelable(false)
                .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                PbUICommand uiCmd = new PbUICommand(802002, PbRZRQTradeXQHQActivity.this, intent, false);
                PbUIManager.getInstance().execUICommand(uiCmd);

            }
        }).show();
    }

    /**
     * ratio must not be 0. Each keypad key passes 1 to 4, and the result is rounded down by
     * integer division.
     */
    private void fillRepayByRatio(int ratio) {
        int qty = maxRepayCount / ratio;
        repayEdit.setText(PbSTD.IntToString(qty));
    }
}
