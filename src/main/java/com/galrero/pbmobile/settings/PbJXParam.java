/*
 * Holds a key, a value and an extra string, filled in through the three-argument constructor or
 * the setters.
 */
package com.galrero.pbmobile.settings;

public class PbJXParam {
	private String key;
	
	private String value;
	
	private String extra;
	
	/**
	 * Leaves all three fields null until they are set.
	 */
	public PbJXParam() {
		
	}
	
	public PbJXParam(String key, String value, String extra) {
		this.key = key;
		this.value = value;
		this.extra = extra;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
