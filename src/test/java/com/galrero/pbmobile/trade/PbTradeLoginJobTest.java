package com.galrero.pbmobile.trade;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: trade login. */
@RunWith(RobolectricTestRunner.class)
public class PbTradeLoginJobTest {

    /** The non-empty texts of the visible TextViews under the view. */
    static java.util.List<String> texts(View view, java.util.List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) texts(((android.view.ViewGroup) view).getChildAt(i), out);
        return out;
    }

    /** Opens the login page, types account and password (with the page's keyboard) and presses login. */
    private static PbTradeLoginOtherActivity login(String account, String key) throws Exception {
        PbTradeLoginOtherActivity activity = Robolectric.buildActivity(PbTradeLoginOtherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.edit_zhanghu)).setText(account);
        EditText password = root.findViewById(R.id.edit_mima);
        password.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Field field = PbTradeLoginFragment.class.getDeclaredField("digitKeyboard");
        field.setAccessible(true);
        PopupWindow keyboard = (PopupWindow) field.get(activity.getSupportFragmentManager().getFragments().get(0));
        for (int i = 0; i < 6; i++) keyboard.getContentView().findViewById(key.equals("1") ? R.id.digit_btn_1 : R.id.digit_btn_2).performClick();
        root.findViewById(R.id.btn_trade_login).performClick();
        return activity;
    }

    @Test
    public void loginWithSeedStockAccount() throws Exception {
        final PbTradeLoginOtherActivity activity = login("100001", "1");
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        assertEquals("100001", user.getAccount());
        assertEquals("0", user.getLoginType());
        assertTrue(PbJYDataManager.getInstance().getCurrentTradeData().mTradeLoginFlag);
    }

    @Test
    public void wrongPasswordShowsEngineError() throws Exception {
        final PbTradeLoginOtherActivity activity = login("100001", "2");
        PbTradeJobSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && texts(d.getWindow().getDecorView(), new ArrayList<String>()).contains("交易密码错误");
            }
        });
        assertFalse(activity.isFinishing());
    }
}
