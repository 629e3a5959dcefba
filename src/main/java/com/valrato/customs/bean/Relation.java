/*
 * Plain holder linking a user to a department with a position and a rank order. When filled by
 * JSONHelper, the int fields id, user_id and deleteFlag are read with getInt. department_id,
 * position_name and rank_order are strings, so their values are taken as text.
 */
package com.valrato.customs.bean;

/**
 * 人员归属部门及职务
 */
public class Relation {
	private int id;
	private int user_id;
	private String department_id;
	private String position_name;
	private String rank_order;
	private int deleteFlag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getDepartment_id() {
		return department_id;
	}

	public void setDepartment_id(String department_id) {
		this.department_id = department_id;
	}

	public String getPosition_name() {
		return position_name;
	}

	public void setPosition_name(String position_name) {
		this.position_name = position_name;
	}

	public String getRank_order() {
		return rank_order;
	}

	public void setRank_order(String rank_order) {
		this.rank_order = rank_order;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
}
