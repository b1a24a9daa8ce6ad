/*
 * Binds entrust (order) rows from JSONObjects and lets one row at a time show its dropdown.
 * Tapping a row toggles selectedPosition and rebinds every row, and each bind passes
 * selectedPosition to the holder so only the matching row expands. Row height depends on
 * entrustType: option types wrap their content, and all other types use a fixed single-line
 * height. Each row holder gets the adapter's handler when it is created.
 */
package com.galrero.pbmobile.trade.tradedetailpages.adapters;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.listitems.EntrustListItem;

import net.minidev.json.JSONObject;

/**
 * 委托列表的adapter
 */

public class EntrustListAdapter extends BaseTradeAdapter<Object, EntrustListItem, FragmentActivity> {
    /**
     * Index of the expanded row, or -1 when none is expanded.
     */
    private int selectedPosition = -1;
    private Handler handler;

    public EntrustListAdapter(FragmentActivity context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    protected EntrustListItem createViewHolder(FragmentActivity context) {
        return createItem(context);
    }

    @Override
    protected void bindView(EntrustListItem viewHolder, @NonNull Object cellData, int i, View view, ViewGroup viewGroup) {
        bindItem(viewHolder, cellData, i, view, viewGroup);
    }

    protected void bindItem(EntrustListItem viewHolder, @NonNull Object cellData, int i, View view, ViewGroup viewGroup) {
        // Rebound on every bind so a recycled row toggles its current position.
        viewHolder.tradeLayout.setOnClickListener(new onItemClickedListener(i));

        JSONObject item = (JSONObject) cellData;
        String entrustName = item.getAsString("entrustName");
        String tradeDirection = item.getAsString("tradeDirection");
        String price = item.getAsString("price");
        String dealQuantity = item.getAsString("dealQuantity");
        String entrustQuantity = item.getAsString("entrustQuantity");
        String entrustTime = item.getAsString("entrustTime");
        String extra = item.getAsString("extra");
        String entrustState = item.getAsString("entrustState");
        String cancelable = item.getAsString("cancellable");
        String isCancelStatusEnable = item.getAsString("isCancelStatusEnable");

        // "cancellable" and "isCancelStatusEnable" must be present, since a null string throws
        // here; only the exact text "true" counts as true.
        boolean cancellable = cancelable.equals("true");//是否可撤
        boolean isCancelStatusEnableB = isCancelStatusEnable.equals("true");//撤单状态是否可撤

        String entrustType = item.getAsString("entrustType");

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.tradeLayout.getLayoutParams();
        // A string switch throws on a null entrustType, so every record needs one.
        switch (entrustType) {
            case "option_sugar":
                if (layoutParams != null) {
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }
                break;
            case "option":
                if (layoutParams != null) {
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }
                break;
            default:
                if (layoutParams != null) {
                    // Fixed height and zero vertical margins undo any sizing left on a recycled
                    // row by an option-type record.
                    layoutParams.height = view.getContext().getResources().getDimensionPixelSize(R.dimen.pb_newtrade_singleline_list_height);
                    layoutParams.topMargin = 0;
                    layoutParams.bottomMargin = 0;
                }
                break;
        }
        if (layoutParams != null) {
            viewHolder.tradeLayout.setLayoutParams(layoutParams);
        }

        viewHolder.setName(entrustName);



        // "tradeDirectionColor" must be present, or unboxing fails.
        int directionColor = item.getAsNumber("tradeDirectionColor").intValue();
        viewHolder.setDirectionColor(tradeDirection, directionColor);

        viewHolder.setPrice(price);

        viewHolder.setQuantityRatio(dealQuantity, entrustQuantity);

        viewHolder.setEntrustTime(entrustTime);

        viewHolder.setRemark(extra);

        // The row index lets the status view tell rows apart.
        viewHolder.setStatus(entrustState, i, cancellable, isCancelStatusEnableB);

        // The holder compares selectedPosition with its own index to decide whether to open or
        // close.
        viewHolder.toggleDropdown(selectedPosition, i);
    }

    protected EntrustListItem createItem(FragmentActivity context) {
        return new EntrustListItem(context, handler);
    }


    public class onItemClickedListener implements View.OnClickListener {
        private int position;

        public onItemClickedListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Example: with no row open, tapping row 3 sets 3; tapping row 3 again sets -1;
            // tapping row 5 instead moves the selection to 5.
            if (selectedPosition == -1 || selectedPosition != position) {
                selectedPosition = position;
            } else {
                selectedPosition = -1;
            }
            // A full rebind is needed so the previously expanded row collapses as well.
            notifyDataSetChanged();
        }
    }
}
