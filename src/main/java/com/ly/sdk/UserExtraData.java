/*
 * LYProxy.submitExtraData turns this bean of role data into a form post, with every field as a
 * string. Ints and longs go through String.valueOf, so unset numbers are sent as 0 and unset
 * strings are sent as empty values.
 */
package com.ly.sdk;

/** The player's role data, sent to the LY server. */
public class UserExtraData {

	/**
	 * Sent as dataType. Any int passes through, and the SDK checks no range.
	 */
	private int dataType;
	private String roleID;
	private String roleName;
	private int roleLevel;
	private String serverID;
	private String serverName;
	/**
	 * Sent as moneyNum, a decimal string of the int given.
	 */
	private int moneyNum;
	/**
	 * Both times are longs sent as decimal strings in whatever unit the game supplies; nothing
	 * here converts them.
	 */
	private long roleCreateTime;
	private long roleLevelUpTime;

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getRoleID() {
		return roleID;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getServerID() {
		return serverID;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public int getMoneyNum() {
		return moneyNum;
	}

	public void setMoneyNum(int moneyNum) {
		this.moneyNum = moneyNum;
	}

	public long getRoleCreateTime() {
		return roleCreateTime;
	}

	public void setRoleCreateTime(long roleCreateTime) {
		this.roleCreateTime = roleCreateTime;
	}

	public long getRoleLevelUpTime() {
		return roleLevelUpTime;
	}

	public void setRoleLevelUpTime(long roleLevelUpTime) {
		this.roleLevelUpTime = roleLevelUpTime;
	}
}
