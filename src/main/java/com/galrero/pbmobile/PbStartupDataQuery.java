/*
 * Drives the start-up quote queries through a singleton. queryStartupData looks up the quote
 * module, remembers the page id and starts the query in PbHQStartQueryManager; waitingForReturn
 * records whether the query was sent. Pages call checkAllHQQueryReturn on each reply. queryAllHQ
 * sends again for the last page id, but only when no contracts of the requested kind are held.
 */
package com.galrero.pbmobile;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQStartQueryManager;

/**
 * Base quote data fetched once the quote connection is up (option and futures-option contract
 * lists with their quotes, extended data, block file). The queries are sent and their replies
 * tracked by PbHQStartQueryManager; pages report each reply here and are told once all are in.
 */
public class PbStartupDataQuery {

    /**
     * Told once all start-up quote queries have returned.
     */
    public interface AllHQQueryReturnInterface {
        void onAllHQQueryReturn();
    }

    private static PbStartupDataQuery instance;
    /** Page id the queries were last sent for. */
    private int queryPageId;
    /** Set while a query waits for its replies to be reported. */
    private boolean waitingForReturn = false;

    public static synchronized PbStartupDataQuery getInstance() {
        if (instance == null) {
            instance = new PbStartupDataQuery();
        }
        return instance;
    }

    /**
     * Sends the start-up queries through the quote module for page pageId. Returns false when the
     * module is missing or a query could not be sent.
     */
    public boolean queryStartupData(int pageId) {
        PbModuleObject hqModule = new PbModuleObject();
        // queryModule fills hqModule; a null mModuleObj means the quote module is not available,
        // so nothing is sent.
        PbPlatMainController.getInstance().queryModule("PbModuleHQ", 0, hqModule);
        if (hqModule.mModuleObj == null) {
            return false;
        }
        // Stored only once the module is found; queryAllHQ reuses it, and before the first
        // successful call it is 0.
        queryPageId = pageId;
        PbHQStartQueryManager.getInstance().setModule(PbGlobalData.getInstance().getContext(), hqModule, pageId);
        boolean sent = PbHQStartQueryManager.getInstance().startQuery();
        // False when the send failed, so a failed query never leads to onAllHQQueryReturn.
        waitingForReturn = sent;
        return sent;
    }

    /**
     * Queries again when no option (isQQ) or futures-option contracts are held yet. Returns true
     * when a query is running, so the caller waits for onAllHQQueryReturn.
     */
    public boolean queryAllHQ(boolean isQQ) {
        // A query already running is not started twice; true tells the caller to keep waiting for
        // its return.
        if (isQuerying(isQQ)) {
            return true;
        }
        // isQQ selects the option list or the futures-option list. Any contract already held means
        // nothing is sent and false is returned.
        int count = isQQ ? PbHQDataManager.getInstance().getHQData_QQ().getDataList().size()
                : PbHQDataManager.getInstance().getHQData_QHQQ().getDataList().size();
        if (count > 0) {
            return false;
        }
        return queryStartupData(queryPageId);
    }

    public boolean isQuerying(boolean isQQ) {
        // isQQ is not read: the manager's single in-progress flag covers the whole start-up query,
        // whichever contract kind is asked about.
        return PbHQStartQueryManager.getInstance().isQuering();
    }

    /**
     * Called on each reply: once every awaited start-up reply is in, listener (if any) is told,
     * one time per query.
     */
    public void checkAllHQQueryReturn(AllHQQueryReturnInterface listener) {
        if (waitingForReturn && PbHQStartQueryManager.getInstance().isAllStartQueryReady()) {
            // Cleared before the listener runs, so a reply during the callback, or a later check,
            // does not notify a second time.
            waitingForReturn = false;
            if (listener != null) {
                listener.onAllHQQueryReturn();
            }
        }
    }
}
