/*
 * Shared base for the order and deal list holders: it turns a list of column titles into a row of
 * weighted TextViews inside a header LinearLayout stretched to the display width. Subclasses
 * supply the titles, the header and the list. The base class's onInit hook is routed to
 * buildColumns, which adds each title through addColumn. The constructor also passes the column
 * count to the horizontal scroll view, when the layout has one.
 */
package com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views;

import android.app.Activity;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.customviews.PbTradeHorizontalScrollView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.BaseViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

import java.util.List;

/**
 * 交易明细的委托，成交
 */

public abstract class EntrustAndDealingBaseViewHolder<C extends Activity>
        extends BaseViewHolder<C> {

    private PbTradeHorizontalScrollView scrollView;


    /**
     * Runs after super(context), so findViewById here finds the scroll view only if the base
     * constructor has already set up the root view. getColumnCount dispatches to the subclass
     * before that subclass's own fields are initialized.
     */
    protected EntrustAndDealingBaseViewHolder(C context) {
        super(context);
        scrollView = (PbTradeHorizontalScrollView) findViewById(R.id.pbhsv_parent);
        if (scrollView != null) {
            scrollView.setChildTitleCounts(getColumnCount());
        }
    }

    /**
     * The default is the size of the title list; a null list throws here.
     */
    protected int getColumnCount() {
        return getColumnTitles().size();
    }

    private TextView createColumnTextView(String text, int gravity) {
        TextView columnView = new TextView(context);
        // Width 0, with a weight set later in addColumn, makes LinearLayout share out the space by
        // weight rather than by text length.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        columnView.setLayoutParams(layoutParams);
        columnView.setGravity(gravity);
        columnView.setText(text);
        columnView.setTextColor(((Activity) context).getResources().getColor(R.color.pb_color17));
        // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        columnView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Activity) context).getResources().getDimension(R.dimen.pb_xxh_font33));
        return columnView;
    }

    @Override
    protected void onInit() {

        buildColumns();
    }

    /**
     * Appends without clearing the header, so a second call duplicates every column. With four
     * titles the weights 1.1, 1, 1, 1 give the first column 1.1/4.1 of the width, about 27%.
     */
    public void buildColumns() {

        float weight;
        int gravity;

        if (!PbTradeDetailUtils.isEmpty(getColumnTitles())) {
            for (int i = 0; i < getColumnTitles().size(); i++) {
                if (i == 0) {
                    weight = 1.1f;
                    gravity = Gravity.LEFT;

                } else {
                    weight = 1f;
                    gravity = Gravity.RIGHT;
                }

                addColumn(getHeaderLayout(), getColumnTitles().get(i), weight, gravity);
            }
        }
    }

    protected void addColumn(LinearLayout columnContainer,
                             String text,
                             float weight,
                             int gravity) {
        // The header must already carry layout params, or the width assignment throws. Its width
        // is reset to the display width in pixels on every call, once per column, with the same
        // result each time.
        ViewGroup.LayoutParams params = columnContainer.getLayoutParams();

        Point point = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(point);
        params.width = point.x;


        columnContainer.setLayoutParams(params);

        TextView columnView = createColumnTextView(text, gravity);

        columnContainer.addView(columnView);

        // The cast holds because createColumnTextView gave the view LinearLayout.LayoutParams
        // before addView.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) columnView.getLayoutParams();
        layoutParams.weight = weight;
        layoutParams.width = 0;


        columnView.setLayoutParams(layoutParams);

    }

    protected abstract List<String> getColumnTitles();

    public abstract ListView getListView();

    protected abstract LinearLayout getHeaderLayout();

}
