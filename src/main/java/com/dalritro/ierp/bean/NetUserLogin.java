/*
 * Carries a UserBean; SplashActivity stores it only when the code is 0.
 */
package com.dalritro.ierp.bean;

public class NetUserLogin extends BaseBean {

	private UserBean data = null;

	public UserBean getData() {
		return data;
	}

	public void setData(UserBean data) {
		this.data = data;
	}
	
}
