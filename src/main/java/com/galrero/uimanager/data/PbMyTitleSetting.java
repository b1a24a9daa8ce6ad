/*
 * Describes one user-configurable list column and compares two such settings field by field.
 */
package com.galrero.uimanager.data;

/**
 * 
 * 用户可设的自定义列的信息
 * 
 */
public class PbMyTitleSetting {
	// 列名称
	public String name;
	// 主id
	public String id;
	// 子id
	public String subID;
	// 是否是固定列
	public Boolean isFixed;
	// 是否是勾选项
	public Boolean isChecked;
	// 排序的类型
	public String sortType;
	// 市场
	public String market;

	public PbMyTitleSetting() {
		name = "";
		id = "";
		subID = "";
		isFixed = false;
		isChecked = false;
		sortType = "";
		market = "";
	}

	@Override
	public String toString() {
		return "PbMyTitleSetting [name=" + name + ", id=" + id + ", subID="
				+ subID + ", isFixed=" + isFixed + ", isChecked=" + isChecked
				+ ", sortType=" + sortType + ", market=" + market + "]";
	}

	/**
	 * Returns true only when name, id, subID, isFixed, isChecked and sortType all match; market is
	 * not compared. A null subID on either object is first replaced by an empty string, so the
	 * call can modify both settings.
	 */
	public boolean isEQuqla(PbMyTitleSetting item) {
		boolean nRet = false;
		if (name.equals(item.name) && id.equals(item.id)) {
			if (subID == null) {
				subID = "";
			}

			if (item.subID == null) {
				item.subID = "";
			}

			if (subID.equals(item.subID) && isFixed == item.isFixed
					&& isChecked == item.isChecked
					&& sortType.equals(item.sortType)) {
				nRet = true;
			}
		}

		return nRet;
	}
}
