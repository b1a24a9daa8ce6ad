/*
 * Runs a manual new-share subscription screen: on each resume it asks PbJYDataManager for the
 * per-market subscription limits (function 9118) and for the list of issues open for subscription
 * (function 9112). Replies reach handler as message 1000 with a functionNO. They fill the two
 * limit fields and recordArray, which backs the list. Tapping a row copies its code, price and
 * market into option, picks that market's account and fills the quantity with the row's share
 * count capped by the market limit. The custom keypad, the plus and minus buttons and the fraction
 * buttons then edit the quantity, and the confirm dialog sends it through requestXGSG.
 */
package com.galrero.pbmobile.trade;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbZqGdPopWindow;
import com.galrero.pbmobile.trade.PbZqOrderCountKeyBoard;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.adapter.PbXgsgSgsgListViewAdapter;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbGdzhData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Activity whose click, list-item and radio callbacks are all wired back to itself. Shared state
 * such as option, selectedAccount, priceValue and the two limits links the reply handler, the list
 * tap and the quantity buttons.
 */
public class PbTradeSgsgActivity extends PbBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener
{
    /**
     * Built once and then reused for every confirmation; showConfirmDialog resets it before each
     * use.
     */
    private PbAlertDialog alertDialog;
    /**
     * queryXGED and queryXG both write slot 0, so that slot holds the id of whichever request was
     * sent last.
     */
    private int[] requestIds;
    public static final int PRICE_MODE_DSJ = 0;
    public static final int PRICE_MODE_ZXJ = 1;
    public static final int PRICE_MODE_GDJ = 2;
    public static final int ESTIMATE_MONEY_POP_SHOW_TIME = 3;
    
    private RelativeLayout shareholderLayout, addAmountLayout, reduceAmountLayout;

    private TextView titleText, maxQuantityText, stockCodeText, stockPriceText, shseLimitText, szseLimitText, shareholderText;
    private EditText countEdit;
    private PbZqOrderCountKeyBoard keyBoard;
    /**
     * Both are set to the same code in initData and passed unchanged to every list query and to
     * the subscription request.
     */
    private int tradeCode, accountCode;
    protected char flagChar;
    private Button resetButton, submitButton;
    /**
     * selectedAccount is the account sent by requestXGSG, set either from the shareholder popup or
     * from a tapped row. priceValue holds the capped maximum quantity as text, written by
     * onItemClick and read by setCountByDivisor, not a price.
     */
    private String shAccount, szAccount, selectedAccount = "", priceValue = "";
    /**
     * Market and code of the last tapped row. Both stay null until a row is picked, which
     * setCountByDivisor checks.
     */
    private SGOption option;
    private View backButton;
    /**
     * Built once by loadShareholders with SHSE-A accounts first, then SZSE-A. The shareholder
     * popup passes positions into this list.
     */
    private ArrayList<PbGdzhData> shareholderList;
    private PbZqGdPopWindow shareholderPopup;
    /**
     * The adapter is given this same instance, so replies must clear and refill it in place rather
     * than assign a new array, or the list would keep showing the old rows.
     */
    private JSONArray recordArray;
    private PbXgsgSgsgListViewAdapter listAdapter;
    private ListView recordListView;
    /**
     * Step used by addCount and reduceCount, replaced from preferences in loadDefaultCount.
     */
    private int defaultCount = 100;
    /**
     * Stay 0 until a 9118 reply arrives. A row tapped before then is capped to a quantity of 0.
     */
    private int shseLimit = 0, szseLimit = 0;

    public TextView mAddText;
    public TextView mReduceText;
    public ArrayList<Integer> mWTRequestCodeArray;

