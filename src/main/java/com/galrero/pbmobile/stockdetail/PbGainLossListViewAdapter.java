/*
 * Adapts a list of PbProfitRecord to ListView rows, each row showing a price, two percentages and
 * an amount in four text views. The list is kept by reference and can be replaced through
 * setRecords.
 */
package com.galrero.pbmobile.stockdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbProfitRecord;

import java.util.List;

public class PbGainLossListViewAdapter extends BaseAdapter {

    private Context context;

    private List<PbProfitRecord> records;

    public List<PbProfitRecord> getRecords() {
        return records;
    }

    public void setRecords(List<PbProfitRecord> records) {
        this.records = records;
    }

    public PbGainLossListViewAdapter(Context context, List<PbProfitRecord> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount()
    {
        // The list must be non-null; an empty list shows no rows.
        return records.size();
    }

    @Override
    public Object getItem(int position)
    {
        return records.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is simply its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.pb_hq_detail_gain_loss_listview_item, null);
        TextView tv1 = (TextView) view.findViewById(R.id.tv_gain_loss_analysis_tv1);
        TextView tv2 = (TextView) view.findViewById(R.id.tv_gain_loss_analysis_tv2);
        TextView tv3 = (TextView) view.findViewById(R.id.tv_gain_loss_analysis_tv3);
        TextView tv4 = (TextView) view.findViewById(R.id.tv_gain_loss_analysis_tv4);

        //设置数据
        PbProfitRecord record = records.get(position);

        // Price uses three decimals, so 12.5 becomes 12.500; String.format follows the default
        // locale's decimal separator.
        tv1.setText(String.format("%.3f", record.price));
        // syl is held as a fraction and scaled to percent, so 0.1234 becomes 12.34%; rate is shown
        // the same way below.
        tv2.setText(String.format("%.2f%s", record.syl * 100,"%"));
        tv3.setText(String.format("%.2f",record.sy));
        tv4.setText(String.format("%.2f%s", record.rate * 100, "%"));

        return view;
    }
}
