/*
 * Backs a fast stock search list: getView shows a name and code for each entry of items, and
 * getFilter supplies a filter that searches allItems off the UI thread and copies the matches into
 * items. The filter refills a reusable buffer, hands a fresh copy of it through FilterResults, and
 * publishResults then clears and refills the current items list in place. When exactly one match
 * is published, message 100003 is sent to the handler.
 */
package com.galrero.pbmobile.trade.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbSearchManager;

import java.util.ArrayList;

/**
 * 快速搜索适配器
 */
public class PbFastSearchAdapter extends BaseAdapter implements Filterable
{

    private LayoutInflater inflater;

    private Context context;

    /**
     * Used by the filter to post a refresh for an empty prefix and to report a single match, so
     * the filter needs it non-null.
     */
    private Handler handler;
    /**
     * Full searchable list; only the filter reads it, through the reference captured when the
     * filter is first created.
     */
    private ArrayList<PbStockSearchDataItem> allItems;
    /**
     * List currently shown; publishResults clears and refills whatever list this field holds at
     * that moment.
     */
    private ArrayList<PbStockSearchDataItem> items;
    private ArrayFilter arrayFilter;

    /**
     * 构造函数
     *
     * @param context
     * @param items
     */
    public PbFastSearchAdapter(Context context, ArrayList<PbStockSearchDataItem> items, ArrayList<PbStockSearchDataItem> allItems, Handler handler)
    {
        this.items = items;
        this.allItems = allItems;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.handler = handler;
    }

    /**
     * Replaces the shown list without notifying; later filter results are written into this new
     * list.
     */
    public void setItems(ArrayList<PbStockSearchDataItem> items)
    {
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            synchronized (this)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_fast_search_listview_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.zq_fast_search_item_name); //名字
                holder.codeText = (TextView) convertView.findViewById(R.id.zq_fast_search_item_code); //代码
                convertView.setTag(holder);
            }
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Skips binding when the position is past the end, leaving the recycled row's old text in
        // place.
        if (position < items.size())
        {
            PbStockSearchDataItem item = items.get(position);
            holder.nameText.setText(item.name);
            String code;
            // Entries that match none of the four PbDataTools checks show extcode when it is
            // non-empty and otherwise code. Any entry that matches at least one check always shows
            // code.
            if (!PbDataTools.isOptionTypeA(item.market)
                    && !PbDataTools.isGroup20To33Or202Or205(item.market, item.groupFlag)
                    && !PbDataTools.isSpecialMarketOrGroup200(item.market, item.groupFlag)
                    && !PbDataTools.isGroup10Or120(item.market, item.groupFlag)
                    )
            {
                if (item.extcode != null && !item.extcode.isEmpty())
                {
                    code = item.extcode;
                }
                else
                {
                    code = item.code;
                }
            }
            else
            {
                code = item.code;
            }
            holder.codeText.setText(code);
        }

        return convertView;
    }

    class ViewHolder
    {

        TextView nameText;
        TextView codeText;

    }

    @Override
    public Filter getFilter()
    {
        // Created once on first request; later calls return the same filter, still bound to the
        // allItems given at construction.
        if (arrayFilter == null)
        {
            arrayFilter = new ArrayFilter(items, allItems);
        }
        return arrayFilter;
    }

    private class ArrayFilter extends Filter
    {
        private ArrayList<PbStockSearchDataItem> sourceItems;
        /**
         * Reused across runs: applyFilter clears and refills it, and performFiltering copies it
         * out.
         */
        private ArrayList<PbStockSearchDataItem> filteredItems = new ArrayList<PbStockSearchDataItem>();

        public ArrayFilter(ArrayList<PbStockSearchDataItem> list, ArrayList<PbStockSearchDataItem> allItems)
        {
            this.sourceItems = allItems;
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix)
        {
            FilterResults results = new FilterResults();
            // A null constraint yields null values, which publishResults treats as leaving items
            // unchanged.
            if (prefix == null)
            {
                results.values = null;
                results.count = 0;
            }
            else
            {
                String prefixString = prefix.toString();
                applyFilter(prefixString);
                synchronized (this)
                {
                    // A fresh copy is published, so the next run clearing filteredItems does not
                    // alter results already handed over.
                    ArrayList<PbStockSearchDataItem> newValues = new ArrayList<PbStockSearchDataItem>();
                    newValues.addAll(filteredItems);
                    results.values = newValues;
                    results.count = newValues.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            synchronized (this)
            {
                // With null values, items keeps its old contents but the list is still notified
                // below.
                if (results.values != null)
                {
                    ArrayList<PbStockSearchDataItem> newItems = (ArrayList<PbStockSearchDataItem>) results.values;
                    items.clear();
                    for (int i = 0; i < newItems.size(); ++i)
                    {
                        items.add(newItems.get(i));
                    }
                    // Exactly one match sends message 100003 with no payload.
                    if (items.size() == 1)
                    {
                        handler.sendEmptyMessage(100003);
                    }
                }
            }
            // An empty list invalidates the data set; any other size only signals a change.
            if (items.size() > 0)
            {
                notifyDataSetChanged();
            }
            else
            {
                notifyDataSetInvalidated();
            }
        }

        private void applyFilter(String prefix)
        {
            filteredItems.clear();
            // An empty prefix leaves filteredItems empty, so nothing matches.
            if (prefix.length() == 0)
            {
                // Told on the handler's (UI) thread, not on this worker thread.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        notifyDataSetChanged();
                    }
                });
            }
            else
            {
                // Without a source list the buffer stays empty, so no entries match.
                if (sourceItems != null)
                {
                    try
                    {
                        // This exact sentinel text copies the whole source list instead of
                        // searching.
                        if ("Usless Text For All Result{".equals(prefix))
                        {//特殊文本时返回全部数据
                            filteredItems.addAll(sourceItems);
                        }
                        else
                        {
                            // Otherwise matching is done by the shared PbSearchManager. If it
                            // throws InterruptedException, nothing is added and the result is
                            // empty.
                            filteredItems.addAll(PbSearchManager.getInstance().searchIn(prefix, sourceItems));
                        }
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
