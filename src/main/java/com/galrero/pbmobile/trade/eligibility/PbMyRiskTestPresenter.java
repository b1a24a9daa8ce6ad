/*
 * Holds the texts and icon of the risk-test screen as a data-binding observable. Activities call
 * bindResult, or call setResult and updateDateText separately. These methods fill private fields
 * and then call notifyPropertyChanged with fixed numeric property ids, so bindings re-read the
 * @Bindable getters. onClick handles views by id: the back id finishes the activity, and the
 * test-button id opens the risk-test page.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.app.Activity;
import android.content.Intent;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.uimanager.data.PbGlobalData;

public class PbMyRiskTestPresenter extends BaseObservable {
    public static final String RESULT_PREFIX_TEXT = "您的风险测评结果为:";
    public static final String NO_RESULT_TEXT = "您尚未进行风险测评";
    public static final String TEST_BUTTON_TEXT = "风险测评";
    public static final String RETEST_BUTTON_TEXT = "重新测评";
    public static final String NO_RESULT_HINT = "暂无结果";
    public static final int ICON_WITH_RESULT = R.drawable.pb_my_eligibility_test_circle_with_result;
    public static final int ICON_WITHOUT_RESULT = R.drawable.pb_my_eligibility_test_circle;
    public static final int HANDLER_TIMEOUT_WHAT = 1234;
    /**
     * The owning activity, used for drawables, finish() and startActivity().
     */
    private Activity context;
    private String title, status, buttonText, dateText;
    private Drawable icon;

    PbMyRiskTestPresenter(@NonNull Activity activity) {
        this.context = activity;
    }

    @Bindable
    public String getTitle() {
        return title;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    @Bindable
    public String getStatus() {
        return status;
    }

    private void setStatus(String status) {
        this.status = status;
    }

    @Bindable
    public String getButtonText() {
        return buttonText;
    }

    private void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    @Bindable
    public Drawable getIcon() {
        return icon;
    }

    private void setIcon(Drawable icon) {
        this.icon = icon;
    }

    @Bindable
    public String getDateText() {
        return dateText;
    }

    /**
     * This setter sends no change notification itself; updateDateText follows it with
     * notifyPropertyChanged.
     */
    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    /**
     * 设置全部属性
     *
     * @param result    测评结果
     * @param indate    测评有效期
     * @param testDate  测评日期
     */
    public void bindResult(@Nullable String result, @Nullable String indate, @Nullable String testDate) {
        // The result is set before the dates, and each step sends its own notifications.
        setResult(result);
        updateDateText(indate, testDate);
    }

    /**
     * 设置测评日期文本
     *
     * @param indate    测评有效期
     * @param testDate  测评日期
     */
    public void updateDateText(@Nullable String indate, @Nullable String testDate) {
        // The validity date wins over the test date. Example: indate "X" gives 测评有效期至：X whatever
        // testDate is; an empty indate with testDate "Y" gives 测评日期:Y; both null or empty give an
        // empty line.
        if (TextUtils.isEmpty(indate)) {
            if (TextUtils.isEmpty(testDate)) {
                setDateText("");
            } else {
                setDateText(String.format("测评日期:%s", testDate));
            }
        } else {
            setDateText(String.format("测评有效期至：%s", indate));
        }
        // A single notification follows the text change, whichever branch ran.
        notifyPropertyChanged(10);
    }

    /**
     * 设置测评结果
     *
     * @param result 测评结果
     */
    public void setResult(@Nullable String result) {
        // Null and empty both mean no test: the no-result title, the plain circle icon, the 暂无结果
        // status and the 风险测评 button. Otherwise the raw result string becomes the status under the
        // result prefix, and the button reads 重新测评.
        if (TextUtils.isEmpty(result)) {
            setTitle(NO_RESULT_TEXT);
            setIcon(context.getResources().getDrawable(PbMyRiskTestPresenter.ICON_WITHOUT_RESULT));
            setStatus(PbMyRiskTestPresenter.NO_RESULT_HINT);
            setButtonText(PbMyRiskTestPresenter.TEST_BUTTON_TEXT);
        } else {
            setTitle(RESULT_PREFIX_TEXT);
            setIcon(context.getResources().getDrawable(PbMyRiskTestPresenter.ICON_WITH_RESULT));
            setStatus(result);
            setButtonText(RETEST_BUTTON_TEXT);
        }
        // Four ids are notified, one for each of the four fields changed above.
        notifyPropertyChanged(11);
        notifyPropertyChanged(6);
        notifyPropertyChanged(12);
        notifyPropertyChanged(9);
    }

    public void onClick(View view) {
        Intent intent;
        // Clicks from any other view id fall through and do nothing.
        switch (view.getId()) {
            case R.id.pb_ib_back_my_eligibility_test: // 回退
                context.finish();
                break;
            case R.id.pb_btn_btn_my_eligibility_test: // 进行风险测评
                String url = PbGlobalData.getInstance().getRiskTestUrl();
                // Only an exactly empty URL opens the bundled page in
                // PbWebViewNoNativeTitleActivity, passing the relative page path as the "url"
                // extra and "goback" set to goback=0; otherwise the URL is handed to the system
                // with ACTION_VIEW.
                if ("".equals(url)) {// 打开内置的h5页面
                    intent = new Intent(context, PbWebViewNoNativeTitleActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", Const.RISK_EVALUATING_PAGE_URL);
                    intent.putExtras(bundle);
                    intent.putExtra("goback", "goback=0");
                    context.startActivity(intent);
                } else {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    context.startActivity(intent);
                }
                break;
        }
    }
}
