/*
 * Lazily created singleton holding the column titles for the deal, entrust and equity tables and
 * the column weights for the first two. The constructor fills the lists because hasSavedConfig
 * returns false.
 */
package com.galrero.pbmobile.trade.tradedetailpages.datamanager;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class TradeConfManager {
    private static volatile TradeConfManager instance;
    private String[] dealTitleArray = new String[]{"合约", "方向", "成交价", "成交量", "成交时间"};
    private String[] entrustTitleArray = new String[]{"合约", "方向", "委托价格", "已成/挂单", "状态"};
    private String[] equityTitleArray = new String[]{"当前权益",  "总盈亏", "占用保证金", "可用保证金"};

    private List<String> dealTitles;
    private List<String> entrustTitles;
    private List<String> equityTitles;

    private float[] dealWeightArray = new float[]{1.2f, 1.0f, 1.0f, 1.0f};
    private float[] entrustWeightArray = new float[]{1.2f, 1.0f, 1.0f, 1.0f};

    private List<Float> dealWeights;
    private List<Float> entrustWeights;

    private TradeConfManager() {
        if (!hasSavedConfig())
            initLists();
    }

    private void initLists() {
        // Arrays.asList gives fixed-size views backed by the arrays: setting an element writes
        // through, while adding or removing throws UnsupportedOperationException.
        this.entrustTitles = Arrays.asList(entrustTitleArray);
        this.dealTitles = Arrays.asList(dealTitleArray);
        this.equityTitles = Arrays.asList(equityTitleArray);

        // The weights are copied into LinkedLists, so they can grow or shrink independently of the
        // arrays; the equity table gets no weights.
        this.dealWeights = new LinkedList<>();
        this.entrustWeights = new LinkedList<>();

        for (float weight: dealWeightArray)
            dealWeights.add(weight);

        for (float weight: entrustWeightArray)
            entrustWeights.add(weight);
    }

    private boolean hasSavedConfig() {
        return false;
    }

    public List<String> getDealTitles() {
        return dealTitles;
    }

    public List<String> getEntrustTitles() {
        return entrustTitles;
    }

    public List<String> getEquityTitles() {
        return equityTitles;
    }

    /**
     * Double-checked locking on the class, paired with the volatile field.
     */
    public static TradeConfManager getInstance() {
        if (instance == null) {
            synchronized (TradeConfManager.class) {
                if (instance == null) {
                    instance = new TradeConfManager();
                }
            }
        }
        return instance;
    }
}
