/*
 * Reuses every layout, loading, pairing and quick-menu step of PbQiQuanFragment, overriding only
 * the hooks that step calls. The store, page ids, handler, tasks, listeners and comparator are
 * replaced, so the same flow runs over the futures options. Returning false from isStockOption
 * makes the parent take the futures-option column titles and passes that kind to the T adapters.
 */
package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.AdapterView;

import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQDataQiQuan;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.Comparator;

/**
 * Futures-option T-quote: the stock-option T-quote over the futures options' store, with its own
 * page, screener, reply handler (quote requests and quick orders) and listener classes.
 */
public class PbQiHuoQiQuanFragment extends PbQiQuanFragment {

    @Override
    protected PbHQDataQiQuan getOptionStore() {
        // Read on every call, so each reload and each record refresh uses this store.
        return PbHQDataManager.getInstance().getHQData_QHQQ();
    }

    @Override
    protected int getPageId() {
        // Also becomes uiPageId in the parent's initData, which is used as the id when quotes are
        // subscribed.
        return 801310;
    }

    @Override
    protected int getScreenerPageId() {
        // Opened by the parent's screener button.
        return 801311;
    }

    @Override
    protected boolean isStockOption() {
        return false;
    }

    @Override
    protected PbHandler createHandler() {
        return new PbQiHuoQiQuanHandler(this);
    }

    @Override
    protected Runnable createRefreshTask() {
        return PbQiHuoQiQuanRefreshTask.create(this);
    }

    @Override
    protected Runnable createReloadTask() {
        return PbQiHuoQiQuanReloadTask.create(this);
    }

    @Override
    protected Runnable createUpdateTask() {
        return PbQiHuoQiQuanUpdateTask.create(this);
    }

    @Override
    protected AdapterView.OnItemLongClickListener createListLongClickListener() {
        return PbQiHuoQiQuanItemLongClickListener.create(this);
    }

    @Override
    protected AdapterView.OnItemClickListener createListClickListener() {
        return PbQiHuoQiQuanItemClickListener.create(this);
    }

    @Override
    protected AdapterView.OnItemLongClickListener createOptionLongClickListener() {
        return PbQiHuoQiQuanItemLongClickOptionListener.create(this);
    }

    @Override
    protected AdapterView.OnItemClickListener createOptionClickListener() {
        return PbQiHuoQiQuanItemClickOptionListener.create(this);
    }

    @Override
    protected AdapterView.OnItemLongClickListener createMenuLongClickListener() {
        return PbQiHuoQiQuanItemLongClickMenuListener.create(this);
    }

    @Override
    protected View.OnTouchListener createListTouchListener() {
        // A shared instance is returned instead of a new listener per fragment.
        return PbQiHuoQiQuanTouchListener.getInstance();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Comparator<PbStockRecord> createComparator(int sortField, int sortOrder) {
        // A new comparator for each requested field and order; the parent asks for strike,
        // ascending, when it loads a chain.
        return PbQiHuoQiQuanSortComparator.create(sortField, sortOrder);
    }
}
