/*
 * Drives the quick-trade entry points. It remembers the chosen contract, picks the trading account
 * for the contract's login type, and then opens the order dialog or the detail page. When that
 * account is not logged in, it first opens PbTradeLoginActivity, which calls resumeTrade after
 * login to finish the same step. Fields of the singleton carry the request across that login
 * detour: stockRecord, currentLoginType, isMmlb, sourcePage, pageId and needRefresh. The class
 * also keeps a lock-guarded list of pending request items, the latest dialog with its keep-open
 * flag, and entrustList, which PbAutoCancelTransactionManager's loop polls.
 */
package com.galrero.pbmobile.trade.quick;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.customui.PbQuickTradeDialog;
import com.galrero.pbmobile.customui.pbytzui.PbYTZUtils;
import com.galrero.pbmobile.stockdetail.PbEntrustNum;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbRequestItem;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PbQuickTradeManager {
    public final static int MODE_NORMAL = 1;
    public final static int MODE_QUICK = 2;

    private static PbQuickTradeManager instance;

    // 快速交易交易对话框
    private PbQuickTradeDialog dialog;

    /**
     * Passed to the dialog as its buy mode and to the detail page as the mmlb extra.
     */
    private boolean isMmlb = true;
    private String currentLoginType = "";

    private PbStockRecord stockRecord;
    private PbTradeData tradeData = null;

    private DialogInterface.OnDismissListener dismissListener;
    public int tradeMode;

    /**
     * True while a startQuickTrade is pending, and cleared once its dialog is shown.
     */
    private boolean needRefresh = false;

    private int sourcePage;

    private int lastRequestNo = -1;

    private ArrayList<Integer> cidList = new ArrayList<>();
    private ArrayList<PbRequestItem> requestItems = new ArrayList<>();

    /**
     * A non-zero pageId means a detail page is to be opened instead of the order dialog.
     */
    private int pageId;

    /**
     * A copy-on-write list, so adds from one thread do not disturb the auto-cancel loop, which
     * iterates and removes on its own thread.
     */
    public List<PbEntrustNum> entrustList = new CopyOnWriteArrayList<>();

    /**
     * Creates the singleton lazily under the class lock, so concurrent first calls get one
     * instance.
     */
    public static final synchronized PbQuickTradeManager getInstance() {
        if (instance == null) {
            instance = new PbQuickTradeManager();
        }
        return instance;
    }

    /**
     * requestItems is a plain ArrayList guarded by this manager's lock: the quick-trade dialog adds
     * from its sending thread while the pages find and remove on the UI thread.
     */
    public synchronized boolean hasRequest(int reqNo) {
        boolean ret = false;
        for (int i = 0; i < requestItems.size(); i++) {
            PbRequestItem item = requestItems.get(i);
            if (reqNo == item.mReqNo) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * Removes and returns the first item with the given request number, or null when none matches.
     * With duplicates, the later ones stay.
     */
    public synchronized PbRequestItem removeRequestItem(int reqNo) {
        int index = -1;
        for (int i = 0; i < requestItems.size(); i++) {
            PbRequestItem item = requestItems.get(i);
            if (reqNo == item.mReqNo) {
                index = i;
                break;
            }
        }

        PbRequestItem item = null;
        if (index >= 0) {
            item = requestItems.get(index);
            requestItems.remove(index);
        }

        return item;
    }

    public synchronized void addRequestItem(PbRequestItem item) {
        requestItems.add(item);
    }

    private PbQuickTradeManager() {

    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Builds a dialog for the current activity. One second later it reruns startQuickTrade with
     * the stored contract and source page, if a quick trade is still pending.
     */
    public void showQuickTradeDialog() {
        // 弹出框
        Activity activity = PbActivityStack.getInstance().getCurrentActivity();
        dialog = new PbQuickTradeDialog(activity);
        // 延迟后重新发起快速交易
        dialog.messageHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (needRefresh && stockRecord != null) {
                    startQuickTrade(stockRecord, sourcePage);
                }
            }
        }, 1000);

    }

    /**
     * The mode argument is stored as sourcePage. The first account for the login type is used
     * whether or not it is online: when it is missing or logged out, the login screen opens and
     * needRefresh stays true; otherwise showQuickDialog opens and clears it. A null record reuses
     * the previous currentLoginType.
     */
    public void startQuickTrade(PbStockRecord record, int mode) {
        sourcePage = mode;
        stockRecord = record;
        needRefresh = true;
        if (stockRecord != null) {
            currentLoginType = PbDataTools.getSpecialCode(stockRecord.MarketID, stockRecord.GroupFlag);
        }
        ArrayList<Integer> cidArray = PbJYDataManager.getInstance()
                .getCidArrayFromLoginType(currentLoginType);
        cidList.clear();
        cidList.addAll(cidArray);
        tradeData = null;
        if (cidList != null && cidList.size() > 0) {
            tradeData = PbJYDataManager.getInstance().getCurrentTradeData(cidList.get(0));
        }
        // 未登录
        if (tradeData == null || !tradeData.mTradeLoginFlag) {
            startLoginActivity();
        }
        else {
            showQuickDialog();
        }
    }

    /**
     *
     * @param isBuy 是否多头
     * @param source 调用入口
     * @param contractID 合约代码
     * @param contractName 合约名称
     * @param marketID 市场代码
     */
    public void placeQuickOrder(Context context, PbStockRecord stockRecord,
                                boolean isBuy, int source, String contractID,
                                String contractName, int marketID) {

        // An empty login type falls back to "8". A bind state of 0 opens the condition page, and
        // any other value is shown as an error. The record is only read here, not stored.
        String loginType = PbDataTools.getSpecialCode(stockRecord.MarketID, stockRecord.GroupFlag);
        if (TextUtils.isEmpty(loginType)) {
            loginType = "8";
        }
        int ret = PbYTZUtils.getBindAccountState(loginType);
        if (ret == 0) {
            PbYTZUtils.openConditionPage(context, isBuy, source,
                    contractID, contractName, marketID);
        } else {
            PbYTZUtils.showTradeError(ret);
        }
    }

    public void showYtzOrder(Context context, PbStockRecord stockRecord, String title) {
        String loginType = PbDataTools.getSpecialCode(stockRecord.MarketID, stockRecord.GroupFlag);
        if (TextUtils.isEmpty(loginType)) {
            loginType = "8";
        }
        int ret = PbYTZUtils.getBindAccountState(loginType);
        if (ret == 0) {
            PbYTZUtils.openStopProfitList(context, title);
        } else {
            PbYTZUtils.showTradeError(ret);
        }
    }

    /**
     * Unlike startQuickTrade, this looks only at online accounts and takes the last one in the
     * list. When that account is logged in, it becomes the current cid and the online timer is
     * reset before the order dialog opens. A null record does nothing.
     */
    public void showTradeDialog(boolean isMmlb, PbStockRecord stockRecord,
                                int tradeModuleId) {
        if (stockRecord != null) {
            this.isMmlb = isMmlb;
            this.stockRecord = stockRecord;
            sourcePage = tradeModuleId;
            currentLoginType = PbDataTools.getSpecialCode(this.stockRecord.MarketID, this.stockRecord.GroupFlag);
            ArrayList<Integer> cidArray = PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType(
                    currentLoginType);
            cidList.clear();
            cidList.addAll(cidArray);
            tradeData = null;
            if (cidList != null && cidList.size() > 0) {
                tradeData = PbJYDataManager.getInstance().getCurrentTradeData(
                        cidList.get(cidList.size() - 1));
            }
            // 未登录
            if (tradeData == null || !tradeData.mTradeLoginFlag) {
                startLoginActivity();
            } else {
                PbJYDataManager.getInstance().resetOnlineTime();
                //切换交易账户
                PbJYDataManager.getInstance().setCurrentCid(tradeData.cid);
                showOrderDialog();
            }
        }
    }

    public void showTradeDialogWithPage(boolean isMmlb, PbStockRecord stockRecord,
                                        int tradeModuleId) {
        if (stockRecord != null) {
            this.isMmlb = isMmlb;
            this.stockRecord = stockRecord;
            pageId = tradeModuleId;
            currentLoginType = PbDataTools.getSpecialCode(this.stockRecord.MarketID, this.stockRecord.GroupFlag);
            ArrayList<Integer> cidArray = PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType(
                    currentLoginType);
            cidList.clear();
            cidList.addAll(cidArray);
            tradeData = null;
            if (cidList != null && cidList.size() > 0) {
                // For login type "0", the current account is kept when the current user logged in
                // with type "0" or "5". Otherwise the last online account is taken, as in
                // showTradeDialog.
                if (currentLoginType.equals("0")) {
                    PbUser user = PbJYDataManager.getInstance().getCurrentUser();
                    if (user != null
                            && (user.getLoginType().equals("0") || user.getLoginType()
                            .equals("5"))) {
                        tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                    } else {
                        tradeData = PbJYDataManager.getInstance().getCurrentTradeData(
                                cidList.get(cidList.size() - 1));
                    }
                } else {
                    tradeData = PbJYDataManager.getInstance().getCurrentTradeData(
                            cidList.get(cidList.size() - 1));
                }

            }
            // 未登录
            if (tradeData == null  || !tradeData.mTradeLoginFlag) {
                startLoginActivity();
            } else {
                PbJYDataManager.getInstance().resetOnlineTime();
                //切换交易账户
                PbJYDataManager.getInstance().setCurrentCid(tradeData.cid);
                jumpToHQDetail();
            }
        }
    }

    /**
     * Runs after login. It re-picks the last online account for the saved login type and reopens
     * the login screen if that account is still not logged in. While needRefresh is set, the
     * pending quick trade is left to the delayed retry instead of opening a page or dialog here.
     */
    public void resumeTrade() {
        ArrayList<Integer> cidArray = PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType(
                currentLoginType);
        cidList.clear();
        cidList.addAll(cidArray);
        tradeData = null;
        if (cidList != null && cidList.size() > 0) {
            tradeData = PbJYDataManager.getInstance().getCurrentTradeData(
                    cidList.get(cidList.size() - 1));
        }
        // 未登录
        if (tradeData == null  || !tradeData.mTradeLoginFlag) {
            startLoginActivity();
        } else {
            PbJYDataManager.getInstance().resetOnlineTime();
            //切换交易账户
            PbJYDataManager.getInstance().setCurrentCid(tradeData.cid);
            if(!needRefresh){
                showPageOrDialog(currentLoginType);
            }
        }
    }

    private void startLoginActivity() {
        Intent intent = new Intent();
        Activity activity = PbActivityStack.getInstance().getCurrentActivity();
        if(activity!=null){
            intent.putExtra("USE_LOGINTYPE", true);
            intent.putExtra("LOGINTYPE", currentLoginType);
            intent.setClass(activity, PbTradeLoginActivity.class);
            activity.startActivity(intent);
        }
    }

    private void showPageOrDialog(String LoginType) {
        if (pageId > 0) {
            jumpToHQDetail();
        } else {
            showOrderDialog();
        }
    }

    /**
     * 下单
     */
    private void showOrderDialog() {

        // The first PbDataTools market check that matches picks the dialog's order call. When none
        // matches, the dialog is built and configured but no order call is made.
        Activity activity = PbActivityStack.getInstance().getCurrentActivity();
        dialog = new PbQuickTradeDialog(activity);
        dialog.setOnDismissListener(dismissListener);
        dialog.setQuoteEnabled(false).setStockRecord(stockRecord)
                .setTradeData(tradeData).setContractType(currentLoginType)
                .setBuyMode(isMmlb).setTradeModuleId(sourcePage);
        if (PbDataTools.isIndexMarket(this.stockRecord.MarketID)) {
            dialog.checkProfitAndSubmit();
        } else if (PbDataTools.isGroup100To102(this.stockRecord.MarketID, this.stockRecord.GroupFlag)
                || PbDataTools.isGroup110OrQQHQMarket(this.stockRecord.MarketID, this.stockRecord.GroupFlag)
                || PbDataTools.isTradeType7Market(this.stockRecord.MarketID, this.stockRecord.GroupFlag)) {
            dialog.placeOrderPingJin();
        } else if (PbDataTools.isGroup204(this.stockRecord.MarketID, this.stockRecord.GroupFlag)
                || PbDataTools.isXHGPMarketOrGroup204(this.stockRecord.MarketID, this.stockRecord.GroupFlag)) {
            dialog.placeOrder();
        }
    }

    private void queryHoldStock() {
        PbJYDataManager.getInstance().getHoldStock();
    }

    /**
     * Refreshes holdings from the day's deals, then calls placeOrder on the last-built dialog, if
     * there is one.
     */
    public void refreshHoldList() {
        // 刷新持有
        PbJYDataManager.getInstance().detailHoldListWithDRCJ();
        if (dialog != null) {
            dialog.placeOrder();
        }
    }

    private void jumpToHQDetail() {
        Activity activity = PbActivityStack.getInstance().getCurrentActivity();
        Intent intent = new Intent();
        intent.putExtra("IsFromHQDetail", true);
        intent.putExtra("mmlb", isMmlb);
        intent.putExtra("pageId", pageId);
        // stockRecord.HQRecord must be set, since the market and contract ids are read from it.
        intent.putExtra("MarketID", stockRecord.HQRecord.MarketID);
        intent.putExtra("ContractID", stockRecord.HQRecord.ContractID);
        PbUICommand hideCommand = new PbUICommand(pageId, activity, intent,
                false);
        PbUIManager.getInstance().execUICommand(hideCommand);

        // After the reset, resumeTrade's showPageOrDialog opens the order dialog instead of this
        // page.
        pageId = 0;
    }

    private void showQuickDialog() {
        // 弹出框
        Activity activity = PbActivityStack.getInstance().getCurrentActivity();
        dialog = new PbQuickTradeDialog(activity);
        dialog.setOnDismissListener(dismissListener);
        dialog.setQuoteEnabled(false).setStockRecord(stockRecord)
                .setTradeData(tradeData).setContractType(currentLoginType)
                .setTradeModuleId(sourcePage);
        // 行情请求
        dialog.requestQuote();
        // Clearing the flag stops the delayed retry in showQuickTradeDialog and lets resumeTrade
        // reopen the page or dialog normally.
        needRefresh = false;
    }


    /**
     * An entrust or deal report of the order has arrived: the quick-trade dialog closes unless the
     * user keeps it open.
     */
    public void dismissWaitDialog() {
        if (dialog != null && !dialog.isKeepOpen()) {
            dialog.dismissDialog();
        }
    }

    /* 更新当前交易界面弹窗状态 */
    public void updateDialogState(boolean isOpen) {
        if (dialog != null) {
            dialog.setKeepOpen(isOpen);
        }
    }

    /* 获取当前交易界面弹窗状态 */
    public boolean isDialogOpen() {
        if (dialog != null) {
            return dialog.isKeepOpen();
        } else {
            return false;
        }
    }

    /**
     * Returns the dialog's checkEntrustResult, or false when no dialog has been built.
     */
    public boolean isDialogLoaded() {
        if (dialog != null) {
            return dialog.checkEntrustResult();
        } else {
            return false;
        }
    }
}
