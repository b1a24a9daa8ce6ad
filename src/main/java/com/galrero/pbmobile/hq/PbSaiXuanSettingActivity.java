/*
 * Fills in the three hooks that the base settings screen calls: the key of its saved condition,
 * the option data set and the title string.
 */
package com.galrero.pbmobile.hq;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQDataQiQuan;

/**
 * Filter settings of the stock-option screeners: the same screen as the futures-option one, on
 * the stock options' underlyings and their own saved condition.
 */
public class PbSaiXuanSettingActivity extends PbQHQQSaiXuanSettingActivity {

    @Override
    protected String getConditionKey() {
        return "hq_query_condition";
    }

    @Override
    protected PbHQDataQiQuan getOptionData() {
        // Looked up from the PbHQDataManager singleton on every call rather than kept in a field.
        return PbHQDataManager.getInstance().getHQData_QQ();
    }

    @Override
    protected int getTitleResId() {
        return R.string.IDS_qiquansaixuan;
    }
}
