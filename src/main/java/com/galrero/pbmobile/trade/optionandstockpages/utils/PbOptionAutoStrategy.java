/*
 * Serializable holder of one auto-exercise strategy as public mutable fields, plus
 * buildDescription, which renders a multi-line summary. The exerciseRange field decides which
 * lines appear. The method reads mJYGT from PbJYDataManager's current trade data, so that data
 * must exist when it runs. Labels, categories and the percent wording come from
 * PbOptionAutoExerciseUtils. All string fields start as "", so unset fields append as empty text.
 */
package com.galrero.pbmobile.trade.optionandstockpages.utils;

import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbJYDataManager;

import java.io.Serializable;

/**
 * 交易自动行权——行权策略
 */
public class PbOptionAutoStrategy implements Serializable {

    /**
     * Read only in the FIELD_CONTRACT_CODE branch of buildDescription. When true, that branch uses
     * the contract-code layout instead of the market layout.
     */
    public boolean optionStyle = false;
    public String underlyingName = "";

    public String marketCode = "";
    public String accountId = "";
    public String contractCode = "";
    public short exchangeId = 0;
    public String contractName = "";

    /**
     * Parsed to an int for getTriggerCategory and isPercentTrigger. For example, "103" yields 盈利
     * with "%即行权".
     */
    public String triggerTypeCode = "";
    public String strategyName = "";
    public String triggerValue = "";
    public String stockName = "";
    public String exerciseQuantity = "";
    public String limitValue = "";
    public String remark = "";
    public int orderType = 0;

    public String strategyId = "";
    public String accountName = "";
    /**
     * Holds a FIELD_ code as text. It chooses the switch branch in buildDescription and the label
     * on the header line.
     */
    public String exerciseRange = "";
    public String remarkExtra = "";

    public String securityCode = "";
    public String securityNames = "";
    public String settlementMode = "";
    public String callPutCode = "";

    public String hqCode = "";
    public String dueDate = "";
    public String underlyingFlag = "";
    public String status = "";
    public int remainDays = 0;
    public String remainDaysText = "";
    public String extraInfo = "";

    /**
     * Appends a 行权范围 header when exerciseRange is set, then the lines for that range, each ending
     * in a newline.
     */
    public String buildDescription() {
        boolean isMarginAccount = false;
        // When mJYGT parses to kind 2 (key "104"), the exercise-quantity line is left out in the
        // security-code branch and in the optionStyle contract-code branch. The contract-type
        // branch prints it in every case.
        if (2 ==
                PbOptionAutoExerciseUtils.parseTriggerKind(PbJYDataManager.getInstance().getCurrentTradeData().mJYGT)) {
            isMarginAccount = true;
        }

        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(exerciseRange)) {
            int type = PbSTD.StringToInt(exerciseRange);
            sb.append("行权范围:").append(PbOptionAutoExerciseUtils.getFieldLabel(type)).append("\n");
        }
        // Truncates through a double for the switch, so "4" and "4.0" both select
        // FIELD_CONTRACT_CODE. An empty exerciseRange adds no header and no range lines.
        int type = (int) PbSTD.StringToDouble(exerciseRange);

