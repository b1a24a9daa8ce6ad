/*
 * Pops up a list of PbGdzhData accounts as wide as the anchor view and as tall as its content,
 * with the list's clicks handed to the caller's listener. The window does not dismiss itself on a
 * click.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbZqGdzhAdapter;
import com.galrero.uimanager.data.PbGdzhData;

import java.util.ArrayList;

public class PbZqGdPopWindow extends PopupWindow{
    public final static int VISIBLE_ITEM_COUNT = 8;

    private ArrayList<PbGdzhData> accounts;
    private View anchor;
    private ListView listView;
    private PbZqGdzhAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    private View contentView;

    public PbZqGdPopWindow(Context context, ArrayList<PbGdzhData> data, View anchor, AdapterView.OnItemClickListener listener){
        super(context);
        accounts = data;
        this.anchor = anchor;
        this.itemClickListener = listener;

        contentView = LayoutInflater.from(context).inflate(R.layout.pb_zq_gdzh_list,null);
        setContentView(contentView);
        // The anchor width is read once, at construction. An anchor not yet laid out reports 0,
        // and the width is not updated afterwards.
        setWidth(anchor.getWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);

        listView = (ListView) contentView.findViewById(R.id.zq_gdzhlist);
        adapter = new PbZqGdzhAdapter(context, data);
        // The adapter gets the caller's list itself, so the caller's later changes to it appear
        // after the adapter is notified.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
    }
}
