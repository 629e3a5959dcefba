/*
 * One serializable row for a group list. The row can be a department, a custom group, a group
 * member or a category entry, chosen by itemType and the four GROUP_ constants. Each constructor
 * fills only the fields its kind needs and leaves the rest at 0, null or false. The member and
 * child-count constructors first chain to the five-argument int constructor. Several accessor
 * pairs read and write the same field under two names, so changing one changes both.
 */
package com.valrato.customs.bean;

import java.io.Serializable;

/**
 * 组和组成员的集合
 * */
public class GroupItem implements Serializable {

	/**
	 * Fixed so that serialized instances still deserialize after compatible edits; changing it
	 * makes streams written with the old value fail to load.
	 */
	private static final long serialVersionUID = -8638814922716992654L;
	/**
	 * Values stored in itemType; only the first three have an is...() test, so a GROUP_LIST row is
	 * found by comparing getType() with 4.
	 */
	public final static int GROUP_DEPT = 1;
	public final static int GROUP_CUSTOM = 2;
	public final static int GROUP_ITEM = 3;
	public final static int GROUP_LIST = 4;//分类信息
	private String depId; // 所属部门id
	private String personid;//个人guid
	private int groupId;
	private String groupName;
	private long imageid;
	private String position;
	private String sortkey;
	/**
	 * Set by every constructor except the no-arg one, where it stays 0 and so matches none of the
	 * constants.
	 */
	private int itemType;// 项类别
	private int mydep;//所处部门标识
	private int childCount;
	private int frindSetting;
	private String phone;

	private String summary;// 群组摘要
	private String count;
	/**
	 * Starts false and can only be turned on through setDefaultFriend; no method sets it back to
	 * false.
	 */
	private boolean isDefaultFriend = false;
	private boolean selectState = false;// 选择状态
	private int creatorId;// 创建者ID
	private String creatorName;// 创建者名字
	private long createTime;// 创建时间
	private int type_code;
	private int dividing_line;//分割线标识
	private int update_photo;

	public int getType_code() {
		return type_code;
	}

	public void setType_code(int type_code) {
		this.type_code = type_code;
	}

	/**
	 * Leaves every field at its default, so callers fill the item through setters.
	 */
	public GroupItem() {
	}

	// 群组(部门)
	public GroupItem(int type, int id, String name, long imageid, int frindSetting) {
		// Sets type, id, name, image and frindSetting; the seven-, eight- and nine-argument
		// constructors chain here. Overload choice rests on the last argument: an int such as 0
		// picks this one, a String such as "5" picks the category one below.
		itemType = type;
		groupId = id;
		groupName = name;
		this.imageid = imageid;
		this.frindSetting = frindSetting;
	}

	// (分类信息)
	public GroupItem(int type, int id, String name, long imageid, String count) {
		// Category entries fill count instead of frindSetting, which therefore stays 0.
		itemType = type;
		groupId = id;
		groupName = name;
		this.imageid = imageid;
		this.count = count;
	}

	// 群组(部门)
	public GroupItem(int type, int id, String name, long imageid,
			int childCount, int frindSetting, int creatorId) {
		// Chaining first fills the shared fields; only childCount and creatorId are added here.
		this(type, id, name, imageid, frindSetting);
		this.childCount = childCount;
		this.creatorId = creatorId;
	}

	// 群组成员
	public GroupItem(int type, int id, String personid, String name,
			long imageid, String position, int frindSetting, String sortkey) {
		// Adds the member's personid, position and sortkey on top of the shared fields; phone
		// stays null.
		this(type, id, name, imageid, frindSetting);
		this.personid = personid;
		this.position = position;
		this.sortkey = sortkey;
	}

	// 群组成员(包含电话)
	public GroupItem(int type, int id, String personid, String name,
			long imageid, String position, int frindSetting, String sortkey,
			String phone) {
		// Same as the member constructor above, plus phone.
		this(type, id, name, imageid, frindSetting);
		this.personid = personid;
		this.position = position;
		this.sortkey = sortkey;
		this.phone = phone;
	}

	public boolean isGroupDept() {
		return itemType == GROUP_DEPT;
	}

	public boolean isGroupCustom() {
		return itemType == GROUP_CUSTOM;
	}

	public boolean isGroupItem() {
		return itemType == GROUP_ITEM;
	}

	public boolean isDefaultFriend() {
		return isDefaultFriend;
	}

	/**
	 * One-way switch: sets the flag to true with no way to clear it.
	 */
	public void setDefaultFriend() {
		isDefaultFriend = true;
	}

	public int getType() {
		return itemType;
	}

	/**
	 * Same field as getGroupId and setGroupId.
	 */
	public int getId() {
		return groupId;
	}

	public void setId(int id) {
		groupId = id;
	}

	public String getPersonId() {
		return personid;
	}

	/**
	 * Same field as getGroupName and setGroupName.
	 */
	public String getName() {
		return groupName;
	}

	public void setName(String name) {
		groupName = name;
	}

	/**
	 * Same field as getImageid and setImageid.
	 */
	public long getImage() {
		return imageid;
	}

	public void setImage(long imageid) {
		this.imageid = imageid;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public int getFrindSetting() {
		return frindSetting;
	}

	public String getPosition() {
		return position;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String name) {
		creatorName = name;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long time) {
		createTime = time;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public boolean getSelectState() {
		return selectState;
	}

	public void setSelectState(boolean state) {
		selectState = state;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public int getMydep() {
		return mydep;
	}

	public void setMydep(int mydep) {
		this.mydep = mydep;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public long getImageid() {
		return imageid;
	}

	public void setImageid(long imageid) {
		this.imageid = imageid;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	/**
	 * Same value as getType.
	 */
	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public void setFrindSetting(int frindSetting) {
		this.frindSetting = frindSetting;
	}

	public String getSortkey() {
		return sortkey;
	}

	public void setSortkey(String sortkey) {
		this.sortkey = sortkey;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getDividing_line() {
		return dividing_line;
	}

	public void setDividing_line(int dividing_line) {
		this.dividing_line = dividing_line;
	}

	public int getUpdate_photo() {
		return update_photo;
	}

	public void setUpdate_photo(int update_photo) {
		this.update_photo = update_photo;
	}

	public String getDepId() {
		return depId;
	}

	public void setDepId(String depId) {
		this.depId = depId;
	}
}
