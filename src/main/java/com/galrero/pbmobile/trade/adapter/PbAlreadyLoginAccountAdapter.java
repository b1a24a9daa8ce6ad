/*
 * Displays the already logged-in trading accounts, one row per PbUser in the accounts list, and
 * passes button taps on each row to the Handler given at construction. getView fills a recycled
 * row from the user at that position. It picks a background and label by login type and an
 * account-type label, and it checks the box only on the row whose index equals selectedPosition.
 * Each row's funds and logout buttons get listeners bound to that row's index. Tapping either
 * button clears the selection if it was that row, then sends a message with the index in arg1.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbUser;

import java.util.List;

/*
 * 已登录账号列表Adapter
 */
public class PbAlreadyLoginAccountAdapter extends BaseAdapter
{
    /**
     * Stored as given by the constructor or setAccounts, not copied; getCount and getView read it
     * directly, so it must not be null.
     */
    private List<PbUser> accounts; //所有 用户账号

    private Context context;

    /**
     * May be null, in which case both button listeners only clear the selection and send nothing.
     */
    private Handler handler;

    /**
     * -1 means no row is checked; getView compares it with each row index.
     */
    private int   selectedPosition = -1;					//选中项

    /**
     * Only the four-argument constructor sets this; with the three-argument one the funds button
     * stays GONE.
     */
    private boolean showAccInfoButton = false;              //是否 显示 资金按钮

    @Override
    public Object getItem(int position)
    {
        return getUser(position);
    }

    /**
     * Caches the child views of one row, so findViewById runs only when a row is first inflated
     * and not on every rebind.
     */
    class ViewHolder
    {
        LinearLayout itemLayout; //每一项布局
        TextView tradeServerText; //券商名称
        TextView accountTypeText; //账户类型
        TextView accountText; //账户
        TextView loginTypeText; //账号登录 简写
        CheckBox checkBox; //是否选中
        Button accInfoButton; //资金按钮
        Button logoutButton; //注销按钮
    }

    public PbAlreadyLoginAccountAdapter(List<PbUser> accounts, Context context, Handler handler)
    {
        this.accounts = accounts;
        this.context = context;
        this.handler = handler;
    }

    public PbAlreadyLoginAccountAdapter(List<PbUser> accounts, Context context, Handler handler, boolean showAccInfoButton)
    {
        this.accounts = accounts;
        this.context = context;
        this.handler = handler;
        this.showAccInfoButton = showAccInfoButton;
    }

