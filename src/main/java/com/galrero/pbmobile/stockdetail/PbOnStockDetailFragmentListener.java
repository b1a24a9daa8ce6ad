/*
 * Callback that detail fragments use to pass each newly received quote record up to their host.
 */
package com.galrero.pbmobile.stockdetail;

import com.galrero.uimanager.data.PbStockRecord;

/**
 * Implemented by the host of the detail fragments: a fragment hands on the quote it just got so
 * the host's header shows it.
 */
public interface PbOnStockDetailFragmentListener {
    void updateStockData(PbStockRecord stockRecord);
}
