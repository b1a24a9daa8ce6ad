/*
 * Holds fixed strings for the trade pages: three config file names and two default layouts written
 * as JSON text. Each layout is one object with the arrays dealings, entrust and position, whose
 * keys match the constants in ConfigFields. In every array the ordinary cells come first. Each
 * cell gives a label, a width and a subscriptionInfo of one or two comma-separated field numbers,
 * usually a pos of left, middle or right, and sometimes a divider. Then comes one object flagged
 * isExtra with an extraInfo list of field and name pairs, and position adds a last object flagged
 * isMoneyInfo with a moneyInfo list of the same kind of pairs.
 */
package com.galrero.pbmobile.trade.optionandstockpages;

/**
 * Config file names and default layout configurations of the trade pages.
 */
public final class ConfigConst {
    /**
     * Private and empty, so this final class serves only as a holder of static constants and is
     * never instantiated from outside.
     */
    private ConfigConst() {
        //do nothing
    }

    /**
     * These file names carry no directory part, so whatever opens them has to resolve them against
     * its own storage location. The three names differ from one another, so option, stock and
     * future settings written under them end up in separate files rather than sharing one.
     */
    public final static String optionTradeConfigFile = "pbOptionTradeConfig.cfg";
    /**
     * Being static final Strings set from literals, these are compile-time constants that Java
     * copies into every class that uses them. After changing one value, each dependent class has
     * to be recompiled to see the new name.
     */
    public final static String stockTradeConfigFile = "pbStockTradeConfig.cfg";
    public final static String futureTradeConfigFile = "pbFutureTradeConfig.cfg";

    /**
     * In the primary default layout every value, widths and flags included, is a JSON string
     * rather than a number or boolean, so a reader gets text such as "0.20" or "true" and must
     * convert it. Widths per array add up as follows: dealings 5 × 0.20 = 1.00, entrust
     * 0.20+0.20+0.20+0.23+0.17 = 1.00, and position 0.25+0.25+0.248+0.25 = 0.998. The Java escape
     * \\r\\n leaves \r\n in the JSON text, which a JSON parser turns into a carriage return and
     * line feed; the entrust cell pairing two fields uses a plain "/" instead. Spaces, tabs and
     * blank lines between tokens are insignificant to JSON, and this string ends with a newline
     * after the closing brace.
     */
    public static final String defaultLayoutJsonPrimary =
                    "{\n" +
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
                    "            \"cellName\": \"名称\",\n" +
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

    /**
     * The alternate default layout has the same three arrays and the same order of cells, extras
     * and money object, but different content. Its dealings extras list three pairs instead of
     * two, its position cells use partly different labels and widths, and the first position cell
     * has no pos key. Its money list holds four pairs instead of three. Widths sum to 1.00 for
     * dealings, 0.20+0.20+0.25+0.20+0.15 = 1.00 for entrust, and 0.250+0.25+0.298+0.20 = 0.998 for
     * position. Here isMoneyInfo comes before moneyInfo, which changes nothing because JSON object
     * members are unordered. This string has no trailing newline.
     */
    public static final String defaultLayoutJsonAlternate = "{\n" +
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
