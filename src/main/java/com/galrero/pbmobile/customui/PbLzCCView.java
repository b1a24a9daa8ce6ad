/*
 * Full-size vertical layout holding one ListView whose adapter reads the rankList owned by this
 * view. setData replaces that list's contents in place and then notifies the adapter, so the
 * adapter keeps the same list reference throughout.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.hq.adapter.PbGPListViewAdapter;
import com.galrero.uimanager.data.PbTopRankData;

import java.util.ArrayList;

/**
 * Leading-rise constituents of an index: one row per ranked contract (name, code, price and the
 * ranking value), in the order the ranking reply gave them.
 */
public class PbLzCCView extends LinearLayout {

    /**
     * Handed to the adapter at construction, so it is never reassigned, only cleared and refilled.
     */
    private ArrayList<PbTopRankData> rankList = new ArrayList<PbTopRankData>();
    private PbGPListViewAdapter adapter;

    public PbLzCCView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        ListView listView = new ListView(activity);
        adapter = new PbGPListViewAdapter(activity, rankList);
        listView.setAdapter(adapter);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the given ranking; a null list empties the view.
     */
    public void setData(ArrayList<PbTopRankData> data) {
        // The caller's entries are copied, so later changes to the passed list only show once
        // setData runs again.
        rankList.clear();
        if (data != null) {
            rankList.addAll(data);
        }
        adapter.notifyDataSetChanged();
    }
}
