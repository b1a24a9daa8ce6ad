/*
 * Edits which header titles are shown and in what order, using a drag-sort list. initView builds
 * one list in three parts: the checked, non-fixed titles from the user's settings, then a
 * placeholder row with an empty id, then the titles in the full catalogue that the user does not
 * have, unchecked. DragAdapter.checkedCount counts the checked rows at the top, so it is also the
 * placeholder's index. Dragging, swipe-removing and the add and delete buttons all move rows
 * across the placeholder, and they refuse to leave fewer than three checked. On pause, the fixed
 * titles followed by the checked rows are saved on a background thread, and the static isSaved
 * flag limits this to one save per visible period.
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

/**
 * 自定义顶部栏
 */
public class PbWPTitleSettingFragment extends PbBaseFragment {
    private View rootView;
    /**
     * Static, so it is shared by every instance; it is set once a save thread starts and cleared
     * by initView and onResume.
     */
    public static boolean isSaved = false;

    /**
     * The placeholder row is found by this name in drop, but by its empty id in getView and in the
     * save loop.
     */
    private static String ADD_ITEM_NAME = "可添加抬头";

    @Override
    public View createContentView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.pb_my_title_setting_qh, null);
        return rootView;
    }

    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (null == bundle) {
                return;
            }
            // Messages with no bundle, or ones that preHandleMessage rejects, stop here before any
            // field is read.
            if (preHandleMessage(msg) == false) {
                return;
            }
            int reservId = bundle.getInt("reservId");
            int functionNO = bundle.getInt("functionNO");
            JSONObject jData = (JSONObject) bundle.getSerializable("jData");

            switch (msg.what) {
                case 1002:
                    if (functionNO == 56005) {
                        ((PbBaseActivity) activity).processPopWindow(jData, reservId);
                    }
                    break;
            }
        }
    };

    private PbDragSortListView dragListView;
    private ListView listView;
    private DragAdapter dragAdapter;
    private ArrayList<PbMyTitleSetting> userSettings;
    private ArrayList<PbMyTitleSetting> allSettings;
    private ArrayList<PbMyTitleSetting> pendingSettings;
    private ArrayList<PbMyTitleSetting> draggableSettings;
    private ArrayList<PbMyTitleSetting> displaySettings;


    @Override
    public void initView() {
        // initView runs again each time the fragment is shown, so the list is rebuilt from global
        // data and a new save is allowed.
        isSaved = false;

        userSettings = PbGlobalData.getInstance().getWPTitleSettingArray_DZ();
        allSettings = PbGlobalData.getInstance().getWPTitleSettingArray_DZ_ALL();
        if (allSettings == null) {
            allSettings = new ArrayList<PbMyTitleSetting>();
        }

        // 获取可拖拽的可显示的item
        draggableSettings = new ArrayList<PbMyTitleSetting>();
        displaySettings = new ArrayList<PbMyTitleSetting>();
        for (int i = 0; i < userSettings.size(); i++) {
            PbMyTitleSetting userSetting = userSettings.get(i);
            // Fixed titles are never put in the list; startPageMonitor adds them back at the front
            // when saving.
            if (!userSetting.isFixed) {
                userSetting.isChecked = true;
                draggableSettings.add(userSetting);
                displaySettings.add(userSetting);
            }
        }

        // 第一个可添加抬头
        PbMyTitleSetting setting = new PbMyTitleSetting();
        setting.name = ADD_ITEM_NAME;
        setting.id = "";
        displaySettings.add(setting);

        // isContain stays true only when a catalogue title's id matches no user title, fixed ones
        // included, and only then is it added unchecked below the placeholder.
        for (int i = 0; i < allSettings.size(); i++) {
            PbMyTitleSetting setting1 = allSettings.get(i);
            boolean isContain = true;
            for (int j = 0; j < userSettings.size(); j++) {
                PbMyTitleSetting setting2 = userSettings.get(j);
                if (setting2.id.equals(setting1.id)) {
                    isContain = false;
                    break;
                }
            }
            if (isContain) {
                setting1.isChecked = false;
                displaySettings.add(setting1);
            }
        }

        initList();
    }

    private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // With checkedCount 5, dragging checked row 1 to 6 unchecks it (count 4), and after
            // removal the placeholder sits at 4, so inserting at 6 puts the item below it.
            if (from != to) {
                PbMyTitleSetting item = (PbMyTitleSetting) dragAdapter.getItem(from);
                if (item.name.equals(ADD_ITEM_NAME)) {
                    return;
                } else {
                    if (to >= dragAdapter.checkedCount && item.isChecked) {
                        // A checked row can leave the checked block only if at least three checked
                        // rows remain, so checkedCount must be above 3.
                        if (dragAdapter.checkedCount - 1 <= 2) {
                            Toast.makeText(activity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
                            return;
                        }
                        item.isChecked = false;
                        dragAdapter.checkedCount -= 1;
                    } else if (to <= dragAdapter.checkedCount && !item.isChecked) {
                        item.isChecked = true;
                        dragAdapter.checkedCount += 1;
                    } else if (from == dragAdapter.checkedCount) {
                        return;
                    }
                    // Removal comes first, so 'to' is an index into the shortened list.
                    dragAdapter.removeItem(from);
                    dragAdapter.insertItem(item, to);
                }
            }
        }
    };

    private PbDragSortListView.RemoveListener removeListener = new PbDragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            PbMyTitleSetting item = (PbMyTitleSetting) dragAdapter.getItem(which);
            // The swipe is refused when it would leave fewer than three checked rows, and
            // notifyDataSetChanged redraws the list so the row comes back. Unchecked rows are
            // dropped without touching the count and reappear only when initView rebuilds the
            // list.
            if (item.isChecked) {
                if (dragAdapter.checkedCount - 1 < 3) {
                    Toast.makeText(activity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
                    dragAdapter.notifyDataSetChanged();
                    return;
                }
                dragAdapter.checkedCount -= 1;
            }
            dragAdapter.removeItem(which);
        }
    };

    private void initList() {
        dragListView = (PbDragSortListView) rootView.findViewById(R.id.dslvList);
        dragListView.setDropListener(dropListener);
        dragListView.setRemoveListener(removeListener);
        // The initial checkedCount is the number of checked titles, matching the placeholder's
        // index.
        dragAdapter = new DragAdapter(activity, displaySettings, draggableSettings.size());
        dragListView.setAdapter(dragAdapter);
        dragListView.setDragEnabled(true);
        dragListView.setClickable(false);
    }


    /**
     * items is the same list object as displaySettings, so every move here changes that list
     * directly. checkedCount must stay equal to the number of checked rows above the placeholder.
     */
    public class DragAdapter extends BaseAdapter {
        ArrayList<PbMyTitleSetting> items;
        public int checkedCount;
        private Context context;

        public DragAdapter(Context mContext, ArrayList<PbMyTitleSetting> list,
                           int checkedCount) {
            this.context = mContext;
            this.items = list;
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
            // The position doubles as the id, so ids change whenever rows move.
            return position;
        }

        public void removeItem(int which) {
            items.remove(which);
            notifyDataSetChanged();
        }

        public void insertItem(PbMyTitleSetting item, int to) {
            // An index past the end throws IndexOutOfBoundsException, which is caught here, so
            // nothing is inserted and the list is not refreshed.
            try {
                items.add(to, item);
                notifyDataSetChanged();
            } catch (Exception e) {
            }
        }

        @SuppressLint("NewApi")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.pb_my_title_setting_qh_item_drag, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.headEditActivity_text);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.click_delete);
                holder.dragHandleView = (ImageView) convertView.findViewById(R.id.drag_handle);
                holder.addView = (ImageView) convertView.findViewById(R.id.click_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setText(item.name);
            // Each row has one of three states: the placeholder shows only its name, a checked row
            // shows delete and the drag handle, and an unchecked row shows add and the drag
            // handle.
            if (item.id.isEmpty()) {
                holder.deleteView.setVisibility(View.GONE);
                holder.dragHandleView.setVisibility(View.GONE);
                holder.addView.setVisibility(View.GONE);
            } else if (item.isChecked) {
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.dragHandleView.setVisibility(View.VISIBLE);
                holder.addView.setVisibility(View.GONE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
                holder.dragHandleView.setVisibility(View.VISIBLE);
                holder.addView.setVisibility(View.VISIBLE);
            }
            // New listeners are created on every bind so each captures the row's current position;
            // one class serves both buttons and tells them apart by the clicked view.
            holder.addView.setOnClickListener(new AddClickListener(position, holder));
            holder.deleteView.setOnClickListener(new AddClickListener(position, holder));
            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            ImageView deleteView;
            ImageView dragHandleView;
            ImageView addView;
        }

        class AddClickListener implements View.OnClickListener {
            private int position;
            private ViewHolder holder;

            public AddClickListener(int position, ViewHolder holder) {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                if (v == holder.addView) {
                    if (items != null) {
                        int lengthCount = getCount();
                        if (position < lengthCount) {
                            PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);
                            item.isChecked = true;
                            // With checkedCount 3, adding row 5 removes it (the placeholder stays
                            // at 3) and inserts it at 3, which pushes the placeholder to 4, and
                            // then the count becomes 4.
                            dragAdapter.removeItem(position);
                            dragAdapter.insertItem(item, checkedCount);
                            checkedCount += 1;
                        }
                    }
                } else if (v == holder.deleteView) {
                    if (checkedCount - 1 < 3) {
                        Toast.makeText(activity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
                    } else {
                        if (items != null) {
                            int lengthCount = getCount();
                            if (position < lengthCount) {
                                PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);
                                item.isChecked = false;
                                dragAdapter.removeItem(position);
                                // With checkedCount 4, deleting row 1 moves the placeholder to 3;
                                // the count drops to 3, and inserting at 4 places the row just
                                // below the placeholder.
                                checkedCount -= 1;
                                dragAdapter.insertItem(item, checkedCount + 1);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 在后台线程保存已选中的抬头设置
     */
    public void startPageMonitor() {
        // isSaved is set as soon as the thread starts, not when the write finishes, so a second
        // pause in the same visible period does not start another save.
        if (!isSaved) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<PbMyTitleSetting> settings = new ArrayList<PbMyTitleSetting>();
                    // Fixed titles come first, in their order from userSettings, followed by the
                    // checked rows in on-screen order; the placeholder is skipped by its empty id.
                    for (PbMyTitleSetting fixedTitle : userSettings) {//固定的抬头不在列表中，保存时排在最前
                        if (fixedTitle.isFixed) {
                            settings.add(fixedTitle);
                        }
                    }
                    for (int i = 0; i < dragAdapter.getCount(); i++) {
                        PbMyTitleSetting settingNew = (PbMyTitleSetting) dragAdapter.getItem(i);
                        if (settingNew.isChecked && !settingNew.id.isEmpty()) {
                            settings.add(settingNew);
                        }
                    }
                    PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbWaiPanTitleSetting.xml", settings);
                }
            }).start();
            isSaved = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // initView runs before the superclass call, so the list is rebuilt and saving re-enabled
        // whenever the fragment is shown.
        if (!hidden) {
            initView();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause saves once, and onResume clears the flag so the next pause saves again.
        if (!isSaved) {
            startPageMonitor();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isSaved = false;
    }
}