        // FIELD_UNDERLYING_TYPE, FIELD_ALL_CONTRACTS and unknown types add nothing after the
        // header.
        switch (type) {
            case PbOptionAutoExerciseUtils.FIELD_CONTRACT_TYPE:
                String marketDesc = "";
                // Any market code other than the Shanghai code, including "", is described with
                // the Shenzhen name.
                if (marketCode.equalsIgnoreCase(PbOptionAutoExerciseUtils.MARKET_CODES[PbOptionAutoExerciseUtils.MARKET_INDEX_SHANGHAI])) {
                    marketDesc = PbOptionAutoExerciseUtils.MARKET_NAMES[PbOptionAutoExerciseUtils.MARKET_INDEX_SHANGHAI];
                } else {
                    marketDesc = PbOptionAutoExerciseUtils.MARKET_NAMES[PbOptionAutoExerciseUtils.MARKET_INDEX_SHENZHEN];
                }

                sb.append("市场:").append(" ").append(marketDesc).append(" ").append("\n");

                String contractType = "";
                // Any callPutCode other than "C" (matched case-insensitively), including "", is
                // shown as 认沽.
                if (callPutCode.equalsIgnoreCase(PbOptionAutoExerciseUtils.CALL_PUT_CODES[0])) {
                    contractType = PbOptionAutoExerciseUtils.CALL_PUT_LABELS[0];
                } else {
                    contractType = PbOptionAutoExerciseUtils.CALL_PUT_LABELS[1];
                }
                sb.append("合约类型:").append(" ").append(contractType).append(" ").append("\n");

                sb.append("策略:").append(strategyName).append("\n");
                int triggerTypeCodeInt = PbSTD.StringToInt(triggerTypeCode);
                String category = PbOptionAutoExerciseUtils.getTriggerCategory(triggerTypeCodeInt);
                String percentDesc = PbOptionAutoExerciseUtils.isPercentTrigger(triggerTypeCodeInt) ? "%即行权" : "元即行权";
                // Example: triggerTypeCode "102" and triggerValue "0.5" give the line "盈利 0.5
                // 元即行权".
                sb.append(category).append(" ").append(triggerValue).append(" ").append(percentDesc).append("\n");

                sb.append("行权数量:").append(" ").append(exerciseQuantity).append(" ").append("\n");

                break;
            case PbOptionAutoExerciseUtils.FIELD_UNDERLYING_TYPE:
                break;
            case PbOptionAutoExerciseUtils.FIELD_SECURITY_CODE:
                String tempMarketDesc = "";
                sb.append("证券名称:").append(securityNames).append("(").append(securityCode).append(")").append("\n");

                if (marketCode.equalsIgnoreCase(PbOptionAutoExerciseUtils.MARKET_CODES[PbOptionAutoExerciseUtils.MARKET_INDEX_SHANGHAI])) {
                    tempMarketDesc = "上海证券";
                } else {
                    tempMarketDesc = "深圳证券";
                }

                sb.append("市场:").append(" ").append(tempMarketDesc).append(" ").append("\n");

                sb.append("策略:").append(strategyName).append("\n");

                int tempTriggerTypeCodeInt = PbSTD.StringToInt(triggerTypeCode);
                String tempCategory = PbOptionAutoExerciseUtils.getTriggerCategory(tempTriggerTypeCodeInt);
                String tempPercentDesc = PbOptionAutoExerciseUtils.isPercentTrigger(tempTriggerTypeCodeInt) ? "%即行权" : "元即行权";
                sb.append(tempCategory).append(" ").append(triggerValue).append(" ").append(tempPercentDesc).append("\n");
                if (!isMarginAccount) {
                    sb.append("行权数量:").append(" ").append(exerciseQuantity).append(" ").append("\n");
                }
                break;
            case PbOptionAutoExerciseUtils.FIELD_CONTRACT_CODE:
                if (optionStyle) {
                    if (!TextUtils.isEmpty(contractCode)) {
                        // The code is trimmed and embedded newlines are removed so it stays on one
                        // line. The name is added in parentheses only when it is non-empty.
                        sb.append("合约代码:").append(contractCode.trim().replace("\n", ""));
                        if (!TextUtils.isEmpty(contractName)) {
                            sb.append("(").append(contractName.trim()).append(")");
                        }
                        sb.append("\n");
                    }
                    sb.append("策略:").append(strategyName).append("\n");

                    int triggerTypeCodeInt2 = PbSTD.StringToInt(triggerTypeCode);
                    String category2 = PbOptionAutoExerciseUtils.getTriggerCategory(triggerTypeCodeInt2);
                    String percentDesc2 = PbOptionAutoExerciseUtils.isPercentTrigger(triggerTypeCodeInt2) ? "%即行权" : "元即行权";
                    sb.append(category2).append(" ").append(triggerValue).append(" ").append(percentDesc2).append("\n");

                    if (!isMarginAccount) {
                        sb.append("行权数量:").append(" ").append(exerciseQuantity).append(" ").append("\n");
                    }
                } else {
                    //股票
                    String marketDesc2 = "";
                    // With optionStyle false, the branch prints a market line and the trigger line
                    // but no quantity line.
                    if (marketCode.equalsIgnoreCase(PbOptionAutoExerciseUtils.MARKET_CODES[PbOptionAutoExerciseUtils.MARKET_INDEX_SHANGHAI])) {
                        marketDesc2 = PbOptionAutoExerciseUtils.MARKET_NAMES[PbOptionAutoExerciseUtils.MARKET_INDEX_SHANGHAI];
                    } else {
                        marketDesc2 = PbOptionAutoExerciseUtils.MARKET_NAMES[PbOptionAutoExerciseUtils.MARKET_INDEX_SHENZHEN];
                    }

                    sb.append("市场:").append(" ").append(marketDesc2).append(" ").append("\n");

                    sb.append("策略:").append(strategyName).append("\n");

                    int triggerTypeCodeInt2 = PbSTD.StringToInt(triggerTypeCode);
                    String category2 = PbOptionAutoExerciseUtils.getTriggerCategory(triggerTypeCodeInt2);
                    String percentDesc2 = PbOptionAutoExerciseUtils.isPercentTrigger(triggerTypeCodeInt2) ? "%即行权" : "元即行权";
                    sb.append(category2).append(" ").append(triggerValue).append(" ").append(percentDesc2).append("\n");
                }
                break;
            // The account range prints only the strategy and trigger lines.
            case PbOptionAutoExerciseUtils.FIELD_ACCOUNT: {
                sb.append("策略:").append(strategyName).append("\n");
                int accountTriggerTypeCodeInt = PbSTD.StringToInt(triggerTypeCode);
                String accountCategory = PbOptionAutoExerciseUtils.getTriggerCategory(accountTriggerTypeCodeInt);
                String accountPercentDesc = PbOptionAutoExerciseUtils.isPercentTrigger(accountTriggerTypeCodeInt) ? "%即行权" : "元即行权";
                sb.append(accountCategory).append(" ").append(triggerValue).append(" ").append(accountPercentDesc).append("\n");
                break;
            }
        }

        return sb.toString();
    }
}
