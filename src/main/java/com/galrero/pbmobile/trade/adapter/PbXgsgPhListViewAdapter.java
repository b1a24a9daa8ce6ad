/*
 * Fills a ListView from a JSONArray whose elements are JSONObjects keyed by numeric strings, and
 * shows five of each object's values as text in one row. getView inflates the row layout only when
 * the ListView has no recycled row to offer. It then keeps the five TextViews in a ViewHolder
 * stored as the row's tag, and on every call rebinds them from the object at the given position.
 * Any key that is absent shows as "--".
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbXgsgPhListViewAdapter extends BaseAdapter
{
    private Context context;
    private Handler handler;
    private JSONArray dataArray;

     /**
      * The array is kept by reference, not copied, and getCount and getView read it on every call.
      * If its contents change, notifyDataSetChanged has to run before the ListView asks for rows
      * again.
      */
     public PbXgsgPhListViewAdapter(Context context, JSONArray dataArray, Handler handler)
     {
         this.context = context;
         this.dataArray = dataArray;
         this.handler = handler;
     }

    @Override
    public int getCount()
    {
        return dataArray.size();
    }

    @Override
    public Object getItem(int position)
    {
        return dataArray.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Row ids are plain positions, so an id follows the slot and not the data in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // A null convertView means a fresh row, so the layout is inflated and its views are looked
        // up once. Otherwise the holder saved in the tag is reused and no findViewById runs.
        if(convertView == null)
        {
            holder = new ViewHolder();
            LayoutInflater mInflater = (LayoutInflater) context. getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.pb_gg_xgsg_zq_listview_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_xgsg_zq_name);
            holder.codeText = (TextView) convertView.findViewById(R.id.tv_qh_cj_code);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_qh_cj_price);
            holder.volumeText= (TextView) convertView.findViewById(R.id.tv_qh_xs);
            holder.openText= (TextView) convertView.findViewById(R.id.tv_qh_kp);


            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every element has to be a JSONObject or this cast throws ClassCastException. getAsString
        // returns null for an absent key, and the checks below turn that into "--". For example,
        // an object without "560" shows "--" in the price field.
        JSONObject jso = (JSONObject) dataArray.get(position);
        //权证简称
        holder.nameText.setText((jso.getAsString("513") == null) ? "--" : jso.getAsString("513"));
        //权证代码
        holder.codeText.setText((jso.getAsString("512") == null) ? "--" : jso.getAsString("512"));
        //配售价格
        holder.priceText.setText((jso.getAsString("560") == null) ? "--" : jso.getAsString("560"));
        //申购上限/转债配售比例
        holder.volumeText.setText((jso.getAsString("561") == null) ? "--" : jso.getAsString("561"));
        //转债最小申购股票数量
        holder.openText.setText((jso.getAsString("52") == null) ? "--" : jso.getAsString("52"));

        return convertView;
    }

    /**
     * Holds the looked-up child views of one row. It is stored as that row's tag so a recycled row
     * can be rebound directly.
     */
    class ViewHolder{
        View rowView;
        TextView nameText;
        TextView codeText;
        TextView priceText;
        TextView volumeText;
        TextView openText;
        PbAutoScaleTextView scaleText;
    }
}
