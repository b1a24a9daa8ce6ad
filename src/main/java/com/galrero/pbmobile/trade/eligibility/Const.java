/*
 * Groups the shared codes of the eligibility screens as interface constants, which Java makes
 * public, static and final. They cover on/off flags, application type codes, approval status
 * codes, action codes, activity request codes, radio-button mode codes, old-style result codes and
 * keys for cached test data. Every code except the request codes is a String, so callers must
 * compare them with equals().
 */
package com.galrero.pbmobile.trade.eligibility;

public interface Const {

    /**
     * Flags are the strings "1" and "0", not booleans.
     */
    String FLAG_ENABLED = "1";

    String FLAG_DISABLED = "0";
    /**
     * 楼宇回购使用的申请码
     */
    String TYPE_CODE_0 = "0";
    /**
     * 交易权限查询时的申请码
     */
    String TYPE_CODE_1 = "1";
    /**
     * 交易权限申请时的申请码
     */
    String TYPE_CODE_2 = "2";
    /**
     * 风险测评查询时的申请码
     */
    String TYPE_CODE_3 = "3";
    /**
     * 签报查询时的申请码
     */
    String TYPE_CODE_4 = "4";
    /**
     * 签报申请时的申请码
     */
    String TYPE_CODE_5 = "5";
    String TYPE_CODE_UNKNOWN = "99";
    /**
     * 申请已被拒绝
     */
    String STATUS_CODE_0 = "0";
    /**
     * 申请已通过
     */
    String STATUS_CODE_1 = "1";
    /**
     * 正在审批申请
     */
    String STATUS_CODE_2 = "2";
    /**
     * 申请待提交
     */
    String STATUS_CODE_3 = "3";
    String ACTION_CODE_0 = "0";
    /**
     * 各种查询
     */
    String ACTION_CODE_1 = "1";
    /**
     * 各种申请
     */
    String ACTION_CODE_2 = "1";

    /**
     * 启动风险测评
     */
    int REQUEST_CODE_A = 1001;
    /**
     * 启动交易权限
     */
    int REQUEST_CODE_B = 1002;
    int REQUEST_CODE_C = 12345;

    /**
     * 拒绝的单选按钮
     */
    String MODE_CODE_0 = "0";
    /**
     * 接受的单选按钮
     */
    String MODE_CODE_1 = "1";
    /**
     * 接受的单选按钮，旧版风险测评&交易权限申请通知用的
     */
    String MODE_CODE_2 = "1";
    /**
     * 接受的单选按钮，新版风险测评&交易权限申请通知用的
     */
    String MODE_CODE_3 = "2";

    /**
     * 旧版风险测评&交易权限申请通知用的，拒绝
     */
    String RESULT_CODE_0 = "0";
    /**
     * 旧版风险测评&交易权限申请通知用的，接受
     */
    String RESULT_CODE_1 = "1";

    // 测评相关缓存的key
    String RISK_SUBJECTS_KEY = "riskSubjects";  //测评题目
    String RISK_TEST_PROMPT_KEY = "riskTestPrompt";//测评条数的提示
    String STOCK_ADEQUANCY_KEY = "PbKey_H5_Stock_Adequancy";//请求URL时的系统变量名
    /**
     * This is a relative page path, not a full URL; PbMyRiskTestPresenter puts it in the "url"
     * extra when no risk-test URL is configured.
     */
    String RISK_EVALUATING_PAGE_URL = "PbRiskEvaluatingPage/page.html"; // 风险测评单独界面的url
}
