/*
 * Shows one ListView row per JSONObject in a JSONArray, with five text fields, the last of which
 * can be computed. For each row, getView reads keys "508" and "487" and converts them to floats.
 * It shows key "133" as is when present, and otherwise shows the product of the two floats rounded
 * to two decimals. The row layout and view ids are the same ones PbXgsgPhListViewAdapter uses, and
 * rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 权证
 */

public class PbXgsgZqListViewAdapter extends BaseAdapter
{
    private Context context;
    private Handler handler;
    private JSONArray dataArray;

     /**
      * Keeps the array by reference; getCount and getView read it live, so changes need
      * notifyDataSetChanged.
      */
     public PbXgsgZqListViewAdapter(Context context, JSONArray dataArray, Handler handler)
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // Inflation and view lookup happen only for a new row; a recycled row reuses the holder
        // from its tag.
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

        // Each element must be a JSONObject or this cast throws ClassCastException.
        JSONObject jso = (JSONObject) dataArray.get(position);
        //申购单位权转换数量，表示单位股票可转换的权证份数
        float fSgdwqzhsl = PbSTD.StringToValue(jso.getAsString("508"));
        //申购价格
        float fSgjg = PbSTD.StringToValue(jso.getAsString("487"));
        //申购资金
        String strSgzj = jso.getAsString("133");
        // The two floats are used only in this fallback, when "133" is null or empty. For example,
        // "508" = "10" and "487" = "1.5" give 10 × 1.5 = 15, shown as "15.00". A present "133" is
        // shown unchanged.
        if (strSgzj == null || strSgzj.isEmpty())
        {
            float fSgzj = fSgdwqzhsl*fSgjg;
            strSgzj = String.format("%.2f",fSgzj);
        }
        holder.nameText.setText((jso.getAsString("513") == null) ? "--" : jso.getAsString("513"));
        holder.codeText.setText((jso.getAsString("512") == null) ? "--" : jso.getAsString("512"));
        // These fields show the raw strings of "508" and "487", not the parsed floats, so the
        // server's formatting is kept; an absent key shows "--". The fifth field needs no such
        // check, because strSgzj is either the read value or the formatted product.
        holder.priceText.setText((jso.getAsString("508") == null) ? "--" : jso.getAsString("508"));
        holder.volumeText.setText((jso.getAsString("487") == null) ? "--" : jso.getAsString("487"));
        holder.openText.setText(strSgzj);

        return convertView;
    }

    /**
     * Row views cached as the row's tag for reuse when the ListView recycles the row.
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
