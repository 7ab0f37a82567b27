/*
 * The game fills this bean before pay, and LYProxy.getOrder copies most of its fields into the
 * order form. Ints are sent through String.valueOf, so an unset one goes out as 0. An unset String
 * goes out as an empty value, because post writes null as an empty string. orderID, extAppData and
 * payCallUrl are not part of that form.
 */
package com.ly.sdk;

/** What the game buys, and the order the LY server makes for it. */
public class PayParams {

	/**
	 * Sent as buyNum next to price and coinNum; getOrder does no arithmetic on them, so any total
	 * is computed by the server.
	 */
	private int buyNum;
	private int coinNum;
	private String extension;
	/**
	 * An int sent as its decimal string; 600 goes out as price=600, with no unit conversion.
	 */
	private int price;
	/**
	 * Sent under the key productID, with a capital ID, as the server's form names it.
	 */
	private String productId;
	private String productName;
	private String productDesc;
	/**
	 * roleId and serverId go out under the keys roleID and serverID.
	 */
	private String roleId;
	private String roleName;
	private int roleLevel;
	private String serverId;
	private String serverName;
	private String payNotifyUrl;
	/**
	 * Kept as a String and sent exactly as given.
	 */
	private String vip;
	/**
	 * Passed through unchanged as sdkExInfo.
	 */
	private String sdkExInfo;
	/**
	 * getOrder sends this as deviceID exactly as the game set it; it does not fill it from GUtils.
	 */
	private String deviceId;
	private String packageName;
	/**
	 * getOrder does not send this; the id the server makes comes back in a UOrder.
	 */
	private String orderID;
	private String extAppData;
	private String payCallUrl;

	public int getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public int getCoinNum() {
		return coinNum;
	}

	public void setCoinNum(int coinNum) {
		this.coinNum = coinNum;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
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

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getPayNotifyUrl() {
		return payNotifyUrl;
	}

	public void setPayNotifyUrl(String payNotifyUrl) {
		this.payNotifyUrl = payNotifyUrl;
	}

	public String getVip() {
		return vip;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getSdkExInfo() {
		return sdkExInfo;
	}

	public void setSdkExInfo(String sdkExInfo) {
		this.sdkExInfo = sdkExInfo;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getExtAppData() {
		return extAppData;
	}

	public void setExtAppData(String extAppData) {
		this.extAppData = extAppData;
	}

	public void setPayCallUrl(String payCallUrl) {
		this.payCallUrl = payCallUrl;
	}
}
