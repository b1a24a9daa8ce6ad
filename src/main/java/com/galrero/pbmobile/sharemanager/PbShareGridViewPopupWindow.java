/*
 * Shows the share platforms as a grid in a popup that fills its window and runs whichever one is
 * tapped. Each cell's icon and label come from the PbShareDataInterface returned by that share's
 * getData. A tap dismisses the popup, calls share on the tapped entry, and then reports that entry
 * and its key to the optional onItemClick listener. Tapping the pb_fl_share_pop view also
 * dismisses the popup. The adapter reads the constructor's list directly, so refresh redraws
 * whatever that list holds at that moment.
 */
package com.galrero.pbmobile.sharemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.List;

/**
 * 分享的弹出框
 */
public class PbShareGridViewPopupWindow extends PopupWindow{

    public interface onItemClick {
        /**
         * 提供分享的点击回调接口
         * @param pbShare PbShareInterface实现类
         * @param key 提供对应的key，便于区分不同的分享平台
         */
        void onShare(PbShareInterface pbShare, String key);
    }
    /**
     * 提供设置回调接口的方法
     * @param listener
     */
    public void setItemClickListener(onItemClick listener) {
        // A null listener is ignored, so this method cannot clear a listener that is already set.
        if (listener != null){
            this.listener = listener;
        }
    }
    private final GridViewAdapter adapter;
    public PbShareGridViewPopupWindow(final List<PbShareInterface> shares, Context context) {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.pbshare_popupwindow, null);
        GridView gridview = view.findViewById(R.id.gridview);
        //设置隐藏
        view.findViewById(R.id.pb_fl_share_pop).setOnClickListener(v -> {
            dismiss();
        });
        adapter = new GridViewAdapter(shares);
        gridview.setAdapter(adapter);
        //设置平台的数目
        gridview.setNumColumns(shares.size() <= 3 ? shares.size() : 3);
        gridview.setVerticalScrollBarEnabled(false);
        //设置顶部和底部 拉伸到空的部分变为透明
        gridview.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        //设置点击事件
        gridview.setOnItemClickListener((parent, view1, position, id) -> {
            //进行消失
            dismiss();
            //进行回调，重要
            shares.get(position).share();
            if (listener != null) {
                // Every entry must return a PbShareDataInterface from getData, or this cast throws
                // ClassCastException. share has already run by the time the listener hears of the
                // tap.
                listener.onShare(shares.get(position), ((PbShareDataInterface) shares.get(position).getData()).getKey());
            }
        });
        //设置动画
        this.setAnimationStyle(R.style.PbSearchDialogAnimation);
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
    }

    /**
     * 刷新
     */
    public void refresh() {
        // Redraws from the list held by reference, picking up entries added or removed since the
        // last draw.
        adapter.notifyDataSetChanged();
    }
    /**
     * 用于平台点击事件的回调
     */
    onItemClick listener;

    /**
     * 自定义adapter
     */
    private static class GridViewAdapter extends BaseAdapter {
        private List<PbShareInterface> shares;

        @Override
        public Object getItem(int position) {
            // Returns the share's data bean, not the PbShareInterface itself.
            return getShareData(position);
        }

        public GridViewAdapter(List<PbShareInterface> shares) {
            this.shares = shares;
        }

        public int getCount() {
            return shares.size();
        }

        public PbShareDataInterface getShareData(int position) {
            return (PbShareDataInterface) shares.get(position).getData();
        }


        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a cell only when there is no recycled view. The icon is set as the background
         * of iv_image, and the label comes from the same data bean.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            PbShareDataInterface psdi = getShareData(position);
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.pbshare_grid_item, null);
            }
            convertView.findViewById(R.id.iv_image).setBackgroundResource(psdi.getIconRes());
            ((TextView) convertView.findViewById(R.id.tv_text)).setText(psdi.getLabel());
            return convertView;
        }
    }

}
