/*
 * Popup menu showing PbDetailBottomMenuItem entries as equal-height single-line TextViews
 * separated by 1 px dividers. The popup height is derived from the item count. Each item's title,
 * icon, background, colour, size and enabled state are applied when the views are built.
 * updateItemState later changes the enabled state and colour of the view whose id equals an item
 * id. A tap reports the tapped item's id to the callback, or -1 when no item view matched.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.R;

import java.util.ArrayList;

public class PbDetailBottomMenuWindow extends PopupWindow implements
        View.OnClickListener {

    public static final int MENU_ITEM_ID_1 = 100;
    public static final int MENU_ITEM_ID_2 = 101;
    public static final int MENU_ITEM_ID_3 = 102;

    private Context context;
    private ArrayList<TextView> itemViews;
    private ArrayList<PbDetailBottomMenuItem> menuItems;
    private BottomMenuClickCallback clickCallback = null;

    private LinearLayout itemContainer;
    private View contentView;
    private int dividerColor;

    private final int layoutMode = 1;

    public PbDetailBottomMenuWindow(Context context,
                                    ArrayList<PbDetailBottomMenuItem> items) {
        super(context);
        this.context = context;
        this.menuItems = new ArrayList<PbDetailBottomMenuItem>();
        // The list must be non-null; its entries are copied so later changes to the caller's list
        // do not affect the menu.
        this.menuItems.addAll(items);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contentView = inflater.inflate(
                R.layout.pb_detail_bottom_menu_popwindow, null);
        // 1 px padding on every side, matched by the +2 on the width.
        this.contentView.setPadding(1, 1, 1, 1);
        this.setWidth((int) this.context.getResources().getDimension(
                R.dimen.pb_hq_pixel312) + 2);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        this.setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.pb_shape_divider));
        this.dividerColor = this.context.getResources().getColor(
                R.color.pb_color17);

        this.itemContainer = (LinearLayout) this.contentView
                .findViewById(R.id.llayout_detail_bottom_popmenu);
        buildItems(context);
        // setup height
        float cellHeight = this.context.getResources().getDimension(
                R.dimen.pb_hq_pixel147);

        // E.g. 3 items with a 100 px cell give a 305 px popup.
        int totalHeight = (int) (cellHeight * itemViews.size()) + 5;
        this.setHeight(totalHeight);

        this.setContentView(this.contentView);
    }

    public void setClickCallback(BottomMenuClickCallback cb) {
        this.clickCallback = cb;
    }


    /**
     * id here is a position in itemViews, not an item's id field.
     */
    public void setItemText(int id, String text){
        if(this.itemViews != null) {
            if(id>=0 && id < this.itemViews.size()){
                TextView item = this.itemViews.get(id);
                item.setText(text);
            }
      }
    }

    protected void buildItems(Context context) {
        // Shared by every item: full width, height 0 and weight 1, so the items split the
        // container height equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int count = menuItems.size();
        itemViews = new ArrayList<TextView>(count);

        for (int i = 0; i < count; i++) {
            PbDetailBottomMenuItem info = menuItems.get(i);
            TextView itemView = new TextView(this.context);
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = 0;
            params.weight = 1.0f;
            itemView.setSingleLine(true);
            itemView.setGravity(Gravity.CENTER);
            // The view id is the item's id, which updateItemState and onClick match against.
            itemView.setId(info.id);
            if (info != null) {
                String itemText = info.title;
                itemView.setText(itemText);
                // A missing icon resource is swallowed, leaving the item without an icon and
                // without the 20 px left padding.
                try {
                    Drawable drawable = this.context.getResources().getDrawable(info.iconResId);
                    if (drawable != null) {
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                                drawable.getMinimumHeight());
                        itemView.setCompoundDrawables(drawable, null,
                                null, null);
                        itemView.setPadding(20,0,0,0);
                    }
                }catch(Resources.NotFoundException e) {
                }

                itemView.setBackgroundResource(info.backgroundResId);
                itemView.setTextColor(info.textColor);

                itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        menuItems.get(i).textSize);

                itemView.setEnabled(info.enabled);
                // Disabled items take the divider colour, overriding the item's own text colour.
                if(!itemView.isEnabled()) {
                    itemView.setTextColor(this.context.getResources().getColor(
                            R.color.pb_color17));
                }

            }
            itemViews.add(itemView);
            itemContainer.addView(itemView, params);
            // Dividers go only between items, so 3 items give 2 dividers and 5 children.
            if (i < (count - 1)) {
                View vDivider = new View(context);
                vDivider.setBackgroundColor(this.dividerColor);
                // An unspecified measure gives the item's natural width of text plus icon, which
                // becomes the divider width.
                itemView.measure(0, 0);
                int width = itemView.getMeasuredWidth();
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width, 1);
                params2.gravity = Gravity.CENTER_HORIZONTAL;
                params2.leftMargin = -1;
                params2.rightMargin = -1;
                vDivider.setLayoutParams(params2);
                itemContainer.addView(vDivider);
            }

        }
        // Dividers get the listener as well, and a tap on one reaches onClick with no item match.
        this.registerClickListeners();

    }

    /**
     * Every view whose id equals info.id is updated; re-enabling restores info.textColor.
     */
    public void updateItemState(PbDetailBottomMenuItem info){
        if(this.itemViews != null){
            for(TextView itemView : this.itemViews) {
                if (itemView.getId() == info.id) {
                    itemView.setEnabled(info.enabled);
                    if(!itemView.isEnabled()) {
                        itemView.setTextColor(context.getResources().getColor(
                                R.color.pb_color17));
                    }else{
                        itemView.setTextColor(info.textColor);
                    }
                }
            }
        }
    }

    private void registerClickListeners() {
        View view = null;
        int count = this.itemContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            view = this.itemContainer.getChildAt(i);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    public static interface BottomMenuClickCallback {
        public void onMenuItemClick(int itemId);
    }

    @Override
    public void onClick(View view) {
        int menuId = -1;

        // Bounded by the smaller of the two lists so both can be indexed together.
        int count = itemViews.size();
        int mincount = menuItems.size();
        if (count >= mincount) {
            count = mincount;
        }
        TextView target = null;
        for (int i = 0; i < count; i++) {
            target = itemViews.get(i);
            if (view == target) {
                PbDetailBottomMenuItem info = menuItems.get(i);
                menuId = info.id;
            }
        }
        // The callback runs even when nothing matched, receiving -1, e.g. for a tap on a divider.
        if (clickCallback != null) {
            clickCallback.onMenuItemClick(menuId);
        }
    }
}
