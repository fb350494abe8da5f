package com.dalritro.ierp.bean;

/**
 * The logged-in user as the login answer gives it; the session keeps it while logged in.
 */
public class UserBean {

	private String userId;
	private String token;
	private String nickname;
	private String realname;
	private String phoneNumber;
	/**
	 * 1 when a phone number is bound.
	 */
	private int isBindingPhone;
	/**
	 * Primitive, so an answer without points leaves 0, which looks like a real score.
	 */
	private int totalPoints;
	/**
	 * Base address that imgUrl is relative to; join both for the avatar.
	 */
	private String materialServerUrl;
	/**
	 * Avatar path, relative to materialServerUrl.
	 */
	private String imgUrl;
	/**
	 * The guardian password of the study code screens; null until one is set.
	 */
	private String guardCode;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getIsBindingPhone() {
		return isBindingPhone;
	}

	/**
	 * Compare with 1; the default 0 and any other value mean not bound.
	 */
	public void setIsBindingPhone(int isBindingPhone) {
		this.isBindingPhone = isBindingPhone;
	}

	public int getTotalPoints() {
		return totalPoints;
	}

	public void setTotalPoints(int totalPoints) {
		this.totalPoints = totalPoints;
	}

	public String getMaterialServerUrl() {
		return materialServerUrl;
	}

	public void setMaterialServerUrl(String materialServerUrl) {
		this.materialServerUrl = materialServerUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getGuardCode() {
		return guardCode;
	}

	/**
	 * Setting null again puts the user back in the no password state.
	 */
	public void setGuardCode(String guardCode) {
		this.guardCode = guardCode;
	}

}
