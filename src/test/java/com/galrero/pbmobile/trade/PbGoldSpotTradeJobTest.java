package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.galrero.pbmobile.trade.PbTradeJobSupport.idleUntil;
import static org.junit.Assert.assertEquals;

/** Job 13: the gold order page of PbTradeDetailActivity (login type 7). */
@RunWith(RobolectricTestRunner.class)
public class PbGoldSpotTradeJobTest {

    private View open(String type, String account, String password, short market, String code) throws Exception {
        PbTradeJobSupport.connectQuotes(market);
        PbTradeJobSupport.login(type, account, password);
        Intent intent = new Intent();
        intent.putExtra("MarketID", market);
        intent.putExtra("ContractID", code);
        final View root = Robolectric.buildActivity(PbTradeDetailActivity.class, intent).setup().get().getWindow().getDecorView();
        PbTradeJobSupport.idleFor(1500);
        return root;
    }

    @Test
    public void goldOrderPageShowsTheContract() throws Exception {
        View root = open("7", "700001", "777777", (short) 3000, "Au(T+D)");
        assertEquals("黄金延期", PbTradeJobSupport.text(root, R.id.gjs_jy_tv_stock_name));
    }
}
