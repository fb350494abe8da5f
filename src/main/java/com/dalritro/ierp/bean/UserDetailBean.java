package com.dalritro.ierp.bean;

/**
 * Personal info of the logged-in user, as shown and edited on the personal info screen.
 */
public class UserDetailBean {

	private String nickname;
	private String realname;
	/**
	 * Holds the value of one IdentityBean of the sex choices.
	 */
	private String sex;
	/**
	 * Holds the value of one IdentityBean of the identity list.
	 */
	private String identity;
	/**
	 * Date text in the form yyyy-MM-dd.
	 */
	private String birthday;
	private String qq;
	private String addresses;
	private String school;
	/**
	 * Avatar path, relative to materialServerUrl.
	 */
	private String imgUrl;
	/**
	 * Base address for imgUrl; build the avatar address from both.
	 */
	private String materialServerUrl;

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

	public String getSex() {
		return sex;
	}

	/**
	 * Store the chosen IdentityBean's value here, never its shown text.
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIdentity() {
		return identity;
	}

	/**
	 * Same rule as sex: the value of the chosen entry, not its text.
	 */
	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getBirthday() {
		return birthday;
	}

	/**
	 * Keep the yyyy-MM-dd form, padding month and day to two digits.
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getAddresses() {
		return addresses;
	}

	public void setAddresses(String addresses) {
		this.addresses = addresses;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	/**
	 * A relative path; it only makes a usable address together with materialServerUrl.
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getMaterialServerUrl() {
		return materialServerUrl;
	}

	public void setMaterialServerUrl(String materialServerUrl) {
		this.materialServerUrl = materialServerUrl;
	}

}
