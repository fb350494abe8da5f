package com.dalritro.ierp.bean.wx;

/**
 * The WeChat user info used to log in with WeChat; names as WeChat's user info gives them.
 */
public class WXInfo {

	/**
	 * No setters, and the fields keep WeChat's own names, so renaming one breaks the match.
	 */
	private String openid;
	private String nickname;
	private String sex;
	private String headimgurl;

	public String getOpenid() {
		return openid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

}
