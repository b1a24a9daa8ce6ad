/*
 * Lets the user choose and reorder the visible quote column titles in a drag-sort list. initView
 * builds a single list in three parts: the current non-fixed titles marked checked, a placeholder
 * row with an empty id, and the remaining titles from the full set marked unchecked. The adapter's
 * checkedCount is the boundary: rows before that index are checked, and the placeholder normally
 * sits exactly at it. Drops, swipe removals and the add/delete icons move rows across the boundary
 * and refuse to leave fewer than four checked. On pause, startPageMonitor saves the fixed titles
 * followed by the checked rows on a background thread, and saveRequested blocks a second save
 * until onResume or initView clears it.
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

public class PbQQTitleSettingFragment extends PbBaseFragment {

    private View rootView;

    /**
     * The drop handler recognises the placeholder by this name, while getView and the save step
     * recognise it by its empty id.
     */
    private static String addEntryName = "可添加抬头";
    private PbDragSortListView dragListView;
    private DragAdapter dragAdapter;
    private ListView headListView;
    /**
     * Set once a save thread has been started; onResume and initView clear it again.
     */
    public boolean saveRequested = false;

    private ArrayList<PbMyTitleSetting> dzTitleSettings;
    private ArrayList<PbMyTitleSetting> extraTitleSettings;
    private ArrayList<PbMyTitleSetting> allTitleSettings;
    /**
     * These are the checked, non-fixed titles; their count becomes the adapter's initial
     * checkedCount.
     */
    private ArrayList<PbMyTitleSetting> visibleTitleSettings;
    /**
     * This is the adapter's backing list, since the adapter keeps this same reference, so edits
     * made through the adapter change it.
     */
    private ArrayList<PbMyTitleSetting> displayTitleSettings;

    @Override
    public View createContentView() {

        rootView = LayoutInflater.from(activity).inflate(R.layout.pb_my_title_setting_qh, null);
        return rootView;
    }

    @Override
    public void initView() {
        // initView also runs from onHiddenChanged, so a rebuilt list can be saved again.
        saveRequested = false;

        // Titles with isFixed set are left out of the editable list and out of checkedCount, and
        // saving puts them back first in finalSetting.
        dzTitleSettings = PbGlobalData.getInstance().getQQTitleSettingArray_DZ();
        allTitleSettings = PbGlobalData.getInstance().getQQTitleSettingArray_DZ_ALL();

        visibleTitleSettings = new ArrayList<>();
        displayTitleSettings = new ArrayList<>();

        //填充可显示栏目
        for (int i = 0; i < dzTitleSettings.size(); i++) {
            PbMyTitleSetting titleSetting = dzTitleSettings.get(i);
            if (!titleSetting.isFixed) {
                // The flag is set on the objects returned by PbGlobalData itself.
                titleSetting.isChecked = true;
                visibleTitleSettings.add(titleSetting);
                displayTitleSettings.add(titleSetting);
            }

        }

        //添加可添加栏目
        PbMyTitleSetting addTitleSetting = new PbMyTitleSetting();
        addTitleSetting.name = addEntryName;
        addTitleSetting.id = "";
        // The placeholder lands at index visibleTitleSettings.size(), which is the initial
        // checkedCount. For example, with five visible titles it sits at index 5, with checked
        // rows 0 to 4 above it.
        displayTitleSettings.add(addTitleSetting);

        //填充可添加栏目
        for (int i = 0; i < allTitleSettings.size(); i++) {
            PbMyTitleSetting titleSetting = allTitleSettings.get(i);

            boolean isAddProperty = true;
            // The comparison is against every current title, fixed ones included, so a fixed title
            // never shows up as addable.
            for (int j = 0; j < dzTitleSettings.size(); j++) {
                PbMyTitleSetting zcTitleSetting = dzTitleSettings.get(j);
                if (zcTitleSetting.id.equals(titleSetting.id)) {
                    isAddProperty = false;
                    break;
                }
            }

            if (isAddProperty) {
                titleSetting.isChecked = false;
                displayTitleSettings.add(titleSetting);
            }
        }

        //初始化列表
        initDragList();

    }

    private void initDragList() {
        dragListView = (PbDragSortListView) rootView.findViewById(R.id.dslvList);
        dragListView.setDropListener(dropListener);
        dragListView.setRemoveListener(removeListener);
        // The third argument seeds checkedCount, the boundary between checked rows and the rest.
        dragAdapter = new DragAdapter(activity, displayTitleSettings, visibleTitleSettings.size());
        dragListView.setAdapter(dragAdapter);
        dragListView.setDragEnabled(true);
        dragListView.setClickable(false);

    }

    private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                PbMyTitleSetting item = (PbMyTitleSetting) dragAdapter.getItem(from);
                // The placeholder row cannot be moved.
                if (item.name.equals(addEntryName)) {
                    return;
                }
                // A checked row dropped at or past the boundary becomes unchecked only if at least
                // four checked remain. For example, checkedCount 5 allows it (leaving 4), while 4
                // shows the toast and cancels the move.
                if (to >= dragAdapter.checkedCount && item.isChecked == true) {
                    if (dragAdapter.checkedCount - 1 > 3) {
                        item.isChecked = false;
                        dragAdapter.checkedCount--;
                    } else {
                        Toast.makeText(activity, "请至少保留四个抬头！", Toast.LENGTH_LONG).show();
                        return;
                    }

                } else if (to <= dragAdapter.checkedCount && item.isChecked == false) {
                    item.isChecked = true;
                    dragAdapter.checkedCount++;
                } else if (from == dragAdapter.checkedCount) {
                    return;
                }
                // The move is a removal followed by an insert, so `to` is applied to the list
                // after it has been shortened by one.
                dragAdapter.removeItem(from);
                dragAdapter.insertItem(item, to);
            }
        }
    };

    private PbDragSortListView.RemoveListener removeListener = new PbDragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            PbMyTitleSetting item = (PbMyTitleSetting) dragAdapter.getItem(which);
            if (item.isChecked) {
                // Removing a checked row is refused if fewer than four would stay checked; the
                // list is redrawn without any change to its data.
                if (dragAdapter.checkedCount - 1 < 4) {
                    Toast.makeText(activity, "请至少保留四个抬头！", Toast.LENGTH_LONG).show();
                    dragAdapter.notifyDataSetChanged();
                    return;
                }
                dragAdapter.checkedCount--;
            }
            // Removed rows leave the backing list entirely, so they are neither saved nor offered
            // for adding until initView rebuilds the list.
            dragAdapter.removeItem(which);
        }
    };

    public void startPageMonitor() {
        if (saveRequested == false) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The order that gets saved is the fixed titles from the current set first,
                    // then the checked rows in list order; the empty id keeps the placeholder out.
                    ArrayList<PbMyTitleSetting> finalSetting = new ArrayList<>();
                    for (PbMyTitleSetting fixedTitle : dzTitleSettings) {//固定的抬头不在列表中，保存时排在最前
                        if (fixedTitle.isFixed) {
                            finalSetting.add(fixedTitle);
                        }
                    }
                    for (int i = 0; i < dragAdapter.getCount(); i++) {
                        PbMyTitleSetting item = (PbMyTitleSetting) dragAdapter.getItem(i);
                        if (item.isChecked && !item.id.isEmpty()) {
                            finalSetting.add(item);
                        }
                    }
                    PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbQQTitleSetting.xml", finalSetting);
                }
            }).start();
            // The flag is set right after the thread starts, so an onPause that follows will not
            // start a second save.
            saveRequested = true;
        }
    }

    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (null != bundle) {
                if (preHandleMessage(msg)) {
                    int reservId = bundle.getInt("reservId");
                    int dwFunctionNo = bundle.getInt("functionNO");
                    JSONObject jsonObject = (JSONObject) bundle.getSerializable("jData");

                    // Only message 1002 with function number 56005 does anything: it passes jData
                    // and reservId to the activity's processPopWindow. Every other message is
                    // ignored.
                    switch (msg.what) {
                        case 1002: {
                            if (dwFunctionNo == 56005) {
                                ((PbBaseActivity) activity).processPopWindow(jsonObject, reservId);
                            }
                        }
                        break;
                        default:
                            break;

                    }
                }
            }
        }
    };

    /***********************
     * pbDragListView的Adapter
     */
    public class DragAdapter extends BaseAdapter {
        private Context context;
        /**
         * The fragment's listeners and AddClickListener update this field directly whenever a row
         * crosses the boundary.
         */
        public int checkedCount;
        ArrayList<PbMyTitleSetting> items;

        public DragAdapter(Context context, ArrayList<PbMyTitleSetting> items, int count) {
            this.context = context;
            this.items = items;
            checkedCount = count;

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
            // The id is just the position, so a row's id changes whenever it moves.
            return position;
        }

        public void removeItem(int pisition) {
            items.remove(pisition);
            notifyDataSetChanged();
        }

        public void insertItem(PbMyTitleSetting item, int pisition) {
            try {
                items.add(pisition, item);
                notifyDataSetChanged();
            } catch (Exception e) {

            }
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.pb_my_title_setting_qh_item_drag, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.headEditActivity_text);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.click_delete);
                holder.dragIcon = (ImageView) convertView.findViewById(R.id.drag_handle);
                holder.addIcon = (ImageView) convertView.findViewById(R.id.click_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameText.setText(item.name);

            // A row with an empty id is the placeholder and shows no icons. Checked rows show
            // delete and drag, and unchecked rows show drag and add.
            if (item.id.isEmpty()) {
                holder.deleteIcon.setVisibility(View.GONE);
                holder.dragIcon.setVisibility(View.GONE);
                holder.addIcon.setVisibility(View.GONE);
            } else if (item.isChecked) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.dragIcon.setVisibility(View.VISIBLE);
                holder.addIcon.setVisibility(View.GONE);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
                holder.dragIcon.setVisibility(View.VISIBLE);
                holder.addIcon.setVisibility(View.VISIBLE);
            }

            // New listeners are created on every bind so that a recycled view gets the row's
            // current position.
            holder.addIcon.setOnClickListener(new AddClickListener(position, holder));
            holder.deleteIcon.setOnClickListener(new AddClickListener(position, holder));

            return convertView;

        }

        class ViewHolder {
            TextView nameText;
            ImageView deleteIcon;
            ImageView dragIcon;
            ImageView addIcon;
        }

        /**
         * Handles both the add and delete icons, telling them apart by comparing the clicked view
         * with the holder's icons.
         */
        class AddClickListener implements View.OnClickListener {
            private int position;

            private ViewHolder holder;

            public AddClickListener(int pos, ViewHolder holder) {
                this.position = pos;
                this.holder = holder;
            }

            @Override
            public void onClick(View view) {
                if (view == holder.addIcon) {
                    if (items != null) {
                        int dataCount = DragAdapter.this.getCount();
                        if (position < dataCount) {
                            PbMyTitleSetting item = (PbMyTitleSetting) DragAdapter.this.getItem(position);
                            item.isChecked = true;
                            dragAdapter.removeItem(position);
                            // An added row goes to index checkedCount, just above the placeholder.
                            // For example, with a count of 5, a row at 8 moves to 5, the
                            // placeholder shifts to 6 and the count becomes 6.
                            dragAdapter.insertItem(item, DragAdapter.this.checkedCount);
                            DragAdapter.this.checkedCount++;
                        }
                    }
                } else if (view == holder.deleteIcon) {
                    if (DragAdapter.this.checkedCount - 1 < 4) {
                        Toast.makeText(activity, "请至少保留四个抬头！", Toast.LENGTH_LONG).show();
                    } else {
                        if (items != null) {
                            int dataCount = DragAdapter.this.getCount();
                            if (position < dataCount) {
                                PbMyTitleSetting item = (PbMyTitleSetting) DragAdapter.this.getItem(position);
                                item.isChecked = false;
                                dragAdapter.removeItem(position);
                                DragAdapter.this.checkedCount--;
                                // A deleted row goes just below the placeholder. For example, with
                                // a count of 5, deleting row 2 moves the placeholder to 4, the
                                // count becomes 4, and the row is inserted at 5.
                                dragAdapter.insertItem(item, DragAdapter.this.checkedCount + 1);
                            }
                        }
                    }
                }

            }

        }

    }

    @Override
    public void onHiddenChanged(boolean isVisible) {
        // Fragment passes the hidden flag here, so the list is rebuilt from PbGlobalData when the
        // fragment is shown again.
        if (!isVisible) {
            initView();
        }
        super.onHiddenChanged(isVisible);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the save so the next time the fragment is left it persists the list again.
        saveRequested = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // startPageMonitor checks this flag too, so a fragment that is paused twice without being
        // resumed saves only once.
        if (saveRequested == false) {
            startPageMonitor();
        }
    }
}
