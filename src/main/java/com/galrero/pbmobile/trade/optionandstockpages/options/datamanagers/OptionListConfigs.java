/*
 * Supplies the built-in column layout for the option trade lists as a JSON string, together with
 * the name of its config file, through two overrides of BaseConfig. The layout has three sections:
 * dealings for filled trades, entrust for orders and position for holdings. Each cell gives a
 * column header, its share of the row width, its alignment, and under subscriptionInfo one or more
 * comma-separated field IDs whose values are joined by the cell's divider. Cells flagged isExtra
 * list further field and name pairs, and the position section ends with a block of money fields.
 */
package com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers;

import com.galrero.pbmobile.trade.optionandstockpages.BaseConfig;

/**
 * Any state lives in BaseConfig; this class adds only the two overrides and a lazily created
 * shared instance.
 */
public class OptionListConfigs extends BaseConfig {

    /**
     * 获取默认配置信息
     */
    @Override
    protected String getDefaultConfig() {
        // The width shares add up as follows: dealings 5 × 0.20 = 1.00; entrust 0.20 + 0.20 + 0.25
        // + 0.20 + 0.15 = 1.00; position 0.25 + 0.25 + 0.298 + 0.20 = 0.998. In the Java literal,
        // the doubled backslashes leave a JSON escape for carriage return and line feed, so once
        // the JSON is parsed the holding/available and open/current pairs are joined by a line
        // break. The tabs before some pos keys are only whitespace inside the JSON. The position
        // cells read fields written by OptionDataManager.getPositionData: 64 for the trimmed code,
        // 137 for available quantity, 138 for current price and 141 for per-row floating profit.
        // The position section's extraInfo lists no fields.
        return "{\n" +
                "    \"dealings\": [\n" +
                "        {\n" +
                "            \"cellName\": \"名称\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"left\",\n" +
                "            \"subscriptionInfo\": \"64\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"方向\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"subscriptionInfo\": \"112,117\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"成交价\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"subscriptionInfo\": \"114\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"成交量\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"subscriptionInfo\": \"113\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"成交时间\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"right\",\n" +
                "            \"subscriptionInfo\": \"116\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"extraInfo\": [\n" +
                "                {\n" +
                "                    \"field\": \"133\",\n" +
                "                    \"name\": \"成交金额\"\n" +
                "                },\n" +
                "                {\n" +
                "                    \"field\": \"126\",\n" +
                "                    \"name\": \"是否备兑\"\n" +
                "                },\n" +
                "                {\n" +
                "                    \"field\": \"63\",\n" +
                "                    \"name\": \"合约编码\"\n" +
                "                }\n" +
                "            ],\n" +
                "            \"isExtra\": \"true\"\n" +
                "        }\n" +
                "    ],\n" +
                "    \"entrust\": [\n" +
                "        {\n" +
                "            \"cellName\": \"名称\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"left\",\n" +
                "            \"subscriptionInfo\": \"64\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"方向\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"subscriptionInfo\": \"112,117\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"委托价格\",\n" +
                "            \"cellWidth\": \"0.25\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"subscriptionInfo\": \"129\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"已成/挂单\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"divider\": \"/\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"subscriptionInfo\": \"113,130\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"状态\",\n" +
                "            \"cellWidth\": \"0.15\",\n" +
                "            \"pos\": \"right\",\n" +
                "            \"subscriptionInfo\": \"156\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"extraInfo\": [\n" +
                "                {\n" +
                "                    \"field\": \"159\",\n" +
                "                    \"name\": \"委托时间\"\n" +
                "                },\n" +
                "                {\n" +
                "                    \"field\": \"163\",\n" +
                "                    \"name\": \"备注\"\n" +
                "                }\n" +
                "            ],\n" +
                "            \"isExtra\": \"true\"\n" +
                "        }\n" +
                "    ],\n" +
                "    \"position\": [\n" +
                "        {\n" +
                "            \"cellName\": \"合约\",\n" +
                "            \"cellWidth\": \"0.250\",\n" +
                "            \"subscriptionInfo\": \"64\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"持仓/可用\",\n" +
                "            \"cellWidth\": \"0.25\",\n" +
                "            \"divider\": \"\\r\\n\",\n" +
                "\t\t\t\"pos\":\"middle\",\n" +
                "            \"subscriptionInfo\": \"135,137\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"开仓均价/现价\",\n" +
                "            \"cellWidth\": \"0.298\",\n" +
                "            \"divider\": \"\\r\\n\",\n" +
                "\t\t\t\"pos\":\"middle\",\n" +
                "            \"subscriptionInfo\": \"136,138\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"浮动盈亏\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "\t\t\t\"pos\":\"right\",\n" +
                "            \"subscriptionInfo\": \"141\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"extraInfo\": [],\n" +
                "            \"isExtra\": \"true\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"isMoneyInfo\": \"true\",\n" +
                "            \"moneyInfo\": [\n" +
                "                {\n" +
                "                    \"field\": \"97\",\n" +
                "                    \"name\": \"总资产\"\n" +
                "                },\n" +
                "                {\n" +
                "                    \"field\": \"101\",\n" +
                "                    \"name\": \"浮动盈亏\"\n" +
                "                },\n" +
                "                {\n" +
                "                    \"field\": \"111\",\n" +
                "                    \"name\": \"可用资金\"\n" +
                "                },\n" +
                "                {\n" +
                "                    \"field\": \"345\",\n" +
                "                    \"name\": \"风险度\"\n" +
                "                }\n" +
                "            ]\n" +
                "        }\n" +
                "    ]\n" +
                "}";
    }

    /**
     * volatile, together with the two null checks in getInstance, lets the shared instance be
     * created lazily only once and be seen fully built by every thread.
     */
    private static volatile OptionListConfigs instance;

    /**
     * The first check skips the lock once the instance exists. The second check, made under the
     * class lock, stops two threads that both saw null from each building an instance.
     */
    public static OptionListConfigs getInstance() {
        if (instance == null) {
            synchronized (OptionListConfigs.class) {
                if (instance == null) {
                    instance = new OptionListConfigs();
                }
            }
        }
        return instance;
    }

    /**
     * Names the file the layout is kept in; the default text comes from the getDefaultConfig
     * override above.
     */
    @Override
    protected String getFileName() {
        return "pbOptionTradeConfig.cfg";
    }
}
