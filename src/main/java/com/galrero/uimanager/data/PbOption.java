/*
 * Holds one option's quote and trade identifiers as public fields, and the display values of a
 * position or order row as private fields behind getters and setters. Each getter returns its
 * field as stored and each setter stores its argument unchanged, with no parsing, validation or
 * defaults. Until they are set, strings stay null, ints stay 0 and booleans stay false.
 */
package com.galrero.uimanager.data;

public class PbOption {
    /**
     * These identity fields are read and written directly, unlike the private display fields
     * below, which are reached only through accessors.
     */
    public short hqMarket;
    public String hqCode;
    public short targetHqMarket;
    public String targetHqCode;
    public String tradeMarket;
    public String treadeCode;
    /**
     * Display values such as prices, margin and profit are held as strings exactly as given, so no
     * rounding or arithmetic happens in this class.
     */
    private String averateprice;
    private boolean BDBZ;
    private String baoZJ;
    private int days;
    private String fudongyk;
    private int image_one;
    private int image_three;
    private int image_two;
    private boolean MMBZ;
    private int MSSL;
    private String mcangcha;
    private String mchicang;
    private String mgangganlv;
    private String mlatestprice;
    private String mname;
    private String moldtime;
    private String mtruegangganlv;
    private String WTSL;
    private String mDueTime;

    public String getAverateprice() {
        return averateprice;
    }

    public void setAverateprice(String averateprice) {
        this.averateprice = averateprice;
    }

    public boolean getBDBZ() {
        return BDBZ;
    }

    public void setBDBZ(boolean BDBZ) {
        this.BDBZ = BDBZ;
    }

    public String getBaoZJ() {
        return baoZJ;
    }

    public void setBaoZJ(String baoZJ) {
        this.baoZJ = baoZJ;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getFudongyk() {
        return fudongyk;
    }

    public void setFudongyk(String fudongyk) {
        this.fudongyk = fudongyk;
    }

    /**
     * The image getters return 0 until the matching setter, placed at the end of the class, has
     * run.
     */
    public int getImage_one() {
        return image_one;
    }

    public int getImage_three() {
        return image_three;
    }

    public int getImage_two() {
        return image_two;
    }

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

    public String getMcangcha() {
        return mcangcha;
    }

    public void setMcangcha(String mcangcha) {
        this.mcangcha = mcangcha;
    }

    public String getMchicang() {
        return mchicang;
    }

    public void setMchicang(String mchicang) {
        this.mchicang = mchicang;
    }

    public String getMgangganlv() {
        return mgangganlv;
    }

    public void setMgangganlv(String mgangganlv) {
        this.mgangganlv = mgangganlv;
    }

    public String getMlatestprice() {
        return mlatestprice;
    }

    public void setMlatestprice(String mlatestprice) {
        this.mlatestprice = mlatestprice;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getMoldtime() {
        return moldtime;
    }

    public void setMoldtime(String moldtime) {
        this.moldtime = moldtime;
    }

    public String getMtruegangganlv() {
        return mtruegangganlv;
    }

    public void setMtruegangganlv(String mtruegangganlv) {
        this.mtruegangganlv = mtruegangganlv;
    }

    public String getWTSL() {
        return WTSL;
    }

    /**
     * Accessor names keep the field's spelling, so the getter for mDueTime is getmDueTime.
     */
    public String getmDueTime() {
        return mDueTime;
    }

    public void setmDueTime(String mDueTime) {
        this.mDueTime = mDueTime;
    }

    /**
     * The image and WTSL setters are grouped here, away from their getters. Each one only stores
     * its argument.
     */
    public void setImage_one(int image_one) {
        this.image_one = image_one;
    }

    public void setImage_three(int image_three) {
        this.image_three = image_three;
    }

    public void setImage_two(int image_two) {
        this.image_two = image_two;
    }

    public void setWTSL(String WTSL) {
        this.WTSL = WTSL;
    }
}
