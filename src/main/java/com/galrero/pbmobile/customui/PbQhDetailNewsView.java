/*
 * Full-size vertical layout holding one ListView of headlines. The adapter reads the newsList
 * owned by this view, which setNewsList refills in place before notifying the adapter. setOnClick
 * hands the item listener straight to that ListView.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galrero.pbmobile.stockdetail.PbNews;
import com.galrero.pbmobile.stockdetail.PbNewsReportAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * News tab of the contract detail pages: one row per headline (title and date); a tap goes to
 * the listener set with setOnClick.
 */
public class PbQhDetailNewsView extends LinearLayout {

    private ListView listView;
    private PbNewsReportAdapter adapter;
    /**
     * Given to the adapter once, so it is only ever cleared and refilled, never replaced.
     */
    private List<PbNews> newsList = new ArrayList<PbNews>();

    public PbQhDetailNewsView(Activity activity) {
        super(activity);
        setOrientation(VERTICAL);
        listView = new ListView(activity);
        adapter = new PbNewsReportAdapter(activity, newsList);
        listView.setAdapter(adapter);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the given headlines; they are copied, so the caller's list may change afterwards.
     */
    public void setNewsList(List<PbNews> news) {
        // A null argument clears the list and shows no rows.
        newsList.clear();
        if (news != null) {
            newsList.addAll(news);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnClick(AdapterView.OnItemClickListener listener) {
        // The ListView has no headers, so the positions passed to the listener match indexes into
        // the copied list.
        listView.setOnItemClickListener(listener);
    }
}
