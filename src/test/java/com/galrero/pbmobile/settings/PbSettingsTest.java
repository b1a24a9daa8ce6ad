package com.galrero.pbmobile.settings;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17 (settings): the server list shows the engine's servers; the system settings keep a switch. */
@RunWith(RobolectricTestRunner.class)
public class PbSettingsTest {

    @Before
    public void appPrivateConfigLoaded() {
        // as the start does once the upgrade check ends (PbStartupActivity, message 102)
        PbGlobalData.getInstance().initAppPrivate(RuntimeEnvironment.getApplication());
    }

    @Test
    public void serverListShowsTheSeededQuoteAndTradeServers() {
        PbSystemAddressActivity activity = Robolectric.buildActivity(PbSystemAddressActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter hq = ((ListView) activity.findViewById(R.id.lv_system_hq_address)).getAdapter();
        assertEquals(1, hq.getCount());
        assertEquals("127.0.0.1", hq.getItem(0));
        ListAdapter trade = ((ListView) activity.findViewById(R.id.lv_system_jy_address)).getAdapter();
        // each trade node shows as two rows, its name and its address (one per supported login type)
        assertTrue(trade.getCount() >= 2);
        assertEquals("本机交易", trade.getItem(0));
        assertEquals("127.0.0.1", trade.getItem(1));
    }

    @Test
    public void systemMessageSwitchIsKeptForTheNextVisit() {
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "IsSystemMsgSet", false);
        ActivityController<PbSystemSettingActivity> first = Robolectric.buildActivity(PbSystemSettingActivity.class).setup();
        ToggleButton toggle = (ToggleButton) first.get().findViewById(R.id.tb_system_msg_setting);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        first.pause().stop().destroy();

        assertTrue(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "IsSystemMsgSet", false));
        PbSystemSettingActivity again = Robolectric.buildActivity(PbSystemSettingActivity.class).setup().get();
        assertTrue(((ToggleButton) again.findViewById(R.id.tb_system_msg_setting)).isChecked());
    }

    @Test
    public void movingAverageDaysTypedAreSavedOnBack() {
        String prefs = "com.zhongxinzhengquan.preference.application";
        PbPreferenceEngine.getInstance().saveString(prefs, "set_ma", "5,10,20,60,250");
        PbMyAverageLineSettingActivity activity = Robolectric.buildActivity(PbMyAverageLineSettingActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        android.view.View row = list.getAdapter().getView(1, null, list);
        android.widget.EditText days = (android.widget.EditText) row.findViewById(R.id.et_average_line_days);
        assertEquals("10", days.getText().toString());

        days.setText("30");
        activity.findViewById(R.id.img_public_head_left_back).performClick();

        assertTrue(activity.isFinishing());
        assertEquals("5,30,20,60,250", PbPreferenceEngine.getInstance().getString(prefs, "set_ma", ""));
    }
}
