/*
 * Lists trade login types for the user to pick from and returns the chosen row position to the
 * caller. The LoginTypeList extra holds type codes that loadTypes maps to display names. The
 * highlighted row comes from CurrentLoginTypeIndex unless InputNull is true. Tapping a row returns
 * result code 11 with LoginTypeIndex, while the cancel text finishes without setting a result.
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
import com.galrero.pbmobile.trade.adapter.PbTradeLeiXingAdapter;

import java.util.ArrayList;

/**
 * 交易类型
 */
public class PbTradeLeiXingActivity extends PbBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView titleView;
    private TextView cancelView;
    private ListView typeListView;

    private ArrayList<String> typeNames;
    private PbTradeLeiXingAdapter typeAdapter;

    @Override
    public void onPreCreated() {
        super.onPreCreated();

        setContentView(R.layout.pb_trade_login_jy_type_activity);

        PbSystemBarEngine enginer = new PbSystemBarEngine(this);
        enginer.applySystemBarTint();

        updatePageName();

        this.loadTypes();
    }

    private void updatePageName() {
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_JiaoYiLeiXing);
        titleView.setVisibility(View.VISIBLE);

        cancelView = (TextView) findViewById(R.id.tv_public_head_right);
        cancelView.setText(R.string.IDS_QuXiao);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(this);

        typeListView = (ListView) findViewById(R.id.lv_jy_type);
    }

    private void loadTypes() {
        typeNames = new ArrayList<String>();

        Intent intent = getIntent();
        ArrayList<String> typesList = (ArrayList<String>) intent.getSerializableExtra("LoginTypeList");

        // A missing or empty list leaves the list with no adapter and no item listener, so nothing
        // can be picked.
        if (typesList == null) {
            PbLog.e("loginTypeList not exist.");
            return;
        }

        int count = typesList.size();

        if (count == 0) {
            return;
        }

        // Unrecognised codes add no row, so row positions can differ from list positions; for
        // example, codes 0, 3 and 8 give two rows, and the row for 8 sits at position 1.
        for (int ii = 0; ii < count; ii++) {
            String type = typesList.get(ii);

            if (type.equals("0")) {
                typeNames.add("普通沪深交易");
            } else if (type.equals("5")) {
                typeNames.add("融资融券交易(信用交易)");
            } else if (type.equals("6")) { // 股票期权
                typeNames.add("股票期权交易");
            } else if (type.equals("7")) {
                typeNames.add("黄金交易");
            } else if (type.equals("8")) {
                typeNames.add("期货交易");
            } else if (type.equals("9")) {
                typeNames.add("外盘交易");
            } else if (type.equals("10")) {
                typeNames.add("现货交易");
            }
        }

        int currentIndex = intent.getIntExtra("CurrentLoginTypeIndex", 0);
        boolean inputNull = intent.getBooleanExtra("InputNull", false);

        typeAdapter = new PbTradeLeiXingAdapter(this, typeNames);

        typeListView.setAdapter(typeAdapter);

        // An index of -1 leaves no row highlighted.
        if (inputNull) {
            typeAdapter.setSelectedIndex(-1);
        } else {
            typeAdapter.setSelectedIndex(currentIndex);
        }

        typeListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == cancelView.getId()) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        typeAdapter.setSelectedIndex(position);
        typeAdapter.notifyDataSetChanged();

        // The returned index is the position among the displayed rows, not among the incoming
        // codes.
        bundle.putInt("LoginTypeIndex", position);
        intent.putExtras(bundle);
        this.setResult(11, intent);
        this.finish();
    }

}
