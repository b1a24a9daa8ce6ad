/*
 * Lists the trade accounts already logged in, marks the current one, and lets the user switch to,
 * log out of, or add an account. Tapping a row switches the current account and closes the screen.
 * The handler passed to the adapter handles message 100030 by asking for logout confirmation and
 * message 100031 by switching accounts and jumping to the trade guide. After a logout the list is
 * reloaded from PbJYDataManager; the current account is highlighted again, or, when none remains,
 * trading state is cleared and page command 802002 runs.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

public class PbTradeAccountSwitchActivity extends PbBaseActivity implements
        View.OnClickListener {
    private TextView titleView;
    private ImageView backButton;
    private ListView accountListView;
    private Button loginOtherButton;
    private List<PbUser> loggedInUsers;
    private PbAlreadyLoginAccountAdapter accountAdapter;
    /**
     * Read from the intent extra "IsFromHQDetail", defaulting to false; it only decides which
     * adapter constructor is used.
     */
    private boolean isFromHQDetail = false;

    PbHandler handler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            if(!preHandleMessage(msg)) return;

            switch (msg.what) {
                case 100030: {
                    // arg1 carries the row index; it is captured as final so the confirm button's
                    // listener can pass it to logoutUser.
                    final int index = msg.arg1;
                    PbAlertDialog logoutDialog = new PbAlertDialog(PbTradeAccountSwitchActivity.this);
                    logoutDialog.build().setTitle("提示").setMessage("确认退出该账号吗？")
                            .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logoutUser(index);
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
                    break;
                }

                case 100031: {
                    int selectedIndex = msg.arg1;
                    // Switches the current account to the user at the row index in arg1, the same
                    // switch a row tap performs.
                    PbUser user = accountAdapter.getUser(selectedIndex);
                    PbJYDataManager.getInstance().resetCurrentCid(
                            user.getAccount(), user.getAccountType(),
                            user.getLoginType());
                    ((PbFirstMainActivity)PbActivityStack.getInstance().getCurrentActivity()).gotoTradeGuideFragment("");
                    Intent intent = new Intent();
                    PbUICommand command = new PbUICommand(
                            902000, PbTradeAccountSwitchActivity.this, intent,
                            true);
                    // Runs UI command 902000 with an empty intent after the trade guide has been
                    // requested.
                    PbUIManager.getInstance().execUICommand(command);
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The layout must be set before updatePageName and initFromIntent, because both look up
        // views with findViewById.
        setContentView(R.layout.pb_trade_account_switch_activity);
        new PbSystemBarEngine(this).applySystemBarTint();
        updatePageName();
        initFromIntent();
    }

    private void updatePageName() {
        backButton = findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_JiaoYiZhanghao);
        titleView.setVisibility(View.VISIBLE);

        loginOtherButton = findViewById(R.id.btn_trade_login_other_account);
        loginOtherButton.setOnClickListener(this);
    }

    private void initFromIntent() {
        isFromHQDetail = getIntent().getBooleanExtra("IsFromHQDetail", false);
        initAccountList();
    }

    private void initAccountList() {
        accountListView = (ListView) findViewById(R.id.lv_trade_account_switch);
        reloadLoggedInUsers();
        // When no account is logged in, no adapter or item listener is set, so the list stays
        // blank.
        if (null != loggedInUsers && !loggedInUsers.isEmpty()) {
            if (isFromHQDetail) {
                accountAdapter = new PbAlreadyLoginAccountAdapter(
                        loggedInUsers, this, handler, isFromHQDetail);
            } else {
                accountAdapter = new PbAlreadyLoginAccountAdapter(
                        loggedInUsers, this, handler);
            }
            // A result of -1 is passed on unchanged when the current user is not found in the
            // list.
            int selectedIndex = findCurrentUserIndex();
            accountAdapter.setSelectedPosition(selectedIndex);
            accountListView.setAdapter(accountAdapter);
            accountListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View view,
                                                int index, long arg3) {
                            accountAdapter.setSelectedPosition(index);
                            accountAdapter.notifyDataSetChanged();
                            PbUser user = accountAdapter.getUser(index);
                            PbJYDataManager.getInstance().resetCurrentCid(
                                    user.getAccount(), user.getAccountType(),
                                    user.getLoginType());
                            // Choosing an account closes this screen immediately; the new current
                            // account is kept only in PbJYDataManager.
                            PbTradeAccountSwitchActivity.this.finish();
                        }
                    });
        }
    }

    private int findCurrentUserIndex() {
        // Stays -1 when there is no current user or no logged-in user has the same cid.
        int result = -1;
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
        if (null != currentUser) {
            Integer cid = currentUser.getCid();
            for (int i = 0; i < loggedInUsers.size(); i++) {
                PbUser user = loggedInUsers.get(i);
                // Integer values are compared with equals, so matching is by value rather than by
                // object identity; the first match wins.
                if (cid.equals(user.getCid())) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    private void reloadLoggedInUsers() {
        if (null == loggedInUsers) {
            loggedInUsers = new ArrayList<PbUser>();
        }
        // Clears and refills the same list object that was handed to the adapter instead of
        // assigning a new one.
        loggedInUsers.clear();
        loggedInUsers.addAll(PbJYDataManager.getInstance()
                .getAlreadyLoginUserArray());
    }

    protected void logoutUser(int index) {
        // A null list or an index at or past the end of the list is ignored, so a stale index
        // never reaches get.
        if ((null != loggedInUsers) && (index < loggedInUsers.size())) {
            PbUser user = loggedInUsers.get(index);
            Integer cid = user.getCid();
            PbJYDataManager.getInstance().logoutAccount(cid);
            refreshAfterLogout();
        }
    }

    private void refreshAfterLogout() {
        reloadLoggedInUsers();
        // Trading state is reset either when no logged-in account remains or when PbJYDataManager
        // no longer reports a current user after the logout.
        if (loggedInUsers.isEmpty() || (null == PbJYDataManager.getInstance().getCurrentUser())) {
            PbJYDataManager.getInstance().clearCurrentCid();
            // Profit alerts are cleared together with the current cid, so none are kept once no
            // account is active.
            ProfitCheckManager.getInstance().clearAlerts();
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            Intent intent = new Intent();
            intent.putExtra("pageId",
                    802002);
            PbUICommand command = new PbUICommand(
                    802002, this, intent,
                    true);
            // Runs page command 802002, passing the same number as the "pageId" extra.
            PbUIManager.getInstance().execUICommand(command);
        } else {
            int selectedIndex = findCurrentUserIndex();
            // Otherwise the remaining accounts are redrawn with the highlight moved to whichever
            // user is now current.
            accountAdapter.setSelectedPosition(selectedIndex);
            accountAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Views are matched by comparing IDs with the stored buttons, so both buttons must have
        // been looked up in updatePageName first.
        if (id == backButton.getId()) {
            finish();
        } else if (id == loginOtherButton.getId()) {
            // The refresh flag is cleared before opening the other-account login page, and this
            // screen finishes so it is not left underneath.
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            Intent intent = new Intent(PbTradeAccountSwitchActivity.this,
                    PbTradeLoginOtherActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
