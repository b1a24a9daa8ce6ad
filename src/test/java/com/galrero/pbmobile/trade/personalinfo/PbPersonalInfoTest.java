/*
 * Tests the personal info page against an account logged in directly through the trade module
 * before each test, with its session registered in PbJYDataManager as current. Each test opens the
 * page and waits until the bound fields show the account's stored record. It then drives the flow
 * of 修改, the identity check dialog and 保存 by clicking views found through their position in the
 * layout. `waitFor` idles the looper in 20 ms steps for up to 30 s and reports the latest toast if
 * it times out.
 */
package com.galrero.pbmobile.trade.personalinfo;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.galrero.commutils.platModule.PbModuleObject;
import com.galrero.pbmobile.R;
import com.galrero.platform.PbPlatMainController;
import com.galrero.tradeModule.PbTradeRequestService;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account's personal info (page 820000) and the risk-test result (page 820010), both
 * data-bound: the bound views show the stand-in's user-info record, an edit goes into the bean, the
 * buttons run the presenter, and a saved edit comes back from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PbPersonalInfoTest {

    /**
     * The trade service the session was opened on; `login` sets it before each test.
     */
    private PbTradeRequestService trade;

    /** The stock account 100001 logged in, as the trade login page leaves it. */
    @Before
    public void login() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PbGlobalData.getInstance().setApplicationContext(app);
        PbModuleObject module = new PbModuleObject();
        PbPlatMainController.getInstance().queryModule("PbModuleTrade", 0, module);
        trade = (PbTradeRequestService) module.mModuleObj;
        // Returns the cid at once; the login is confirmed below by polling `WTLoginRe`.
        final int cid = trade.WTLogin(820000, 820000, "0".getBytes(), "0".getBytes(), "100001".getBytes(),
                "111111".getBytes(), 0, "{}");
        waitFor(() -> trade.WTLoginRe(cid, 1000, new byte[1000]) >= 0);
        PbTradeData tradeData = new PbTradeData(module);
        // Set by hand, as the skipped login page would set it.
        tradeData.mTradeLoginFlag = true;
        PbJYDataManager.getInstance().addUserAndTradeData(new PbUser("100001", "111111", "", "0", "0"), tradeData, cid);
        // The page loads the record of whichever session is current.
        PbJYDataManager.getInstance().setCurrentCid(cid);
    }

    private interface Condition {
        boolean met() throws Exception;
    }

    private static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.met()) {
                return;
            }
            Thread.sleep(20);
        }
        // The latest toast usually carries the page's error text, so it is put in the failure
        // message.
        throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static PbPersonalInfoActivity openPage() {
        return Robolectric.buildActivity(PbPersonalInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PbPersonalInfoActivity.class)).setup().get();
    }

    /** Types the name and ID number into the identity check dialog and confirms. */
    private static void verify(String name, String idNumber) {
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);   // the dialog's binding binds
        Dialog verify = ShadowDialog.getLatestDialog();
        // The form's children are the name input, the ID number input, then a row whose second
        // child is the confirm button.
        ViewGroup form = (ViewGroup) ((ViewGroup) verify.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(name);
        ((EditText) form.getChildAt(1)).setText(idNumber);
        ((ViewGroup) form.getChildAt(2)).getChildAt(1).performClick();
    }

    @Test
    public void infoShownVerifiedEditedAndSaved() throws Exception {
        final PbPersonalInfoActivity page = openPage();
        final View content = ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Values sit in EditTexts beside labels that have ids, so `field` reaches them through the
        // label.
        final EditText cellphone = field(content, R.id.tv_cellphone_number);
        final EditText address = field(content, R.id.tv_address);
        waitFor(() -> "13800000000".equals(cellphone.getText().toString()));
        // The customer id comes back masked in the middle.
        assertEquals("1***001", field(content, R.id.tv_customer_id).getText().toString());
        assertEquals("北京市西城区金融大街1号", address.getText().toString());
        // The form stays locked until the identity check passes.
        assertFalse(cellphone.isEnabled());

        // 修改: the identity check dialog; the name and ID number the account holds unlock the form
        View actions = ((ViewGroup) content).getChildAt(((ViewGroup) content).getChildCount() - 1);
        // The page's last child holds the 修改 and 保存 buttons, in that order.
        Button modify = (Button) ((ViewGroup) actions).getChildAt(0);
        final Button save = (Button) ((ViewGroup) actions).getChildAt(1);
        assertEquals(View.VISIBLE, actions.getVisibility());
        modify.performClick();
        // The name and ID number given here must match those the account holds.
        verify("张三", "11010519491231002X");
        // Passing the check unlocks the fields and shows 保存.
        waitFor(() -> cellphone.isEnabled() && save.getVisibility() == View.VISIBLE);

        // the edit goes into the bean, and 保存 sends it; the page reloads what the server keeps
        cellphone.setText("13911112222");
        // Two-way binding writes the typed text straight into the bean, before anything is saved.
        assertEquals("13911112222", page.dataManager.personalInfo.phoneNumber.get());
        save.performClick();
        // A save counts as done once the server's success toast appears.
        waitFor(() -> "修改完成".equals(ShadowToast.getTextOfLatestToast()));
        // After saving, the form locks again.
        waitFor(() -> !cellphone.isEnabled());
        // The reloaded value matches the edit, so the server kept it.
        assertEquals("13911112222", cellphone.getText().toString());
    }

    /** The EditText in the row of the label with this id. */
    private static EditText field(View content, int labelId) {
        View label = content.findViewById(labelId);
        // The value is the second child of the label's parent row; a different row layout would
        // break this cast.
        return (EditText) ((ViewGroup) label.getParent()).getChildAt(1);
    }

    @Test
    public void wrongIdNumberKeepsTheFormLocked() throws Exception {
        final PbPersonalInfoActivity page = openPage();
        final View content = ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        final EditText cellphone = field(content, R.id.tv_cellphone_number);
        waitFor(() -> "13800000000".equals(cellphone.getText().toString()));
        View actions = ((ViewGroup) content).getChildAt(((ViewGroup) content).getChildCount() - 1);

        ((ViewGroup) actions).getChildAt(0).performClick();
        // The ID number differs from the account's, so the check fails.
        verify("张三", "110105194912310021");
        waitFor(() -> "身份信息验证失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cellphone.isEnabled());
        // A failed check sets a flag in the page's edit state.
        assertTrue(page.dataManager.editState.verifyFailed.get());

        // too short an ID number is refused before any check
        ((ViewGroup) actions).getChildAt(0).performClick();
        // Too short an ID number gets its toast at once, with no wait for the server.
        verify("张三", "1101");
        assertEquals("请输入正确的身份证", ShadowToast.getTextOfLatestToast());
    }
}
