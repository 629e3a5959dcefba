/*
 * Plain holder of a user's details: id, name, four telephone numbers, a photo address and EXTEND2,
 * each a string with a getter and setter. Keeping the phone numbers as strings preserves leading
 * zeros and plus signs that a numeric field would lose. When filled by JSONHelper, a key holding
 * JSON null sets the field to null rather than to the text "null".
 */
package com.valrato.customs.bean;

/**
 * 人员详细信息
 */
public class VUserInfo {
	private String USER_ID;
	private String USER_NAME;
	private String TEL_NO;
	private String TEL_CORNET;
	private String TEL_MOB;
	private String TEL_HOME;
	private String PHOTOURL;
	private String EXTEND2;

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

	public String getTEL_NO() {
		return TEL_NO;
	}

	public void setTEL_NO(String TEL_NO) {
		this.TEL_NO = TEL_NO;
	}

	public String getTEL_CORNET() {
		return TEL_CORNET;
	}

	public void setTEL_CORNET(String TEL_CORNET) {
		this.TEL_CORNET = TEL_CORNET;
	}

	public String getTEL_MOB() {
		return TEL_MOB;
	}

	public void setTEL_MOB(String TEL_MOB) {
		this.TEL_MOB = TEL_MOB;
	}

	public String getTEL_HOME() {
		return TEL_HOME;
	}

	public void setTEL_HOME(String TEL_HOME) {
		this.TEL_HOME = TEL_HOME;
	}

	public String getPHOTOURL() {
		return PHOTOURL;
	}

	public void setPHOTOURL(String PHOTOURL) {
		this.PHOTOURL = PHOTOURL;
	}

	public String getEXTEND2() {
		return EXTEND2;
	}

	public void setEXTEND2(String EXTEND2) {
		this.EXTEND2 = EXTEND2;
	}
}
