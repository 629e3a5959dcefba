/*
 * Plain holder of a user's department and position together with the ids involved. Unlike
 * Relation, department_id here is an int, so JSONHelper reads it with getInt, and a non-numeric
 * value under that key makes parsing throw JSONException.
 */
package com.valrato.customs.bean;

/**
 * 人员所在部门及职务
 */
public class RelationTeam {
	private int user_id;
	private String departmentName;
	private String positionName;
	private int department_id;
	private int relation_id;

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	public int getDepartment_id() {
		return department_id;
	}

	public void setDepartment_id(int department_id) {
		this.department_id = department_id;
	}

	public int getRelation_id() {
		return relation_id;
	}

	public void setRelation_id(int relation_id) {
		this.relation_id = relation_id;
	}
}
