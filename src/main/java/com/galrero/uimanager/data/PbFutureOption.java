/*
 * Holds the values of one row as private fields behind get and set pairs, plus the public
 * zszyCount. No method computes or checks anything, so every value is whatever the caller last
 * set, or the Java default of null, 0 or false.
 */
package com.galrero.uimanager.data;

public class PbFutureOption {
    /**
     * This field is public and has no accessors, unlike every other field, and it defaults to 0.
     */
    public int zszyCount;
    /**
     * Prices and counts such as averagePrice, ccNum, kyNum and nowPrice are Strings, so any
     * parsing or formatting happens in the callers.
     */
    private String averagePrice;
    private String baoZJ;
    private String ccNum;
    /**
     * days (an int) and dueDays (a String) are independent; setting one leaves the other
     * unchanged.
     */
    private int days;
    private String dueDate;
    private String dueDays;
    private String FDYK;
    /**
     * hqMarket and hqCode are a short and a String, like PbCodeInfo's key, while tradeMarket and
     * tradeCode are both Strings. Nothing here maps one pair to the other.
     */
    private short groupFlag;
    private String hqCode;
    private short hqMarket;
    private String hyName;
    /**
     * The three image ints are set one by one and all start at 0.
     */
    private int image_one;
    private int image_three;
    private int image_two;
    private String kyNum;
    /**
     * Like QHQQ, this stays false until its setter runs.
     */
    private boolean MMBZ;
    private int MSSL;
    private String nowPrice;
    /**
     * originalAveragePrice is a separate field that setAveragePrice never touches.
     */
    private String originalAveragePrice;
    private boolean QHQQ;
    private String TBBZ;
    private String tradeCode;
    private String tradeMarket;

    public String getAveragePrice() {
        return averagePrice;
    }

    public void setAveragePrice(String averagePrice) {
        this.averagePrice = averagePrice;
    }

    public String getBaoZJ() {
        return baoZJ;
    }

    public void setBaoZJ(String baoZJ) {
        this.baoZJ = baoZJ;
    }

    public String getCcNum() {
        return ccNum;
    }

    public void setCcNum(String ccNum) {
        this.ccNum = ccNum;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getDueDays() {
        return dueDays;
    }

    public void setDueDays(String dueDays) {
        this.dueDays = dueDays;
    }

    public String getFDYK() {
        return FDYK;
    }

    public void setFDYK(String FDYK) {
        this.FDYK = FDYK;
    }

    public short getGroupFlag() {
        return groupFlag;
    }

    public void setGroupFlag(short groupFlag) {
        this.groupFlag = groupFlag;
    }

    public String getHqCode() {
        return hqCode;
    }

    public void setHqCode(String hqCode) {
        this.hqCode = hqCode;
    }

    public short getHqMarket() {
        return hqMarket;
    }

    public void setHqMarket(short hqMarket) {
        this.hqMarket = hqMarket;
    }

    public String getHyName() {
        return hyName;
    }

    public void setHyName(String hyName) {
        this.hyName = hyName;
    }

    public int getImage_one() {
        return image_one;
    }

    public void setImage_one(int image_one) {
        this.image_one = image_one;
    }

    public int getImage_three() {
        return image_three;
    }

    public int getImage_two() {
        return image_two;
    }

    public void setImage_two(int image_two) {
        this.image_two = image_two;
    }

    public String getKyNum() {
        return kyNum;
    }

    public void setKyNum(String kyNum) {
        this.kyNum = kyNum;
    }

    /**
     * MMBZ is read with getMMBZ while QHQQ is read with isQHQQ, so bean tools see differently
     * formed property names for the two booleans.
     */
    public boolean getMMBZ() {
        return MMBZ;
    }

    public void setMMBZ(boolean MMBZ) {
        this.MMBZ = MMBZ;
    }

    public int getMSSL() {
        return MSSL;
    }

    public void setMSSL(int MSSL) {
        this.MSSL = MSSL;
    }

    public String getNowPrice() {
        return nowPrice;
    }

    public void setNowPrice(String nowPrice) {
        this.nowPrice = nowPrice;
    }

    public String getOriginalAveragePrice() {
        return originalAveragePrice;
    }

    public void setOriginalAveragePrice(String originalAveragePrice) {
        this.originalAveragePrice = originalAveragePrice;
    }

    public boolean isQHQQ() {
        return QHQQ;
    }

    public void setQHQQ(boolean QHQQ) {
        this.QHQQ = QHQQ;
    }

    public String getTBBZ() {
        return TBBZ;
    }

    public void setTBBZ(String TBBZ) {
        this.TBBZ = TBBZ;
    }

    public String getTradeCode() {
        return tradeCode;
    }

    public void setTradeCode(String tradeCode) {
        this.tradeCode = tradeCode;
    }

    public String getTradeMarket() {
        return tradeMarket;
    }

    public void setTradeMarket(String tradeMarket) {
        this.tradeMarket = tradeMarket;
    }

    /**
     * The setter for image_three sits here, apart from its getter.
     */
    public void setImage_three(int image_three) {
        this.image_three = image_three;
    }
}
