/*
 * Runs the futures order screen. onCreate builds the TradeOrderManager, and initView wires the
 * view holder, popup keyboards, contract search and buttons to it. onPageVisible reloads the
 * contract and account data each time the page is shown. The order buttons build a
 * PbTradeLocalRecord, show a confirmation and hand the order to the manager, which calls back
 * onOrderRequested. From then until a 6021/6022 reply, an error or the timeout, requestFinished
 * blocks further orders. Replies and pushes arrive through the base callbacks: module 90000
 * carries quotes and 90002 trade data, matched against the request numbers the manager holds. A
 * quick reverse sends its open leg only after the reply to its close leg arrives.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTrendLineView;
import com.galrero.pbmobile.customui.keyboard.PbNewQHStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbQHOrderCountKeyBoard;
import com.galrero.pbmobile.trade.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.trade.adapter.PbFastSearchAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.EntrustDataManager;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnBottomViewChangedListener;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnFOKFAKChangeListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhKCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhSelfView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeOrderViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbDealRecord;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbTrendRecord;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Futures order page (page 802301, login type "8"). The top half is the order panel held by
 * PbTradeOrderViewHolder: contract search, price and quantity inputs with their popup keyboards,
 * and the buy, sell and close buttons. The bottom half shows one of seven views chosen by the tab
 * bar: positions, cancellable orders, today's orders, deals, favourites, tick details and the
 * intraday trend. The order state lives in TradeOrderManager, which this page creates and shares
 * with the view holder.
 */
