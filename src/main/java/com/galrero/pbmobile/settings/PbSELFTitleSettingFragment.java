/*
 * Lets the user choose and order the non-fixed title settings in a drag-sort list, then saves the
 * choice. initView puts the saved non-fixed titles first as checked, adds an empty-id placeholder
 * row, then adds the unsaved titles from the full list as unchecked. That single list goes to
 * DragAdapter, whose checkedCount marks where the checked block ends and the placeholder sits. The
 * drop and remove listeners and each row's add/delete buttons edit that shared list and counter,
 * and they keep at least three checked titles. On pause, a background thread writes the fixed
 * titles followed by the checked rows in on-screen order.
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
 * 自选页抬头设置
 * 
 */
public class PbSELFTitleSettingFragment extends PbBaseFragment {

	private DragAdapter adapter;
	/**
	 * savedTitles and allTitles come from PbGlobalData; movableTitles only supplies the starting
	 * checked count, while displayTitles is the list the adapter edits in place.
	 */
	private ArrayList<PbMyTitleSetting> savedTitles, allTitles, movableTitles, displayTitles;
	/**
	 * onDrop recognises the placeholder row by this name; elsewhere it is recognised by its empty
	 * id.
	 */
	private static String addPlaceholderName = "可添加抬头";
	private PbDragSortListView dragListView;
	/**
	 * Set once a save thread has started; cleared again by initView and onResume.
	 */
	public boolean uploaded = false;

	private View rootView;
	private ListView listView;

