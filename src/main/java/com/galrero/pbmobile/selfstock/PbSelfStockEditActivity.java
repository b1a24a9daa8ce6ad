/*
 * Shows the user's saved self-selected stock list as a draggable, checkable list so entries can be
 * reordered, pinned to the top or deleted, then writes the result back when the screen closes. The
 * list is built once from PbSelfStockManager and PbHQDataManager into two parallel lists, items
 * and checkedStates, which must keep the same length and order. Every move or delete shifts both
 * together, and DragAdapter removals record dropped entries in deletedItems. finish hands the
 * final order plus deletedItems to PbSelfStockManager, and messageHandler routes incoming data
 * messages to the popup handler.
 */
package com.galrero.pbmobile.selfstock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.hqunit.PbNameTable;
import com.galrero.hqunit.PbNameTableItem;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.dslv.PbDragSortListView;
import com.galrero.pbmobile.systembartint.PbSystemBarEngine;
import com.galrero.pbmobile.utils.PbHandler;
import com.galrero.uimanager.data.PbCodeInfo;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbSelfStockManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public class PbSelfStockEditActivity extends PbBaseActivity implements View.OnClickListener {


    private static final String TAG = "PbSelfStockEditActivity";

    private TextView titleText;
    private PbDragSortListView dragListView;
    /**
     * The same list object is handed to DragAdapter, so removals and inserts done through the
     * adapter change this list too.
     */
    private ArrayList<PbNameTableItem> items; //存储listview中的数据
    /**
     * Parallel to items: entry i is the check state of row i, so both lists must always be shifted
     * together.
     */
    private ArrayList<Boolean> checkedStates; //存储选中状态
    private CheckBox selectAllBox;
    private Button deleteButton;
    private DragAdapter dragAdapter;
    /**
     * Kept by hand rather than counted from checkedStates, so each path that changes a check state
     * or removes a checked row must adjust it.
     */
    private int checkedCount; //选中的数量
    private TextView selectAllText;
    private TextView rightText;
    /**
     * Entries removed from the list that the save step reports as deleted; insertItem takes an
     * entry back out so a moved row is not counted as deleted.
     */
    private ArrayList<PbNameTableItem> deletedItems;

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // 布局初始化
        setContentView(R.layout.pb_mystock_edit_activity);
        PbSystemBarEngine engine = new PbSystemBarEngine(this);
        engine.applySystemBarTint();
        updatePageName();
        initViews();
    }

    @Override
    public void finish() {
        // Saving before super.finish means every call to finish, including the Done text in the
        // header, persists the current order and deletions.
        saveSelfStockEdits();
        super.finish();
    }

    private void updatePageName() {
        // Rebuilds both lists from the manager; entries with no code info or no name table for
        // their market are skipped, so the list can be shorter than getSelfStockNum.
        items = new ArrayList<>();
        checkedStates = new ArrayList<>();
        int selfStockNum = PbSelfStockManager.getInstance().getSelfStockNum();
        for (int i = 0;i < selfStockNum; i++) {
            PbCodeInfo info = PbSelfStockManager.getInstance().getSelfStockByIndex(i);
            if (info != null) {
                PbNameTable pbNameTable = PbHQDataManager.getInstance().getNameTable(info.MarketID);
                if (pbNameTable != null) {
                    PbNameTableItem item = new PbNameTableItem();
                    pbNameTable.getItemData(item,info.MarketID,info.ContractID);
                    items.add(item);
                    checkedStates.add(false); //向选中状态数据中添加数据
                }
            }
        }
        // Registers messageHandler, together with this page id, as the handler the base activity
        // uses for incoming messages.
        uiId = 803001;
        uiHandler = messageHandler;
    }

    @SuppressLint("UseSparseArrays")
    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(R.string.IDS_ZiXuanBianJi);

        rightText = (TextView) findViewById(R.id.tv_public_head_right);
        rightText.setText(R.string.IDS_KWanCheng);
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);

        deleteButton = (Button) findViewById(R.id.btn_pb_mystock_edit_delete);
        // checkedCount is still 0 here, so the button first reads as the delete label followed by
        // (0).
        String deleteText=String.format("%s(%d)",getResources().getString(R.string.IDS_Delete),checkedCount);
        deleteButton.setText(deleteText);
        deleteButton.setOnClickListener(this);

        selectAllText = (TextView) findViewById(R.id.tv_pb_mystock_edit_checkbox_all);
        selectAllBox = (CheckBox) findViewById(R.id.check_pb_mystock_edit_checkbox_all);
        dragListView = (PbDragSortListView) findViewById(R.id.pb_self_edit_dslvlist);

        // The drop and remove listeners keep checkedStates in step with the rows the list view
        // moves or removes.
        dragListView.setDropListener(dropListener);
        dragListView.setRemoveListener(removeListener);

        // The adapter shares items with the activity rather than copying it.
        dragAdapter = new DragAdapter(this,items);
        dragListView.setAdapter(dragAdapter);
        dragListView.setDragEnabled(true);
        dragListView.setClickable(false);
        //checkbox 全选
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox=(CheckBox)v;
                // Checking sets every row to true and the count to the full size; unchecking
                // clears all rows and resets the count to 0, then the list is redrawn.
                if (checkBox.isChecked()) {
                    //选中
                    checkedCount=items.size();
                    for(int i=0;i<items.size();i++) {
                        checkedStates.set(i,true);
                    }
                    selectAllText.setText(R.string.IDS_QuanBuXuan);
                    String deleteText=String.format("%s(%d)",getResources().getString(R.string.IDS_Delete),checkedCount);
                    deleteButton.setText(deleteText);
                } else {
                    checkedCount=0;
                    for(int j=0;j<items.size();j++) {
                        checkedStates.set(j,false);
                    }
                    selectAllText.setText(R.string.IDS_QuanXuan);
                    String deleteText=String.format("%s(%d)",getResources().getString(R.string.IDS_Delete),checkedCount);
                    deleteButton.setText(deleteText);
                }
                dragAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right header text finishes the screen, which triggers the save in finish.
        if (id == R.id.tv_public_head_right) {
            finish();
        } else if (id == R.id.btn_pb_mystock_edit_delete) {

            // Starts a fresh deleted list, which removeItem then fills with every row removed by
            // this delete.
            deletedItems = new ArrayList<PbNameTableItem>();
            // The index only advances when a row is kept, because removing row i shifts the next
            // row into i; for states [T,T,F] it removes at 0 twice, keeps the last row and ends at
            // i=1.
            for (int i = 0; i < checkedStates.size(); ) {
                if (checkedStates.get(i)) {
                    //删除数据
                    checkedStates.remove(i);
                    dragAdapter.removeItem(i); //删除数据
                    checkedCount--;
                } else {
                    i++;
                }
            }
            // Once no rows remain, the select-all box and its label return to their unchecked
            // form.
            if (checkedStates.isEmpty()) {
                selectAllBox.setChecked(false);
                selectAllText.setText(R.string.IDS_QuanXuan);
            }
            String deleteText=String.format("%s(%d)",getResources().getString(R.string.IDS_Delete),checkedCount);
            deleteButton.setText(deleteText);
            dragAdapter.notifyDataSetChanged();

        }

    }

    /**
     * Moves a dragged row from one position to another while carrying its check state along.
     */
    private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener(){

        @Override
        public void drop(int from, int to) {
            if (from != to) {
                PbNameTableItem stockItem=dragAdapter.getStockItem(from);
                boolean checkItem=checkedStates.get(from);
                // Shifts the check states between the two positions by one step toward the old
                // slot; for from=3, to=1 it copies 2 into 3 and 1 into 2, then the saved state
                // goes into 1.
                if(from>to)
                {
                    for (int i=from;i>to;i--)
                    {
                        checkedStates.set(i,checkedStates.get(i-1));
                    }
                }else {
                    for (int i=from;i<to;i++)
                    {
                        checkedStates.set(i,checkedStates.get(i+1));
                    }
                }
                checkedStates.set(to,checkItem);
                // Removing and reinserting the same object records it in deletedItems and then
                // takes it out again, so a move never counts as a delete.
                dragAdapter.removeItem(from);
                dragAdapter.insertItem(stockItem,to);
            }
        }
    };

    private PbDragSortListView.RemoveListener removeListener = new PbDragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            // ArrayList.remove(int) returns the removed Boolean, so the count drops only when the
            // removed row had been checked.
            if (checkedStates.remove(which)) {
                checkedCount--;
            }
            dragAdapter.removeItem(which);
        }
    };

    /**
     * Binds items to the row views and owns the list edits that also maintain deletedItems.
     */
    public class DragAdapter extends BaseAdapter {
        private Context context;
        ArrayList<PbNameTableItem> items;

        @Override
        public Object getItem(int position) {
            return getStockItem(position);
        }

        public DragAdapter(Context context,ArrayList<PbNameTableItem> items) {
            this.context = context;
            this.items=items;
        }

        @Override
        public int getCount() {
            return items.size();
        }
        public PbNameTableItem getStockItem(int position) {
            return items.get(position);
        }
        @Override
        public long getItemId(int position) {
            return  position;
        }

        // 从UI和数据中删除一个item
        public void removeItem(int position){
            // Records the entry as deleted at most once, then removes it from the shared list and
            // redraws.
            PbNameTableItem nameTableItem = getStockItem(position);
            if (nameTableItem != null) {
                if (deletedItems == null) {
                    deletedItems = new ArrayList<PbNameTableItem>();
                }
                if (!deletedItems.contains(nameTableItem)) {
                    deletedItems.add(nameTableItem);
                }
            }


            items.remove(position);
            notifyDataSetChanged();
        }
        // 从数据中删除一个item
        public void removeItemQuietly(int position){
            // Same bookkeeping as removeItem but without notifyDataSetChanged, so the caller must
            // refresh the list itself.
            PbNameTableItem nameTableItem = getStockItem(position);
            if (nameTableItem != null) {
                if (deletedItems == null) {
                    deletedItems = new ArrayList<PbNameTableItem>();
                }
                if (!deletedItems.contains(nameTableItem)) {
                    deletedItems.add(nameTableItem);
                }
            }

            items.remove(position);
        }
        //重新插入
        public void insertItem(PbNameTableItem item,int position){
            // Clears any deleted record for this entry before placing it at the position and
            // redrawing.
            if (deletedItems != null && deletedItems.contains(item)) {
                deletedItems.remove(item);
            }
            items.add(position,item);
            notifyDataSetChanged();
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Reuses a recycled row view through its ViewHolder tag, inflating and caching child
            // views only for a new row.
            ViewHolder viewHolder = null;
            if(view == null){
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.pb_mystock_edit_listview_item_drag, null);
                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.check_pb_mystock_edit_checkbox);
                viewHolder.nameText = (PbAutoScaleTextView) view.findViewById(R.id.headEditActivity_text);
                viewHolder.codeText = (PbAutoScaleTextView) view.findViewById(R.id.pb_mystock_edit_code);
                viewHolder.topImage = (ImageView) view.findViewById(R.id.pb_mystock_edit_zhiding);
                viewHolder.dragImage = (ImageView) view.findViewById(R.id.drag_handle);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }
            PbNameTableItem stockItem = items.get(position);
            PbStockRecord stockRecord = new PbStockRecord();
            // Looks the entry up again in its market's name table to fill a record; the code text
            // stays empty if that table is missing.
            PbNameTable pbNameTable = PbHQDataManager.getInstance().getNameTable(stockItem.MarketID);
            PbNameTableItem nameTableItem = new PbNameTableItem();
            String strCode="";
            if (pbNameTable != null) {
                pbNameTable.getItemData(nameTableItem,stockItem.MarketID,stockItem.ContractID);
                stockRecord.ContractName = nameTableItem.ContractName;
                stockRecord.MarketID = nameTableItem.MarketID;
                stockRecord.ContractID = nameTableItem.ContractID;
                stockRecord.ExchContractID = nameTableItem.ExchContractID;
                stockRecord.GroupFlag = nameTableItem.GroupFlag;
                strCode = PbViewTools.getStringByFieldID(stockRecord,10);
            }

            String name=stockItem.ContractName;
            // For option-type markets the contract name may split into two parts shown as name and
            // code; if it does not split, the full name and the looked-up code are shown.
            if(PbDataTools.isOptionTypeA(stockItem.MarketID)) {
                PbHQDataManager.getInstance().getHQData_QQ().getData(stockRecord, stockItem.MarketID, stockItem.ContractID, false);
                ArrayList<String> strings=new ArrayList<>();
                if(PbDataTools.splitContractName(name,strings))
                {
                    viewHolder.nameText.setText(strings.get(0));
                    viewHolder.codeText.setText(strings.get(1));
                } else {
                    viewHolder.nameText.setText(name);
                    viewHolder.codeText.setText(strCode);
                }
            }else if(PbDataTools.isGroup110OrQQHQMarket(stockItem.MarketID,stockItem.GroupFlag)){
                PbHQDataManager.getInstance().getHQData_QHQQ().getData(stockRecord, stockItem.MarketID, stockItem.ContractID, false);
                StringBuilder hpOptionName = new StringBuilder();
                ArrayList<String> strings=new ArrayList<>();
                if(PbDataTools.splitContractName(name,strings))
                {
                    viewHolder.nameText.setText(strings.get(0));
                    viewHolder.codeText.setText(strings.get(1));
                } else {
                    viewHolder.nameText.setText(name);
                    viewHolder.codeText.setText(strCode);
                }
            }else {
                PbHQDataManager.getInstance().getHQData_Other().getData(stockRecord, stockItem.MarketID, stockItem.ContractID, false);
                viewHolder.nameText.setText(name);
                viewHolder.codeText.setText(strCode);
            }
            // Check state comes from checkedStates, not the recycled view, so a reused row never
            // shows a stale tick.
            if (checkedStates.get(position)) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            // New listeners are made on each bind so they hold the row's current position.
            viewHolder.checkBox.setOnClickListener(new ClickListener(position,viewHolder));
            viewHolder.topImage.setOnClickListener(new ClickListener(position,viewHolder));
            return view;
        }

        class ClickListener implements View.OnClickListener{
            private int position;
            private ViewHolder holder;

            public ClickListener(int position,ViewHolder holder) {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {
                // The top image pins the row to position 0, shifting check states down by one in
                // the same way as a drop; a row already at 0 is left alone.
                if (v == holder.topImage) {
                    if (items != null) {
                        int count = getCount();
                        if (position < count && position != 0) {
                            PbNameTableItem stockItem=getStockItem(position);
                            boolean checkItem=checkedStates.get(position);
                            for (int i=position;i>0;i--)
                            {
                                checkedStates.set(i,checkedStates.get(i-1));
                            }
                            checkedStates.set(0,checkItem);
                            dragAdapter.removeItem(position);
                            dragAdapter.insertItem(stockItem,0);
                        }
                    }
                } else if (v == holder.checkBox) {
                    if (items != null) {
                        // The guard skips a position that is past the end of the list, which can
                        // happen after rows were removed before this listener was replaced.
                        if (position < items.size()){
                            boolean isChecked = ((CheckBox) v).isChecked();
                            if (isChecked) {
                                checkedCount++;
                                checkedStates.set(position, true); //选中
                            } else {
                                checkedCount--;
                                checkedStates.set(position, false); //未选中
                            }
                        }
                        // Keeps the select-all box in step: it is ticked only when every row is
                        // checked, for example 3 of 3.
                        if (checkedCount == items.size()) {
                            selectAllBox.setChecked(true);
                            selectAllText.setText(R.string.IDS_QuanBuXuan);
                        } else {
                            selectAllBox.setChecked(false);
                            selectAllText.setText(R.string.IDS_QuanXuan);
                        }
                        String deleteText=String.format("%s(%d)",getResources().getString(R.string.IDS_Delete),checkedCount);
                        deleteButton.setText(deleteText);
                    }
                }
            }
        }

        class AddCheckedListener implements CompoundButton.OnCheckedChangeListener{
            private int position;
            private ViewHolder holder;
            public AddCheckedListener(int position,ViewHolder holder){
                this.position = position;
                this.holder = holder;
            }
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (buttonView == holder.checkBox) {
                }
            }
        }

        class ViewHolder {
            CheckBox checkBox;
            ImageView dragImage;
            PbAutoScaleTextView nameText;
            PbAutoScaleTextView codeText;
            ImageView topImage;
        }
    }

    private void saveSelfStockEdits() {
        // Copies the adapter's rows in on-screen order, so the saved order matches the final drag
        // order.
        ArrayList<PbNameTableItem> editLists=new ArrayList<PbNameTableItem>();
        for(int i=0;i<dragAdapter.getCount();i++)
        {
            editLists.add(dragAdapter.getStockItem(i));
        }
        // primaryIndex and secondaryIndex come from the base activity and are passed with the new
        // order and the deleted entries.
        PbSelfStockManager.getInstance().updateSelfStock(primaryIndex, secondaryIndex, "3", editLists, deletedItems);
    }

    /**
     * Reads the reserve id, function number and JSON payload from the message bundle and acts only
     * on one message type and function number pair.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle extras = msg.getData();
            if (extras == null)
                return;

            // The base activity's pre-handling can consume the message, in which case nothing more
            // is done here.
            if (!preHandleMessage(msg)) {
                return;
            }

            int reservId = extras.getInt("reservId");
            int functionNo = extras.getInt("functionNO");
            JSONObject jsonData = (JSONObject) extras.getSerializable("jData");
            switch (msg.what)
            {
                // Only this message type with function number 56005 is acted on; the payload and
                // reserve id go to processPopWindow.
                case 1002:
                    switch (functionNo)
                    {
                        case 56005:
                            processPopWindow(jsonData, reservId);
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };
}
