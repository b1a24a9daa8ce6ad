/*
 * Shows a list of conditional-order rows in a dialog, each with its entrusted volume, stop-loss
 * price, stop-profit price, a status label and a modify button. Each item in items is a JSON
 * object whose "conditionValue" field holds a JSON string; that string is parsed on every bind,
 * and volume and prices are read from the parsed object. The status comes straight from the item's
 * flag1 and flag3. Each bind records these flags per position, so notifyIfFlagsChanged can compare
 * them with fresh data and redraw. Pressing modify posts a message with the row position to the
 * handler given at construction.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbZSZYDialogListViewAdapter extends BaseAdapter {
    private Handler handler = null;
    public JSONArray items = null;
    public Context context;
    /**
     * Flags last shown at each position, written by bindStatus and read by notifyIfFlagsChanged.
     * Entries are never removed, so after items shrinks, stale positions stay in the map.
     */
    private SparseArray<FlagBean> flagBeans;

    /**
     * Returns the parsed condition rather than the raw row, so it can be null for a row with no
     * "conditionValue".
     */
    public Object getItem(int position) {
        return getConditionItem(position);
    }

    public JSONArray getItems() {
        return items;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    public PbZSZYDialogListViewAdapter(Context context, JSONArray items, Handler handler) {
        this.context = context;
        this.items = items;
        this.handler = handler;
        flagBeans = new SparseArray<>();
    }

    @Override
    public int getCount() {

        return items.size();
    }

    /**
     * Parses the row's "conditionValue" string into a new JSONObject on each call. It returns null
     * when the row itself is null or the string is empty, and it does not cache the result.
     */
    public JSONObject getConditionItem(int position) {
        JSONObject newsObj = (JSONObject) items.get(position);
        String conditionValue;
        if (newsObj != null) {
            conditionValue = newsObj.getAsString("conditionValue");
        } else {
            conditionValue = "";
        }
        if (!TextUtils.isEmpty(conditionValue)) {
            return (JSONObject) JSONValue.parse(conditionValue);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A recycled row reuses its holder; text views are cleared before a value is set, so a
        // recycled row does not keep the volume or prices of the row it showed before.
        if (convertView == null) {
            synchronized (this) {
                vh = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.pb_zszy_dialog_item, null);
                vh.volumeView = (TextView) convertView.findViewById(R.id.tv_shuliang_value);
                vh.stopLossView = (TextView) convertView.findViewById(R.id.tv_zhisunjia_value);
                vh.stopProfitView = (TextView) convertView.findViewById(R.id.tv_zhiyingjia_value);
                vh.statusView = (TextView) convertView.findViewById(R.id.tv_zhuangtai_value);
                vh.modifyButton = (Button) convertView.findViewById(R.id.btn_modify);
                convertView.setTag(vh);
            }
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        JSONObject conditionByJSONObject = getConditionItem(position);
        // 委托数量
        bindVolume(vh, conditionByJSONObject);
        // 止损价,止盈价
        bindStopPrices(vh, conditionByJSONObject);
        // 状态栏
        bindStatus(vh, position);

        vh.modifyButton.setOnClickListener(new BtnListener(position, vh));
        return convertView;
    }

    /**
     * Picks the label and colour from the flag1/flag3 pair. For example, flag1 "4" with flag3 "22"
     * matches the second branch, giving "运行" in pb_color3. A pair that matches no branch leaves an
     * empty label in pb_color1. The flags are recorded even then.
     */
    private void bindStatus(ViewHolder vh, int position) {
        JSONObject item = (JSONObject) items.get(position);
        String flag1 = item.getAsString("flag1");
        String flag3 = item.getAsString("flag3");
        String status = "";
        int colorId = R.color.pb_color1;
        if (TextUtils.isEmpty(flag3) && "1".equals(flag1)
                || "23".equals(flag3) && "4".equals(flag1)
                || "22".equals(flag3) && "3".equals(flag1)) {
            status = "正在申报";
            colorId = R.color.pb_color1;
        } else if ("21".equals(flag3) && "1".equals(flag1)
                || "22".equals(flag3) && "4".equals(flag1)
                || "22".equals(flag3) && "1".equals(flag1)) {
            status = "运行";
            colorId = R.color.pb_color3;
        } else if ("23".equals(flag3) && "3".equals(flag1)) {
            status = "暂停";
            colorId = R.color.pb_color1;
        } else if ("26".equals(flag3) || "27".equals(flag3) || "28".equals(flag3)) {
            status = "异常";
            colorId = R.color.pb_color2;
        } else if ("24".equals(flag3) || "25".equals(flag3)) {
            status = "已触发";
            colorId = R.color.pb_color1;
        }
        // Stored before the views are set, so every row that has been bound has an entry.
        // notifyIfFlagsChanged relies on this count matching getCount.
        flagBeans.put(position, new FlagBean(flag1, flag3));
        vh.statusView.setTextColor(context.getResources().getColor(colorId));
        vh.statusView.setText(status);
    }

    private void bindStopPrices(ViewHolder vh,
                                JSONObject conditionByJSONObject) {
        vh.stopLossView.setText("");
        vh.stopProfitView.setText("");
        if (conditionByJSONObject != null) {
            JSONArray releateFields = (JSONArray) conditionByJSONObject
                    .get("ConditionList");
            if (releateFields != null) {
                // Only the first condition entry is shown. An empty ConditionList makes get(0)
                // throw; a missing price key leaves that field empty.
                JSONObject object = (JSONObject) releateFields.get(0);
                if (object != null) {
                    JSONObject positionStop = (JSONObject) object.get("PositionStop");
                    if (positionStop != null) {
                        String stopLossPriceString = positionStop
                                .getAsString("StopLossPrice");
                        if (!TextUtils.isEmpty(stopLossPriceString)) {
                            vh.stopLossView.setText(stopLossPriceString.trim());
                        }
                        String stopProfitPriceString = positionStop
                                .getAsString("StopProfitPrice");
                        if (!TextUtils.isEmpty(stopProfitPriceString)) {
                            vh.stopProfitView.setText(stopProfitPriceString.trim());
                        }
                    }

                }
            }
        }
    }

    /**
     * Works like bindStopPrices: only the first AttachObject entry is read, and an empty array
     * makes get(0) throw. Volume is shown through toString, so a numeric value is displayed as it
     * was parsed.
     */
    private void bindVolume(ViewHolder vh, JSONObject conditionByJSONObject) {
        vh.volumeView.setText("");
        if (conditionByJSONObject != null) {
            JSONArray attachObjects = (JSONArray) conditionByJSONObject.get("AttachObject");
            if (attachObjects != null) {
                JSONObject object = (JSONObject) attachObjects.get(0);
                if (object != null) {
                    Object volumeObj = object.get("Volume");
                    if (volumeObj != null) {
                        vh.volumeView.setText(volumeObj.toString());
                    }
                }
            }
        }
    }

    public static class ViewHolder {

        private TextView volumeView;        //委托量
        private TextView stopLossView;      //止损价
        private TextView stopProfitView;    //止盈价
        private TextView statusView;        //状态
        private Button modifyButton;        //修改

    }

    /**
     * Checks nothing until every position has been bound, meaning the recorded count equals
     * getCount. conditionList is compared by index with the recorded flags. The loop stops at the
     * first null entry, and positions with no record are skipped.
     */
    public void notifyIfFlagsChanged(JSONArray conditionList) {
        if (flagBeans == null || flagBeans.size() <= 0) {
            return;
        }
        // A nonzero result means the number of recorded positions equals the row count. Any other
        // result leaves the method at once.
        int i = getCount() == flagBeans.size() ? 1 : 0;
        if (i == 0) {
            return;
        }
        for (int j = 0; j < conditionList.size(); j++) {
            JSONObject object = (JSONObject) conditionList.get(j);
            if (object == null) {
                return;
            }
            String status1 = object.getAsString("flag1");
            String status3 = object.getAsString("flag3");
            FlagBean flagBean = flagBeans.get(j);
            if (flagBean == null) {
                continue;
            }
            String oldStatus1 = flagBean.flag1;
            String oldStatus3 = flagBean.flag3;
            // A row whose stored flag1 or flag3 was empty never triggers a redraw, even if the new
            // data fills it in.
            if (!TextUtils.isEmpty(oldStatus1) && !TextUtils.isEmpty(oldStatus3)) {
                if (!oldStatus1.equals(status1) || !oldStatus3.equals(status3)) {
                    // May run several times in one pass, once for each changed row. The redraw
                    // reads items, not conditionList, so items must already hold the new flags for
                    // the labels to change.
                    notifyDataSetChanged();
                }
            }

        }
    }

    public static class FlagBean {
        public String flag1;
        public String flag3;

        public FlagBean(String flag1, String flag3) {
            this.flag1 = flag1;
            this.flag3 = flag3;
        }
    }

    /**
     * Built anew on every bind, so the position it holds always matches the row currently shown in
     * that recycled view.
     */
    class BtnListener implements View.OnClickListener {
        private ViewHolder holder;
        private int position;

        public BtnListener(int position, ViewHolder holder) {
            this.position = position;
            this.holder = holder;

        }

        @Override
        public void onClick(View v) {
            if (v == holder.modifyButton) {
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    // The receiver tells this click apart by what and finds the row in arg1.
                    // Nothing else is sent.
                    msg.what = 100007;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            }
        }

    }
}
