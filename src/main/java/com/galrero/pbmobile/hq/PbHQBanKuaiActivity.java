/*
 * Shows a list screen whose title bar carries back and search buttons. The list is bound to an
 * adapter over an empty list. Of the two buttons only back has an action, and it closes the
 * screen.
 */
package com.galrero.pbmobile.hq;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.adapter.PbHangQingAdapter;

import java.util.ArrayList;

/**
 * 板块列表
 */

public class PbHQBanKuaiActivity extends PbBaseActivity implements
        View.OnClickListener {

    private ImageView backImage, searchImage;
    private View titleBar;
    private ListView listView;
    private PbHangQingAdapter adapter;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_hq_bankuai_pager);
        updatePageName();
    }

    /**
     * 初始化标题栏和列表
     */
    private void updatePageName() {

        titleBar = findViewById(R.id.incl_head_titlebar);
        backImage = (ImageView) findViewById(R.id.img_public_head_left_back);
        searchImage = (ImageView) findViewById(R.id.img_public_head_right_search);

        backImage.setOnClickListener(this);
        backImage.setVisibility(View.VISIBLE);
        // Search clicks reach onClick but fall to the default case, so they do nothing.
        searchImage.setOnClickListener(this);
        searchImage.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.listView1);
        ArrayList<PbNameTableItem> list = new ArrayList<>();
        // The null check keeps an existing adapter if this method runs again; on the first run the
        // adapter starts with an empty list.
        if(adapter == null){
            adapter = new PbHangQingAdapter(this, list);
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_public_head_left_back: {
                this.finish();
            }
            break;
            default:break;
        }
    }
}