    /**
     * Only stores the index; check boxes change when rows are next bound, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedPosition(int index)
    {
        this.selectedPosition = index;
    }

    public List<PbUser> getAccounts() { return  this.accounts; }

    public void setAccounts(List<PbUser> accounts) { this.accounts = accounts; }

    @Override
    public int getCount()
    {
        return accounts.size();
    }

    public PbUser getUser(int position)
    {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // A new row is inflated only when there is no recycled view; its holder is then kept as
        // the view tag and read back on reuse.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.pb_trade_login_alreay_account_listview_item,null);
            holder = new ViewHolder();
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.llayout_login_already_item);
            holder.tradeServerText = (TextView) convertView.findViewById(R.id.tv_already_login_quanshang);
            holder.accountTypeText = (TextView) convertView.findViewById(R.id.tv_already_login_account_type);
            holder.accountText = (TextView) convertView.findViewById(R.id.tv_already_login_account);
            holder.loginTypeText = (TextView) convertView.findViewById(R.id.tv_already_login_type);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_alreay_login_account_choose);
            holder.accInfoButton = (Button) convertView.findViewById(R.id.btn_already_acc_back_to_index); //资金按钮
            holder.logoutButton = (Button) convertView.findViewById(R.id.btn_already_acc_logout); //注销按钮
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        PbUser account = accounts.get(position);

        String tradeServer = account.getTradeServerName(); //交易服务器
        String accountType = account.getAccountType(); //账户类型
        String accountString = account.getAccount(); //账户
        String loginType = account.getLoginType();   //账号登录类型

        holder.tradeServerText.setText(tradeServer);
        String accountTypeString = getAccountTypeName(accountType);
        holder.accountTypeText.setText(accountTypeString);
        holder.accountText.setText(accountString);
        // Starts empty, so a login type outside the matched codes shows no label.
        String loginTypeText = "";
        // loginType must be non-null because equals is called on it. Each known code picks a
        // background selector and a label string; for example "8" gives the qh selector and
        // IDS_Login_QH, while "9" sets neither.
        if(loginType.equals("0"))
        {
            holder.itemLayout.setBackgroundResource(R.drawable.pb_selector_already_login_acc_zq);
            loginTypeText = context.getResources().getString(R.string.IDS_Login_ZQ);
        }
        else if(loginType.equals("6"))
        {
            holder.itemLayout.setBackgroundResource(R.drawable.pb_selector_already_login_acc_qq);
            loginTypeText = context.getResources().getString(R.string.IDS_Login_QQ);
        }
        else if(loginType.equals("8"))
        {
            holder.itemLayout.setBackgroundResource(R.drawable.pb_selector_already_login_acc_qh);
            loginTypeText = context.getResources().getString(R.string.IDS_Login_QH);
        }
        else if(loginType.equals("9"))
        {
            //类型9 不设置背景和文字
        }
        else if(loginType.equals("7"))
        {
            holder.itemLayout.setBackgroundResource(R.drawable.pb_selector_already_login_acc_gjs);
            loginTypeText = context.getResources().getString(R.string.IDS_Login_HJ);
        }
        else if(loginType.equals("5"))
        {
            holder.itemLayout.setBackgroundResource(R.drawable.pb_selector_already_login_acc_rzrq);
            loginTypeText = context.getResources().getString(R.string.IDS_Login_XY);
        }
        else if(loginType.equals("10"))
        {
            holder.itemLayout.setBackgroundResource(R.drawable.pb_selector_already_login_acc_xh);
            loginTypeText = context.getResources().getString(R.string.IDS_Login_XH);
        }
        holder.loginTypeText.setText(loginTypeText);

        // Only the row at selectedPosition is checked; every other row is explicitly unchecked
        // because rows are recycled.
        if(selectedPosition == position)
        {
            holder.checkBox.setChecked(true);
        }
        else
        {
            holder.checkBox.setChecked(false);
        }

        if(showAccInfoButton)
        {
            holder.accInfoButton.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.accInfoButton.setVisibility(View.GONE);
        }
        // New listeners are created on each bind, so a recycled row always reports its current
        // position rather than an older one.
        holder.accInfoButton.setOnClickListener(new OnAccInfoClickListener(position));
        holder.logoutButton.setOnClickListener(new OnLogoutClickListener(position));

        return convertView;
    }

    // 根据账户类型 拿到账户类型 汉字字符串
    private String getAccountTypeName(String accountType)
    {
        // Maps "0" and "a" to fixed labels; any other value, including the empty string, yields an
        // empty string, and a null value would throw on equals.
        String typeName = "";
        if(accountType.equals("0"))
        {
            typeName = "资金账号";
        }
        else if(accountType.equals("a"))
        {
            typeName = "客户号";
        }

        return typeName;
    }

    // 资金按钮 的 监听事件
    class OnAccInfoClickListener implements View.OnClickListener
    {
        /**
         * Row index captured when the row was bound.
         */
        private int position;

        public OnAccInfoClickListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View view)
        {
            // If this row was the checked one, its selection is dropped; nothing here redraws the
            // list, so the box stays checked until the next bind.
            if (selectedPosition == position)
            {
                selectedPosition = -1;
            }

            if (handler != null)
            {
                Message msg = handler.obtainMessage();
                // Message code 100031 carries the tapped row's index in arg1; what it triggers is
                // up to the handler's owner.
                msg.what = 100031;
                msg.arg1 = position; //点击子项的 位置
                handler.sendMessage(msg);
            }
        }

    }

    // 注销按钮 的 监听事件
    class OnLogoutClickListener implements View.OnClickListener
    {
        private int position;

        public OnLogoutClickListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View view)
        {
            // Same steps as the funds button: clear the selection if it points at this row, then
            // notify the handler.
            if (selectedPosition == position)
            {
                selectedPosition = -1;
            }

            if (handler != null)
            {
                Message msg = handler.obtainMessage();
                // Message code 100030 carries the tapped row's index in arg1.
                msg.what = 100030;
                msg.arg1 = position; //点击子项的 位置
                handler.sendMessage(msg);
            }
        }

    }
}
