/*
 * Lists PbCodeInfo contracts by name. When showAddDelete is on, each row can add the contract to,
 * or remove it from, the self-stock list kept by PbSelfStockManager. On each bind, a fresh
 * PbStockRecord is filled from QQ or QHQQ quote data, chosen by useQqData, and its ContractName is
 * shown. isStockExist decides whether the add or the delete button is visible. After a successful
 * call, the click listener swaps the two buttons directly on that row without notifying the
 * adapter.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.ArrayList;

/**
 * 功能：期权匹配自定义适配器
 *
 * @文件名: PbQQTradeSearchOptionListAdapter.java
 */
public class PbQQTradeSearchOptionListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private boolean showAddDelete;//添加删除按钮的显示隐藏
    private boolean useQqData;// 用来区分 期权还是商品期权
    private ArrayList<PbCodeInfo> codeInfos;

    public PbQQTradeSearchOptionListAdapter(Context context, ArrayList<PbCodeInfo> codeInfos, boolean showAddDelete, boolean isQqData) {
        this.context = context;
        this.codeInfos = codeInfos;
        inflater = LayoutInflater.from(context);

        this.showAddDelete = showAddDelete;
        useQqData = isQqData;
    }

    /**
     * Returns the adapter's own list reference; changes made to it appear only after
     * notifyDataSetChanged.
     */
    public ArrayList<PbCodeInfo> getCodeInfos() {
        return codeInfos;
    }

    /**
     * Replaces the reference without redrawing; call notifyDataSetChanged afterwards.
     */
    public void setCodeInfos(ArrayList<PbCodeInfo> codeInfos) {
        this.codeInfos = codeInfos;
    }

    @Override
    public int getCount() {
        return codeInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return codeInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @param position 期权列表的索引
     * @param view     Convertview
     * @param parent   父视图
     * @return View 返回类型
     * @title 对数据赋值
     * @description
     * @throws;
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            synchronized (this) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.pb_trade_qq_select_option_item, null);

                holder.nameText = view.findViewById(R.id.item1);
                holder.addButton = view.findViewById(R.id.img_btn_qq_self_add);
                holder.deleteButton = view.findViewById(R.id.img_btn_qq_self_del);
                // The holder is kept in the tag so that recycled rows reuse the looked-up views.
                view.setTag(holder);
            }
        } else {

            holder = (ViewHolder) view.getTag();
        }
        PbCodeInfo info = codeInfos.get(position);
        // INVISIBLE keeps the hidden button's space in the layout, while GONE in the else branch
        // removes both buttons; every branch sets both buttons because views are recycled.
        if (showAddDelete) {
            boolean isExist = PbSelfStockManager.getInstance().isStockExist(info.ContractID, info.MarketID);
            if (!isExist) {
                holder.addButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.INVISIBLE);
            } else {
                holder.addButton.setVisibility(View.INVISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);

            }
            // Fresh listeners capture this row's position and holder, replacing those left by the
            // row the view showed before.
            holder.addButton.setOnClickListener(new AddOrDeleteListener(position, holder));
            holder.deleteButton.setOnClickListener(new AddOrDeleteListener(position, holder));
        } else {
            holder.addButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        }

        // A new record is made for every bind and filled by getData for this market and contract;
        // the name shown is whatever the record's ContractName holds after that call.
        PbStockRecord record = new PbStockRecord();
        if (useQqData) {
            PbHQDataManager.getInstance().getHQData_QQ().getData(record, info.MarketID, info.ContractID, false);
        } else {
            PbHQDataManager.getInstance().getHQData_QHQQ().getData(record, info.MarketID, info.ContractID, false);
        }

        holder.nameText.setText(record.ContractName);

        return view;
    }

    /**
     * @ClassName: ViewHolder
     * @Description: 定义界面控件
     * @参数说明:
     */
    class ViewHolder {
        TextView nameText;
        ImageView addButton;
        ImageView deleteButton;
    }

    /**
     * @ClassName: AddOrDeleteListener
     * @Description: 点击添加或删除监听
     * @参数说明:
     */
    class AddOrDeleteListener implements View.OnClickListener {
        private int position;
        private ViewHolder holder;

        public AddOrDeleteListener(int position, ViewHolder holder) {
            super();
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (v == holder.addButton) {

                // The five fields are copied from the adapter's entry at this position into a new
                // PbCodeInfo.
                PbCodeInfo newCodeInfo = new PbCodeInfo(codeInfos.get(position).MarketID,
                        codeInfos.get(position).ContractID,
                        codeInfos.get(position).GroupOffset,
                        codeInfos.get(position).ContractName,
                        codeInfos.get(position).GroupFlag);
                // From here on, codeInfos means this local one-element list, not the adapter's
                // field.
                ArrayList<PbCodeInfo> codeInfos = new ArrayList<>(1);
                codeInfos.add(newCodeInfo);
                // Negative results show a message only for -1 (already present) and -2 (limit
                // reached); any other negative value is silent, and a non-negative value swaps the
                // buttons on this row.
                int addRet = PbSelfStockManager.getInstance().addSelfStock(-1,-1,"3",codeInfos);
                if (addRet < 0) {
                    if (addRet == -1) {
                        Toast.makeText(context, "自选已存在！", Toast.LENGTH_SHORT).show();
                    } else if (addRet == -2) {
                        Toast.makeText(context, "自选超过最大限制！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    holder.addButton.setVisibility(View.INVISIBLE);
                    holder.deleteButton.setVisibility(View.VISIBLE);

                    Toast.makeText(context, "添加到自选", Toast.LENGTH_SHORT).show();
                }


            } else if (v == holder.deleteButton) {

                // Scans the self-stock entries in index order and keeps the first one whose
                // ContractID matches ignoring case and whose MarketID is equal; null entries are
                // skipped.
                int iCount = PbSelfStockManager.getInstance().getSelfStockNum();
                int iDeleteIndex = -1;

                for (int i = 0; i < iCount; i++) {
                    PbCodeInfo selfStockInfoStock = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
                    if (selfStockInfoStock != null) {
                        if (codeInfos.get(position).ContractID.equalsIgnoreCase(selfStockInfoStock.ContractID)) {
                            if (codeInfos.get(position).MarketID == selfStockInfoStock.MarketID) {
                                iDeleteIndex = i;

                                break;
                            }
                        }
                    }
                }
                // iDeleteIndex is still -1 when no entry matched, and that index is passed on as
                // it is.
                PbCodeInfo info = PbSelfStockManager.getInstance().getSelfStockByIndex(iDeleteIndex);

                int istate = PbSelfStockManager.getInstance().delSelfStock(-1,-1,"3",info);
                // The buttons swap and the message shows only for a non-negative result; a
                // negative one leaves the row unchanged with no message.
                if (istate >= 0) {
                    holder.addButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.INVISIBLE);

                    Toast.makeText(context, "该自选已删除！", Toast.LENGTH_SHORT).show();

                }

            }

        }
    }
}
