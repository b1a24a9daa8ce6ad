/*
 * Works like the futures-and-options header page but on PbGlobalData's getQHTitleSettingArray_DZ
 * lists, keeping at least three checked headers. initView hides fixed entries and lays out one
 * shared list as checked headers, a label row with an empty id, then headers not yet current.
 * DragAdapter.checkedCount marks the end of the checked block. The add and delete buttons, the
 * drop listener and the remove listener move rows across the label and keep that count in step. On
 * pause a background thread saves the fixed headers followed by the checked rows to
 * PbQHTitleSetting.xml.
 */
package com.galrero.pbmobile.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.dslv.PbDragSortListView;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public class PbQHTitleSettingFragment extends PbBaseFragment {

    /**
     * Label row text; drop() ignores any row with this name, so the label cannot be dragged.
     */
    private static String addHeadLabel = "可添加抬头";

    private View rootView;
    private ListView listView;
    private PbDragSortListView dragListView;
    private DragAdapter dragAdapter;
    /**
     * currentSettings holds the saved headers including fixed ones, allTitleSettings every
     * available header, and displaySettings the list the adapter edits in place; draggableSettings
     * only provides the starting checkedCount.
     */
    private ArrayList<PbMyTitleSetting> currentSettings, pendingSettings, allTitleSettings, draggableSettings, displaySettings;
    /**
     * Instance field, so each instance of this fragment tracks its own save; set once a save
     * thread starts, cleared by onResume() and initView().
     */
    public boolean saveStarted = false;

    /**
     * Ignores messages rejected by preHandleMessage; the host activity must be a PbBaseActivity
     * for the cast to succeed.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data != null) {
                if (!preHandleMessage(msg)) {
                    return;
                }

                int reservId = data.getInt("reservId");
                int functionNo = data.getInt("functionNO");
                JSONObject jData = (JSONObject) data.getSerializable("jData");
                switch (msg.what) {
                    case 1002:
                        // 功能号56005的应答弹出提示窗口
                        if (functionNo == 56005) {
                            ((PbBaseActivity) activity).processPopWindow(jData
                                    , reservId);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public View createContentView() {
        // initDragList finds dslvList inside rootView, so this inflation must come before
        // initView.
        rootView = LayoutInflater.from(activity).inflate(R.layout.pb_my_title_setting_qh, null);
        return rootView;
    }

    @Override
    public void initView() {
        // Re-entering the page re-arms the save so the next onPause() writes the list again.
        saveStarted = false;

        currentSettings = PbGlobalData.getInstance().getQHTitleSettingArray_DZ();
        allTitleSettings = PbGlobalData.getInstance().getQHTitleSettingArray_DZ_ALL();

        draggableSettings = new ArrayList<>();
        displaySettings = new ArrayList<>();
        // Fixed headers stay out of the list, so they cannot be moved or removed, and the save
        // adds them back in front. Only non-fixed entries count toward checkedCount.
        for(int i = 0; i < currentSettings.size(); i++) {
            PbMyTitleSetting item = currentSettings.get(i);
            if(!item.isFixed) {
                item.isChecked = true;
                draggableSettings.add(item);
                displaySettings.add(item);
            }
        }

        // The empty id is this row's marker: no buttons in getView, never counted by the remove
        // listener, skipped when saving. It sits at index draggableSettings.size().
        PbMyTitleSetting addHeadItem = new PbMyTitleSetting();
        addHeadItem.name = addHeadLabel;
        addHeadItem.id = "";
        displaySettings.add(addHeadItem);

        // Entries whose id matches no current header, fixed or not, go after the label unchecked.
        // Example: 6 non-fixed current headers among 9 entries give checked rows 0 to 5, the label
        // at 6, and 3 addable rows at 7 to 9.
        for(int i = 0; i < allTitleSettings.size(); i++) {
            PbMyTitleSetting item = allTitleSettings.get(i);
            boolean canBeAdded = true;
            for(int j = 0; j < currentSettings.size(); j++) {
                PbMyTitleSetting oldItem = currentSettings.get(j);
                if(oldItem.id.equals(item.id)) {
                    canBeAdded = false;
                    break;
                }
            }
            if(canBeAdded) {
                item.isChecked = false;
                displaySettings.add(item);
            }
        }

        initDragList();
    }

    private void initDragList() {
        dragListView = (PbDragSortListView) rootView.findViewById(R.id.dslvList);
        dragListView.setDropListener(dropListener);
        dragListView.setRemoveListener(removeListener);
        // checkedCount begins as the label's index and must keep matching it after every move.
        dragAdapter = new DragAdapter(activity, displaySettings, draggableSettings.size());
        dragListView.setAdapter(dragAdapter);
        dragListView.setDragEnabled(true);
        dragListView.setClickable(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Becoming visible again rebuilds all lists and the adapter from PbGlobalData.
        if (hidden == false) {
            this.initView();
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the first onPause() after onResume() starts a save thread.
        if(!saveStarted) {
            startPageMonitor();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        saveStarted = false;
    }

    public void startPageMonitor() {
        // The flag is raised right after the thread starts, before the save has finished.
        if(!saveStarted) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<PbMyTitleSetting> settings = new ArrayList<PbMyTitleSetting>();
                    for (PbMyTitleSetting fixedTitle : currentSettings) {//固定的抬头不在列表中，保存时排在最前
                        if (fixedTitle.isFixed) {
                            settings.add(fixedTitle);
                        }
                    }
                    // Checked rows are the ones above the label; the empty-id test keeps the label
                    // out.
                    for(int i = 0; i < dragAdapter.getCount(); i++) {
                        PbMyTitleSetting item = (PbMyTitleSetting) dragAdapter.getItem(i);
                        if(item.isChecked && !item.id.isEmpty()) {
                            settings.add(item);
                        }
                    }
                    PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbQHTitleSetting.xml", settings);

                }
            }).start();
            saveStarted = true;
        }
    }

    /**
     * Backed directly by displaySettings; checked rows occupy 0..checkedCount-1, the label sits at
     * checkedCount, and unchecked rows follow.
     */
    public class DragAdapter extends BaseAdapter{

        // 定义Context对象,负责获取我们整个应用程序的资讯
        private Context context;

        // datalist数据源,用以保存抬头数据
        ArrayList<PbMyTitleSetting> items;
        // 记录已经选中的抬头数量
        public int checkedCount= 0;


        // 定义一个构造器
        public DragAdapter(Context context, ArrayList<PbMyTitleSetting> items, int checkedCount){
            this.context = context;
            this.items = items;
            this.checkedCount = checkedCount;
        }


        // 重写getCount()方法，用以获取items数据集合的数量
        @Override
        public int getCount() {
            return items.size();
        }

        // 重写getItem(int pos)方法，用以返回指定下标的对象
        @Override
        public Object getItem(int pos) {
            return items.get(pos);
        }

        // 重写getItemId方法，返回指定下标对象的id
        @Override
        public long getItemId(int pos) {
            return pos;
        }

        // 删除指定位置的对象
        public void removeItem(int position){
            items.remove(position);
            notifyDataSetChanged();
        }

        // 在指定位置插入对象
        public void insertItem(PbMyTitleSetting item,int position){
            try {
                // An out-of-range position makes add throw; the catch ignores it and skips the
                // refresh.
                items.add(position, item);
                notifyDataSetChanged();
            } catch (Exception err) {

            }
        }

        // 重写getView(int pos,View convertView,ViewGroup parent)方法,
        @SuppressLint("NewApi")
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            final PbMyTitleSetting item = (PbMyTitleSetting) getItem(pos);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.pb_my_title_setting_qh_item_drag, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.headEditActivity_text);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.click_delete);
                holder.dragView = (ImageView) convertView.findViewById(R.id.drag_handle);
                holder.addView = (ImageView) convertView.findViewById(R.id.click_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(item.name);
            // Each branch sets all three buttons so a recycled row shows only this row's state.
            if(item.id.isEmpty()){
                holder.deleteView.setVisibility(View.GONE);
                holder.dragView.setVisibility(View.GONE);
                holder.addView.setVisibility(View.GONE);
            } else if (item.isChecked)	{
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.dragView.setVisibility(View.VISIBLE);
                holder.addView.setVisibility(View.GONE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
                holder.dragView.setVisibility(View.VISIBLE);
                holder.addView.setVisibility(View.VISIBLE);
            }

            // Positions go stale after moves, so fresh listeners are attached on every bind;
            // notifyDataSetChanged after each move triggers that rebind.
            holder.addView.setOnClickListener(new AddClickListener(pos, holder));
            holder.deleteView.setOnClickListener(new AddClickListener(pos, holder));
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            ImageView deleteView;
            ImageView dragView;
            ImageView addView;
        }

        class AddClickListener implements View.OnClickListener{
            private int position;

            private ViewHolder holder;
            public AddClickListener(int position,ViewHolder holder){
                this.position = position;
                this.holder = holder;
            }
            @Override
            public void onClick(View v) {
                if(v == holder.addView) {
                    if(items != null) {
                        // Example: checkedCount 4, label at 4, tap add on row 6: row reinserted at
                        // 4, label moves to 5, checkedCount becomes 5.
                        int dataCount = getCount();
                        if (position < dataCount) {
                            PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);
                            item.isChecked = true;
                            dragAdapter.removeItem(position);
                            dragAdapter.insertItem(item, checkedCount);
                            checkedCount++;
                        }
                    }
                } else if (v == holder.deleteView) {
                    // With checkedCount 3 the test reads 2 < 3, so the last three checked headers
                    // cannot be deleted.
                    if(checkedCount - 1 < 3) {
                        Toast.makeText(activity, "请至少保留三个抬头！",Toast.LENGTH_LONG).show();
                    } else {
                        if(items != null){
                            int dataCount = getCount();
                            if (position < dataCount) {
                                // Example: checkedCount 5, delete row 1: label shifts to 4, count
                                // becomes 4, row reinserted at 5 just below the label.
                                PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);
                                item.isChecked = false;
                                dragAdapter.removeItem(position);
                                checkedCount--;
                                dragAdapter.insertItem(item, checkedCount + 1);
                            }
                        }
                    }
                }
            }
        }
    }

    private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                PbMyTitleSetting item = (PbMyTitleSetting) dragAdapter.getItem(from);
                if(!item.name.equals(addHeadLabel)) {
                    // Moving a checked row onto or past the label unchecks it; the check refuses
                    // this once only three remain.
                    if (to >= dragAdapter.checkedCount && item.isChecked) {
                        if (dragAdapter.checkedCount - 1 <= 2) {
                            Toast.makeText(activity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
                            return;
                        }
                        item.isChecked = false;
                        dragAdapter.checkedCount --;
                    } else if (to <= dragAdapter.checkedCount && !item.isChecked) {
                        item.isChecked = true;
                        dragAdapter.checkedCount ++;
                    } else if (from == dragAdapter.checkedCount) {
                        return;
                    }
                    // The index to is applied after the dragged row has been removed.
                    dragAdapter.removeItem(from);
                    dragAdapter.insertItem(item, to);
                }
            }
        }
    };

    private PbDragSortListView.RemoveListener removeListener =
            new PbDragSortListView.RemoveListener() {
                @Override
                public void remove(int position) {
                    // Swiping a checked row away lowers checkedCount, keeping at least three headers.
                    PbMyTitleSetting item = (PbMyTitleSetting) dragAdapter.getItem(position);
                    // The label and unchecked rows are removed outright without changing
                    // checkedCount.
                    if (item.isChecked && !item.id.isEmpty()) {
                        if (dragAdapter.checkedCount - 1 < 3) {
                            Toast.makeText(activity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
                            // Redraws the unchanged rows after refusing the swipe.
                            dragAdapter.notifyDataSetChanged();
                            return;
                        }
                        dragAdapter.checkedCount--;
                    }
                    dragAdapter.removeItem(position);
                }
            };

}
