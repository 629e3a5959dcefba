/*
 * Plain data holder for one department record: string fields, plus an int delete flag, each
 * reached through a getter and setter that copies the value as is, with no checks.
 * GetDepartmentCallBack passes Department.class to JSONHelper.parseArray to build an array of
 * these. It then hands that array to SQLiteDBUserInfo.updateDepartment. Fields never set stay
 * null, or 0 for the flag.
 */
package com.valrato.customs.bean;

public class Department {
	private String GUID;	
	private String PARENT_GUID;
	private String CUST_CODE;
	private String DISPLAY_NAME;
	private String INNER_SORT;
	private String GLOBAL_SORT;
	private String ALL_PATH_NAME;
	private String NAME;
	/**
	 * Unlike the other fields this is an int, so a department whose flag is never set reads as 0
	 * rather than null.
	 */
	private int DELETE_FLAG;
	private String BMRS;
	private String ZBMS;
	
	
	public String getGUID() {
		return GUID;
	}
	public void setGUID(String gUID) {
		GUID = gUID;
	}
	public String getPARENT_GUID() {
		return PARENT_GUID;
	}
	public void setPARENT_GUID(String pARENT_GUID) {
		PARENT_GUID = pARENT_GUID;
	}
	public String getCUST_CODE() {
		return CUST_CODE;
	}
	public void setCUST_CODE(String cUST_CODE) {
		CUST_CODE = cUST_CODE;
	}
	public String getDISPLAY_NAME() {
		return DISPLAY_NAME;
	}
	public void setDISPLAY_NAME(String dISPLAY_NAME) {
		DISPLAY_NAME = dISPLAY_NAME;
	}
	public String getINNER_SORT() {
		return INNER_SORT;
	}
	public void setINNER_SORT(String iNNER_SORT) {
		INNER_SORT = iNNER_SORT;
	}
	public String getGLOBAL_SORT() {
		return GLOBAL_SORT;
	}
	public void setGLOBAL_SORT(String gLOBAL_SORT) {
		GLOBAL_SORT = gLOBAL_SORT;
	}
	public String getALL_PATH_NAME() {
		return ALL_PATH_NAME;
	}
	public void setALL_PATH_NAME(String aLL_PATH_NAME) {
		ALL_PATH_NAME = aLL_PATH_NAME;
	}
	public String getNAME() {
		return NAME;
	}
	public void setNAME(String nAME) {
		NAME = nAME;
	}
	public int getDELETE_FLAG() {
		return DELETE_FLAG;
	}
	public void setDELETE_FLAG(int dELETE_FLAG) {
		DELETE_FLAG = dELETE_FLAG;
	}
	public String getBMRS() {
		return BMRS;
	}
	public void setBMRS(String bMRS) {
		BMRS = bMRS;
	}
	public String getZBMS() {
		return ZBMS;
	}
	public void setZBMS(String zBMS) {
		ZBMS = zBMS;
	}
	
	
	
	
	
	
}
