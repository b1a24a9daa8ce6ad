/*
 * Gives the stock trade pages one shared config object and the default JSON it starts from.
 * getInstance lazily builds a single StockConfig, and the two BaseConfig hooks it overrides supply
 * a file name and that JSON text. The JSON holds three arrays: dealings, entrust and position. The
 * stock view holders and list items in this package read them through the inherited getDealings,
 * getEntrust and getPosition. Each array lists display columns by name, width fraction, alignment
 * and one or more comma-separated field ids, followed by entries flagged isExtra or isMoneyInfo
 * that carry field/name pairs instead of a column.
 */
package com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers;

import com.galrero.pbmobile.trade.optionandstockpages.BaseConfig;

public class StockConfig extends BaseConfig
{
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object; without it another thread could see the reference before the constructor's writes
     * are visible.
     */
    private static volatile StockConfig instance;

    /**
     * Private, so getInstance is the only way to obtain an instance and every caller shares the
     * same config state.
     */
    private StockConfig()
    {
    }

    /**
     * Returns the one shared instance, creating it on the first call from any thread.
     */
    public static StockConfig getInstance()
    {
        // The first check skips the lock once the instance exists, so later calls cost only a
        // volatile read.
        if (null == instance)
        {
            synchronized (StockConfig.class)
            {
                // The second check, inside the lock, covers two threads that both passed the first
                // check: only the one that enters first constructs, and the other returns that
                // object.
                if (null == instance)
                {
                    instance = new StockConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Name of the file this config is kept under; how the base class reads or writes it is decided
     * there.
     */
    @Override
    protected String getFileName()
    {
        return "pbStockTradeConfig.cfg";
    }

    /**
     * Column names translate as follows: dealings has name, direction, trade price, trade volume
     * and trade time, with trade number and trade amount as extras; entrust has name, direction,
     * order price, filled/pending and status, with order time and remark as extras; position has
     * market value, holding/available, cost/current price and profit/loss. Width fractions per row
     * are 5 × 0.20 = 1.00 for dealings, 0.20+0.20+0.20+0.23+0.17 = 1.00 for entrust, and
     * 0.25+0.25+0.248+0.25 = 0.998 for position.
     */
    @Override
    protected String getDefaultConfig()
    {
        // Every value is a JSON string, including the widths and the "true" flags, so readers such
        // as StockPositionListItem compare flags with equalsIgnoreCase and convert widths
        // themselves. Each position divider is written with a doubled backslash in Java, so the
        // JSON text holds the escape sequence for a carriage return and line feed, which the JSON
        // parser decodes; JSON forbids raw control characters inside strings. The position array
        // ends with an empty extraInfo entry and a moneyInfo entry listing total assets, total
        // market value and total profit and loss.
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
                "\n" +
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
                "\n" +
                "                {\n" +
                "                    \"field\": \"66\",\n" +
                "                    \"name\": \"成交编号\"\n" +
                "                },\n" +
                "                {\n" +
                "                    \"field\": \"133\",\n" +
                "                     \"name\": \"成交金额\"\n" +
                "                }\n" +
                "\n" +
                "\n" +
                "\n" +
                "            ],\n" +
                "            \"isExtra\": \"true\"\n" +
                "        }\n" +
                "    ],\n" +
                "    \"entrust\": [\n" +
                "        {\n" +
                "            \"cellName\": \"名称\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "             \"pos\": \"left\",\n" +
                "            \"subscriptionInfo\": \"64\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"方向\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "             \"pos\": \"middle\",\n" +
                "            \"subscriptionInfo\": \"112,117\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"委托价格\",\n" +
                "            \"cellWidth\": \"0.20\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"subscriptionInfo\": \"129\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"已成/挂单\",\n" +
                "            \"cellWidth\": \"0.23\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"divider\": \"/\",\n" +
                "            \"subscriptionInfo\": \"113,130\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"状态\",\n" +
                "            \"cellWidth\": \"0.17\",\n" +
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
                "            \"cellName\": \"市值\",\n" +
                "            \"cellWidth\": \"0.25\",\n" +
                "             \"pos\": \"left\",\n" +
                "            \"subscriptionInfo\": \"64\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"持仓/可用\",\n" +
                "            \"cellWidth\": \"0.25\",\n" +
                "            \"pos\": \"middle\",\n" +
                "            \"divider\": \"\\r\\n\",\n" +
                "            \"subscriptionInfo\": \"135,137\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"成本/现价\",\n" +
                "            \"cellWidth\": \"0.248\",\n" +
                "\t\t\t\"divider\": \"\\r\\n\",\n" +
                "             \"pos\": \"right\",\n" +
                "            \"subscriptionInfo\": \"136,138\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"cellName\": \"盈亏\",\n" +
                "            \"cellWidth\": \"0.25\",\n" +
                "\t\t\t\"divider\": \"\\r\\n\",\n" +
                "             \"pos\": \"right\",\n" +
                "            \"subscriptionInfo\": \"141\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"extraInfo\": [\n" +
                "\n" +
                "            ],\n" +
                "\n" +
                "            \"isExtra\": \"true\"\n" +
                "        },\n" +
                "\n" +
                "        {\n" +
                "           \"moneyInfo\": [\n" +
                "                 {\n" +
                "                     \"field\": \"97\",\n" +
                "                     \"name\": \"总资产\"\n" +
                "                 },\n" +
                "                 {\n" +
                "                      \"field\": \"96\",\n" +
                "                       \"name\": \"总市值\"\n" +
                "                 },\n" +
                "                 {\n" +
                "                       \"field\": \"457\",\n" +
                "                       \"name\": \"总盈亏\"\n" +
                "                  }\n" +
                "\n" +
                "        ],\n" +
                "        \"isMoneyInfo\": \"true\"\n" +
                "    }\n" +
                "  ]\n" +
                "}\n";
    }
}
