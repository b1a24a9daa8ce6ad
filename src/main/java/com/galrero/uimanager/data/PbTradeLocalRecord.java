/*
 * Holds an order form's fields as public strings and chars. clear resets every field to "" or '0',
 * and copy overwrites every field from another record, so one instance can be reused for order
 * after order.
 */
package com.galrero.uimanager.data;

/**
 * A local order form / pending order: the values handed to PbJYDataManager.Request_WT and the state
 * read back from today's entrusts (fields named after their STEP meaning).
 */
public class PbTradeLocalRecord {
    public String mStockCode;
    public String mMarketCode;
    public String mStockMC;
    public String contractName;
    public char mMMLB;
    public char mKPBZ;
    public String mWTSL;
    public String mWTPrice;
    public String mGDZH;
    public String mXWH;
    public String mXDXW;
    public int mBDFlag;
    public char mSJType;
    public String mWTZT;
    public String mWTZTMC;
    public String mWTBH;
    public String mWTSHJ;
    public String mBiaodiCode;
    public String mBiaodiMC;
    public String mKZZD;

    /**
     * Calling clear here means a new record never has null strings, because every field starts at
     * its cleared value.
     */
    public PbTradeLocalRecord() {
        clear();
    }

    public void clear() {
        mStockCode = "";
        mMarketCode = "";
        mStockMC = "";
        contractName = "";
        mMMLB = '0';
        mKPBZ = '0';
        mWTSL = "";
        mWTPrice = "";
        mGDZH = "";
        mXWH = "";
        mXDXW = "";
        mBDFlag = 0;
        mSJType = '0';
        mWTZT = "";
        mWTZTMC = "";
        mWTBH = "";
        mWTSHJ = "";
        mBiaodiCode = "";
        mBiaodiMC = "";
        mKZZD = "";
    }

    /**
     * Plainly assigns all twenty fields, and source must be non-null. A field added to the class
     * must be added both here and in clear, or copies and resets will skip it.
     */
    public void copy(PbTradeLocalRecord source) {
        mStockCode = source.mStockCode;
        mMarketCode = source.mMarketCode;
        mStockMC = source.mStockMC;
        contractName = source.contractName;
        mMMLB = source.mMMLB;
        mKPBZ = source.mKPBZ;
        mWTSL = source.mWTSL;
        mWTPrice = source.mWTPrice;
        mGDZH = source.mGDZH;
        mXWH = source.mXWH;
        mXDXW = source.mXDXW;
        mBDFlag = source.mBDFlag;
        mSJType = source.mSJType;
        mWTZT = source.mWTZT;
        mWTZTMC = source.mWTZTMC;
        mWTBH = source.mWTBH;
        mWTSHJ = source.mWTSHJ;
        mBiaodiCode = source.mBiaodiCode;
        mBiaodiMC = source.mBiaodiMC;
        mKZZD = source.mKZZD;
    }
}
