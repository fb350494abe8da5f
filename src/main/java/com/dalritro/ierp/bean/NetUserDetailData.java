package com.dalritro.ierp.bean;

import java.util.List;

/**
 * Payload of the user detail answer: the identity choices and the user's own info.
 */
public class NetUserDetailData {

	/**
	 * The choices UserDetailBean.identity takes its value from; null until set.
	 */
	private List<IdentityBean> identity;
	private UserDetailBean user;

	public List<IdentityBean> getIdentity() {
		return identity;
	}

	public void setIdentity(List<IdentityBean> identity) {
		this.identity = identity;
	}

	public UserDetailBean getUser() {
		return user;
	}

	public void setUser(UserDetailBean user) {
		this.user = user;
	}

}