	@Override
	public View createContentView() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		rootView = inflater.inflate(R.layout.pb_my_title_setting_qh, null);
		return rootView;
	}

	@Override
	public void initView() {
		uploaded = false;
		savedTitles = PbGlobalData.getInstance().getSELFTitleSettingArray_DZ();
		allTitles = PbGlobalData.getInstance().getSELFTitleSettingArray_DZ_ALL();
		movableTitles = new ArrayList<PbMyTitleSetting>();
		displayTitles= new ArrayList<PbMyTitleSetting>();
		PbMyTitleSetting tempSetting ;
		int i,j;
		//找到固定以外的抬头
		for ( i = 0; i < savedTitles.size(); i++) {
			tempSetting = savedTitles.get(i);
			if (!tempSetting.isFixed) {
				// Saved non-fixed titles start checked, so rows [0, movableTitles.size()) form the
				// checked block; fixed titles stay out of the list and are put back only when
				// saving.
				tempSetting.isChecked = true;
				movableTitles.add(tempSetting);
				displayTitles.add(tempSetting);
			}
		}
		//加入"可添加抬头"分隔条目
		tempSetting = new PbMyTitleSetting();
		tempSetting.name = addPlaceholderName;
		// The empty id keeps this row out of the saved result and hides its icons in getView.
		tempSetting.id = "";
		displayTitles.add(tempSetting);
		
		for ( i = 0; i < allTitles.size(); i++) {
			tempSetting = allTitles.get(i);
			boolean isAdd=true;
			for (j = 0; j < savedTitles.size(); j++) {
				// A title counts as saved only when both id and subID match; fixed saved titles
				// match as well, so they never show up as addable rows.
				if (savedTitles.get(j).id.equals(tempSetting.id)&&savedTitles.get(j).subID.equals(tempSetting.subID)) {
					isAdd=false;
					break;
				}
			}
			if (isAdd) {
				tempSetting.isChecked=false;
				displayTitles.add(tempSetting);
			}
		}
		initListView();
	}


	private void initListView() {
		dragListView = (PbDragSortListView) rootView.findViewById(R.id.dslvList);
		dragListView.setDropListener(onDrop);
		dragListView.setRemoveListener(onRemove);
		 
		// With, say, 4 movable titles the placeholder lands at index 4, equal to checkedCount;
		// every listener relies on that position.
		adapter = new DragAdapter(activity, displayTitles, movableTitles.size());
		dragListView.setAdapter(adapter);
		dragListView.setDragEnabled(true);
		dragListView.setClickable(false);
	}

	private PbDragSortListView.DropListener onDrop = new PbDragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from == to)
				return;
			PbMyTitleSetting item = (PbMyTitleSetting) adapter.getItem(from);
			
			if (item.name.equals(addPlaceholderName)) {
				return ;
			}
			// Example with checkedCount 4: dragging a checked row from 1 to 6 unchecks it and
			// lowers the count to 3, and removing index 1 shifts the placeholder to 3, again equal
			// to the count; with checkedCount 3 the same drag is refused because 3 - 1 <= 2.
			if (to >= adapter.checkedCount && item.isChecked) {
				// 移到未选中区域
				if (adapter.checkedCount - 1 <= 2) {
					// 少于3个,不能删除
					Toast.makeText(activity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
					return ;
				} else {
					item.isChecked = false;
					adapter.checkedCount --;
				}
			} else if (to <= adapter.checkedCount && !item.isChecked) {
				// 移到选中区域
				item.isChecked = true;
				// Example with count 4: dragging an unchecked row from 6 to 2 checks it and raises
				// the count to 5; removing 6 and inserting at 2 moves the placeholder to 5.
				adapter.checkedCount ++;
			} else if (from == adapter.checkedCount) {
				// 移动"可添加抬头"条目
				return ;
			}

			adapter.removeItem(from);
			adapter.insertItem(item, to);
		}
	};
	
	private PbDragSortListView.RemoveListener onRemove = new PbDragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			PbMyTitleSetting item = (PbMyTitleSetting) adapter.getItem(which);
			// Only checked rows count toward the three-title minimum; unchecked rows are simply
			// taken out of the list. On refusal, the refresh redraws the row that the list view
			// had removed.
			if (item.isChecked) {
				if (adapter.checkedCount - 1 < 3) {
					Toast.makeText(activity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
					adapter.notifyDataSetChanged();
					return;
				}
				adapter.checkedCount --;
			}
			adapter.removeItem(which);
		}
	};

	/**
	 * Saves at most once per visit. onResume clears the flag so the next pause saves again.
	 */
	public void startPageMonitor() {
		if (uploaded == false) {
			
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					ArrayList<PbMyTitleSetting> array = new ArrayList<PbMyTitleSetting>();
					for (PbMyTitleSetting fixedTitle : savedTitles) {//固定的抬头不在列表中，保存时排在最前
						if (fixedTitle.isFixed) {
							array.add(fixedTitle);
						}
					}
					// Adapter order becomes saved order, and the empty-id test leaves out the
					// placeholder row.
					for (int i = 0; i < adapter.getCount(); i ++) {
						PbMyTitleSetting titleSetting = (PbMyTitleSetting) adapter.getItem(i);
						if (titleSetting.isChecked && !(titleSetting.id).isEmpty()) {
							array.add(titleSetting);
						}
					}
					PbGlobalData.getInstance().updateAllDZMyTitleSettings("PbSelfTitleSetting.xml", array);
				}
			});
			thread.start();

			// The flag is set on the calling thread right after start, not when the write
			// completes.
			uploaded = true;
		}
	}

	PbHandler messageHandler = new PbHandler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle == null)
				return;
			// Messages without a bundle, or rejected by preHandleMessage, are dropped.
			if (!preHandleMessage(msg))
				return;
			int reservId = bundle.getInt("reservId");
			int functionNo = bundle.getInt("functionNO");
			JSONObject jsonObject = (JSONObject) bundle.getSerializable("jData");
			switch (msg.what) {
			case 1002:
				// 数据更新
				if (functionNo == 56005) {
					// 推送更新
					((PbBaseActivity) activity).processPopWindow(jsonObject, reservId);
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment is shown again, it rebuilds the lists and a new adapter from
		// PbGlobalData, and resets uploaded.
		if (!hidden) initView();
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
		uploaded = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (uploaded == false)
		{
			startPageMonitor();
		}
	}

	
	/**
	 * Holds the same list object as displayTitles, so its edits are what startPageMonitor reads;
	 * checkedCount is public and is also changed by the fragment's listeners.
	 */
	public class DragAdapter extends BaseAdapter {

		private Context context;
		public int checkedCount;
		ArrayList<PbMyTitleSetting> titles = null;

		public DragAdapter(Context context, ArrayList<PbMyTitleSetting> array, int checkedCount) {
			this.context = context;
			this.titles = array;
			this.checkedCount = checkedCount;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int index) {
			return titles.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		public void removeItem(int which) {
			titles.remove(which);
			notifyDataSetChanged();
		}

		public void insertItem(PbMyTitleSetting dragItem, int insertPosition) {
			try {
				// An exception from add, such as one for a position past the end, is caught and
				// ignored, and no refresh follows.
				titles.add(insertPosition, dragItem);
				notifyDataSetChanged();
			} catch (Exception ignored) {
			}
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PbMyTitleSetting data = (PbMyTitleSetting) getItem(position);
			 
			ViewHolder holder;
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

			holder.nameView.setText(data.name);

			// The placeholder shows no icons; checked rows show delete and drag, and unchecked
			// rows show drag and add.
			if (data.id.isEmpty()) {
				holder.deleteView.setVisibility(View.GONE);
				holder.dragView.setVisibility(View.GONE);
				holder.addView.setVisibility(View.GONE);
			} else {
				if (data.isChecked) {
					holder.deleteView.setVisibility(View.VISIBLE);
					holder.dragView.setVisibility(View.VISIBLE);
					holder.addView.setVisibility(View.GONE);
				} else {
					holder.deleteView.setVisibility(View.GONE);
					holder.dragView.setVisibility(View.VISIBLE);
					holder.addView.setVisibility(View.VISIBLE);
				}
			}

			// Both buttons share one listener type, which tells them apart by comparing the
			// clicked view with the holder's views; the position is the one captured when the row
			// was bound.
			holder.addView.setOnClickListener(new AddClickListener(position, holder));
			holder.deleteView.setOnClickListener(new AddClickListener(position, holder));

			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			ImageView deleteView, dragView, addView;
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
				PbMyTitleSetting item;
				if (v == holder.addView) {
					//判断数组是否为空
					if (titles == null) {
						return ;
					}
					//判断位置是否有效
					int total = getCount();
					if (position < total){					
						item = (PbMyTitleSetting) getItem(position);
						item.isChecked = true;
						// Example with count 4: tapping add on row 7 moves it to index 4, just
						// before the placeholder, which shifts to 5, and the count becomes 5.
						adapter.removeItem(position);
						adapter.insertItem(item, checkedCount);
						//每插入一个条目,固定位置自动加1
						checkedCount ++;
					}
				} else if (v == holder.deleteView) {
					// Deleting needs at least four checked rows, so that three remain.
					if (checkedCount - 1 < 3) {
						Toast.makeText(activity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
						return;
					}
					//判断数组是否为空
					if (titles == null) {
						return ;
					}
					//判断位置是否有效
					int total = getCount();
					if (position < total){
						item = (PbMyTitleSetting) getItem(position);
						item.isChecked = false;
						// Example with count 4: deleting row 1 shifts the placeholder to 3 and the
						// count to 3, and the item is reinserted at 4, the first row after the
						// placeholder.
						adapter.removeItem(position);
						checkedCount --;
						adapter.insertItem(item, checkedCount + 1);
					}
				}
			}
		}
		
	}
}
