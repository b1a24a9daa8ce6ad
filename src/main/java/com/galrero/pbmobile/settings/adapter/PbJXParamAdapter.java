package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.PbJXParam;

import java.util.List;

public class PbJXParamAdapter extends BaseAdapter
{
    // 上下文
    private Context context;
    // 数据
    private List<PbJXParam> params;
    // 动态布局映射
    private LayoutInflater inflater;
    // 可编辑文本框当前选择项 = position
    private Integer selectedPosition = -1;

    public PbJXParamAdapter(Context context, List<PbJXParam> params)
    {
        super();
        this.context = context;
        this.params = params;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount()
    {
        return params.size();
    }

    @Override
    public Object getItem(int position)
    {
        return params.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * 更新均线天数，空串按0处理
     * 
     * @param position 行位置
     * @param days 天数
     */
    public void updateParamValue(int position, String days)
    {
        // An empty string is stored as "0" so the value is never blank. Other text is stored as
        // given.
        if ("".equalsIgnoreCase(days))
        {
            days = "0";
        }
        params.get(position).setValue(days);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            synchronized (this)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_jx_param_listview_item, null);

                holder.nameText = (TextView) convertView.findViewById(R.id.tv_average_line_name);
                holder.daysEdit = (EditText) convertView.findViewById(R.id.et_average_line_days);
                holder.riText = (TextView) convertView.findViewById(R.id.tv_average_line_ri);
                // 将 position 保存在 EditText 的 tag 中，以便在 TextWatcher 判断当前是哪一行
                // 避免重用时导致的混乱显示的问题
                holder.daysEdit.setTag(position);
                holder.daysEdit.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {

                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_UP:
                                // Records the row the user touched, so that after rows are
                                // recycled focus goes back to that row only.
                                selectedPosition = (Integer) v.getTag();
                                break;

                        }
                        // Returning false lets the EditText still handle the touch and show its
                        // cursor and keyboard.
                        return false;
                    }
                });

                // Each inflated view gets only one watcher. It reads the row from the tag rather
                // than keeping a fixed position, because the view is reused for other rows.
                class DaysTextWatcher implements TextWatcher
                {

                    private ViewHolder holder;

                    public DaysTextWatcher(ViewHolder holder)
                    {
                        super();
                        this.holder = holder;
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {
                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {
                        // 行位置随复用变化，须从 EditText 的 tag 中读取
                        int position = (Integer) holder.daysEdit.getTag();
                        updateParamValue(position, s.toString().trim());
                    }
                }

                holder.daysEdit.addTextChangedListener(new DaysTextWatcher(holder));
                convertView.setTag(holder);
            }
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();

            // A reused view must get its new row tag before the setText below. Otherwise the
            // watcher would write this row's value into the row the view showed before.
            holder.daysEdit.setTag(position);
        }

        PbJXParam param = params.get(position);

        holder.nameText.setText(param.getKey());
        // setText fires the watcher, which writes the same value back into this row.
        holder.daysEdit.setText(param.getValue());
        // Focus is cleared on every row so that only the selected row takes it below.
        holder.daysEdit.clearFocus();
        if (selectedPosition != -1 && selectedPosition == position)

        {

            // 如果当前的行就是最后一次选择的行 // 单独请求焦点
            holder.daysEdit.requestFocus();
            // 调整光标到文本末尾
            holder.daysEdit.setSelection(param.getValue().length());

        }

        holder.riText.setText(param.getExtra());
        return convertView;
    }

    class ViewHolder
    {
        TextView nameText;
        EditText daysEdit;
        TextView riText;
    }
}
