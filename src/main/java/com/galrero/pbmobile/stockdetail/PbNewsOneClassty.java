/*
 * Holds one news entry as three public strings (id, publish time and title), each starting empty,
 * so the no-argument constructor never leaves them null; toString lists all three.
 */
package com.galrero.pbmobile.stockdetail;

public class PbNewsOneClassty {

	public String id = "";
	public String pubTime = "";
	public String title = "";

	public PbNewsOneClassty() {

	}

	public PbNewsOneClassty(String id, String pubTime, String title) {
		this.id = id;
		this.pubTime = pubTime;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String ID) {
		this.id = ID;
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

	@Override
	public String toString() {
		return "NewsOneClassty [ID=" + id + ", PubTime=" + pubTime + ", Title=" + title + "]";
	}

}
