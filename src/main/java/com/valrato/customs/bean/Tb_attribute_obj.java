/*
 * Plain holder of one attribute value for one user, keyed by attribute_id and user_id. Fields for
 * which JSONHelper finds no key keep their defaults: 0 for the ints and null for value.
 */
package com.valrato.customs.bean;

/**
 * 人员的扩展属性值
 */
public class Tb_attribute_obj {
	private int attribute_id;
	private int user_id;
	private String value;
	private int deleteFlag;

	public int getAttribute_id() {
		return attribute_id;
	}

	public void setAttribute_id(int attribute_id) {
		this.attribute_id = attribute_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
}
