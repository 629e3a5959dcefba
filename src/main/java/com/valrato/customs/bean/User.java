/*
 * Serializable data holder for one person record. It holds identifiers, several telephone fields,
 * five free-form extension strings, photo and status text, department names and an int delete
 * flag. Every accessor reads or writes its field directly with no validation or conversion, so
 * values come back exactly as stored and are null until set. Nothing in the class links fields to
 * each other; any consistency, such as the department name matching the person's department, is
 * left to whoever fills the object.
 */
package com.valrato.customs.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding, removing or
 * retyping a field changes that value, and instances serialized earlier then fail to deserialize.
 */
public class User implements Serializable {
	private String GUID;
	private String CUST_GUID;
	private String DUTY;
	private String OFFICE_NAME;
	private String TEL_NO;
	private String TEL_NET;
	private String TEL_MOB;
	private String TEL_HOME;
	private String EXTEND1;
	private String EXTEND2;
	private String EXTEND3;
	private String EXTEND4;
	private String EXTEND5;
	private String POST;
	private String TEL_NO2;
	private String SEX;
	private String STATUS;
	private String PHOTOURL;
	/**
	 * The only non-String field; an unset flag reads as 0, not null.
	 */
	private int DELETE_FLAG;
	private String DEPARTMENT_NAME;
	private String ALL_PATH_NAME;
	private String PARENT_CUST_GUID;

	/**
	 * Like every getter here, it returns null if the matching setter was never called.
	 */
	public String getGUID() {
		return GUID;
	}

	public void setGUID(String gUID) {
		GUID = gUID;
	}

	public String getCUST_GUID() {
		return CUST_GUID;
	}

	public void setCUST_GUID(String cUST_GUID) {
		CUST_GUID = cUST_GUID;
	}

	public String getDUTY() {
		return DUTY;
	}

	public void setDUTY(String dUTY) {
		DUTY = dUTY;
	}

	public String getOFFICE_NAME() {
		return OFFICE_NAME;
	}

	public void setOFFICE_NAME(String oFFICE_NAME) {
		OFFICE_NAME = oFFICE_NAME;
	}

	public String getTEL_NO() {
		return TEL_NO;
	}

	public void setTEL_NO(String tEL_NO) {
		TEL_NO = tEL_NO;
	}

	public String getTEL_NET() {
		return TEL_NET;
	}

	public void setTEL_NET(String tEL_NET) {
		TEL_NET = tEL_NET;
	}

	public String getTEL_MOB() {
		return TEL_MOB;
	}

	public void setTEL_MOB(String tEL_MOB) {
		TEL_MOB = tEL_MOB;
	}

	public String getTEL_HOME() {
		return TEL_HOME;
	}

	public void setTEL_HOME(String tEL_HOME) {
		TEL_HOME = tEL_HOME;
	}

	public String getEXTEND1() {
		return EXTEND1;
	}

	public void setEXTEND1(String eXTEND1) {
		EXTEND1 = eXTEND1;
	}

	public String getEXTEND2() {
		return EXTEND2;
	}

	public void setEXTEND2(String eXTEND2) {
		EXTEND2 = eXTEND2;
	}

	public String getEXTEND3() {
		return EXTEND3;
	}

	public void setEXTEND3(String eXTEND3) {
		EXTEND3 = eXTEND3;
	}

	public String getEXTEND4() {
		return EXTEND4;
	}

	public void setEXTEND4(String eXTEND4) {
		EXTEND4 = eXTEND4;
	}

	public String getEXTEND5() {
		return EXTEND5;
	}

	public void setEXTEND5(String eXTEND5) {
		EXTEND5 = eXTEND5;
	}

	public String getPOST() {
		return POST;
	}

	public void setPOST(String pOST) {
		POST = pOST;
	}

	public String getTEL_NO2() {
		return TEL_NO2;
	}

	public void setTEL_NO2(String tEL_NO2) {
		TEL_NO2 = tEL_NO2;
	}

	public String getSEX() {
		return SEX;
	}

	public void setSEX(String sEX) {
		SEX = sEX;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}

	public String getPHOTOURL() {
		return PHOTOURL;
	}

	public void setPHOTOURL(String pHOTOURL) {
		PHOTOURL = pHOTOURL;
	}

	public int getDELETE_FLAG() {
		return DELETE_FLAG;
	}

	public void setDELETE_FLAG(int dELETE_FLAG) {
		DELETE_FLAG = dELETE_FLAG;
	}

	public String getDEPARTMENT_NAME() {
		return DEPARTMENT_NAME;
	}

	public void setDEPARTMENT_NAME(String dEPARTMENT_NAME) {
		DEPARTMENT_NAME = dEPARTMENT_NAME;
	}

	public String getALL_PATH_NAME() {
		return ALL_PATH_NAME;
	}

	public void setALL_PATH_NAME(String aLL_PATH_NAME) {
		ALL_PATH_NAME = aLL_PATH_NAME;
	}

	public String getPARENT_CUST_GUID() {
		return PARENT_CUST_GUID;
	}

	public void setPARENT_CUST_GUID(String pARENT_CUST_GUID) {
		PARENT_CUST_GUID = pARENT_CUST_GUID;
	}

}
