/*
 * Extends the platform auto-complete field so the drop-down height follows the number of
 * suggestions, and so a marker string can keep the filter returning every result. showDropDown
 * picks the height from one of three sources: a one-shot mode armed by setHeightMode, a cap of
 * maxShowCount rows of itemHeight, or wrap content. setFilterText with ALL_RESULTS_MARKER turns on
 * filterAllShown. After that, enoughToFilter passes for any text, and clearing the text runs the
 * filter again with the marker. setTextWithoutFilter makes exactly one following enoughToFilter
 * call return false. hideDividers and resetPopupOffsets reach the superclass popup through
 * reflection.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.galrero.pbmobile.R;

import java.lang.reflect.Field;

public class PbAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Rows shown before the drop-down gets a fixed height and scrolls; the setter ignores values
     * of zero or less.
     */
    private int maxShowCount = 5;

    /**
     * Only compared with equals here; passing it through setFilterText is what switches
     * filterAllShown on.
     */
    public static final String ALL_RESULTS_MARKER = "Usless Text For All Result{";
    /**
     * Row height in pixels; with maxShowCount it gives the capped popup height, e.g. 5 rows of 40
     * px is 200 px.
     */
    private int itemHeight = (int) getResources().getDimension(R.dimen.pb_trade_search_result_item_height);

    //全解下可否自适应
    private boolean adjustHeightPending = false;
    //是否需要弹出框
    private boolean completeBooleanFlag = false;

    /**
     * Read only while adjustHeightPending is set: above zero means wrap content, zero or below
     * means match parent.
     */
    private int pendingHeightMode = 0;
    private ListPopupWindow popupWindow;
    private ListView dropDownList;
    /**
     * Once set by setFilterText, nothing in this class clears it.
     */
    private boolean filterAllShown;
    /**
     * True means normal filtering; false makes the next enoughToFilter call return false and
     * restores it to true.
     */
    private boolean skipNextFilter = true;

    public PbAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public PbAutoCompleteTextView(Context context)
    {
        this(context, null);
    }

    public PbAutoCompleteTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public void setMaxShowCount(int maxShowCount)
    {
        if (maxShowCount > 0)
        {
            this.maxShowCount = maxShowCount;
        }
    }

    public void setItemHeight(int height)
    {
        if (height > 0)
        {
            this.itemHeight = height;
        }
    }

    @Override
    public void showDropDown()
    {
        if (super.getAdapter() != null)
        {
            int itemCount = super.getAdapter().getCount();
            // The armed mode needs more than one item and is used once. Otherwise, e.g. 8 items
            // with maxShowCount 5 gives 5 × itemHeight, and 3 items gives wrap content.
            if (itemCount > 1 && adjustHeightPending)
            {
                if (pendingHeightMode > 0)
                    super.setDropDownHeight(LayoutParams.WRAP_CONTENT);
                else
                    super.setDropDownHeight(LayoutParams.MATCH_PARENT);
                adjustHeightPending = false;
            } else if (itemCount > maxShowCount)
            {
                super.setDropDownHeight(itemHeight * maxShowCount);
            } else
            {
                super.setDropDownHeight(LayoutParams.WRAP_CONTENT);
            }

            // With no adapter nothing is shown and the height is left as it was.
            super.showDropDown();
        }
    }

    private void reflectPopupFields()
    {
        try
        {
            // Reads the private mPopup of AutoCompleteTextView and mDropDownList of
            // ListPopupWindow; any exception is printed and swallowed, leaving whatever was
            // already assigned.
            Class<?> atCls = Class.forName("android.widget.AutoCompleteTextView");
            Field fPopup = atCls.getDeclaredField("mPopup");
            fPopup.setAccessible(true);
            popupWindow = (ListPopupWindow) fPopup.get(this);
            Field fDropDown = Class.forName("android.widget.ListPopupWindow").getDeclaredField("mDropDownList");
            fDropDown.setAccessible(true);
            // Applied before the list is read, so the background still changes if the list lookup
            // below throws.
            popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pb_shape_divider));
            dropDownList = (ListView) fDropDown.get(popupWindow);
            dropDownList.setOverScrollMode(OVER_SCROLL_NEVER);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void hideDividers()
    {
        reflectPopupFields();
        // Does nothing while reflectPopupFields has not yet set dropDownList.
        if (dropDownList != null)
        {
            dropDownList.setDividerHeight(0);
        }
    }

    public void resetPopupOffsets()
    {
        reflectPopupFields();
        // Stays null when the reflective lookup failed.
        if (popupWindow != null)
        {
            popupWindow.setHorizontalOffset(0);
            popupWindow.setVerticalOffset(0);
        }
    }

    /**
     * Arms the one-shot branch in showDropDown; the flag is cleared there after one use, while the
     * mode is kept.
     */
    public void setHeightMode(boolean flag, int mode)
    {
        adjustHeightPending = flag;
        pendingHeightMode = mode;
    }

    public void setFilterText(String str)
    {
        Filter filter = getFilter();
        if (filter != null)
        {
            filter.filter(str);
            // The flag only flips when a filter exists and the exact marker string is passed.
            if (ALL_RESULTS_MARKER.equals(str))
            {
                filterAllShown = true;
            }
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type)
    {
        super.setText(text, type);
        // Once all-results mode is on, emptying the field filters with the marker instead of
        // leaving an empty query.
        if (TextUtils.isEmpty(text) && filterAllShown)
        {
            Filter filter = getFilter();
            if (filter != null)
            {
                filter.filter(ALL_RESULTS_MARKER);
            }
        }
    }

    public void setTextWithoutFilter(CharSequence text, double weight)
    {
        skipNextFilter = false;
        setText(text);
    }

    @Override
    public boolean enoughToFilter()
    {
        // Skip pending: it is consumed and false is returned. Otherwise the result is true in
        // all-results mode or when the superclass threshold is met.
        boolean flag = false;
        if (!skipNextFilter)
        {
            skipNextFilter = true;
        } else if (filterAllShown || super.enoughToFilter())
        {
            flag = true;
        }
        return flag;
    }

    public boolean getCompleteBooleanFlag()
    {
        return completeBooleanFlag;
    }

    public void setCompleteBooleanFlag(boolean completeBooleanFlag)
    {
        this.completeBooleanFlag = completeBooleanFlag;
    }
}
