/*
 * Plain holder of one extended attribute definition together with its value: two int fields and
 * four string fields, each with a getter and setter. When filled by JSONHelper, an int field whose
 * key is missing keeps its default of 0, since absent keys are skipped. attribute_order stays a
 * string, so it compares as text, where "10" comes before "9".
 */
package com.valrato.customs.bean;

/**
 * 人员扩展属性
 */
public class Tb_Attribute {
	private int attribute_id;
	private String value;
	private String attribute_name;
	private String attribute_type;
	private String attribute_order;
	private int deleteFlag;

	public int getAttribute_id() {
		return attribute_id;
	}

	public void setAttribute_id(int attribute_id) {
		this.attribute_id = attribute_id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getAttribute_name() {
		return attribute_name;
	}

	public void setAttribute_name(String attribute_name) {
		this.attribute_name = attribute_name;
	}

	public String getAttribute_type() {
		return attribute_type;
	}

	public void setAttribute_type(String attribute_type) {
		this.attribute_type = attribute_type;
	}

	public String getAttribute_order() {
		return attribute_order;
	}

	public void setAttribute_order(String attribute_order) {
		this.attribute_order = attribute_order;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
}
