/*
 * Lets the user choose and order the stock header titles with a drag-sort list. initView reads the
 * saved titles and the full title list from the PbGlobalData singleton. It builds one list: the
 * chosen non-fixed titles, then an add-row marker with an empty id, then every title not yet
 * chosen. The drop and remove listeners and the row buttons edit that list in place and keep
 * DragAdapter.checkedCount equal to the number of chosen rows, which is also the marker's index.
 * When the page pauses, startPageMonitor writes the fixed titles and then the chosen rows to
 * PbStockAloneTitleSetting.xml on a background thread, and the saving flag limits this to one save
 * per resume.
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

//设置 - 我的抬头设置 - 股票
public class PbGPTitleSettingFragment extends PbBaseFragment {
    private View rootView;
    private ListView listView;
    private DragAdapter dragAdapter;
    private PbDragSortListView dragListView;
    private ArrayList<PbMyTitleSetting> gpSettings;//抬头设置
    private ArrayList<PbMyTitleSetting> pendingSettings;
    private ArrayList<PbMyTitleSetting> allSettings;//所有可选的抬头
    /**
     * Only the size of this list is read, to seed the adapter's checkedCount.
     */
    private ArrayList<PbMyTitleSetting> checkedSettings;//已选择的抬头(集合个数为几个不确定，固定数量的抬头没有)
    private ArrayList<PbMyTitleSetting> displaySettings;//用于便于管理的所有选项的数据集合
    /**
     * Set true once a save thread has been started, and cleared by initView and onResume, so each
     * pause starts at most one save.
     */
    public  boolean saving = false;
    /**
     * The drop listener recognises the marker row by this name, while getView and the save loop
     * recognise it by its empty id.
     */
    private static String addLabel = "可添加抬头";//用做区分添加按钮和普通选项的显示内容，详见displaySettings集合

    @Override
    public View createContentView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.pb_my_title_setting_qh, null);
        return rootView;
    }

    /**
     * Rebuilds displaySettings from the global data on every call, so unsaved changes are
     * discarded; it sets isChecked on the shared setting objects themselves. Example: saved
     * [F(fixed), A, B, C] and all [F, A, B, C, D, E] give [A, B, C, marker, D, E] with
     * checkedCount 3.
     */
    @Override

    public void initView() {
        saving = false;
        gpSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ(); //抬头设置集合(includeFixed)
        allSettings = PbGlobalData.getInstance().getGPTitleSettingArray_DZ_ALL();//所有选项单列集合
        checkedSettings = new ArrayList<PbMyTitleSetting>(); //初始化自定义选择抬头集合
        displaySettings = new ArrayList<PbMyTitleSetting>(); //初始化显示在列表中的选项集合
        for (int i = 0; i < gpSettings.size(); i++) {//用已经设置好的抬头给已选抬头集合赋值
            PbMyTitleSetting gpMyTitleSetting = gpSettings.get(i);
            // Fixed titles are kept off the list; the save step puts them back ahead of the chosen
            // rows.
            if (!gpMyTitleSetting.isFixed) {
                gpMyTitleSetting.isChecked = true;
                checkedSettings.add(gpMyTitleSetting);
                displaySettings.add(gpMyTitleSetting);
            }
        }
        PbMyTitleSetting addButton = new PbMyTitleSetting();//制造一个添加按钮
        addButton.name = addLabel;
        addButton.id = "";//空id，区分该对象是添加按钮
        // The marker lands at index checkedSettings.size(), the boundary between chosen and
        // unchosen rows.
        displaySettings.add(addButton);//添加按钮放在已选项末尾
        //遍历所有选项，添加未选的
        for (int i = 0; i < allSettings.size(); i++) {
            PbMyTitleSetting tempAll = allSettings.get(i);
            boolean needCommit = true;
            // The match runs against gpSettings including fixed entries, so a fixed title never
            // shows up among the unchosen rows either.
            for (int j = 0; j < gpSettings.size(); j++) {
                PbMyTitleSetting gp = gpSettings.get(j);
                if (gp.id.equals(tempAll.id)) {
                    //已选中
                    needCommit = false;
                    break;
                }
            }
            if (needCommit) {
                tempAll.isChecked = false;
                displaySettings.add(tempAll);//将未选择的抬头设置加入显示列表
            }
        }
        //初始化DSLV
        initList();
    }

    //初始化DSLV
    private void initList() {
        dragListView = (PbDragSortListView) rootView.findViewById(R.id.dslvList);
        // Both listeners are field initialisers, so they already exist when initList runs.
        dragListView.setDropListener(onDrop);
        dragListView.setRemoveListener(onRemove);

        // The adapter holds displaySettings itself, so removeAt and insertAt change the list that
        // the save thread later reads.
        dragAdapter = new DragAdapter(activity, displaySettings, checkedSettings.size());   // dslv列表适配器将数据源displaySettings提供出去
        dragListView.setAdapter(dragAdapter);
        dragListView.setDragEnabled(true);
        dragListView.setClickable(false);
    }

    //拖动时的处理interface
    private PbDragSortListView.DropListener onDrop =
            new PbDragSortListView.DropListener() {
                // Decides from the target and checkedCount whether a drag changes a row's chosen
                // state, updates the count, then moves the row by removing at from and inserting
                // at to, with to read as an index into the shortened list. Example with
                // checkedCount 4 (chosen 0-3, marker at 4): an unchosen row dragged from 6 to 2
                // becomes chosen, the count becomes 5, and the marker ends at 5.
                @Override
                public void drop(int from, int to) {
                    if (from != to) {//前后位置不一样，说明发生拖动而不是点击操作
                        PbMyTitleSetting item = (PbMyTitleSetting) dragAdapter.getItem(from);
                        // The marker row cannot be dragged.
                        if (item.name.equals(addLabel)) {
                            return;
                        } else {
                            // This branch covers drops inside the chosen area and any drop of an
                            // unchosen row; the else branch is a chosen row dropped at or below
                            // the marker.
                            if (to < dragAdapter.checkedCount || !item.isChecked) {
                                // A target equal to checkedCount is allowed because, once a row
                                // below is removed, that index is the marker's, so the row lands
                                // just above it.
                                if (to <= dragAdapter.checkedCount && !item.isChecked) {
                                    //未选项拖动至已选区域
                                    item.isChecked = true;
                                    dragAdapter.checkedCount++;
                                } else {
                                    //from == checkedCount == addItem的位置，点击可添加项或者拖动添加项删除可添加项
                                    if (from == dragAdapter.checkedCount) {
                                        return;
                                    }
                                }
                            } else {
                                //已选项拖动至未选区域，至少保留三个抬头
                                if (dragAdapter.checkedCount - 1 > 2) {
                                    item.isChecked = false;
                                    dragAdapter.checkedCount--;
                                }else {
                                    Toast.makeText(activity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                            // State and count are updated first, so the redraw triggered by
                            // removeAt and insertAt shows the new buttons.
                            dragAdapter.removeAt(from);
                            dragAdapter.insertAt(item, to);
                        }
                    }
                }
            };
    //删除
    private PbDragSortListView.RemoveListener onRemove =
            new PbDragSortListView.RemoveListener() {
                // A chosen row may be removed only while four or more are chosen; otherwise the
                // toast is shown and notifyDataSetChanged redraws the rows from the unchanged
                // data. An unchosen row is removed without touching checkedCount and leaves the
                // list entirely instead of staying as an unchosen option.
                @Override
                public void remove(int which) {
                    PbMyTitleSetting item = (PbMyTitleSetting) dragAdapter.getItem(which);
                    if (item.isChecked) {
                        if (dragAdapter.checkedCount - 1 < 3) {
                            Toast.makeText(activity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
                            dragAdapter.notifyDataSetChanged();
                            return;
                        }
                        dragAdapter.checkedCount--;
                    }
                    dragAdapter.removeAt(which);
                }
            };

    //listview适配器
    public class DragAdapter extends BaseAdapter {
        private Context context;
        /**
         * This is the fragment's displaySettings list itself.
         */
        ArrayList<PbMyTitleSetting> items;
        /**
         * Number of chosen rows at the head of items, equal to the marker's index; every add,
         * delete, drop and remove path updates it alongside the matching list change.
         */
        public int checkedCount;

        public DragAdapter(Context ctx,
                           ArrayList<PbMyTitleSetting> items,
                           int checkedCount) {
            this.context = ctx;
            this.items = items;
            this.checkedCount = checkedCount;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they change whenever rows move.
            return (long) position;
        }

        //删除指定位置的item
        public void removeAt(int slot) {

            // slot is an int, so this removes by index.
            items.remove(slot);
            notifyDataSetChanged();
        }

        //插入指定位置的item
        public void insertAt(PbMyTitleSetting subId, int slot) {
            // An out-of-range slot makes add throw IndexOutOfBoundsException; it is caught and the
            // method returns without inserting or notifying.
            try {
                items.add(slot, subId);
                notifyDataSetChanged();
            } catch (Exception e) {
                return;
            }
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows reuse convertView and its tagged ViewHolder, so each call sets every control's
            // visibility for the current item.
            ViewHolder holder = null;
            PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.pb_my_title_setting_qh_item_drag, null);
                holder.title = (TextView) convertView.findViewById(R.id.headEditActivity_text);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.click_delete);
                holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
                holder.addButton = (ImageView) convertView.findViewById(R.id.click_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(item.name);
            // The marker row shows only its label; chosen rows show delete and the drag handle,
            // and unchosen rows show add and the drag handle.
            if (item.id.isEmpty()) {//显示隐藏添加按钮、删除按钮
                holder.deleteButton.setVisibility(View.GONE);
                holder.dragHandle.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.GONE);
            } else {
                if (item.isChecked) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.dragHandle.setVisibility(View.VISIBLE);
                    holder.addButton.setVisibility(View.GONE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.dragHandle.setVisibility(View.VISIBLE);
                    holder.addButton.setVisibility(View.VISIBLE);
                }
            }
            // New listeners are attached on every bind because a recycled view may now stand for
            // another position; one listener class serves both buttons and tells them apart by the
            // clicked view.
            holder.addButton.setOnClickListener(new AddClickListener(position, holder));
            holder.deleteButton.setOnClickListener(new AddClickListener(position, holder));
            return convertView;
        }

        /**
         * position is captured at bind time; the position < getCount() checks stop a lookup past
         * the end if the list has shrunk since then.
         */
        class AddClickListener implements View.OnClickListener {
            private int position;
            private ViewHolder holder;

            public AddClickListener(int position, ViewHolder holder) {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                // The row is reinserted at checkedCount, the marker's slot, which pushes the
                // marker down one. Example: count 3, row at 5 goes to 3, the marker moves to 4,
                // and the count becomes 4.
                if (v == holder.addButton) {
                    if (items != null) {
                        int itemCount = getCount();
                        if (position < itemCount) {
                            //状态改变
                            PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);
                            item.isChecked = true;
                            dragAdapter.removeAt(position);
                            dragAdapter.insertAt(item, checkedCount);
                            checkedCount++;
                        }
                    }

                } else if (v == holder.deleteButton) {
                    // Deleting needs four or more chosen rows, so three always stay.
                    if (checkedCount - 1 < 3) {
                        Toast.makeText(activity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        if (items != null) {
                            int itemCount = getCount();
                            if (position < itemCount) {
                                //状态改变
                                PbMyTitleSetting item;
                                item = (PbMyTitleSetting) getItem(position);
                                item.isChecked = false;
                                dragAdapter.removeAt(position);
                                checkedCount--;
                                // After the removal and the decrement the marker sits at
                                // checkedCount, so checkedCount + 1 is just below it. Example:
                                // count 4, deleting row 1 moves the marker to 3, the count becomes
                                // 3, and the row goes to 4.
                                dragAdapter.insertAt(item, checkedCount + 1);
                            }
                        }
                    }
                }
            }
        }

        class ViewHolder {
            TextView title;
            ImageView deleteButton;
            ImageView dragHandle;
            ImageView addButton;
        }


    }

    //保存用户自定义列表修改
    public void startPageMonitor(){
        // Starts a save only if none has started since the last resume or initView; saving is set
        // on the calling thread right after start, not when the write finishes.
        if(!saving){
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<PbMyTitleSetting> settingList = new ArrayList<PbMyTitleSetting>();
                    // The saved order is all fixed titles first, then the chosen rows in on-screen
                    // order.
                    for (PbMyTitleSetting fixedTitle : gpSettings) {//固定的抬头不在列表中，保存时排在最前
                        if (fixedTitle.isFixed) {
                            settingList.add(fixedTitle);
                        }
                    }
                    for (int i = 0; i < dragAdapter.getCount(); i++) {
                        PbMyTitleSetting item = (PbMyTitleSetting) dragAdapter.getItem(i);
                        // The empty-id check keeps the marker row out of the saved list.
                        if (item.isChecked && !item.id.isEmpty()) {
                            settingList.add(item);
                        }
                    }
                    //更新全局抬头管理单例和配置文件
                    PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbStockAloneTitleSetting.xml", settingList);
                }
            });
            th.start();
            saving = true;
        }
    }

    //页面事件处理
    @Override
    public void onHiddenChanged(boolean isReset) {
        // Android passes the new hidden state; when the fragment becomes visible again, the list
        // is rebuilt from the saved data and saving is cleared.
        if (!isReset) {
            initView();
        }
        super.onHiddenChanged(isReset);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing saves the current arrangement unless a save has already started.
        if(!saving){
            startPageMonitor();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag lets the next pause save again.
        saving = false;
    }

    PbHandler handler6 = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data != null) {
                // preHandleMessage can stop the message before any payload is read.
                if (!preHandleMessage(msg)) {
                    return;
                }

                int reservId = data.getInt("reservId");
                int functionNo = data.getInt("functionNO");
                JSONObject jsonObject = (JSONObject)data.getSerializable("jData");

                // Only message 1002 with function number 56005 is acted on: its JSON payload and
                // reservId go to processPopWindow, which needs activity to be a PbBaseActivity.
                switch (msg.what) {
                    case 1002:
                        if(functionNo == 56005){

                            ((PbBaseActivity) activity).processPopWindow(jsonObject, reservId);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
