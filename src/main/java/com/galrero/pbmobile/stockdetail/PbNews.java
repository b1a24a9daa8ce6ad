/*
 * Holds one news entry with its sequence number, news id, publish time, title and type, in public
 * fields that also have getters and setters.
 */
package com.galrero.pbmobile.stockdetail;

public class PbNews {
    public String seq;//消息流水号
    public String newsId;//消息ID
    public String pubTime;//发布时间
    public String title;//标题
    public int type;//信息类型

    public String getSeq(){return seq;}

    public void setSeq(String seq){this.seq = seq;}

    public PbNews(String seq, String newsId, String pubTime, String title, int type){
        this.seq = seq;
        this.newsId = newsId;
        this.pubTime = pubTime;
        this.title = title;
        this.type = type;
    }

    /**
     * Produces a one-line debug string that lists all five fields.
     */
    @Override
    public String toString() {
        return "News [SEQ=" + seq + ", NewsID=" + newsId + ", PubTime="
                + pubTime + ", Title=" + title + ", Type=" + type + "]";
    }

    /**
     * Leaves every string field null and type at 0, so the setters have to fill them.
     */
    public PbNews(){

    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
