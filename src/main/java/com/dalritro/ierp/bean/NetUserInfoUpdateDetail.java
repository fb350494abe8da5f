/*
 * Carries a UserDetailBean, not the NetUserDetailData that NetUserDetail uses.
 */
package com.dalritro.ierp.bean;

/**
 * 根据用户Id获取用户基本信息
 */
public class NetUserInfoUpdateDetail extends BaseBean {
	private UserDetailBean data;

	public UserDetailBean getData() {
		return data;
	}

	public void setData(UserDetailBean data) {
		this.data = data;
	}
}
