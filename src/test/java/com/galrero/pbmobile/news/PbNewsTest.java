package com.galrero.pbmobile.news;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.settings.PbMsgCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18 (news): the news list, the financial calendar, a news detail and the message centre load their pages. */
@RunWith(RobolectricTestRunner.class)
public class PbNewsTest {

    private static String lastUrl(android.app.Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((android.webkit.WebView) activity.findViewById(R.id.pbwv)).getLastLoadedUrl();
    }

    @Test
    public void newsPageOpensTheNewsListAndTheCalendar() {
        PbNewsActivity news = Robolectric.buildActivity(PbNewsActivity.class,
                new Intent().putExtra("pageId", 904000)).setup().get();
        assertEquals(news.getString(R.string.IDS_jryw),
                ((TextView) news.findViewById(R.id.tv_public_head_middle_name)).getText().toString());
        assertTrue(lastUrl(news), lastUrl(news).endsWith("info/index.html"));

        PbNewsActivity calendar = Robolectric.buildActivity(PbNewsActivity.class,
                new Intent().putExtra("pageId", 904001)).setup().get();
        assertEquals(calendar.getString(R.string.IDS_cjrl),
                ((TextView) calendar.findViewById(R.id.tv_public_head_middle_name)).getText().toString());
        assertTrue(lastUrl(calendar).contains("FinancialCalendar"));
    }

    @Test
    public void newsDetailAndMessageCentreLoadTheirLocalPages() {
        PbNewsDetailActivity detail = Robolectric.buildActivity(PbNewsDetailActivity.class,
                new Intent().putExtra("url", "info/view/detail.html?id=1")).setup().get();
        assertTrue(lastUrl(detail), lastUrl(detail).endsWith("info/view/detail.html?id=1"));

        PbMsgCenterActivity centre = Robolectric.buildActivity(PbMsgCenterActivity.class,
                new Intent().putExtra("url", "message/index.html")).setup().get();
        assertTrue(lastUrl(centre), lastUrl(centre).endsWith("message/index.html"));
    }
}
