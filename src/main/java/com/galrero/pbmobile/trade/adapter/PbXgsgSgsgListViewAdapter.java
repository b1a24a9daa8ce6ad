/*
 * Binds a JSONArray of JSONObjects to ListView rows, one row per element, and shows four values
 * from each object as text. Rows are recycled through a ViewHolder kept in the view's tag. Every
 * getView call rebinds all four fields from the element at that position.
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

public class PbXgsgSgsgListViewAdapter extends BaseAdapter
{
    private Context context;
    private Handler handler;
    private JSONArray dataArray;

     /**
      * The array is held by reference. Changes to it only reach the screen after
      * notifyDataSetChanged, because getCount and getView read it directly.
      */
     public PbXgsgSgsgListViewAdapter(Context context, JSONArray dataArray, Handler handler)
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
        // The layout is inflated and its views found only for a new row. A recycled row gets its
        // holder back from the tag.
        if(convertView == null)
        {
            holder = new ViewHolder();
            LayoutInflater mInflater = (LayoutInflater) context. getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.pb_gg_xgsg_sgsg_listview_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_xg_name);
            holder.codeText = (TextView) convertView.findViewById(R.id.tv_xg_code);
            holder.sgslText = (TextView) convertView.findViewById(R.id.tv_xg_sgsl);
            holder.maxslText = (TextView) convertView.findViewById(R.id.tv_xg_maxsl);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Elements have to be JSONObjects or the cast throws. There is no "--" fallback here:
        // getAsString returns null for an absent key, and TextView.setText(null) shows an empty
        // field.
        JSONObject jso = (JSONObject) dataArray.get(position);
        //代码名称
        holder.nameText.setText(jso.getAsString("513"));
        //代码
        holder.codeText.setText(jso.getAsString("512"));
        //申购/转债上限数量
        holder.sgslText.setText(jso.getAsString("563"));
        //单一证券账户申购上限数量
        holder.maxslText.setText(jso.getAsString("562"));

        return convertView;
    }

    /**
     * Cached views of one row, kept as the row's tag so rebinding skips findViewById.
     */
    class ViewHolder{
        View rowView;
        TextView nameText;
        TextView codeText;
        TextView sgslText;
        TextView maxslText;
        TextView unusedText;
        PbAutoScaleTextView scaleText;
    }
}
