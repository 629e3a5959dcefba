/*
 * Plain holder for one directory entry, with seven string properties and a getter and setter for
 * each; nothing is checked or derived. The fields keep their exact upper-case spelling. When this
 * class is filled through JSONHelper, JSON keys are matched by exact field name, so renaming a
 * field changes the key it reads and writes.
 */
package com.valrato.customs.bean;

/**
 * 通讯录中的一项：部门或人员
 */
public class ContactInfo {
	private String CLASS;
	private String ID;
	private String PARENT_ID;
	private String DISPLAY_NAME;
	private String ALL_PATH_NAME;
	private String EXTEND1;
	private String EXTEND2;

	public String getCLASS() {
		return CLASS;
	}

	public void setCLASS(String CLASS) {
		this.CLASS = CLASS;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getPARENT_ID() {
		return PARENT_ID;
	}

	public void setPARENT_ID(String PARENT_ID) {
		this.PARENT_ID = PARENT_ID;
	}

	public String getDISPLAY_NAME() {
		return DISPLAY_NAME;
	}

	public void setDISPLAY_NAME(String DISPLAY_NAME) {
		this.DISPLAY_NAME = DISPLAY_NAME;
	}

	public String getALL_PATH_NAME() {
		return ALL_PATH_NAME;
	}

	public void setALL_PATH_NAME(String ALL_PATH_NAME) {
		this.ALL_PATH_NAME = ALL_PATH_NAME;
	}

	public String getEXTEND1() {
		return EXTEND1;
	}

	public void setEXTEND1(String EXTEND1) {
		this.EXTEND1 = EXTEND1;
	}

	public String getEXTEND2() {
		return EXTEND2;
	}

	public void setEXTEND2(String EXTEND2) {
		this.EXTEND2 = EXTEND2;
	}
}
