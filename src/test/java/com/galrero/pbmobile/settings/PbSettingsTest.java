/*
 * Tests the settings pages one at a time under Robolectric. Most build an activity directly, act
 * on its views, and read back what PbPreferenceEngine or PbGlobalData kept. A few run the app's
 * start first (PbAppStartTest, PbAppRun) to see a setting reach another screen. Saved column-title
 * lists may land after the back tap returns, so those tests poll PbGlobalData with short real
 * sleeps before asserting.
 */
package com.galrero.pbmobile.settings;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrero.enginestub.EngineSeed;
import com.galrero.pbmobile.PbAppStartTest;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.customui.PbHorizontalListView;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.PbMarketCategoriesTest;
import com.galrero.pbmobile.selfstock.PbAppRun;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.platform.PbPlatMainController;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: the server list shows the engine's servers; the system settings keep a switch. */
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
        // Runs tasks posted during setup so both address lists are filled.
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter hq = ((ListView) activity.findViewById(R.id.lv_system_hq_address)).getAdapter();
        // The seeded quote servers give a single loopback entry.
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
        // Starts from off, so the click below has to turn it on.
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", "IsSystemMsgSet", false);
        ActivityController<PbSystemSettingActivity> first = Robolectric.buildActivity(PbSystemSettingActivity.class).setup();
        ToggleButton toggle = (ToggleButton) first.get().findViewById(R.id.tb_system_msg_setting);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        // The first page is destroyed before reading, so the value checked comes from storage, not
        // from a live view.
        first.pause().stop().destroy();

        assertTrue(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "IsSystemMsgSet", false));
        // A new page reads the stored value to set its toggle.
        PbSystemSettingActivity again = Robolectric.buildActivity(PbSystemSettingActivity.class).setup().get();
        assertTrue(((ToggleButton) again.findViewById(R.id.tb_system_msg_setting)).isChecked());
    }

    @Test
    public void movingAverageDaysTypedAreSavedOnBack() {
        // set_ma holds five comma-separated day counts in this preference file.
        String prefs = "com.zhongxinzhengquan.preference.application";
        PbPreferenceEngine.getInstance().saveString(prefs, "set_ma", "5,10,20,60,250");
        PbMyAverageLineSettingActivity activity = Robolectric.buildActivity(PbMyAverageLineSettingActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // Row 1 is the second average, which is 10 in the seeded list.
        android.view.View row = list.getAdapter().getView(1, null, list);
        android.widget.EditText days = (android.widget.EditText) row.findViewById(R.id.et_average_line_days);
        assertEquals("10", days.getText().toString());

        // Only the second value changes. On back, the page writes all five in order, giving
        // 5,30,20,60,250.
        days.setText("30");
        activity.findViewById(R.id.img_public_head_left_back).performClick();

        assertTrue(activity.isFinishing());
        assertEquals("5,30,20,60,250", PbPreferenceEngine.getInstance().getString(prefs, "set_ma", ""));
    }

    /** Taps the tab of the page's type bar whose cell shows the name. */
    private static void clickTab(android.app.Activity activity, String name) {
        // The horizontal list's first child holds the tab cells. A cell matches when any TextView
        // under it shows exactly the name; the first match is clicked and the looper idled so the
        // fragment switch runs, and no match fails the test.
        ViewGroup cells = (ViewGroup) ((PbHorizontalListView) activity.findViewById(R.id.hlv_listview)).getChildAt(0);
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (shows(cells.getChildAt(i), name)) {
                cells.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tab " + name);
    }

    /**
     * Depth first, true at the first TextView whose whole text equals text. Any other leaf view
     * gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T extends Fragment> T shownFragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Several fragments may be attached, so only a visible one of the type counts, the
            // first in manager order.
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    @Test
    public void optionButtonOrderChosenIsSavedAndShownInTheTradeSettings() {
        // Starts at mode 0, so choosing B must show up as a change to 1.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "GaoJiButtonUiMode", 0);
        PbMyTradeSettingActivity settings = Robolectric.buildActivity(PbMyTradeSettingActivity.class).setup().get();
        clickTab(settings, "股票期权");
        PbQQTradeSettingFragment options = shownFragment(settings, PbQQTradeSettingFragment.class);
        TextView order = (TextView) options.getView().findViewById(R.id.tv_gaoji_index);
        assertEquals(PbQQTradeSettingFragment.orderModeLabels[0], order.getText().toString());

        options.getView().findViewById(R.id.rlayout_advanced_mode).performClick();
        // The settings page only records the start, so the chooser is built from that recorded
        // intent.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(PbQQAdvancedButtonSettingActivity.class.getName(), started.getComponent().getClassName());
        PbQQAdvancedButtonSettingActivity choose = Robolectric.buildActivity(PbQQAdvancedButtonSettingActivity.class, started).setup().get();
        choose.findViewById(R.id.llayout_advanced_modeB).performClick();
        assertTrue(choose.isFinishing());
        // Robolectric delivers no result by itself, so the chooser's result code and intent are
        // handed to the settings page as a device would deliver them.
        shadowOf(settings).receiveResult(started, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

        // The same TextView read earlier now shows label 1, so the page updates in place without
        // being rebuilt.
        assertEquals(1, PbPreferenceEngine.getInstance().getInt("MySettingConfig", "GaoJiButtonUiMode", 0));
        assertEquals(PbQQTradeSettingFragment.orderModeLabels[1], order.getText().toString());
    }

    @Test
    public void outOfPriceNoticeKeepsAPercentForEachNoticeType() {
        // Notice type 2 keeps 10 percent and the price type keeps 5. The page opens on type 2, so
        // it shows 10.
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "NoticeONVirtualValue", 2);
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "OutOfPercent_virtual", 10);
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "OutOfPercent_price", 5);
        PbQQSettingOutOfPriceNoticeActivity notice = Robolectric.buildActivity(PbQQSettingOutOfPriceNoticeActivity.class).setup().get();
        EditText percent = (EditText) notice.findViewById(R.id.ed_out_of_percent);
        assertEquals("10", percent.getText().toString());

        // the premium-rate notice shows its own percent; what is typed is kept for that type only
        notice.findViewById(R.id.rb_notice_premium_rate).performClick();
        assertEquals("5", percent.getText().toString());
        percent.setText("20");
        // Choosing the premium-rate button stores type 3.
        assertEquals(3, PbPreferenceEngine.getInstance().getInt("MySettingConfig", "NoticeONVirtualValue", 2));
        // Typing saves at once, with no back tap, and only under the price key. The other type's
        // 10 is left alone.
        assertEquals(20, PbPreferenceEngine.getInstance().getInt("MySettingConfig", "OutOfPercent_price", 0));
        assertEquals(10, PbPreferenceEngine.getInstance().getInt("MySettingConfig", "OutOfPercent_virtual", 0));

        // a percent of 0 is kept as 1, an empty field keeps the last one
        percent.setText("0");
        assertEquals(1, PbPreferenceEngine.getInstance().getInt("MySettingConfig", "OutOfPercent_price", 0));
        percent.setText("");
        assertEquals(1, PbPreferenceEngine.getInstance().getInt("MySettingConfig", "OutOfPercent_price", 0));

        ToggleButton firstOnly = (ToggleButton) notice.findViewById(R.id.tb_out_of_price_first_order);
        // The first-order toggle opens checked, and after one click its stored value is 1.
        assertTrue(firstOnly.isChecked());
        firstOnly.performClick();
        assertEquals(1, PbPreferenceEngine.getInstance().getInt("MySettingConfig", "NoticeAtFirstOrder", 0));
    }

    @Test
    public void futuresColumnTakenOffIsLeftOutOfTheSavedTitles() throws Exception {
        // Only the size of this snapshot is compared below, to tell when the save has landed.
        ArrayList<PbMyTitleSetting> before = PbGlobalData.getInstance().getQHTitleSettingArray_DZ();
        PbTitleSettingActivity titles = Robolectric.buildActivity(PbTitleSettingActivity.class).setup().get();
        clickTab(titles, "期货");
        PbQHTitleSettingFragment futures = shownFragment(titles, PbQHTitleSettingFragment.class);
        ListView list = (ListView) futures.getView().findViewById(R.id.dslvList);
        // Row 0 is drawn to read its name and to tap its delete, which removes that column.
        View first = list.getAdapter().getView(0, null, list);
        String name = ((TextView) first.findViewById(R.id.headEditActivity_text)).getText().toString();
        first.findViewById(R.id.click_delete).performClick();

        titles.findViewById(R.id.img_public_head_left_back).performClick();
        assertTrue(titles.isFinishing());
        // Polls up to 100 times at 20 ms of real time until the list's size changes. If it never
        // changes, the assertions below fail.
        for (int i = 0; i < 100 && PbGlobalData.getInstance().getQHTitleSettingArray_DZ().size() == before.size(); i++) {
            Thread.sleep(20);
        }
        ArrayList<String> after = new ArrayList<String>();
        for (PbMyTitleSetting title : PbGlobalData.getInstance().getQHTitleSettingArray_DZ()) {
            after.add(title.name);
        }
        assertFalse(after.toString(), after.contains(name));
        assertTrue(after.size() >= 3);
    }

    /** The row of the column-title list that shows the name. */
    private static View titleRow(ListView list, String name) {
        // Matches the item's name field, not the drawn text, and returns a freshly drawn row for
        // that position. No match fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((PbMyTitleSetting) list.getAdapter().getItem(i)).name)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void stockColumnsKeepTheLastPriceWhenOneIsSwapped() throws Exception {
        // a fresh process's configuration and start (see PbMarketCategoriesTest)
        PbPlatMainController.getInstance().initialize(PbMobileApplication.getInstance());
        PbPlatMainController.getInstance().copyPbresConf(null, null, "pbres.zip", false);
        PbFirstMainActivity main = PbAppStartTest.startApp();
        // the system settings, as the mine tab's settings open them, and their column-title row
        while (shadowOf(main.getApplication()).getNextStartedActivity() != null) {
            // the start-up's pages are left
        }
        // The UI manager runs the command with main as its context, and the page it starts is
        // checked below.
        PbUIManager.getInstance().execUICommand(new PbUICommand(805007, main, new Intent(), false));
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the first intent found.
        PbAppRun.waitFor(() -> (next[0] = shadowOf(main.getApplication()).getNextStartedActivity()) != null, 10000);
        assertEquals(PbSystemSettingActivity.class.getName(), next[0].getComponent().getClassName());
        PbSystemSettingActivity system = Robolectric.buildActivity(PbSystemSettingActivity.class, next[0]).setup().get();
        system.findViewById(R.id.rlayout_title_setting).performClick();
        PbTitleSettingActivity titles = Robolectric.buildActivity(PbTitleSettingActivity.class,
                shadowOf(system).getNextStartedActivity()).setup().get();
        clickTab(titles, "股票");
        ListView list = (ListView) shownFragment(titles, PbGPTitleSettingFragment.class).getView().findViewById(R.id.dslvList);
        // Removes one column and adds another, so the saved list keeps the other columns and puts
        // the added one at the end.
        titleRow(list, "涨幅").findViewById(R.id.click_delete).performClick();
        titleRow(list, "换手率").findViewById(R.id.click_add).performClick();
        titles.findViewById(R.id.img_public_head_left_back).performClick();

        ArrayList<String> saved = new ArrayList<String>();
        // Polls until the added column is saved, rebuilding the names each time. After 100 tries,
        // the equality below reports what was saved.
        for (int i = 0; i < 100 && !saved.contains("换手率"); i++) {
            Thread.sleep(20);
            saved.clear();
            for (PbMyTitleSetting title : PbGlobalData.getInstance().getGPTitleSettingArray_DZ()) {
                saved.add(title.name);
            }
        }
        // Exactly these five, in this order: the removed column is gone and the added one comes
        // last.
        assertEquals(Arrays.asList("最新", "涨跌", "成交量", "成交额", "换手率"), saved);
        // the stocks' list heads its columns with them
        main.switchHQFragment(10);
        PbAppRun.waitFor(() -> PbAppStartTest.visibleTexts(main).contains("个股"), 10000);
        View tab = PbMarketCategoriesTest.shown(main.getWindow().getDecorView(), "个股");
        // The matched text view may have no click listener itself, so the code walks up to the
        // first ancestor that has one. The root's parent is not a View, so reaching it would
        // throw.
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        // Waits until the list's head shows the added column.
        PbAppRun.waitFor(() -> PbAppStartTest.visibleTexts(main).contains("换手率"), 10000);
        java.util.List<String> shown = PbAppStartTest.visibleTexts(main);
        assertTrue(shown.toString(), shown.contains("最新") && shown.contains("换手率"));
    }

    @Test
    public void aboutPageShowsTheVersionAndItsDebugToolSavesATestUpgradeServer() throws Exception {
        PbSettingAboutActivity about = Robolectric.buildActivity(PbSettingAboutActivity.class).setup().get();
        assertEquals("3.3.42.0", ((TextView) about.findViewById(R.id.tv_my_about_version)).getText().toString());
        // A fresh About page hides the update marker.
        assertEquals(View.GONE, about.findViewById(R.id.iv_about_version_update).getVisibility());

        // ten quick taps on the date open the debug tool (the clock is past the first 3 s, as on a device)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        View date = about.findViewById(R.id.tv_my_about_version_date);
        // Nine taps open nothing, and the tenth opens the dialog.
        for (int i = 0; i < 9; i++) {
            date.performClick();
        }
        assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
        date.performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        // the test upgrade server typed there is written as a one-node server file for the next start
        ((EditText) dialog.findViewById(R.id.edit_num)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.edit_num2)).setText("13100");
        // The dialog's neg button writes the file, as the read below shows.
        dialog.findViewById(R.id.btn_neg).performClick();
        String jg = PbGlobalData.getInstance().getJGID();
        // The file sits under pbres/<folder>/conf in the app's files directory. The folder is
        // public for JG id 1000 and the id itself otherwise.
        java.io.File file = new java.io.File(about.getFilesDir(), "pbres/"
                + ("1000".equals(jg) ? "public" : jg) + "/conf/UpdServerTest.cfg");
        net.minidev.json.JSONObject config = (net.minidev.json.JSONObject) net.minidev.json.JSONValue.parse(
                new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
        // The written JSON holds a LoginType_0 object whose Node1 carries Address1 and Port1.
        net.minidev.json.JSONObject node = (net.minidev.json.JSONObject)
                ((net.minidev.json.JSONObject) config.get("LoginType_0")).get("Node1");
        assertEquals("127.0.0.1", node.getAsString("Address1"));
        assertEquals("13100", node.getAsString("Port1"));

        // opened again, the tool shows the server it saved
        for (int i = 0; i < 10; i++) {
            date.performClick();
        }
        assertEquals("127.0.0.1", ((EditText) dialog.findViewById(R.id.edit_num)).getText().toString());
        assertEquals("13100", ((EditText) dialog.findViewById(R.id.edit_num2)).getText().toString());
    }

    /** The upgrade dialog, while it shows. */
    private static android.app.Dialog upgradeDialog() {
        // The latest dialog counts only while it is showing and carries the upgrade title.
        // Otherwise null is returned so waitFor keeps polling.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && "发现新版本".contentEquals(((TextView) dialog.findViewById(R.id.txt_title)).getText()) ? dialog : null;
    }

    @Test
    public void aboutsVersionCheckOffersTheNewerVersion() throws Exception {
        // a newer version on the upgrade server (see PbUpgradeTest): the start offers it, and it is skipped there
        net.minidev.json.JSONObject server = (net.minidev.json.JSONObject) EngineSeed.get().root.get("upgrade");
        String seeded = server.getAsString("appVersion");
        // Clears the skipped-version preference so the start offers the new version.
        PbPreferenceEngine.getInstance().saveString("com.zhongxinzhengquan.preference.application", "UpdateAvoidVersion", "");
        server.put("appVersion", "9.3.0.0");
        try {
            // Reset so that the latest dialog can only be one shown after this point.
            ShadowDialog.reset();
            // Set as a new process would have it, like PbAppRun.startApp does.
            PbStartupActivity.isStartupActivityFirstLaunched = true;
            ActivityController<PbStartupActivity> startup = Robolectric.buildActivity(PbStartupActivity.class).setup();
            PbAppRun.waitFor(() -> upgradeDialog() != null, 30000);
            // Declines the offer at start-up, and About must offer the version again afterwards.
            upgradeDialog().findViewById(R.id.btn_neg).performClick();
            startup.pause();

            // About's check-version row asks again, and the dialog offers it once more
            PbSettingAboutActivity about = Robolectric.buildActivity(PbSettingAboutActivity.class).setup().get();
            // The check-update row shows the newer version from the server.
            assertEquals("9.3.0.0", ((TextView) about.findViewById(R.id.tv_my_check_update)).getText().toString());
            ShadowDialog.reset();
            about.findViewById(R.id.rlayout_my_about_check_update).performClick();
            PbAppRun.waitFor(() -> upgradeDialog() != null, 30000);
        } finally {
            server.put("appVersion", seeded);
        }
    }

    @Test
    public void watchlistColumnAddedIsSavedOnBack() throws Exception {
        PbTitleSettingActivity titles = Robolectric.buildActivity(PbTitleSettingActivity.class).setup().get();
        // the watchlist's columns come first: the shown ones, a separator row, then those that can be added
        PbSELFTitleSettingFragment self = shownFragment(titles, PbSELFTitleSettingFragment.class);
        ListView list = (ListView) self.getView().findViewById(R.id.dslvList);
        int separator = 0;
        // Items before the separator have non-empty ids. The first item with an empty id is the
        // separator, so the row after it is the first column that can be added.
        while (!((PbMyTitleSetting) list.getAdapter().getItem(separator)).id.isEmpty()) {
            separator++;
        }
        View row = list.getAdapter().getView(separator + 1, null, list);
        String name = ((TextView) row.findViewById(R.id.headEditActivity_text)).getText().toString();
        row.findViewById(R.id.click_add).performClick();

        titles.findViewById(R.id.img_public_head_left_back).performClick();
        ArrayList<String> after = new ArrayList<String>();
        // Polls as in the other title tests until the name is saved, and the assertion prints the
        // list if it never is.
        for (int i = 0; i < 100 && !after.contains(name); i++) {
            Thread.sleep(20);
            after.clear();
            for (PbMyTitleSetting title : PbGlobalData.getInstance().getSELFTitleSettingArray_DZ()) {
                after.add(title.name);
            }
        }
        assertTrue(name + " not in " + after, after.contains(name));
    }
}
