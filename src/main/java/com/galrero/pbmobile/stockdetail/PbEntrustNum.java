/*
 * Holds one order entry for a contract, namely its order number, time, volume and an active flag
 * that starts true, with plain accessors for number, time and volume.
 */
package com.galrero.pbmobile.stockdetail;

public class PbEntrustNum {
    public String contractCode;
    /**
     * 委托编号
     */
    public String entrustNo;
    /**
     * 时间
     */
    public int time;
    /**
     * 委托量
     */
    public int volume;
    /**
     * 是否活动状态
     */
    public boolean enabled = true;

    public String getEntrustNo() {
        return entrustNo;
    }

    public void setEntrustNo(String entrustNo) {
        this.entrustNo = entrustNo;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        // Only the order number and time appear in the text; contract code, volume and the flag
        // are left out.
        return "EntrustNum [wtbh=" + entrustNo + ", time=" + time + "]";
    }
}