    /**
     * Holder for the market and stock code of the selected row, later sent in the subscription
     * request.
     */
    class SGOption
    {
        String market;
        String stockCode;
    }

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();
        this.setContentView(R.layout.pb_xg_sgsg_activity);
        PbSystemBarEngine systemBar = new PbSystemBarEngine(this);
        systemBar.applySystemBarTint();
        updatePageName();
        initData();
        loadShareholders();
    }

    /**
     * Sets the inherited uiId and uiHandler to this screen's code and handler, and prepares the
     * request-id slots and the empty option.
     */
    public void initData()
    {
        tradeCode = 802151;
        accountCode = 802151;
        uiId = 802151;
        uiHandler = handler;
        requestIds = new int[5];
        option = new SGOption();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        queryXGED();
        queryXG();
    }

    ////////////////////////查询/////////////////////
    /**
     * 查询今新股可申购数量
     */
    public void queryXGED(){
        requestIds[0] = PbJYDataManager.getInstance().Request_ListQuery(9118,tradeCode,accountCode,-1,null);
    }
    /**
     * 查询可申购新股列表
     */
    public void queryXG(){
        requestIds[0] = PbJYDataManager.getInstance().Request_ListQuery(9112,tradeCode,accountCode,-1,null);
    }

    /**
     * Acts only when preHandleMessage accepts the message and it carries a bundle, and only for
     * message code 1000. Any other code is ignored.
     */
    PbHandler handler = new PbHandler()
    {
        @Override
        public void handleMessage(Message msg) {
            if(preHandleMessage(msg)) {
                Bundle b = msg.getData();
                if(b == null){
                    return;
                }
                int iFuncNo = b.getInt("functionNO");
                switch (msg.what){
                    case 1000:
                        JSONObject jKey = (JSONObject) b.getSerializable("jData");
                        if (jKey != null)
                        {
                            // A negative status shows the reply's message text in a dialog
                            // whatever the function was, and the data is not applied.
                            if (PbSTD.StringToInt(jKey.getAsString("1")) < 0)//1 返回状态 2 返回信息
                            {
                                String message = jKey.getAsString("2");
                                new PbAlertDialog(PbTradeSgsgActivity.this).build()
                                        .setMessage(message)
                                        .setCancelable(false)
                                        .setCanceledOnTouchOutside(false)
                                        .setPositiveButton("确认", new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View view)
                                            {
                                            }
                                        }).show();
                            }
                            else if (iFuncNo == 9112)
                            {
                                JSONArray jArray = (JSONArray) PbTradeData.deepCopy(jKey).get("data");
                                // Cleared and refilled in place because the adapter holds this
                                // exact array; notifyDataSetChanged then redraws the list.
                                recordArray.clear();
                                recordArray.addAll(jArray);
                                listAdapter.notifyDataSetChanged();
                            }
                            else if (iFuncNo == 9118)
                            {
                                String shseLimitString = "";
                                String szseLimitString = "";
                                JSONArray jArray = (JSONArray) jKey.get("data");

                                // Each row marked SHSE-A sets the Shanghai limit, and every other
                                // row, including one with no market field, is taken as Shenzhen.
                                // With several rows for one market, the last one wins. A market
                                // missing from the reply gets an empty label but keeps its
                                // previous integer limit.
                                for (int i = 0; i < jArray.size(); i++)
                                {
                                    JSONObject object = (JSONObject) jArray.get(i);
                                    String marketCode = object.getAsString("54");
                                    if(marketCode != null && marketCode.equals("SHSE-A")){
                                        shseLimitString = object.getAsString("559"); //数量上限
                                        shseLimit = PbSTD.StringToInt(shseLimitString);
                                    }
                                    else{
                                        szseLimitString = object.getAsString("559"); //数量上限
                                        szseLimit = PbSTD.StringToInt(szseLimitString);
                                    }
                                }
                                shseLimitText.setText(shseLimitString);
                                szseLimitText.setText(szseLimitString);
                            }
                        }
                        break;
                }
            }

        }
    };

    /**
     * Listener for the custom keypad. The first switch handles price keys and the second handles
     * count keys, and any id matches at most one case. Both kinds of digit key append their text
     * to the quantity field.
     */
    public View.OnClickListener itemsOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_price_0:
                case R.id.btn_price_1:
                case R.id.btn_price_2:
                case R.id.btn_price_3:
                case R.id.btn_price_4:
                case R.id.btn_price_5:
                case R.id.btn_price_6:
                case R.id.btn_price_7:
                case R.id.btn_price_8:
                case R.id.btn_price_9:
                    String cs1 = ((Button)v).getText().toString();
                    if(cs1 != null) {
                        cs1 = countEdit.getText().toString() + cs1;
                        countEdit.setText(cs1);
                    }
                    break;
            }
            switch(v.getId()) {
                case R.id.btn_count_0:
                case R.id.btn_count_00:
                case R.id.btn_count_1:
                case R.id.btn_count_2:
                case R.id.btn_count_3:
                case R.id.btn_count_4:
                case R.id.btn_count_5:
                case R.id.btn_count_6:
                case R.id.btn_count_7:
                case R.id.btn_count_8:
                case R.id.btn_count_9: {
                    String cs = ((Button)v).getText().toString();
                    if(cs != null) {
                        cs = countEdit.getText().toString() + cs;
                        countEdit.setText(cs);
                    }
                }
                break;
                // The four fraction keys map to divisors 4, 3, 2 and 1, that is a quarter, a
                // third, a half or all of the capped maximum.
                case R.id.btn_count_first:
                    setCountByDivisor(4);
                    break;
                case R.id.btn_count_second:
                    setCountByDivisor(3);
                    break;
                case R.id.btn_count_third:
                    setCountByDivisor(2);
                    break;
                case R.id.btn_count_fourth:
                    setCountByDivisor(1);
                    break;
                case R.id.btn_count_wc: {
                    keyBoard.dismiss();
                }
                break;
                // Drops the last character; an empty field is left unchanged.
                case R.id.btn_count_del: {
                    if(countEdit.getText().length() > 0) {
                        String cs = countEdit.getText().toString();
                        cs = cs.substring(0, cs.length()-1);
                        countEdit.setText(cs);
                    }
                }
                break;
                case R.id.btn_count_clear: {
                    countEdit.setText("");
                }
                break;
            }
        }
    };

    /**
     * Looks up and wires every view of the screen. Submit and reset start disabled, and
     * SgTextWatcher on the maximum-quantity label enables them once it has text, which happens
     * when a row is tapped.
     */
    private void updatePageName(){
        backButton = findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        /////// title///////
        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setText("手工申购");
        titleText.setVisibility(View.VISIBLE);
        shseLimitText = (TextView) findViewById(R.id.xgsg_ha);
        szseLimitText = (TextView) findViewById(R.id.xgsg_sa);

        shareholderText = (TextView) findViewById(R.id.tv_zq_chose_gudong);
        shareholderLayout = (RelativeLayout) findViewById(R.id.zq_zh_choose_lay);
        shareholderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap from the current shareholderList; choosing an
                // entry selects that account and closes the popup.
                shareholderPopup = new PbZqGdPopWindow(PbTradeSgsgActivity.this, shareholderList, shareholderText, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectShareholder(position);
                        if (shareholderPopup != null) {
                            shareholderPopup.dismiss();
                        }
                    }
                });
                shareholderPopup.showAsDropDown(shareholderText, 0, 0);
            }
        });

        maxQuantityText = (TextView) findViewById(R.id.tv_zq_chose_zdks);
        maxQuantityText.addTextChangedListener(new SgTextWatcher(maxQuantityText));
        resetButton = (Button) findViewById(R.id.sgsg_reset);
        submitButton = (Button) findViewById(R.id.sgsg_sg);
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
        resetButton.setEnabled(false);
        resetButton.setOnClickListener(this);

        reduceAmountLayout = (RelativeLayout) findViewById(R.id.zq_reduceamount);
        reduceAmountLayout.setOnClickListener(this);
        addAmountLayout = (RelativeLayout) findViewById(R.id.zq_addamount);
        addAmountLayout.setOnClickListener(this);

        recordListView = (ListView) findViewById(R.id.pb_qh_trade_cj_listview);
        recordListView.setOnItemClickListener(this);
        recordArray = new JSONArray();
        // The adapter also receives handler, so list rows can post messages into the same reply
        // handler.
        listAdapter = new PbXgsgSgsgListViewAdapter(PbTradeSgsgActivity.this, recordArray, handler);
        recordListView.setAdapter(listAdapter);

        stockCodeText = (TextView) findViewById(R.id.tv_zq_chose_sggp);
        stockPriceText = (TextView) findViewById(R.id.tv_zq_chose_sgjg);
        countEdit = (EditText) findViewById(R.id.tv_zq_chose_sgsl);
        initCountInput();
        mReduceText = (TextView) findViewById(R.id.zqdownmin2);
        mAddText = (TextView) findViewById(R.id.zqupmin2);

        // Must run after mAddText and mReduceText are found, because it writes the step into them.
        loadDefaultCount();
    }

    /**
     * A null textView is passed, so the watcher only keeps the cursor at the end of the quantity
     * text.
     */
    private void initCountInput(){
        countEdit.addTextChangedListener(new TradeTextWatcher(countEdit, null));

        countEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger up, the system keyboard is suppressed by the TYPE_NULL input type and
                // hidden, then the custom keypad is shown at the bottom of the frame. The keypad
                // is created once and afterwards only rebound to the field. Returning false lets
                // the EditText still handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    countEdit.setInputType(InputType.TYPE_NULL);
                    hideSoftKeyboard(countEdit);
                    if(keyBoard == null) {
                        keyBoard = new PbZqOrderCountKeyBoard(PbTradeSgsgActivity.this, itemsOnClick, countEdit);
                        keyBoard.hideCountLayout();
                    } else{
                        keyBoard.bindEditText(countEdit);
                    }
                    keyBoard.setOutsideTouchable(true);
                    keyBoard.setFocusable(false);
                    keyBoard.showAtLocation((View) findViewById(R.id.zq_jy_frame), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                return false;
            }
        });
    }

    /**
     * Reads the plus and minus step from the MySettingConfig preferences, defaulting to 100, and
     * shows it as the label of both buttons.
     */
    private void loadDefaultCount(){
        defaultCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_AddNum_ZQ", 100);
        String defaultCountString = PbSTD.IntToString(defaultCount);
        mAddText.setText(defaultCountString);
        mReduceText.setText(defaultCountString);
        PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_ZQ", 100);
    }

    /**
     * Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS. Nothing is done while the input method is not
     * active.
     */
    private void hideSoftKeyboard(EditText mEditText){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(),2);
        }
    }

    /**
     * Called from the shareholder popup with a position into shareholderList. It sets the account
     * that requestXGSG will send and the label showing market and account.
     */
    private void selectShareholder(int position)
    {
        PbGdzhData gudong = shareholderList.get(position);
        StringBuilder builder = new StringBuilder();
        // Markets other than SHSE-A and SZSE-A show an empty label while the account is still selected.
        if ("SHSE-A".equals(gudong.mTradeMarket))
        {
            builder.append("沪A-").append(gudong.mGdzh);
        }
        else if ("SZSE-A".equals(gudong.mTradeMarket))
        {
            builder.append("深A-").append(gudong.mGdzh);
        }
        selectedAccount = gudong.mGdzh;
        shareholderText.setText(builder.toString());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {

    }

    /**
     * Dispatches the plus, minus, reset, submit and back clicks registered in updatePageName.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.zq_reduceamount:
                reduceCount();
                break;
            case R.id.zq_addamount:
                addCount();
                break;
            case R.id.sgsg_reset:
                clearInputs();
                break;
            case R.id.sgsg_sg:
                showConfirmDialog();
                break;
            case R.id.img_public_head_left_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * When there is no current trade data the list stays empty, and shAccount and szAccount keep
     * their earlier values, null at first, which onItemClick then shows in the account label.
     */
    private void loadShareholders(){
        shareholderList = new ArrayList<PbGdzhData>();
        PbTradeData currentTrade = PbJYDataManager.getInstance().getCurrentTradeData();
        if(currentTrade != null) {
            ArrayList<String> shGdzhList = currentTrade.GetStockGDZHFromMarket("SHSE-A");
            ArrayList<String> szGdzhList = currentTrade.GetStockGDZHFromMarket("SZSE-A");

            // The list is always empty here because it was just created. Each loop adds every
            // account of its market, and the market's account variable keeps the first one.
            if (shareholderList.size() <= 0)
            {
                if (shGdzhList.size() > 0)
                {
                    for (int i = 0; i < shGdzhList.size(); i++)
                    {
                        shareholderList.add(new PbGdzhData("SHSE-A", shGdzhList.get(i)));
                        shAccount = shGdzhList.get(0);
                    }
                }
                if (szGdzhList.size() > 0)
                {
                    for (int i = 0; i < szGdzhList.size(); i++)
                    {
                        shareholderList.add(new PbGdzhData("SZSE-A", szGdzhList.get(i)));
                        szAccount = szGdzhList.get(0);
                    }
                }
            }
        }
    }

    /**
     * An existing dialog is dismissed and reset so that buttons from an earlier use do not remain.
     * Only the confirm button sends the request; cancel runs no code of its own.
     */
    private void showConfirmDialog(){
        if (alertDialog != null)
        {
            alertDialog.dismiss();
        }
        else
        {
            alertDialog = new PbAlertDialog(PbTradeSgsgActivity.this).build();
        }
        alertDialog.reset();
        alertDialog.setTitle("申购确认")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        requestXGSG();
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                    }
                }).show();
    }

    /**
     * Sends the quantity and price exactly as the fields show them, with the market and code from
     * option and the account in selectedAccount. The value read for the market through
     * GetXWHFromMarket is passed on with them. This needs current trade data and a tapped row,
     * since option.market comes from that row.
     */
    public void requestXGSG(){
        String countString = countEdit.getText().toString();
        String priceString = stockPriceText.getText().toString();
        String ywfw = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(option.market);
        PbJYDataManager.getInstance().Request_XGSG(-1, tradeCode, accountCode, option.market, option.stockCode,
                '0', '0', countString, priceString, selectedAccount, ywfw, 0, '0');
    }

    /**
     * Emptying the maximum-quantity label makes SgTextWatcher disable submit and reset again.
     * option and priceValue are kept, so the fraction keys still use the last quota.
     */
    private void clearInputs(){
        stockCodeText.setText("");
        stockPriceText.setText("");
        countEdit.setText("");
        maxQuantityText.setText("");
    }

    /**
     * An empty field does nothing. Text that is not a whole number is parsed as a double and
     * truncated, so "250.7" becomes 250. The result never goes below 0: with a step of 100, 150
     * gives 50 and 50 gives 0.
     */
    private void reduceCount(){
        String countString = countEdit.getText().toString();
        if (countString.length() > 0)
        {
            int count = 0;
            try{
                count = Integer.parseInt(countString);
            }catch (Exception e){
                count = (int) Double.parseDouble(countString);
            }
            if (count < 0)
            {
                countEdit.setText("0");
            }
            else
            {
                int newCount = count-=defaultCount;
                if(newCount<0){
                    newCount=0;
                }
                countEdit.setText(String.valueOf(newCount));
            }
        }
    }

    /**
     * No upper bound is applied, so repeated taps can go past the maximum; for example 9900 plus a
     * step of 100 gives 10000.
     */
    private void addCount(){
        String countString = countEdit.getText().toString();
        if (countString.length() > 0)
        {
            int count = 0;
            try{
                count = Integer.parseInt(countString);
            }catch (Exception e){
                count = (int) Double.parseDouble(countString);
            }
            int newCount = count+=defaultCount;
            countEdit.setText(String.valueOf(newCount));
        }
    }

    /**
     * Reads the row's field 512 as the code, 562 as the price, 563 as the share count and 54 as
     * the market. The market selects the matching account and limit, and the count becomes the
     * smaller of the two: 20000 shares with a Shenzhen limit of 15000 gives 15000. For any other
     * market the account and count are left as they are.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(recordArray!= null && position < recordArray.size())
        {
            new PbStockRecord();
            JSONObject object = (JSONObject) recordArray.get(position);

            object.getAsString("512");
            String price = object.getAsString("562");
            String shares = object.getAsString("563");
            option.stockCode = object.getAsString("512");
            option.market = object.getAsString("54");
            // The share count from field "563" is read as a double, and the count and the maximum
            // are written as whole-number text such as "10000". reduceCount and addCount keep
            // their Double fallback for decimal text.
            double maxShares = PbSTD.StringToInt(shares);
            // 可申购数量不超过对应市场的额度
            if(option.market.equals("SZSE-A")){
                shareholderText.setText("深A-"+szAccount);
                selectedAccount = szAccount;
                if(!(maxShares < szseLimit)){
                    maxShares = szseLimit;
                }
            }
            else if(option.market.equals("SHSE-A")){
                shareholderText.setText("沪A-"+shAccount);
                selectedAccount = shAccount;
                if(!(maxShares < shseLimit)){
                    maxShares = shseLimit;
                }
            }
            stockCodeText.setText(option.stockCode);
            stockPriceText.setText(price);
            // The long cast drops any fraction, so 15000.0 is written as "15000". The same text
            // fills the maximum label and the quantity and is kept for the fraction keys.
            priceValue = String.valueOf((long) maxShares);
            maxQuantityText.setText(priceValue);
            countEdit.setText(priceValue);
        }
    }

    private void setCountByDivisor(int divisor){
        String countString = countEdit.getText().toString();
        if(countString == null){
            return;
        }
        // Takes the capped maximum held in priceValue (not the current count field) and divides
        // it, so divisor 4, 3, 2 or 1 gives a quarter, third, half or the whole quota. Example:
        // priceValue "10000" with divisor 3 gives 3333 before rounding. Nothing happens until a
        // row has been picked, because option.market stays null until then.
        int shares = PbSTD.StringToInt(priceValue)/divisor;
        // Shenzhen rounds up to a multiple of 500 and Shanghai to a multiple of 1000. From 3333,
        // Shenzhen gives 3333/500 = 6, plus 1 = 7, times 500 = 3500, and Shanghai gives 4000.
        // Exact multiples are kept, and for any other market the field is left unchanged.
        if(option.market == null){
            return;
        }
        // 向上取整到每手的整数倍
        if(option.market.equals("SZSE-A")){
            int delta = 500;
            if(shares%delta != 0){
                int b = (shares/delta);
                b++;
                shares = b*delta;
                countEdit.setText(String.valueOf(shares));
            }
            else{
                countEdit.setText(String.valueOf(shares));
            }
        }
        else if(option.market.equals("SHSE-A")){
            int delta = 1000;
            if(shares%delta != 0){
                int b = (shares/delta);
                b++;
                shares = b*delta;
                countEdit.setText(String.valueOf(shares));
            }
            else{
                countEdit.setText(String.valueOf(shares));
            }
        }
    }

    /**
     * Watcher that moves the cursor to the end after every change, so the digits the keypad
     * appends land after the existing text. When the field is emptied it also clears the paired
     * label, if one was given.
     */
    class TradeTextWatcher implements TextWatcher{
        private EditText editText;
        private TextView textView;

        public TradeTextWatcher(EditText editText, TextView textView){
            this.editText = editText;
            this.textView = textView;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int a = editText.getText().length();
            editText.setSelection(a);
            if(a == 0){
                if(textView!=null) {
                    textView.setText("");
                }
            }
        }
    }
    /**
     * Enables submit and reset while the watched label has any text and disables both when it is
     * empty. The label is filled only by onItemClick, so a row must be tapped before submitting.
     */
    class SgTextWatcher implements TextWatcher{
        private TextView textView;

        public SgTextWatcher(TextView textView){
            this.textView = textView;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int a = textView.getText().length();

            if(a == 0){
                submitButton.setEnabled(false);
                resetButton.setEnabled(false);
            }
            else{
                submitButton.setEnabled(true);
                resetButton.setEnabled(true);
            }
        }
    }
}
