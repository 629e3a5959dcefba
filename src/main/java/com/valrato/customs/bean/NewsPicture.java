/*
 * Plain holder of five string properties with getters and setters. When filled by JSONHelper, each
 * field reads the JSON key of the same name, and a JSON null becomes a null string rather than
 * text.
 */
package com.valrato.customs.bean;

/**
 * 新闻图片
 */
public class NewsPicture {
	private String groups;
	private String id;
	private String od;
	private String photo;
	private String title;

	public String getGroups() {
		return groups;
	}

	public void setGroups(String groups) {
		this.groups = groups;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOd() {
		return od;
	}

	public void setOd(String od) {
		this.od = od;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