public class PbNewTradeOrderFragment extends PbTradeDetailBaseFragment<PbTradeOrderViewHolder>
        implements View.OnClickListener, OnBottomViewChangedListener, OnFOKFAKChangeListener {

    /** Bottom view indexes, as reported by PbTradeOrderViewHolder.onBottomViewChanged. */
    public static final int VIEW_POSITION = 0;
    /**
     * Also the values of currentViewType. VIEW_ENTRUST and VIEW_DEAL are shown as child fragments;
     * the others are plain views placed in the same container.
     */
    public static final int VIEW_CANCELLABLE = 1;
    public static final int VIEW_ENTRUST = 2;
    public static final int VIEW_DEAL = 3;
    public static final int VIEW_SELF = 4;
    public static final int VIEW_DETAIL = 5;
    public static final int VIEW_TREND = 6;

    /**
     * Returned by all three function-id hooks, so owner, receiver and page ids are the same.
     */
    private static final int PAGE_ID = 802301;

    /** How long an order may wait for its reply before the timeout task runs. */
    private static final long ORDER_TIMEOUT_MS = 30 * 1000L;

    /** Row messages sent by the bottom views' adapters; arg1 carries the row index. */
    private static final int MSG_SELECT_POSITION = 100000;
    private static final int MSG_CLOSE_POSITION = 100001;
    private static final int MSG_REVERSE_POSITION = 100002;
    private static final int MSG_SEARCH_SINGLE_MATCH = 100003;
    private static final int MSG_STOP_ORDER = 100006;
    private static final int MSG_CANCEL_ORDER = 100011;
    private static final int MSG_CANCEL_ENTRUST = 100012;
    private static final int MSG_SELECT_SELF = 100020;

    /**
     * Trade link state as last reported by the module status messages (1004). The timeout task
     * reads it after a timed-out order to decide whether to report a connection error.
     */
    static class ConnectionState {
        /**
         * Volatile because it is written by status messages and read by handleTimeout, which is
         * reached through a Timer task. It starts as true, so a timeout before any status message
         * still shows the timeout toast.
         */
        volatile boolean connected = true;
    }

    final ConnectionState connectionState = new ConnectionState();

    /**
     * Created in onCreate and shared with the view holder, so both work on the same current
     * contract, price mode, flags and request ids.
     */
    TradeOrderManager tradeManager;

    private PbTradeOrderCodePriceKeyBoard priceKeyboard;
    private PbQHOrderCountKeyBoard countKeyboard;
    private PbNewQHStockZMKeyBoard codeKeyboard;

    private PbQhCCView positionView;
    private PbQhKCView cancellableView;
    private PbQhSelfView selfView;
    private PbQhMxView detailView;
    private PbTrendLineView trendView;
    private PbQHTradeEntrustFragment entrustFragment;
    private PbQHTradeDealingsFragment dealingsFragment;
    /**
     * Decides which view refreshBottomView redraws and which replies and pushes update the bottom
     * area.
     */
    private int currentViewType = VIEW_POSITION;

    private PbFastSearchAdapter searchAdapter;

    private Dialog loadingDialog;
    private PbAlertDialog confirmDialog;
    /**
     * At most one timer runs at a time; startTimeoutTimer cancels the previous one first.
     */
    private Timer timeoutTimer;

    /** False from sending an order until its reply, its timeout or an error. */
    private boolean requestFinished = true;

    /** Open leg of a quick reverse, sent once the reply to its close leg (requestIds[11]) arrives. */
    private PbTradeLocalRecord pendingReverseOpen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager must exist before createContentView, since the view holder is built with it.
        // Its requests use the same owner and receiver ids that initView gives this page.
        tradeManager = new TradeOrderManager(getFunctionIdSecondary(), getFunctionIdPrimary(), executor);
        // The cast assumes the base class's handler is a TradeDetailHandler; it throws otherwise.
        tradeManager.bindHandler((TradeDetailHandler) handler);
        // FOK/FAK changes made inside the manager come back through onFOKFAKChanged, which redraws
        // the tags.
        tradeManager.setFokChangeListener(this);
    }

    @Override
    protected PbTradeOrderViewHolder createViewHolder() {
        // Called by the base class; it relies on tradeManager already being set in onCreate.
        return new PbTradeOrderViewHolder((PbBaseActivity) getActivity(), tradeManager);
    }

    @Override
    public void initView() {
        super.initView();

        // A contract passed in by the caller becomes the current option before the first load.
        Bundle bundle = getArguments();
        if (bundle != null) {
            short market = bundle.getShort("STOCK_MARKET");
            String code = bundle.getString("STOCK_CODE");
            // A market of 0 or an empty code means no contract was passed. The contract is only
            // adopted while a trade account is logged in, because the current option is only
            // consulted then.
            if (market != 0 && !TextUtils.isEmpty(code) && PbJYDataManager.getInstance().getCurrentTradeData() != null) {
                PbGlobalData.getInstance().setCurrentOption(new PbCodeInfo(market, code));
            }
        }

        viewHolder.initViews();
        viewHolder.setBottomViewListener(this);
        viewHolder.initContractSearch();
        viewHolder.loadZjRecords();

        // The keyboards bind to the holder's fields, so they need initViews first. initOrderPanel
        // must come after them, because its touch handling shows these keyboards.
        initKeyboards();
        initContractSearch();
        initOrderPanel();

        viewHolder.refreshView();
        viewHolder.checkBottomView(R.id.rb_newtrade_position);
        // Called directly so the positions view is built and placed on first load, in step with
        // the radio checked just above.
        onBottomViewChanged(VIEW_POSITION);
    }

    private void initKeyboards() {
        priceKeyboard = new PbTradeOrderCodePriceKeyBoard(getActivity(), true, priceKeyListener,
                viewHolder.getPriceEdit(), true, null);
        priceKeyboard.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list holds the market-price modes of the current market, from index 5 of its
                // table on.
                String label = tradeManager.getPriceOption(position);
                // The label goes through the same path as the quote-mode buttons; the row is then
                // marked as selected in the list.
                applyPriceMode(label);
                priceKeyboard.selectPriceItem(position);
            }
        });
        countKeyboard = new PbQHOrderCountKeyBoard("8", getActivity(), countKeyListener, viewHolder.getQuantityEdit());
        codeKeyboard = new PbNewQHStockZMKeyBoard(getActivity(), codeKeyListener, viewHolder.getContractNameView(), false);
        viewHolder.attachKeyboard(codeKeyboard, getActivity());
    }

    private void initContractSearch() {
        // The search lists are rebuilt before the adapter is created, because the adapter is given
        // the manager's two lists themselves.
        tradeManager.refreshSearchList();
        searchAdapter = new PbFastSearchAdapter(getActivity(), tradeManager.searchList,
                tradeManager.filteredSearchList, handler);
        viewHolder.getContractNameView().setAdapter(searchAdapter);
        viewHolder.getContractNameView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissKeyboards();
                // Popups close first so the keyboard does not cover the contract that was just
                // loaded.
                selectContract(tradeManager.getCodeInfoAt(position));
            }
        });
    }

    private void initOrderPanel() {
        EditText priceEdit = viewHolder.getPriceEdit();
        EditText quantityEdit = viewHolder.getQuantityEdit();
        // TYPE_NULL stops the system soft keyboard from opening on these fields; the touch
        // listeners show the popup keyboards instead.
        priceEdit.setInputType(InputType.TYPE_NULL);
        quantityEdit.setInputType(InputType.TYPE_NULL);
        // Both touch listeners lead to enableSetupButtonLongTouch.
        priceEdit.setOnTouchListener(PbNewTradeOrderPriceTouchListener.create(this, priceEdit));
        quantityEdit.setOnTouchListener(PbNewTradeOrderQuantityTouchListener.create(this, quantityEdit));

        viewHolder.getAddPriceView().setOnClickListener(this);
        viewHolder.getReducePriceView().setOnClickListener(this);
        viewHolder.getAddQuantityView().setOnClickListener(this);
        viewHolder.getReduceQuantityButton().setOnClickListener(this);
        viewHolder.getBuyButton().setOnClickListener(this);
        viewHolder.getSellButton().setOnClickListener(this);
        viewHolder.getCloseButton().setOnClickListener(this);
        viewHolder.getFokFakView().setOnClickListener(this);
        viewHolder.getBackButton().setOnClickListener(this);
        viewHolder.getMenuButton().setOnClickListener(this);
        viewHolder.getRefreshButton().setOnClickListener(this);
        viewHolder.getAccountNameContainer().setOnClickListener(this);

        viewHolder.setButtonsEnabled(false);
        viewHolder.setPriceButtonsEnabled(false);
        viewHolder.setQuantityButtonsEnabled(false);
    }

    /**
     * Touch handling for the price and quantity fields (set through the two generated touch
     * listeners). On release the system keyboard is kept away and the matching popup keyboard is
     * bound to the field and shown. The event is consumed so the field never opens the system
     * keyboard itself.
     */
    boolean enableSetupButtonLongTouch(EditText editText, View view, MotionEvent event) {
        // Down and move events are consumed without action, so only a release opens a keyboard.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // With no contract loaded, touches are swallowed and no keyboard opens.
        if (tradeManager.currentStock == null) {
            return true;
        }
        PbTradeDetailUtils.hideKeyboard(editText, getActivity());
        // Any open popup is closed first, so only one keyboard shows at a time.
        dismissKeyboards();
        View anchor = viewHolder.findViewById(R.id.rl_newtrade_parent);
        if (editText == viewHolder.getPriceEdit()) {
            // The flag tells the manager the price keyboard is the one showing; the quantity
            // branch and dismissKeyboards clear it.
            tradeManager.isPriceKeyboardShown = true;
            priceKeyboard.resetInput(editText);
            // The price-mode list depends on the contract's market, so it is rebuilt on every
            // show.
            priceKeyboard.updatePriceList(tradeManager.getPriceOptions(tradeManager.currentStock.MarketID));
            priceKeyboard.refreshViews();
            priceKeyboard.setOutsideTouchable(true);
            // Not focusable, so the field and page keep focus; touching outside closes the popup.
            priceKeyboard.setFocusable(false);
            priceKeyboard.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            tradeManager.isPriceKeyboardShown = false;
            countKeyboard.setInputText(editText);
            countKeyboard.setOutsideTouchable(true);
            countKeyboard.setFocusable(false);
            countKeyboard.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        return true;
    }

    private void dismissKeyboards() {
        if (priceKeyboard != null && priceKeyboard.isShowing()) {
            priceKeyboard.dismiss();
        }
        if (countKeyboard != null && countKeyboard.isShowing()) {
            countKeyboard.dismiss();
        }
        if (codeKeyboard != null && codeKeyboard.isShowing()) {
            codeKeyboard.dismiss();
        }
        // Cleared even if no keyboard was showing, so the flag is never left set after a dismiss.
        tradeManager.isPriceKeyboardShown = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is skipped here; onHiddenChanged runs onPageVisible when it is shown,
        // since show/hide does not go through onResume.
        if (!isHidden()) {
            onPageVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            dismissKeyboards();
        } else {
            onPageVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Popups are closed whenever the page pauses, so they do not remain over another screen.
        dismissKeyboards();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first so its task cannot run for a destroyed page.
        cancelTimeoutTimer();
        dismissLoadingDialog();
        super.onDestroy();
    }

    /**
     * Reloads settings, the account name and the current contract, then asks for fresh money,
     * holdings and orders. Runs each time the page is shown.
     */
    private void onPageVisible() {
        // Does nothing before the view holder exists.
        if (viewHolder == null) {
            return;
        }
        tradeManager.loadSettings();
        viewHolder.refreshView();
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user != null) {
            viewHolder.setAccountNameText(user.getAccount());
        }
        tradeManager.refreshSearchList();
        // The saved current option only counts while logged in; otherwise it is treated as absent.
        PbCodeInfo option = PbJYDataManager.getInstance().getCurrentTradeData() != null
                ? PbGlobalData.getInstance().getCurrentOption() : null;
        if (option != null) {
            selectContract(option);
        } else if (tradeManager.currentCode == null) {
            viewHolder.resetAll(positionView, priceKeyboard, detailView, trendView);
        }
        refreshTradeData();
    }

    /**
     * Refresh button of the trade screen: money, holdings and today's orders are asked again, and
     * the trade module is told to sync.
     */
    public void refreshTradeData() {
        // Without a logged-in account nothing is requested.
        if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
            return;
        }
        tradeManager.requestMoney();
        PbJYDataManager.getInstance().Request_HoldStock(-1, pageIndex, subIndex, "", "");
        PbJYDataManager.getInstance().Request_DRWT(-1, pageIndex, subIndex);
        tradeManager.syncWtFlash();
    }

    /**
     * Makes codeInfo the current contract: quotes are loaded and subscribed, the inputs reset, and
     * the trend, ticks and openable quantities requested.
     */
    private void selectContract(PbCodeInfo codeInfo) {
        if (codeInfo == null) {
            return;
        }
        // The global current option is only updated while logged in, matching how onPageVisible
        // reads it.
        if (PbJYDataManager.getInstance().getCurrentTradeData() != null) {
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
        }
        // Market ids must match and contract ids are compared ignoring case, so "ab01" after
        // "AB01" on the same market counts as unchanged.
        boolean changed = tradeManager.currentCode == null
                || tradeManager.currentCode.MarketID != codeInfo.MarketID
                || !codeInfo.ContractID.equalsIgnoreCase(tradeManager.currentCode.ContractID);
        tradeManager.currentCode = codeInfo;
        if (changed) {
            // The trend, tick, filtered tick lists and the selected position row are dropped only
            // when the contract really changes; selecting the same one again keeps them.
            tradeManager.trendRecords.clear();
            tradeManager.dealRecords.clear();
            tradeManager.codeInfoList.clear();
            // -1 means no position row is selected; selectPosition and onCloseButton read this.
            tradeManager.lastMode = -1;
        }
        // This must run before the trend, tick and openable-quantity requests below, since
        // requestOpenableQuantity needs currentStock.
        tradeManager.loadCurrentOption(viewHolder);
        viewHolder.updateContract(true, "", tradeManager.isLocked, priceKeyboard);
        tradeManager.queryTrend();
        tradeManager.queryTick();
        requestOpenableQuantity();
        refreshBottomView();
    }

    private void requestOpenableQuantity() {
        if (tradeManager.currentStock == null) {
            return;
        }
        // '0' is the buy side and '1' the sell side; an empty shown price is sent as "0".
        String buyPrice = viewHolder.getOrderPrice('0');
        String sellPrice = viewHolder.getOrderPrice('1');
        tradeManager.requestKmsl(TextUtils.isEmpty(buyPrice) ? "0" : buyPrice,
                TextUtils.isEmpty(sellPrice) ? "0" : sellPrice, tradeManager.currentStock, '0');
    }

    // ======================== bottom views ========================

    @Override
    public void onBottomViewChanged(int viewType) {
        currentViewType = viewType;
        switch (viewType) {
            case VIEW_ENTRUST:
                // Child pages are created on first use and then reused.
                if (entrustFragment == null) {
                    entrustFragment = new PbQHTradeEntrustFragment();
                }
                // Returns early: the child fragment takes the container, so the plain-view path
                // and refreshBottomView are skipped.
                showChildFragment(entrustFragment);
                return;
            case VIEW_DEAL:
                if (dealingsFragment == null) {
                    dealingsFragment = new PbQHTradeDealingsFragment();
                }
                showChildFragment(dealingsFragment);
                return;
            default:
                break;
        }
        // Any child page is removed before a plain view goes into the container.
        removeChildFragments();
        View view = null;
        switch (viewType) {
            case VIEW_POSITION:
                if (positionView == null) {
                    positionView = new PbQhCCView(getActivity(), handler);
                }
                view = positionView;
                break;
            case VIEW_CANCELLABLE:
                if (cancellableView == null) {
                    cancellableView = new PbQhKCView(getActivity(), (TradeDetailHandler) handler);
                }
                view = cancellableView;
                break;
            case VIEW_SELF:
                if (selfView == null) {
                    selfView = new PbQhSelfView(getActivity(), handler);
                }
                view = selfView;
                break;
            case VIEW_DETAIL:
                if (detailView == null) {
                    detailView = new PbQhMxView(getActivity(), true);
                }
                view = detailView;
                break;
            case VIEW_TREND:
                if (trendView == null) {
                    trendView = new PbTrendLineView(getActivity(), false, false, true, false);
                }
                view = trendView;
                break;
            default:
                break;
        }
        if (view != null) {
            viewHolder.setFragmentView(view);
        }
        refreshBottomView();
    }

    private void showChildFragment(Fragment fragment) {
        viewHolder.getFragmentContainer().removeAllViews();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(viewHolder.getFragmentContainerId(), fragment);
        // Allowing state loss keeps a tab switch after onSaveInstanceState from throwing.
        transaction.commitAllowingStateLoss();
    }

    private void removeChildFragments() {
        FragmentTransaction transaction = null;
        if (entrustFragment != null && entrustFragment.isAdded()) {
            transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(entrustFragment);
        }
        if (dealingsFragment != null && dealingsFragment.isAdded()) {
            if (transaction == null) {
                transaction = getChildFragmentManager().beginTransaction();
            }
            transaction.remove(dealingsFragment);
        }
        if (transaction != null) {
            // Committed synchronously so the fragments are gone before setFragmentView puts the
            // plain view in.
            transaction.commitNowAllowingStateLoss();
        }
    }

    /** Redraws the bottom view on screen from the data the manager holds. */
    private void refreshBottomView() {
        switch (currentViewType) {
            case VIEW_POSITION:
                if (positionView != null) {
                    // Positions are drawn from drwtData, which onHoldingsChanged points at the
                    // latest holdings.
                    positionView.updateView(tradeManager.drwtData, true, false);
                }
                break;
            case VIEW_CANCELLABLE:
                if (cancellableView != null) {
                    cancellableView.refreshList();
                }
                break;
            case VIEW_SELF:
                if (selfView != null) {
                    selfView.refreshList();
                }
                break;
            case VIEW_DETAIL:
                refreshDetailView();
                break;
            case VIEW_TREND:
                if (trendView != null) {
                    trendView.setStockData(tradeManager.currentStock, null);
                    trendView.refreshDefault();
                }
                break;
            default:
                break;
        }
    }

    private void refreshDetailView() {
        if (detailView == null) {
            return;
        }
        if (tradeManager.currentStock != null) {
            // The tick list is filtered using tickHalf, and the result is stored in codeInfoList,
            // the list the detail view shows.
            ArrayList<PbCJListData> list = PbHQDataManager.getInstance().getFilterDealList(
                    tradeManager.currentStock, tradeManager.dealRecords, tradeManager.tickHalf);
            tradeManager.codeInfoList.clear();
            if (list != null) {
                tradeManager.codeInfoList.addAll(list);
            }
        }
        // With no current stock, the last filtered list is shown again unchanged.
        detailView.setData(tradeManager.codeInfoList);
    }

    // ======================== clicks ========================

    @Override
    public void onClick(View v) {
        if (v == viewHolder.getAddPriceView() || v == viewHolder.getReducePriceView()) {
            // One handler serves both arrows; the comparison picks the direction.
            stepPrice(v == viewHolder.getAddPriceView());
        } else if (v == viewHolder.getAddQuantityView() || v == viewHolder.getReduceQuantityButton()) {
            stepQuantity(v == viewHolder.getAddQuantityView());
        } else if (v == viewHolder.getBuyButton()) {
            onOrderButton('0', false);
        } else if (v == viewHolder.getSellButton()) {
            onOrderButton('1', false);
        } else if (v == viewHolder.getCloseButton()) {
            onCloseButton();
        } else if (v == viewHolder.getFokFakView()) {
            // The tag on the panel clears both flags.
            tradeManager.resetFlags();
            refreshFokFakViews();
        } else if (v == viewHolder.getBackButton()) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (v == viewHolder.getMenuButton()) {
            // The drawer opens from the end edge.
            viewHolder.getDrawerLayout().openDrawer(Gravity.END);
        } else if (v == viewHolder.getRefreshButton()) {
            refreshTradeData();
        } else if (v == viewHolder.getAccountNameContainer()) {
            refreshTradeData();
        }
    }

    /** A typed price moves by one tick; a quote mode is turned into its current price first. */
    private void stepPrice(boolean up) {
        if (tradeManager.currentStock == null) {
            return;
        }
        // A typed price (orderMode -1) steps from the field. In a quote mode, the up arrow starts
        // from the buy-side price and the down arrow from the sell-side price.
        String price = tradeManager.orderMode == -1 ? viewHolder.getPriceEdit().getText().toString()
                : viewHolder.getOrderPrice(up ? '0' : '1');
        if (TextUtils.isEmpty(price) || !PbTradeDetailUtils.isNumeric(price)) {
            // A missing or non-numeric price falls back to quote field 5; if that is unusable too,
            // nothing changes.
            price = PbViewTools.getStringByFieldID(tradeManager.currentStock, 5);
        }
        if (TextUtils.isEmpty(price) || !PbTradeDetailUtils.isNumeric(price)) {
            return;
        }
        String stepped = PbViewTools.getPriceByStep(price, tradeManager.minPrice, up, tradeManager.decimalDigits);
        // The stepped result is applied as a typed price, so any quote mode is left.
        setTypedPrice(stepped);
    }

    private void stepQuantity(boolean up) {
        // The step is the configured default count, or 1 when that is zero or less. The result
        // never goes below 1: for example, 3 minus a step of 5 gives 1.
        int step = tradeManager.getDefaultCount() > 0 ? tradeManager.getDefaultCount() : 1;
        int quantity = PbSTD.StringToInt(viewHolder.getQuantityEdit().getText().toString());
        quantity = up ? quantity + step : quantity - step;
        if (quantity < 1) {
            quantity = 1;
        }
        viewHolder.getQuantityEdit().setText(String.valueOf(quantity));
    }

    /** A typed price leaves the quote modes and the 超一 mode, so the buttons show it as is. */
    private void setTypedPrice(String price) {
        // -1 marks a typed price. Stepping, deleting and digit keys all come through here.
        tradeManager.orderMode = -1;
        tradeManager.isChaoyi = false;
        tradeManager.onPriceSelected(price, viewHolder.getPriceEdit(), priceKeyboard, viewHolder);
        viewHolder.refreshPrices(tradeManager.isLocked);
        // The openable quantity is asked again because it depends on the order price.
        requestOpenableQuantity();
    }

    /** A label from the price keyboard (quote mode or market-price mode). */
    private void applyPriceMode(String label) {
        tradeManager.onPriceSelected(label, viewHolder.getPriceEdit(), priceKeyboard, viewHolder);
        viewHolder.refreshPrices(tradeManager.isLocked);
        requestOpenableQuantity();
    }

    /**
     * Buy or sell. With the transaction-type radios (style 0) the radio decides open, close or
     * close-today; in one-step style (1) buy and sell always open, and closing is the close
     * button's job.
     */
    private void onOrderButton(char side, boolean isClose) {
        if (!checkCanOrder()) {
            return;
        }
        // '0' opens. Type code 202 gives '1' (close) and 203 gives '2' (close today); any other
        // code opens. In one-step style the radio is not read, so the offset stays '0'.
        char offset = '0';
        if (tradeManager.getOrderStyle() == 0 || isClose) {
            int typeCode = tradeManager.getOrderTypeCode();
            if (typeCode == 202) {
                offset = '1';
            } else if (typeCode == 203) {
                offset = '2';
            }
        }
        // The manager's side, offset and price are set before the dialog, so submitFromHolder sees
        // them.
        tradeManager.orderSide = side;
        tradeManager.orderFlag = offset;
        tradeManager.orderPrice = currentOrderPrice(side);
        confirmAndSubmit(side, offset);
    }

    /**
     * One-step close: the side comes from the holdings (closeSide: 1 short only, 2 long only, 3 both;
     * with both sides the selected position row decides). The quantity is split into close-today
     * and close parts against the holding.
     */
    private void onCloseButton() {
        if (!checkCanOrder()) {
            return;
        }
        char side;
        // closeSide 1 closes by buying ('0') and 2 by selling ('1'). 3 needs a selected position
        // row (lastMode); any other value means nothing can be closed.
        if (tradeManager.closeSide == 1) {
            side = '0';
        } else if (tradeManager.closeSide == 2) {
            side = '1';
        } else if (tradeManager.closeSide == 3) {
            PbFutureOption option = positionView != null ? positionView.getOptionAt(tradeManager.lastMode) : null;
            if (option == null) {
                Toast.makeText(getActivity(), "请先选择要平仓的持仓", Toast.LENGTH_SHORT).show();
                return;
            }
            // A long row (MMBZ true) is closed by selling.
            side = option.getMMBZ() ? '1' : '0';
        } else {
            Toast.makeText(getActivity(), "当前合约没有可平持仓", Toast.LENGTH_SHORT).show();
            return;
        }
        final PbTradeLocalRecord record = buildRecord(side, '1', currentOrderPrice(side),
                viewHolder.getQuantityEdit().getText().toString());
        if (record == null) {
            return;
        }
        // splitOrderAmounts fills the manager's closeRecord and openRecord, which submitClose then
        // reads.
        tradeManager.splitOrderAmounts(record, true);
        String typeText = side == '0' ? "买入平仓" : "卖出平仓";
        confirm(typeText, record, new Runnable() {
            @Override
            public void run() {
                submitClose(record);
            }
        });
    }

    /** Sends the close-today and close parts worked out by splitOrderAmounts, then any remainder. */
    private void submitClose(PbTradeLocalRecord record) {
        boolean sent = false;
        // Only parts with a positive quantity are sent, so one or both orders may go out.
        if (PbSTD.StringToInt(tradeManager.closeRecord.mWTSL) > 0) {
            tradeManager.submitSimpleOrder(copyRecord(tradeManager.closeRecord, record), false, this);
            sent = true;
        }
        if (PbSTD.StringToInt(tradeManager.openRecord.mWTSL) > 0) {
            tradeManager.submitSimpleOrder(copyRecord(tradeManager.openRecord, record), false, this);
            sent = true;
        }
        if (!sent) {
            Toast.makeText(getActivity(), "可平数量不足", Toast.LENGTH_SHORT).show();
        }
        // FOK/FAK is cleared after every close, so it does not carry over to the next order.
        tradeManager.resetFlags();
        refreshFokFakViews();
    }

    /** Fills the account fields of a split part from the original record. */
    private PbTradeLocalRecord copyRecord(PbTradeLocalRecord part, PbTradeLocalRecord source) {
        // Account, side, price and price type come from the original record; only the offset flag
        // and quantity come from the split part.
        PbTradeLocalRecord record = new PbTradeLocalRecord();
        record.mMarketCode = source.mMarketCode;
        record.mStockCode = source.mStockCode;
        record.mGDZH = source.mGDZH;
        record.mXWH = source.mXWH;
        record.mSJType = source.mSJType;
        record.mMMLB = source.mMMLB;
        record.mWTPrice = source.mWTPrice;
        record.mKPBZ = part.mKPBZ;
        record.mWTSL = part.mWTSL;
        return record;
    }

    private boolean checkCanOrder() {
        if (tradeManager.currentStock == null) {
            Toast.makeText(getActivity(), "请先选择合约", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A quantity of zero or less is rejected before any record is built.
        if (PbSTD.StringToInt(viewHolder.getQuantityEdit().getText().toString()) <= 0) {
            Toast.makeText(getActivity(), "请输入委托数量", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Only one order may be in flight; onOrderRequested sets this and a reply, error or
        // timeout clears it.
        if (!requestFinished) {
            Toast.makeText(getActivity(), "委托处理中，请稍候", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /** Market-price modes send price 0; the other modes send the price shown for the side. */
    private String currentOrderPrice(char side) {
        String price = viewHolder.getOrderPrice(side);
        // Labels such as market-price modes are not numeric and are sent as "0".
        if (TextUtils.isEmpty(price) || !PbTradeDetailUtils.isNumeric(price)) {
            return "0";
        }
        return price;
    }

    private PbTradeLocalRecord buildRecord(char side, char offset, String price, String quantity) {
        PbStockRecord stock = tradeManager.currentStock;
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (stock == null || tradeData == null) {
            return null;
        }
        // The trade market is derived from the quote market and its group offset; the account and
        // seat numbers are then looked up for that market.
        String tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(stock.MarketID, stock.GroupOffset);
        PbTradeLocalRecord record = new PbTradeLocalRecord();
        record.mMarketCode = tradeMarket;
        record.mStockCode = tradeData.GetTradeCodeFromHQCode(stock.ContractID, stock.ExchContractID, stock.MarketID);
        record.mGDZH = tradeData.GetGDZHFromMarket(tradeMarket);
        record.mXWH = tradeData.GetXWHFromMarket(tradeMarket);
        record.mMMLB = side;
        record.mKPBZ = offset;
        record.mWTPrice = price;
        record.mWTSL = quantity;
        record.mSJType = tradeManager.getSjType();
        return record;
    }

    private void confirmAndSubmit(char side, char offset) {
        PbTradeLocalRecord record = buildRecord(side, offset, tradeManager.orderPrice,
                viewHolder.getQuantityEdit().getText().toString());
        if (record == null) {
            return;
        }
        // Example: side '1' with offset '2' reads "卖出平今".
        String typeText = (side == '0' ? "买入" : "卖出") + (offset == '0' ? "开仓" : offset == '2' ? "平今" : "平仓");
        confirm(typeText, record, new Runnable() {
            @Override
            public void run() {
                // The order sent reads its fields from the view holder again; the record built
                // above only feeds the dialog text.
                tradeManager.submitFromHolder(true, viewHolder, PbNewTradeOrderFragment.this);
            }
        });
    }

    /** Shows the order confirmation unless it is turned off in the settings, then runs submit. */
    private void confirm(String typeText, PbTradeLocalRecord record, final Runnable submit) {
        // The confirmation setting defaults to on; when off, submit runs at once.
        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true)) {
            submit.run();
            return;
        }
        // An earlier confirmation still open is closed, so only one is ever pending.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        // For a price of "0", the dialog shows the field's label instead of "0".
        String price = "0".equals(record.mWTPrice) ? viewHolder.getPriceEdit().getText().toString() : record.mWTPrice;
        confirmDialog = new PbAlertDialog(getActivity()).build();
        confirmDialog.reset();
        // The dialog can only be closed by its buttons; cancel runs nothing, so no order goes out.
        confirmDialog.setTitle("委托确认")
                .setOptionContent(tradeManager.currentStock.ContractName, tradeManager.currentStock.ContractID,
                        price, record.mWTSL, typeText)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit.run();
                    }
                }).show();
    }

    /** Called by TradeOrderManager after it has sent an order (or the first part of a split). */
    public void onOrderRequested() {
        // From here checkCanOrder refuses new orders until onOrderFinished or handleTimeout.
        requestFinished = false;
        showLoadingDialog();
        startTimeoutTimer();
    }

    /** Shows the FOK or FAK tag (FOK first) on the panel and the price keyboard. */
    public void refreshFokFakViews() {
        if (viewHolder == null) {
            return;
        }
        // FOK is checked first, so when both flags are set only the FOK tag shows.
        if (tradeManager.isFokPrice) {
            viewHolder.setFokVisible(true, priceKeyboard);
            if (priceKeyboard != null) {
                priceKeyboard.setFakSelected(false);
            }
        } else if (tradeManager.isFakPrice) {
            viewHolder.setFakVisible(true, priceKeyboard);
            if (priceKeyboard != null) {
                priceKeyboard.setFokSelected(false);
            }
        } else {
            viewHolder.setFokVisible(false, priceKeyboard);
            if (priceKeyboard != null) {
                priceKeyboard.setFakSelected(false);
            }
        }
    }

    @Override
    public void onFOKFAKChanged(boolean fok, boolean fak) {
        tradeManager.isFokPrice = fok;
        // FAK is only kept when FOK is off: fok true with fak true leaves FOK alone.
        tradeManager.isFakPrice = !fok && fak;
        refreshFokFakViews();
    }

    // ======================== timeout ========================

    private void startTimeoutTimer() {
        // Each order restarts the countdown, so only the latest order can time out.
        cancelTimeoutTimer();
        timeoutTimer = new Timer();
        // The task runs once, 30 seconds later.
        timeoutTimer.schedule(new PbNewTradeOrderTimeoutTask(this), ORDER_TIMEOUT_MS);
    }

    private void cancelTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /** Runs on the UI thread when an order got no reply in time. */
    void handleTimeout() {
        // If the reply already came, a late timeout does nothing.
        if (requestFinished) {
            return;
        }
        requestFinished = true;
        // A pending reverse open is dropped, so a late close reply cannot send it, and busy is
        // cleared so a new reverse is allowed.
        pendingReverseOpen = null;
        tradeManager.setBusy(false);
        dismissLoadingDialog();
        // The timeout toast only shows while the link was last reported as up.
        if (connectionState.connected) {
            Toast.makeText(getActivity(), "委托请求超时，请查询委托确认结果", Toast.LENGTH_SHORT).show();
        }
    }

    private void showLoadingDialog() {
        if (getActivity() == null) {
            return;
        }
        if (loadingDialog == null) {
            // Built once and reused for every order and cancel.
            loadingDialog = new Dialog(getActivity(), R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_list_loading);
            ((TextView) loadingDialog.findViewById(R.id.loading_text)).setText("委托发送中，请稍候......");
            loadingDialog.setCancelable(false);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back is consumed, so the dialog can only be closed by the code; other keys
                    // pass through.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    // ======================== messages ========================

    @Override
    public void onDataRepReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        handleReply(jData, nModuleID, nFunctionID, funRequestNo, reqStatus);
    }

    @Override
    public void onDataAllReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        handleReply(jData, nModuleID, nFunctionID, funRequestNo, reqStatus);
    }

    @Override
    public void onDataTimeOut(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        // Only trade-module order timeouts (function 6021) end the wait here; other timeouts are
        // ignored.
        if (nModuleID == 90002 && nFunctionID == 6021) {
            handleTimeout();
        }
    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        if (nModuleID == 90002 && bundle != null) {
            // A negative status marks the link down; zero or above marks it up.
            connectionState.connected = bundle.getInt("status") >= 0;
        }
    }

    private void handleReply(JSONObject jData, int moduleId, int functionNo, int requestNo, int status) {
        // Replies before the view exists, or without data, are dropped.
        if (viewHolder == null || jData == null) {
            return;
        }
        if (moduleId == 90000) {
            handleQuoteReply(jData, functionNo, requestNo);
            return;
        }
        if (moduleId != 90002) {
            return;
        }
        // Failed order (6021) or cancel (6022) replies end the wait and show the server message
        // from field 2. Other failed replies are dropped.
        if (status < 0) {
            if (functionNo == 6021 || functionNo == 6022) {
                onOrderFinished();
                pendingReverseOpen = null;
                tradeManager.setBusy(false);
                showErrorDialog(jData.getAsString("2"));
            }
            return;
        }
        switch (functionNo) {
            case 6021:
                onOrderReply(jData, requestNo);
                break;
            case 6022:
                onOrderFinished();
                Toast.makeText(getActivity(), "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
                // After a cancel reply, today's orders are asked again so the lists drop the
                // cancelled order.
                PbJYDataManager.getInstance().Request_DRWT(-1, pageIndex, subIndex);
                break;
            case 6019:
                // Function 6019 only redraws the cancellable list, and only while it is showing.
                if (currentViewType == VIEW_CANCELLABLE && cancellableView != null) {
                    cancellableView.refreshList();
                }
                break;
            case 6014:
                onHoldingsChanged();
                break;
            case 6012:
                tradeManager.refreshMoney();
                viewHolder.refreshZjValues();
                break;
            case 6044:
                onOpenableQuantity(jData, requestNo);
                break;
            default:
                break;
        }
    }

    private void onOrderReply(JSONObject jData, int requestNo) {
        // A reply counts if it answers one of the single-order requests (requestIds 5, 10, 11) or
        // a split part in splitBuyIds; any other 6021 reply is ignored.
        boolean single = requestNo == tradeManager.requestIds[5] || requestNo == tradeManager.requestIds[10]
                || requestNo == tradeManager.requestIds[11];
        boolean split = tradeManager.splitBuyIds != null && tradeManager.splitBuyIds.contains(requestNo);
        if (!single && !split) {
            return;
        }
        if (split) {
            // Cast to Integer so List.remove(Object) removes the request number rather than the
            // element at that index.
            tradeManager.splitBuyIds.remove((Integer) requestNo);
            // The wait ends only when the last split part has answered.
            if (tradeManager.splitBuyIds.isEmpty()) {
                onOrderFinished();
            }
        } else {
            onOrderFinished();
        }
        String orderNo = "";
        // The order number is field 65 of the first data row, or empty when there are no rows.
        JSONArray rows = (JSONArray) jData.get("data");
        if (rows != null && rows.size() > 0) {
            orderNo = ((JSONObject) rows.get(0)).getAsString("65");
        }
        Toast toast = Toast.makeText(PbActivityStack.getInstance().getCurrentActivity(),
                String.format("委托已发送,委托编号：%s", orderNo == null ? "" : orderNo), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        // The close leg of a quick reverse is in; its open leg goes out now.
        if (requestNo == tradeManager.requestIds[11] && pendingReverseOpen != null) {
            PbTradeLocalRecord open = pendingReverseOpen;
            pendingReverseOpen = null;
            tradeManager.submitOrder(open, true, false, this);
            tradeManager.setBusy(false);
        }
        // Today's orders are refreshed after every accepted order.
        PbJYDataManager.getInstance().Request_DRWT(-1, pageIndex, subIndex);
        tradeManager.syncWtFlash();
    }

    private void onOrderFinished() {
        requestFinished = true;
        cancelTimeoutTimer();
        dismissLoadingDialog();
    }

    private void onHoldingsChanged() {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        JSONObject holdings = tradeData.GetHoldStock();
        if (holdings == null) {
            // Missing holdings become an empty object, so the views always get a non-null record.
            holdings = new JSONObject();
        }
        tradeManager.holdStockData = holdings;
        // drwtData points at the same holdings object, which the positions view draws from.
        tradeManager.drwtData = holdings;
        tradeManager.refreshHoldYunStatus();
        tradeManager.subscribeQuotes(null, null);
        viewHolder.refreshPrices(tradeManager.isLocked);
        if (positionView != null) {
            positionView.updateView(tradeManager.drwtData, true, false);
        }
    }

    /** Openable quantities: requestIds[6] is the buy side and [8] the sell side (field 250). */
    private void onOpenableQuantity(JSONObject jData, int requestNo) {
        JSONArray rows = (JSONArray) jData.get("data");
        if (rows == null || rows.isEmpty()) {
            return;
        }
        int value = PbSTD.StringToInt(((JSONObject) rows.get(0)).getAsString("250"));
        if (requestNo == tradeManager.requestIds[6]) {
            // The quantity from field 250 goes into extraRequestIds slot 0 for the buy side and
            // slot 2 for the sell side; the view holder reads it from there.
            tradeManager.extraRequestIds[0] = value;
        } else if (requestNo == tradeManager.requestIds[8]) {
            tradeManager.extraRequestIds[2] = value;
        } else {
            // Replies for any other request number leave the shown quantities unchanged.
            return;
        }
        viewHolder.updateAvaliable(tradeManager.extraRequestIds);
    }

    private void handleQuoteReply(JSONObject jData, int functionNo, int requestNo) {
        PbStockRecord stock = tradeManager.currentStock;
        if (stock == null) {
            return;
        }
        // Function 0x0b is matched against requestIds[0] and 0x0c against requestIds[3], so
        // replies to older requests are ignored.
        if (functionNo == 0x0b && requestNo == tradeManager.requestIds[0]) {
            ArrayList<PbTrendRecord> trend = PbHQDataManager.getInstance().parseHQTrendData(jData, stock);
            // A parse that yields null keeps the previous records.
            if (trend != null) {
                tradeManager.trendRecords.clear();
                tradeManager.trendRecords.addAll(trend);
            }
            if (currentViewType == VIEW_TREND) {
                refreshBottomView();
            }
        } else if (functionNo == 0x0c && requestNo == tradeManager.requestIds[3]) {
            ArrayList<PbDealRecord> deals = PbHQDataManager.getInstance().parseHQDetailData(jData);
            if (deals != null) {
                tradeManager.dealRecords.clear();
                tradeManager.dealRecords.addAll(deals);
            }
            if (currentViewType == VIEW_DETAIL) {
                refreshDetailView();
            }
        }
    }

    @Override
    public void onDataPush(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        // Pushes are ignored before the view exists or while no account is logged in.
        if (viewHolder == null || PbJYDataManager.getInstance().getCurrentTradeData() == null) {
            return;
        }
        if (nModuleID == 90000) {
            onQuotePush();
        } else if (nModuleID == 90002 && nFunctionID == 56004 && jData != null) {
            // Push type 1: order changes; 5: holdings changed.
            int type = PbSTD.StringToInt(jData.getAsString("223"));
            if (type == 1) {
                if (currentViewType == VIEW_CANCELLABLE && cancellableView != null) {
                    cancellableView.refreshList();
                }
            } else if (type == 5) {
                onHoldingsChanged();
            }
        }
    }

    /** Pulls the pushed quote of the current contract into the panel and the bottom views. */
    private void onQuotePush() {
        if (tradeManager.currentCode != null) {
            // A fresh record is filled each time; currentStock is replaced only when the lookup
            // succeeds.
            PbStockRecord record = new PbStockRecord();
            if (tradeManager.queryHqByInfo(record, tradeManager.currentCode, false)) {
                // The pushed quote is added to the tick and trend lists before currentStock moves
                // to it.
                tradeManager.addDealRecord(record, true);
                tradeManager.addTrendRecord(record, true);
                tradeManager.currentStock = record;
                // Locked update: only the quote labels and the button prices change.
                viewHolder.updateContract(true, "", true, priceKeyboard);
            }
        }
        switch (currentViewType) {
            case VIEW_POSITION:
                if (positionView != null) {
                    // Positions are redrawn with the new quotes, using false as the second
                    // argument where the other redraws pass true.
                    positionView.updateView(tradeManager.drwtData, false, false);
                }
                break;
            case VIEW_SELF:
            case VIEW_DETAIL:
            case VIEW_TREND:
                refreshBottomView();
                break;
            default:
                break;
        }
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        if (viewHolder == null) {
            return;
        }
        switch (msg.what) {
            case MSG_SELECT_POSITION:
                selectPosition(msg.arg1);
                break;
            case MSG_CLOSE_POSITION:
                closePosition(msg.arg1);
                break;
            case MSG_REVERSE_POSITION:
                reversePosition(msg.arg1);
                break;
            case MSG_STOP_ORDER:
                // Stop-loss and take-profit orders are set on the cloud order pages, not here.
                break;
            case MSG_SEARCH_SINGLE_MATCH:
                selectSingleSearchMatch();
                break;
            case MSG_CANCEL_ORDER:
                // Row of the cancellable list (GetDRWT_CD).
                cancelOrder(msg.arg1, false);
                break;
            case MSG_CANCEL_ENTRUST:
                // Row of today's orders (GetDRWT), shown by the embedded entrust page.
                cancelOrder(msg.arg1, true);
                break;
            case MSG_SELECT_SELF:
                if (selfView != null) {
                    PbNameTableItem item = selfView.getItemAt(msg.arg1);
                    if (item != null) {
                        selectContract(new PbCodeInfo(item.MarketID, item.ContractID));
                    }
                }
                break;
            default:
                break;
        }
    }

    private void selectSingleSearchMatch() {
        // Auto-selection needs exactly one result whose name, code, extcode or jianpin matches the
        // typed text, ignoring case.
        if (tradeManager.searchList.size() != 1) {
            return;
        }
        String text = viewHolder.getContractNameView().getText().toString();
        com.galrero.uimanager.data.PbStockSearchDataItem item = tradeManager.searchList.get(0);
        if (text.equalsIgnoreCase(item.name) || text.equalsIgnoreCase(item.code)
                || text.equalsIgnoreCase(item.extcode) || text.equalsIgnoreCase(item.jianpin)) {
            dismissKeyboards();
            selectContract(tradeManager.getCodeInfoAt(0));
        }
    }

    /** A tapped position row becomes the current contract; tapping it again clears the choice. */
    private void selectPosition(int index) {
        PbFutureOption option = positionView != null ? positionView.getOptionAt(index) : null;
        // Tapping the selected row again, or a row with no option, clears the selection without
        // changing the contract.
        if (option == null || tradeManager.lastMode == index) {
            tradeManager.lastMode = -1;
            viewHolder.refreshPrices(tradeManager.isLocked);
            return;
        }
        selectContract(new PbCodeInfo(option.getHqMarket(), option.getHqCode()));
        // Set after selectContract, because selectContract resets lastMode to -1 when the contract
        // changes.
        tradeManager.lastMode = index;
        viewHolder.refreshPrices(tradeManager.isLocked);
        // The quantity field gets the row's available quantity.
        viewHolder.getQuantityEdit().setText(option.getKyNum());
    }

    /**
     * Closes the whole available quantity of a position at the quick-close price mode from the
     * settings (DefaultQuanPingMode_QH, counterparty price by default).
     */
    private void closePosition(int index) {
        final PbTradeLocalRecord record = buildPositionRecord(index, false);
        if (record == null) {
            return;
        }
        // Split into close-today and close parts the same way as the close button.
        tradeManager.splitOrderAmounts(record, true);
        String typeText = record.mMMLB == '0' ? "买入平仓" : "卖出平仓";
        confirm(typeText, record, new Runnable() {
            @Override
            public void run() {
                submitClose(record);
            }
        });
    }

    /**
     * Quick reverse: closes the position, then opens the same quantity on the other side once the
     * close is accepted.
     */
    private void reversePosition(int index) {
        // isBusy is set while a reverse's open leg is still waiting.
        if (tradeManager.isBusy) {
            Toast.makeText(getActivity(), "之前的快捷反手还未完成，请稍后再操作！", Toast.LENGTH_SHORT).show();
            return;
        }
        final PbTradeLocalRecord close = buildPositionRecord(index, true);
        if (close == null) {
            return;
        }
        final PbTradeLocalRecord open = new PbTradeLocalRecord();
        open.mMarketCode = close.mMarketCode;
        open.mStockCode = close.mStockCode;
        open.mGDZH = close.mGDZH;
        open.mXWH = close.mXWH;
        open.mSJType = close.mSJType;
        // The open leg keeps the close leg's side, which flips the position. Example: a long 3 is
        // sold to close 3, then sold to open 3, leaving a short 3.
        open.mMMLB = close.mMMLB;
        open.mKPBZ = '0';
        open.mWTPrice = close.mWTPrice;
        open.mWTSL = close.mWTSL;
        String typeText = close.mMMLB == '0' ? "买入平仓并买入开仓" : "卖出平仓并卖出开仓";
        confirm(typeText, close, new Runnable() {
            @Override
            public void run() {
                // Stored before the close leg goes out, so onOrderReply finds it when the close
                // reply arrives.
                pendingReverseOpen = open;
                tradeManager.submitOrder(close, false, false, PbNewTradeOrderFragment.this);
                tradeManager.setBusy(true);
            }
        });
    }

    /**
     * The closing record for position row index: opposite side, available quantity, price from
     * the quick-close (or quick-reverse) mode setting. Markets with close-today get '2' when the
     * row is today's position.
     */
    private PbTradeLocalRecord buildPositionRecord(int index, boolean forReverse) {
        PbFutureOption option = positionView != null ? positionView.getOptionAt(index) : null;
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (option == null || tradeData == null) {
            return null;
        }
        // The available quantity of the row is used; zero or less stops with a toast.
        int quantity = PbSTD.StringToInt(option.getKyNum());
        if (quantity <= 0) {
            Toast.makeText(getActivity(), "可平数量不足", Toast.LENGTH_SHORT).show();
            return null;
        }
        PbStockRecord stock = new PbStockRecord();
        // If the quote lookup fails, the price stays "0".
        if (!tradeManager.queryHqByCode(stock, option.getHqMarket(), option.getHqCode(), false)) {
            stock = null;
        }
        // A long position (MMBZ true) is closed by selling.
        char side = option.getMMBZ() ? '1' : '0';
        // The quick-reverse and quick-close settings each choose a mode, default 0. Mode 1 uses
        // field 5. Mode 0 uses 72 when selling and 73 when buying; mode 2 swaps these. Example:
        // mode 0, closing a long (side '1') reads field 72.
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                forReverse ? "DefaultKJFSMode_QH" : "DefaultQuanPingMode_QH", 0);
        String price = "0";
        if (stock != null) {
            int field;
            if (mode == 1) {
                field = 5;
            } else if (mode == 2) {
                field = side == '1' ? 73 : 72;
            } else {
                field = side == '1' ? 72 : 73;
            }
            price = PbViewTools.getStringByFieldID(stock, field);
            // An unusable field falls back to field 5.
            if (TextUtils.isEmpty(price) || !PbTradeDetailUtils.isNumeric(price)) {
                price = PbViewTools.getStringByFieldID(stock, 5);
            }
        }
        String tradeMarket = option.getTradeMarket();
        PbTradeLocalRecord record = new PbTradeLocalRecord();
        record.mMarketCode = tradeMarket;
        record.mStockCode = option.getTradeCode();
        record.mGDZH = tradeData.GetGDZHFromMarket(tradeMarket);
        record.mXWH = tradeData.GetXWHFromMarket(tradeMarket);
        record.mMMLB = side;
        record.mKPBZ = '1';
        record.mWTPrice = TextUtils.isEmpty(price) ? "0" : price;
        record.mWTSL = String.valueOf(quantity);
        // The price type is fixed to '0' here, whatever the manager's setting.
        record.mSJType = '0';
        return record;
    }

    /** Cancels the order at index of today's orders or of the cancellable ones, after confirmation. */
    private void cancelOrder(int index, boolean fromTodayOrders) {
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        // Rows come from the embedded entrust page's data or from the cancellable list. An index
        // outside that list does nothing.
        JSONArray orders = fromTodayOrders ? EntrustDataManager.getInstance().getEntrustData() : tradeData.GetDRWT_CD();
        if (orders == null || index < 0 || index >= orders.size()) {
            return;
        }
        final JSONObject order = (JSONObject) orders.get(index);
        final Runnable cancel = new Runnable() {
            @Override
            public void run() {
                // Trade data is read again at run time, since the dialog may stay open while the
                // account changes.
                PbTradeData data = PbJYDataManager.getInstance().getCurrentTradeData();
                if (data == null) {
                    return;
                }
                String market = order.getAsString("54");
                // The request number is kept in requestIds[12]. The order number, market, code and
                // other order fields are taken from the chosen row.
                tradeManager.requestIds[12] = PbJYDataManager.getInstance().Request_WTCD(-1, pageIndex, subIndex,
                        order.getAsString("65"), order.getAsString("160"), data.GetGDZHFromMarket(market),
                        market, order.getAsString("63"), data.GetXWHFromMarket(market),
                        order.getAsString("162"), order.getAsString("44"));
                // A cancel blocks new orders like an order does, until its 6022 reply, an error or
                // the timer.
                requestFinished = false;
                showLoadingDialog();
                startTimeoutTimer();
            }
        };
        if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true)) {
            cancel.run();
            return;
        }
        new PbAlertDialog(getActivity()).build().setTitle("撤单确认")
                .setMessage(String.format("确认撤销委托 %s ？", order.getAsString("65")))
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancel.run();
                    }
                }).show();
    }

    private void showErrorDialog(String message) {
        Activity activity = getActivity();
        // No dialog is shown on a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new PbAlertDialog(activity).build().setTitle("委托")
                .setMessage(TextUtils.isEmpty(message) ? "委托失败" : message)
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    // ======================== keyboards ========================

    private final View.OnClickListener priceKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText priceEdit = viewHolder.getPriceEdit();
            int id = v.getId();
            if (id == R.id.btn_price_wc) {
                priceKeyboard.dismiss();
            } else if (id == R.id.btn_price_del) {
                // In a quote mode delete starts from an empty price rather than trimming the
                // label.
                String text = tradeManager.orderMode == -1 ? priceEdit.getText().toString() : "";
                if (text.length() > 0) {
                    text = text.substring(0, text.length() - 1);
                }
                setTypedPrice(text);
            } else if (id == R.id.btn_price_duishoujia) {
                applyPriceMode(PbQqSJPopWindow.REMAIN_LIMIT_NAMES[0]);
            } else if (id == R.id.btn_price_zuixinjia) {
                applyPriceMode(PbQqSJPopWindow.REMAIN_LIMIT_NAMES[1]);
            } else if (id == R.id.btn_price_guadanjia) {
                applyPriceMode(PbQqSJPopWindow.REMAIN_LIMIT_NAMES[2]);
            } else if (id == R.id.btn_price_chaojia) {
                // Chase toggles isChaoyi only when the keyboard allows it and orderMode is 0 to 2,
                // then re-applies that mode. Example: orderMode 1 re-applies
                // REMAIN_LIMIT_NAMES[1].
                if (priceKeyboard.isChaseEnabled() && tradeManager.orderMode >= 0 && tradeManager.orderMode <= 2) {
                    tradeManager.isChaoyi = !tradeManager.isChaoyi;
                    applyPriceMode(PbQqSJPopWindow.REMAIN_LIMIT_NAMES[tradeManager.orderMode]);
                }
            } else if (id == R.id.btn_price_jia || id == R.id.btn_price_jian) {
                stepPrice(id == R.id.btn_price_jia);
            } else if (id == R.id.pb_key_sj) {
                priceKeyboard.setInputMode(PbTradeOrderCodePriceKeyBoard.LIST_MODE);
                // Market 0 is used when no contract is loaded.
                priceKeyboard.updatePriceList(tradeManager.getPriceOptions(tradeManager.currentStock != null
                        ? tradeManager.currentStock.MarketID : 0));
                priceKeyboard.setListVisible(true);
            } else if (id == R.id.pb_key_xj) {
                priceKeyboard.setInputMode(PbTradeOrderCodePriceKeyBoard.KEYBOARD_MODE);
                priceKeyboard.setListVisible(false);
            } else if (id == R.id.pb_key_fok) {
                // Toggling FOK always turns FAK off, and toggling FAK turns FOK off.
                onFOKFAKChanged(!tradeManager.isFokPrice, false);
            } else if (id == R.id.pb_key_fak) {
                onFOKFAKChanged(false, !tradeManager.isFakPrice);
            } else if (id == R.id.pb_price_next_setting) {
                priceKeyboard.dismiss();
            } else if (v instanceof TextView) {
                // Digits and the point append to a typed price; a quote label is replaced.
                String key = ((TextView) v).getText().toString();
                // In a quote mode the first key starts a new typed price.
                String text = tradeManager.orderMode == -1 ? priceEdit.getText().toString() : "";
                // A second point is ignored: "3.5" stays "3.5".
                if (".".equals(key) && text.contains(".")) {
                    return;
                }
                setTypedPrice(text + key);
            }
        }
    };

    private final View.OnClickListener countKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText quantityEdit = viewHolder.getQuantityEdit();
            String text = quantityEdit.getText().toString();
            int id = v.getId();
            if (id == R.id.btn_count_wc) {
                countKeyboard.dismiss();
            } else if (id == R.id.btn_count_del) {
                if (text.length() > 0) {
                    quantityEdit.setText(text.substring(0, text.length() - 1));
                }
            } else if (id == R.id.btn_count_clear) {
                quantityEdit.setText("");
            } else if (id == R.id.btn_count_first) {
                // The four presets default to 5, 10, 15 and 20 when not set.
                quantityEdit.setText(String.valueOf(presetCount("set_count1", 5)));
            } else if (id == R.id.btn_count_second) {
                quantityEdit.setText(String.valueOf(presetCount("set_count2", 10)));
            } else if (id == R.id.btn_count_third) {
                quantityEdit.setText(String.valueOf(presetCount("set_count3", 15)));
            } else if (id == R.id.btn_count_fourth) {
                quantityEdit.setText(String.valueOf(presetCount("set_count4", 20)));
            } else if (v instanceof TextView) {
                String key = ((TextView) v).getText().toString();
                // Only numeric keys are appended; other labels are ignored.
                if (PbTradeDetailUtils.isNumeric(key)) {
                    quantityEdit.setText(text + key);
                }
            }
        }
    };

    /** Futures preset counts of the quantity keyboard (its settings page writes them). */
    private int presetCount(String key, int defaultCount) {
        // Read from a different preference group than the page's MySettingConfig settings.
        return PbPreferenceEngine.getInstance().getInt("com.zhongxinzhengquan.preference.application", key, defaultCount);
    }

    private final View.OnClickListener codeKeyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_zm_confirm) {
                codeKeyboard.dismiss();
            } else if (id == R.id.btn_zm_123 || id == R.id.btn_zm_space) {
                // The letter keyboard of the order page already carries a digit row.
            } else if (v instanceof TextView) {
                String key = ((TextView) v).getText().toString();
                // The key is appended and the cursor moved to the end, so typing continues after
                // it.
                viewHolder.getContractNameView().setText(viewHolder.getContractNameView().getText().toString() + key);
                viewHolder.getContractNameView().setSelection(viewHolder.getContractNameView().getText().length());
            }
        }
    };

    @Override
    protected int getFunctionIdPrimary() {
        // onCreate hands these ids to the TradeOrderManager, so its requests carry the page's ids.
        return PAGE_ID;
    }

    @Override
    protected int getFunctionIdSecondary() {
        return PAGE_ID;
    }

    @Override
    protected int getFunctionIdTertiary() {
        return PAGE_ID;
    }
}
