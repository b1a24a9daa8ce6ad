/*
 * Generic base adapter for trade list and grid screens, where subclasses supply only holder
 * creation and binding. On a new row, getView creates a holder, runs the initViewHolder hook,
 * stores the holder in the view's tag and registers the adapter as scroll listener on a ListView
 * parent. On a recycled row it reads the holder back from the tag. Non-null items are then passed
 * to bindView. The scroll callbacks keep a scrollIdle flag that subclasses can read through
 * getScrollIdle, and stopping a scroll triggers a full rebind.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 交易的listview或gridview的adapter基类
 */

public abstract class BaseTradeAdapter<DATATYPE, VIEWHOLDER extends BaseViewHolder, C extends Context>
        extends BaseAdapter implements AbsListView.OnScrollListener {
    /**
     * Fixed pool of ten threads, created separately for each adapter instance.
     */
    protected ExecutorService executor = Executors.newFixedThreadPool(10);
    protected List<DATATYPE> dataList;

    /**
     * True while the list is at rest, or while it scrolls after the last onScroll reported a list
     * edge.
     */
    protected boolean scrollIdle = true;

    /**
     * Written by onScroll and read when the scroll state changes.
     */
    private boolean atListEdge = false;
    public C context;

    public BaseTradeAdapter(C context, List<DATATYPE> dataList) {
        this.context = context;
        this.dataList = dataList;
        resetScrollIdle();
    }

    public boolean getScrollIdle() {
        return scrollIdle;
    }

    public BaseTradeAdapter(C context) {
        this(context, null);
    }

    protected void resetScrollIdle() {
        scrollIdle = true;
    }

    public void setDataList(List<DATATYPE> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so an adapter built without data shows no rows until
        // setDataList is called.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public DATATYPE getItem(int i) {
        // Returns null when no list is set; getView then skips binding.
        return dataList == null ? null : dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DATATYPE dataBean = getItem(i);
        VIEWHOLDER vh = null;
        // The tag is the only link from a row view to its holder, so recycled views must have been
        // created by this adapter.
        if (view == null) {
            vh = createViewHolder(context);
            initViewHolder(vh);
            view = vh.view;
            view.setTag(vh);

            // Runs for every newly created row; setting the same listener again just replaces it.
            attachScrollListener(viewGroup);
        } else {
            vh = (VIEWHOLDER) view.getTag();
        }
        // A null item leaves a recycled row showing the data it was last bound with.
        if (dataBean != null) {
            bindView(vh, dataBean, i, view, viewGroup);
        }
        return view;
    }

    private void attachScrollListener(ViewGroup viewGroup){
        // Grid parents get no listener, so their scrollIdle stays true.
        if (viewGroup instanceof ListView) {
            final ListView listView = (ListView) viewGroup;
            // A zero delay still defers the call to a later turn of the UI thread's message queue
            // instead of running it inside getView.
            listView.postDelayed(new Runnable() {
                public void run() {
                    listView.setOnScrollListener(BaseTradeAdapter.this);
                }
            }, 0);
        }
    }

    /**
     * Called once per newly created holder, before its first bind.
     */
    protected void initViewHolder(@NonNull VIEWHOLDER viewHolder){
        //为子类提供了控制权，如需使用
    }

    protected abstract void bindView(VIEWHOLDER viewHolder, @NonNull DATATYPE cellData, int i, View view, ViewGroup viewGroup);
    protected abstract VIEWHOLDER createViewHolder(C context);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                //滚动停止
                scrollIdle = true;

                // Rebinds every visible row once scrolling stops, so subclasses that check
                // scrollIdle can fill in what they skipped.
                notifyDataSetChanged();

                break;
            default:
                // For touch and fling states, rows count as idle only at a list edge; e.g. with
                // the first row visible, scrollIdle stays true.
                scrollIdle = atListEdge;
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: 50 rows, first visible 40, 10 visible gives 40+10 == 50, so the list is at its
        // bottom edge.
        atListEdge = (firstVisibleItem == 0 || firstVisibleItem + visibleItemCount == totalItemCount);
    }
}
