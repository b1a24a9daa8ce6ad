/*
 * Robolectric tests that put a quote for contract 600000 into the shared quote store and then open
 * the one-stock detail activity to read what its cells show. Each test builds its own record
 * through one helper, so the only state between them is that store.
 */
package com.galrero.pbmobile.stockdetail;

import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbHQRecord;
import com.galrero.uimanager.data.PbStockRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/** The one-stock detail screen shows 600000's quote as the store holds it. */
@RunWith(RobolectricTestRunner.class)
public class PbOneStockMarketDetailTest {

    /** Stores 600000's quote (as the seed's: 2 decimals, rate 1000) with one trading session and opens the screen. */
    private static PbOneStockMarketDetailActivity openWithQuote(int start, int end, int updateTime) {
        // The record is filled field by field and then handed over; the prices are integers that
        // the screen scales by PriceRate and shows with PriceDecimal places.
        PbStockRecord stock = new PbStockRecord();
        stock.MarketID = 1000;
        stock.ContractID = "600000";
        stock.ContractName = "浦发银行";
        stock.PriceDecimal = 2;
        stock.PriceRate = 1000;
        stock.TradeFields = 1;
        // TradeFields is 1, so only slot 0 of Start and End holds a session, with times written as
        // hour*100+minute, like 930.
        stock.Start[0] = (short) start;
        stock.End[0] = (short) end;
        stock.HQRecord = new PbHQRecord();
        stock.HQRecord.nLowPrice = 7800;
        stock.HQRecord.volume = 300000;
        stock.HQRecord.Avg5Volume = 200000;
        stock.HQRecord.nUpdateTime = updateTime;
        // The record must be in the store before the activity is built, because the screen reads
        // the quote while setup() runs.
        PbHQDataManager.getInstance().getHQData_Other().addRecord(stock, true);
        return Robolectric.buildActivity(PbOneStockMarketDetailActivity.class).setup().get();
    }

    @Test
    public void volumeRatioCellShowsVolumeOverFiveDayAverage() {
        // The expected ratio is volume over the five-day average volume, 300000 / 200000 = 1.5,
        // shown at two decimals as "1.50". The low price is 7800 / 1000 = 7.8, shown as "7.80".
        PbOneStockMarketDetailActivity detail = openWithQuote(930, 1500, 100000000);
        assertEquals("1.50", ((TextView) detail.findViewById(R.id.tv_detail_gg_liangbi_zhi)).getText().toString());
        assertEquals("7.80", ((TextView) detail.findViewById(R.id.tv_detail_gg_zuidi_zhi)).getText().toString());
    }

    @Test
    public void statusReadsClosedWhenTheClockIsInNoSession() {
        // a one-minute session twelve hours from now, the quote updated in it
        int session = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24 * 100;
        // The session starts on the hour twelve hours away and lasts one minute, so the current
        // time is never inside it. For example, at 14:xx the session is 200 to 201 and the update
        // time is 20000000.
        PbOneStockMarketDetailActivity detail = openWithQuote(session, session + 1, session * 100000);
        assertEquals("闭市", ((TextView) detail.findViewById(R.id.tv_llayout_middle_down)).getText().toString());
    }
}
