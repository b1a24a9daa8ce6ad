/*
 * Lets the user choose and order the title (column header) items shown for this screen, then saves
 * the choice. initView reads the current and full item lists from PbGlobalData and builds one
 * display list: checked items, then a placeholder row, then unchecked items. DragAdapter shows
 * that list, and the drop, swipe-remove, add and delete handlers move items across the placeholder
 * while keeping its checkedCount in step. On pause, a worker thread gathers the fixed items
 * followed by the checked ones and stores them through PbGlobalData; isSaving stops a second save
 * until the next resume.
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

public class PbXHTitleSettingFragment extends PbBaseFragment {
	// UI用到的变量
	private View rootView;
	private PbDragSortListView dragListView; //拖拽列表
	private DragAdapter dragAdapter;
	private ListView listView;
	
	/**
	 * The drop listener finds the placeholder by this name and refuses to move it, while the
	 * adapter and the save code find it by its empty id.
	 */
	private static String addPlaceholderName = "可添加抬头"; //用作可添加的列表项的字符串

	/**
	 *	保存设定的列表
	 */
	private ArrayList<PbMyTitleSetting> titleSettingsBuffer;
	
	/**
	 * Kept in this order: indices 0 to checkedCount-1 are checked items, the placeholder sits at
	 * index checkedCount, and unchecked items follow. The adapter holds this same list object, so
	 * its edits change this list.
	 */
	private ArrayList<PbMyTitleSetting> displayTitleSettings; //所有显示的抬头项，包括选中和未选中的，还有可添加
	private ArrayList<PbMyTitleSetting> allTitleSettings; //所有抬头项的数组
	/**
	 * Only its initial size is used, to seed the adapter's checkedCount; after that the adapter's
	 * counter is the one kept up to date.
	 */
	private ArrayList<PbMyTitleSetting> checkedTitleSettings; // 选中的可选的抬头项
	/**
	 * Includes fixed items, which never appear in the list but are saved ahead of the others.
	 */
	private ArrayList<PbMyTitleSetting> currentTitleSettings; //当前生效的抬头项

	/**
	 * Set once a save thread starts and cleared in onResume, so each pause triggers at most one
	 * save.
	 */
	public boolean isSaving = false;

	@Override
	public View createContentView() {
		rootView = LayoutInflater.from(activity).inflate(R.layout.pb_my_title_setting_qh, null);
		return rootView;
	}


	@Override
	public void initView() {
		isSaving = false;
		currentTitleSettings = PbGlobalData.getInstance().getXHTitleSettingArray_DZ();
		allTitleSettings = PbGlobalData.getInstance().getXHTitleSettingArray_DZ_ALL();
		if (allTitleSettings == null) {
			allTitleSettings = new ArrayList<PbMyTitleSetting>();
		}
		checkedTitleSettings = new ArrayList<PbMyTitleSetting>();
		displayTitleSettings = new ArrayList<PbMyTitleSetting>();
		// Fixed items are left out of the editable list; the rest keep their stored order and are
		// marked checked.
		for (int i=0; i<currentTitleSettings.size();i++) {
			PbMyTitleSetting setting = currentTitleSettings.get(i);
			if (!setting.isFixed) { //非固定的
				setting.isChecked = true;
				checkedTitleSettings.add(setting);
				displayTitleSettings.add(setting);
			}
		}

		//添加一个可添加的列表项到最后
		PbMyTitleSetting addSetting = new PbMyTitleSetting();
		addSetting.name = addPlaceholderName;
		addSetting.id = "";
		displayTitleSettings.add(addSetting);

		// 把可选的列表项添加到最后
		for (int i = 0; i < allTitleSettings.size(); i++) {
			PbMyTitleSetting allTitleSetting = allTitleSettings.get(i);
			boolean isAppend = true;
			// Matching by id against every current item, fixed ones included, keeps anything
			// already in use out of the unchecked section.
			for (int j = 0; j < currentTitleSettings.size(); j++) {
				if (currentTitleSettings.get(j).id.equals(allTitleSetting.id)) {
					isAppend = false;
					break;
				}
			}
			if (isAppend) {
				allTitleSetting.isChecked = false;
				displayTitleSettings.add(allTitleSetting);
			}
		}

		initListView();
	}

	private void initListView() {
		dragListView = (PbDragSortListView) rootView.findViewById(R.id.dslvList);
		dragListView.setDropListener(dropListener);
		dragListView.setRemoveListener(removeListener);
		dragAdapter = new DragAdapter(activity, displayTitleSettings,
				checkedTitleSettings.size());
		dragListView.setAdapter(dragAdapter);
		dragListView.setDragEnabled(true);
		dragListView.setClickable(false);
	}

	private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			if (from != to) {
				PbMyTitleSetting item = (PbMyTitleSetting) dragAdapter.getItem(from);
				if (item.name.equals(addPlaceholderName )) {
					return;
				}
				// Example: with checkedCount 5, dragging the checked item at 1 to 5 removes it
				// (placeholder shifts to 4) and inserts it at 5, just after the placeholder; the
				// count drops to 4. This is refused when fewer than three checked items would
				// remain.
				if ((to>=dragAdapter.checkedCount) && item.isChecked) {
					if (dragAdapter.checkedCount - 1 <= 2) {
						Toast.makeText(activity,
								"请至少保留三个抬头！", Toast.LENGTH_LONG).show();
						return;
					}
					item.isChecked = false;
					dragAdapter.checkedCount--;
				} else if ((to<=dragAdapter.checkedCount) && !item.isChecked) {
					item.isChecked = true;
					dragAdapter.checkedCount++;
				} else if (from == dragAdapter.checkedCount) {
					return;
				}
				// The target index is applied after the removal, matching the shifted positions
				// used in the examples above.
				dragAdapter.removeItem(from);
				dragAdapter.insertItem(item, to);
			}
		}
	};

	private PbDragSortListView.RemoveListener removeListener = new PbDragSortListView.RemoveListener() {
		@Override
		public void remove(int index) {
			PbMyTitleSetting item = (PbMyTitleSetting) dragAdapter.getItem(index);
			if (item.isChecked) {
				if (dragAdapter.checkedCount - 1 < 3) {
					Toast.makeText(activity,
							"请至少保留三个抬头！", Toast.LENGTH_LONG).show();
					// Redraws the list so the swiped row shows again after the refusal.
					dragAdapter.notifyDataSetChanged();
					return;
				}
				dragAdapter.checkedCount--;
			}
			dragAdapter.removeItem(index);
		}
	};

	public class DragAdapter extends BaseAdapter {
		private Context context;
		ArrayList<PbMyTitleSetting> titleSettings;
		/**
		 * Index of the placeholder, which equals the number of checked rows above it.
		 */
		public int checkedCount;

		public DragAdapter(Context context, ArrayList<PbMyTitleSetting> titleSettings,
				int checkedCount) {
			this.context = context;
			this.titleSettings = titleSettings;
			this.checkedCount = checkedCount;
		}

		@Override
		public int getCount() {
			return titleSettings.size();
		}

		@Override
		public Object getItem(int position) {
			return titleSettings.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void removeItem(int index) {
			titleSettings.remove(index);
			notifyDataSetChanged();
		}

		public void insertItem(PbMyTitleSetting titleSetting, int index) {
			try {
				titleSettings.add(index, titleSetting);
				notifyDataSetChanged();
			} catch (Exception e) {
			}

		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PbMyTitleSetting titleSetting = (PbMyTitleSetting) getItem(position);
			ViewHolder holder;

			// 原始布局
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.pb_my_title_setting_qh_item_drag, null);
				holder.titleText = (TextView) convertView.findViewById(R.id.headEditActivity_text);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.click_delete);
				holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
				holder.addButton = (ImageView) convertView.findViewById(R.id.click_add);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titleText.setText(titleSetting.name);

			// The placeholder gets no buttons or drag handle.
			if (titleSetting.id.isEmpty()) {// 可添加抬头项
				holder.deleteButton.setVisibility(View.GONE);
				holder.dragHandle.setVisibility(View.GONE);
				holder.addButton.setVisibility(View.GONE);
			} else if (titleSetting.isChecked) { //选中项
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.dragHandle.setVisibility(View.VISIBLE);
				holder.addButton.setVisibility(View.GONE);
			} else { //未选中项
				holder.deleteButton.setVisibility(View.GONE);
				holder.dragHandle.setVisibility(View.VISIBLE);
				holder.addButton.setVisibility(View.VISIBLE);
			}
			// Fresh listeners are made on each bind so they hold the row's current position. One
			// class serves both buttons and tells them apart by comparing the clicked view.
			holder.addButton.setOnClickListener(new AddClickListener(position, holder));
			holder.deleteButton.setOnClickListener(new AddClickListener(position, holder));
			return convertView;
		}

		class ViewHolder {
			TextView titleText;
			ImageView deleteButton;
			ImageView dragHandle;
			ImageView addButton;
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
				if (v == holder.addButton) {
					if(titleSettings==null){
						return;						
					}
					int listCount = DragAdapter.this.getCount();
					if(position>=listCount){
						return;
					}
					
					PbMyTitleSetting item = (PbMyTitleSetting) DragAdapter.this.getItem(position);
					item.isChecked = true;
					dragAdapter.removeItem(position);
					// Inserting at checkedCount places the item just before the placeholder. For
					// example, with a count of 3, an item at 6 goes to 3 and the placeholder
					// shifts to 4.
					dragAdapter.insertItem(item, checkedCount);
					checkedCount++;
				} else if (v == holder.deleteButton) {
					// Uses the same three-item minimum as the drop and remove listeners.
					if (checkedCount - 1 < 3) {
						Toast.makeText(activity,
								"请至少保留三个抬头！", Toast.LENGTH_LONG).show();
						return;
					}
					if(titleSettings==null){
						return;						
					}
					int listCount = DragAdapter.this.getCount();
					if(position>=listCount){
						return;
					}

					PbMyTitleSetting item = (PbMyTitleSetting) DragAdapter.this.getItem(position);
					item.isChecked = false;
					dragAdapter.removeItem(position);
					checkedCount--;
					// 插到"可添加抬头"项之后
					dragAdapter.insertItem(item, checkedCount+1);
				}
			}
		}

	}

	public void startPageMonitor() {
		if (!isSaving) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					//遍历被选中项
					ArrayList<PbMyTitleSetting> checkedXHTitleSettings = new ArrayList<PbMyTitleSetting>();
					for (PbMyTitleSetting fixedTitle : currentTitleSettings) {//固定的抬头不在列表中，保存时排在最前
						if (fixedTitle.isFixed) {
							checkedXHTitleSettings.add(fixedTitle);
						}
					}
					for (int i=0; i<dragAdapter.getCount();i++) {
						PbMyTitleSetting titleSetting = (PbMyTitleSetting)dragAdapter.getItem(i);
						// The empty-id check skips the placeholder, so only real checked items are
						// saved, in their on-screen order.
						if (titleSetting.isChecked&&!titleSetting.id.isEmpty()) {
							checkedXHTitleSettings.add(titleSetting);
						}
					}
					//更新并保存被选中的项
					PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbCashTitleSetting.xml", checkedXHTitleSettings);
				}
			}).start();
			// Set right after the thread starts, so a later call does nothing until onResume
			// clears the flag.
			isSaving = true;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			// Rebuilds every list from the stored settings each time the fragment becomes visible.
			initView();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		// Clearing the flag lets the next onPause save again.
		super.onResume();
		isSaving = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (!isSaving) {
			startPageMonitor();
		}
	}
	
	PbHandler messageHandler = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {
			final Bundle bundle = msg.getData();
			// Messages that preHandleMessage rejects, or that carry no bundle, are dropped before
			// any field is read.
			if (null == bundle || !preHandleMessage(msg)) {
				return;
			}
			int dwReqID = bundle.getInt("reservId");
			int dwFunctionNo = bundle.getInt("functionNO");
			JSONObject jniData = (JSONObject) bundle.getSerializable("jData");
			switch (msg.what) {
			// Only message 1002 carrying function number 56005 triggers an action: the popup on
			// the owning PbBaseActivity.
			case 1002:
				if (dwFunctionNo == 56005) {
					((PbBaseActivity) activity).processPopWindow(jniData, dwReqID);
				}
				break;
			default:
				break;
			}
		}
	};
	
}
