/*
 * Backs the notice ListView with the JSONArray from a 20005 reply. Each row shows the item's "234"
 * value as its title and its "243" value as its content, and an item's position doubles as its id.
 * Rows reuse convertView when the ListView passes one back.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * @Description: 风险测评|权限申请的列表记录在这
 */
public class PbEligibilityNotifyAdapter extends BaseAdapter {

    JSONArray notifyList;

    @Override
    public Object getItem(int position) {
        return getNotifyItem(position);
    }

    public PbEligibilityNotifyAdapter(@NonNull JSONArray notifyList) {
        this.notifyList = notifyList;
    }

    @Override
    public int getCount() {
        return notifyList.size();
    }

    public JSONObject getNotifyItem(int position) {
        // Each element is cast to JSONObject, so an entry that is not an object throws
        // ClassCastException.
        return (JSONObject) notifyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both TextViews are looked up again on every call, because no holder is cached on the
        // row.
        if (convertView == null)
            convertView = View.inflate(parent.getContext(), R.layout.pb_eligibility__activity_notify_item, null);
        TextView title = convertView.findViewById(R.id.pb_tv_notify_title);
        TextView content = convertView.findViewById(R.id.pb_tv_notify_content);
        String titleStr = getNotifyItem(position).getAsString("234");
        // Null or empty values are turned into "" before they are set.
        title.setText(TextUtils.isEmpty(titleStr) ? "" : titleStr);
        String contentStr = getNotifyItem(position).getAsString("243");
        content.setText(TextUtils.isEmpty(contentStr) ? "" : contentStr);
        return convertView;
    }
}
