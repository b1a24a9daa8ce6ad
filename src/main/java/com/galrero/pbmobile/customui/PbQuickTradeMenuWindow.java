/*
 * Shows a full-width popup menu with one button per PbQuickTradeMenuItem and reports taps as menu
 * IDs. The constructor copies the items and calls buildButtons, which fills the container and the
 * buttons list in item order and then makes this window the click listener. Buttons and items
 * share positions, so onClick, setItemVisible, setItemEnabled and hideItems map a button to its
 * menuId by index. setItemText takes the index itself.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * 快速购买、卖出 的弹出菜单界面
 */
public class PbQuickTradeMenuWindow extends PopupWindow implements View.OnClickListener
{
	public static final int MENU_ITEM_ID_1 = 100; // 菜单项的唯一标志 1
	public static final int MENU_ITEM_ID_2 = 101; // 菜单项的唯一标志 2
	public static final int MENU_ITEM_ID_3 = 102; // 菜单项的唯一标志 3
	public static final int MENU_ITEM_ID_4 = 103; // 菜单项的唯一标志 4
	public static final int MENU_ITEM_ID_5 = 104; // 菜单项的唯一标志 5
	public static final int MENU_ITEM_ID_6 = 105; // 菜单项的唯一标志 6

	private View contentView;
	private LinearLayout buttonContainer; // 存放自动生成菜单项的容器
	private ArrayList<Button> buttons;
	private ArrayList<PbQuickTradeMenuItem> items; // 菜单项的数组
	private Context context;
	private MenuClickCallback clickCallback = null; // 菜单项点击的回调接口

	/**
	 * 菜单项的点击响应回调
	 */
	public interface MenuClickCallback
	{
		/*
		 * 菜单项点击的事件回调
		 * 
		 * 参数： menuID-菜单项的唯一标志
		 */
		public void onMenuItemClick(int menuID);
	}

	public PbQuickTradeMenuWindow(Context context, ArrayList<PbQuickTradeMenuItem> items)
	{
		super(context);
		this.context = context;
		// A private copy stops the caller's later adds or removes from breaking the index link
		// between items and buttons; the item objects themselves stay shared.
		this.items = new ArrayList<PbQuickTradeMenuItem>();
		this.items.addAll(items);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pb_quick_trade_menu, null);

		setContentView(contentView);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);

		setAnimationStyle(R.style.ActionSheetDialogAnimation);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		buttonContainer = (LinearLayout) contentView.findViewById(R.id.llayout_trade_menu);
		buildButtons();
	}

	public void setMenuClickCallback(MenuClickCallback callback)
	{
		clickCallback = callback;
	}

	/**
	 * 改变指定菜单项的标题
	 * 
	 * @param index 菜单项索引
	 * @param text 改变后的文本
	 */
	public void setItemText(int index, String text)
	{
		// index is a button position, not a menu ID; with three items, any index outside 0 to 2 is
		// ignored.
		if ((buttons == null) || (index < 0) || (index >= buttons.size()))
		{
			return;
		}
		
		Button button = buttons.get(index);
		button.setText(text);
	}
	
	protected void buildButtons()
	{
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		int itemCount = items.size();

		buttons = new ArrayList<Button>(itemCount);

		for (int i = 0; i < itemCount; i++)
		{
			PbQuickTradeMenuItem item = items.get(i);

			Button button = new Button(context);

			// One LayoutParams object serves every button, so all buttons get the same values;
			// width 0 with weight 1 lets the buttons share the container's space equally.
			layoutParams.width = 0;
			layoutParams.weight = 1.0f;
			layoutParams.leftMargin = PbViewTools.px2dip(context, context.getResources().getDimension(R.dimen.pb_quick_trade_menu_margin_left_right));
			layoutParams.rightMargin = PbViewTools.px2dip(context, context.getResources().getDimension(R.dimen.pb_quick_trade_menu_margin_left_right));
			layoutParams.topMargin = PbViewTools.px2dip(context, context.getResources().getDimension(R.dimen.pb_quick_trade_menu_margin_top_bottom));
			layoutParams.bottomMargin = PbViewTools.px2dip(context, context.getResources().getDimension(R.dimen.pb_quick_trade_menu_margin_top_bottom));
			
			button.setSingleLine(true);
			button.setGravity(Gravity.CENTER);

			// A null item still gets a blank button, which keeps positions aligned; iconId -1
			// leaves the default button background.
			if (item != null)
			{
				button.setText(item.title);
				button.setTextColor(item.textColor);
				button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, item.textSize);
				if (item.iconId != -1)
				{
					button.setBackgroundResource(item.iconId);
				}
			}

			buttons.add(button);
			buttonContainer.addView(button, layoutParams);
		}

		bindClickListeners();
	}
	
	public void setItemVisible(int menuID, boolean isVisible)
	{
		for (int i = 0; i < items.size(); i++)
		{
			int id = items.get(i).menuId;
			Button button = buttons.get(i);
			// Only the first item with this menuId changes, because the loop breaks there; an
			// unknown ID changes nothing.
			if(id == menuID)
			{
				if(isVisible)
				{
					button.setVisibility(View.VISIBLE);
				}
				else
				{
					// GONE frees the button's space, so the remaining weighted buttons widen to
					// fill it.
					button.setVisibility(View.GONE);
				}
				break;
			}
		}
	}
	
	public void setItemEnabled(int menuID, boolean isEnabled)
	{
		for (int i = 0; i < items.size(); i++)
		{
			int id = items.get(i).menuId;
			Button button = buttons.get(i);
			if(id == menuID)
			{
				if(isEnabled)
				{
					button.setEnabled(true);
				}
				else
				{
					button.setEnabled(false);
				}
				break;
			}
		}
	}

	private void bindClickListeners()
	{
		int childCount = buttonContainer.getChildCount();

		// Every child of the container gets this listener; a child that is not one of the
		// generated buttons still reaches onClick and is reported as -1.
		for (int i = 0; i < childCount; i++)
		{
			View item = buttonContainer.getChildAt(i);

			if (item != null)
			{
				item.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		// The tapped view is matched by identity within the shorter of the two lists; with no
		// match, menuID stays -1 and the callback still receives it.
		int itemSize = buttons.size() < items.size() ? buttons.size() : items.size();
		int menuID = -1;

		for (int i = 0; i < itemSize; i++)
		{
			Button button = buttons.get(i);

			if (view == button)
			{
				menuID = items.get(i).menuId;
			}
		}

		if (clickCallback != null)
		{
			clickCallback.onMenuItemClick(menuID);
		}
	}
	
	public void hideItems(ArrayList<Integer> idsArray)
	{
		// All buttons are shown first, so each call replaces the previous hidden set and an empty
		// idsArray shows everything. Then every item whose menuId is listed is hidden; for
		// example, items 100, 101 and 102 with [101] leave 100 and 102 visible.
		for (int i = 0; i < buttons.size(); i++)
		{
			Button item = buttons.get(i);
			item.setVisibility(View.VISIBLE);
		}
		
		for (int i = 0; i < items.size(); i++)
		{
			PbQuickTradeMenuItem item = items.get(i);
			
			for (int j = 0; j < idsArray.size(); j++)
			{
				int k = idsArray.get(j);
				
				if (item.menuId == k)
				{
					Button button = buttons.get(i);
					button.setVisibility(View.GONE);
				}
			}
		}
	}
}
