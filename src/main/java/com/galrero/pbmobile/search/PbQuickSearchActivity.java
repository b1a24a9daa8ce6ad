/*
 * Hosts a search page whose content area shows one of two select-all fragments, picked with a
 * radio group in the page header. Setup binds the header views, shows the QH fragment in
 * select-only mode first, and hides both radio buttons when the global data reports no QHQQ
 * support. Switching to the QHQQ fragment is allowed only while the startup data query is not
 * running. Message code 1000 on the shared handler makes that query check all quote returns again.
 */
package com.galrero.pbmobile.search;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.hq.PbQHQQSelectAllFragment;
import com.galrero.pbmobile.hq.PbQHSelectAllFragment;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbGlobalData;

public class PbQuickSearchActivity extends PbBaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * 期权期货切换
	 */
	private RadioGroup radioGroup;
	/**
	 * Kept as fields so that updatePageName can hide both buttons together.
	 */
	private RadioButton qqRadioButton;
	private RadioButton qhRadioButton;

	private ImageView backButton;

    /**
     * Each fragment is created on first use and then reused on later switches, so the same
     * instance comes back each time.
     */
    private PbQHQQSelectAllFragment qqFragment;
    private PbQHSelectAllFragment qhFragment;

	/**
	 * setContentView must run before updatePageName, since its findViewById calls would otherwise
	 * find no views and fail on the listener calls.
	 */
	@Override
	public void onPreCreated() {
		super.onPreCreated();
		setContentView(R.layout.pb_quick_search_layout);
		uiId = 801201;
		uiHandler = mHandler;
		updatePageName();
	}

	/**
	 * Both branches replace whatever fragment is current in flayout_content_main, and the mode
	 * flag is set again each time before the fragment is shown.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_search_qh:
			if (qhFragment == null)
                qhFragment = new PbQHSelectAllFragment();

            qhFragment.setSelectOnly(true);
			switchFragment(currentFragment, qhFragment, R.id.flayout_content_main, null);
			break;

		case R.id.rb_search_qq:
            // While the startup query is still running, the tap changes nothing in the content
            // area and the current fragment stays.
            if (!PbStartupDataQuery.getInstance().isQuerying(true))
            {
                if (qqFragment == null)
                    qqFragment = new PbQHQQSelectAllFragment();

                qqFragment.setSelectMode(true);
                switchFragment(currentFragment, qqFragment, R.id.flayout_content_main, null);
            }
			break;
		}
		
	}

	/**
	 * Acts only on message code 1000, which passes null to checkAllHQQueryReturn.
	 */
	public PbHandler mHandler = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {

			Bundle data = msg.getData();

			if (data != null) {
				int moduleId = data.getInt("moduleId");
				int reservId = data.getInt("reservId");
				int requestId = data.getInt("requestNO");
				int functionId = data.getInt("functionNO");
				switch (msg.what) {
				case 1000:
                    PbStartupDataQuery.getInstance().checkAllHQQueryReturn(null);
                    break;
				}
			}

		};
	};

	private void updatePageName() {
		radioGroup = (RadioGroup) findViewById(R.id.rgroup_public_head_qh_qq);
		radioGroup.setOnCheckedChangeListener(this);
		radioGroup.setVisibility(View.VISIBLE);

		backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);

		qqRadioButton = (RadioButton) findViewById(R.id.rb_search_qq);
		qhRadioButton = (RadioButton) findViewById(R.id.rb_search_qh);

		// Without QHQQ support the switch is hidden and the page stays on the QH content shown
		// below.
		if(!PbGlobalData.getInstance().isHqSupportQHQQ())
		{
			qqRadioButton.setVisibility(View.GONE);
			qhRadioButton.setVisibility(View.GONE);
		}
		// The QH fragment is the default content, so it is shown before any radio change happens.
		if (qhFragment == null)
            qhFragment = new PbQHSelectAllFragment();
        qhFragment.setSelectOnly(true);
        switchFragment(currentFragment, qhFragment, R.id.flayout_content_main, null);

    }

	/**
	 * Only the header back image is handled, and it closes this activity.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.img_public_head_left_back) {
			finish();
		}
	}
}
