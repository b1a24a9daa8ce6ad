/*
 * Lists the trading server nodes passed in the launching intent and returns the one the user taps.
 * loadServerNodes builds the name list from the "NodeList" map. It marks the current server from
 * "CurrentLoginServerIndex" unless "InputNull" is true, and only then registers the item listener.
 * A tap sends back result code 21 with "LoginServerIndex". The cancel button closes the page
 * without setting a result.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.adapter.PbTradeServerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class PbTradeServerChooseActivity extends PbBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    private TextView titleTextView;
    private TextView cancelButton;

    private PbTradeServerAdapter serverAdapter;
    private ArrayList<String> serverNames;

    private ListView serverListView;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_trade_login_jy_server_choose_activity);
        new PbSystemBarEngine(this).applySystemBarTint();
        updatePageName();
        loadServerNodes();
    }
    
    private void updatePageName() {
        titleTextView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleTextView.setText(R.string.IDS_JiaoYiFuWuQi);
        titleTextView.setVisibility(View.VISIBLE);

        cancelButton = (TextView) findViewById(R.id.tv_public_head_right);
        cancelButton.setText(R.string.IDS_QuXiao);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);

        serverListView = (ListView) findViewById(R.id.lv_jy_server);
    }
    
    private void loadServerNodes() {
        serverNames = new ArrayList<>();

        Intent intent = getIntent();
        HashMap<String, Object> nodeListJO = (HashMap<String, Object>) intent.getSerializableExtra("NodeList");
        if (nodeListJO == null) {
            PbLog.e("mCurrentLoginTypeJO not exist.");
            return;
        }
        // Nodes are keyed "Node1" to "NodeN", with N taken from "NodeCount". A missing entry is
        // skipped, so list positions can differ from node numbers. Example: a count of 3 with no
        // "Node2" lists two names, and the second row is Node3.
        int count = (Integer) nodeListJO.get("NodeCount");
        // With a count of zero or less, no adapter or item listener is set, so the list stays
        // empty and taps do nothing.
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                String key = "Node" + (i + 1);
                HashMap<String, Object> nodeJO = (HashMap<String, Object>) nodeListJO.get(key);
                if (nodeJO == null) {
                    continue;
                }

                String nodeName = (String) nodeJO.get("NodeName");
                serverNames.add(nodeName);
            }
            int index = intent.getIntExtra("CurrentLoginServerIndex", 0);
            boolean needInit = intent.getBooleanExtra("InputNull", false);
            serverAdapter = new PbTradeServerAdapter(this, serverNames);
            serverListView.setAdapter(serverAdapter);
            // -1 leaves no server selected
            if (needInit) {
                serverAdapter.setSelectedIndex(-1);
            } else {
                serverAdapter.setSelectedIndex(index);
            }
            serverListView.setOnItemClickListener(this);
        }
    }
    
    @Override
    public void onClick(View v) {
        // Only the cancel button registers this listener, and it closes the page with no result
        // set.
        if (v.getId() == cancelButton.getId()) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        serverAdapter.setSelectedIndex(position);
        serverAdapter.notifyDataSetChanged();
        // position indexes serverNames, not the node keys, so mapping it back to a node means
        // skipping missing nodes the same way loadServerNodes does.
        bundle.putInt("LoginServerIndex", position);
        intent.putExtras(bundle);

        setResult(21, intent);
        finish();
    }
}
