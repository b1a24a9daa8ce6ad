package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.uimanager.data.PbJYDataManager;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static com.galrero.pbmobile.trade.PbTradeJobSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 11: the futures order page (PbTradeDetailActivity, login type 8): order, positions, cancel, errors. */
@RunWith(RobolectricTestRunner.class)
public class PbFuturesTradeJobTest {

    private View root;

    @Before
    public void openOrderPage() throws Exception {
        PbTradeJobSupport.connectQuotes((short) 2000);
        PbTradeJobSupport.login("8", "800001", "888888");
        Intent intent = new Intent();
        intent.putExtra("MarketID", (short) 2000);
        intent.putExtra("ContractID", "cu2412");
        root = Robolectric.buildActivity(PbTradeDetailActivity.class, intent).setup().get().getWindow().getDecorView();
        idleUntil(() -> PbTradeJobSupport.text(root, R.id.tv_new_price).matches("[0-9.]+")
                && PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock().get("data") != null);
    }

    /** The quantity of the seeded cu2412 long position as the page's holdings hold it. */
    private static long heldLong() {
        JSONArray rows = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetHoldStock().get("data");
        for (Object o : rows) {
            JSONObject row = (JSONObject) o;
            if ("cu2412".equals(row.getAsString("63")) && "0".equals(row.getAsString("112"))) {
                return Long.parseLong(row.getAsString("135"));
            }
        }
        return 0;
    }

    private void typePrice(String price) {
        View edit = root.findViewById(R.id.edit_price);
        long now = SystemClock.uptimeMillis();
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        View keyboard = PbTradeJobSupport.latestPopup();
        for (char c : price.toCharArray()) {
            PbTradeJobSupport.clickText(keyboard, String.valueOf(c));
        }
    }

    private void order(int button, String quantity) {
        PbTradeJobSupport.setText(root, R.id.edit_quantity, quantity);
        root.findViewById(button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_pos).performClick();
    }

    @Test
    public void orderPageShowsTheSeededPosition() throws Exception {
        final ListView positions = root.findViewById(R.id.pb_qq_trade_cc_listview);
        idleUntil(() -> positions.getAdapter().getCount() == 1);
        assertEquals(2, heldLong());
        assertTrue(PbTradeJobSupport.contains(positions.getAdapter().getView(0, null, positions), "沪铜2412"));
    }

    @Test
    public void emptyQuantityIsRefusedOnThePage() throws Exception {
        PbTradeJobSupport.setText(root, R.id.edit_quantity, "");
        root.findViewById(R.id.rl_btn_buy).performClick();
        assertEquals("请输入委托数量", ShadowToast.getTextOfLatestToast());
    }

}
