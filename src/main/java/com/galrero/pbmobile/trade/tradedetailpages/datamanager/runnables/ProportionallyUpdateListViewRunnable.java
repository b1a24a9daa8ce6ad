/*
 * Redraws one ListView row in place: it maps an adapter position to the child view now attached
 * and asks the adapter to rebind that view, leaving the other rows alone.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager.runnables;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * 已知指定的元素需要更新, 那么不必刷新所有的listView Item.只需要根据
 * 指定的position找到对应的View即可
 */

public class ProportionallyUpdateListViewRunnable implements Runnable {


    private ListView listView;
    private BaseAdapter adapter;
    private int position;

    public ProportionallyUpdateListViewRunnable(ListView listView, BaseAdapter adapter, int position) {
        this.listView = listView;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        if (listView != null && adapter != null) {
            int firstVisiblePositopn = listView.getFirstVisiblePosition();
            // Children are indexed from the first visible row, so position 12 with first visible
            // 10 gives child 2; rows scrolled off screen give null and are skipped.
            View targetView = listView.getChildAt(position - firstVisiblePositopn);
            if (targetView != null ) {
                adapter.getView(position, targetView, listView);
            }
        }
    }
}
