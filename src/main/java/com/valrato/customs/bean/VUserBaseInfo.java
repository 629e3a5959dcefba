/*
 * Plain holder of a user's id, name and department, all strings with getters and setters. Because
 * every field is a String, JSONHelper stores a numeric id from JSON as its text, so 42 becomes
 * "42".
 */
package com.valrato.customs.bean;

/**
 * 人员基本信息（搜索结果）
 */
public class VUserBaseInfo {
	private String USER_ID;
	private String USER_NAME;
	private String EXTEND2;
	private String DEPT_ID;
	private String DEPT_NAME;

	public String getUSER_ID() {
		return USER_ID;
	}

	public void setUSER_ID(String USER_ID) {
		this.USER_ID = USER_ID;
	}

	public String getUSER_NAME() {
		return USER_NAME;
	}

	public void setUSER_NAME(String USER_NAME) {
		this.USER_NAME = USER_NAME;
	}

	public String getEXTEND2() {
		return EXTEND2;
	}

	public void setEXTEND2(String EXTEND2) {
		this.EXTEND2 = EXTEND2;
	}

	public String getDEPT_ID() {
		return DEPT_ID;
	}

	public void setDEPT_ID(String DEPT_ID) {
		this.DEPT_ID = DEPT_ID;
	}

	public String getDEPT_NAME() {
		return DEPT_NAME;
	}

	public void setDEPT_NAME(String DEPT_NAME) {
		this.DEPT_NAME = DEPT_NAME;
	}
}
