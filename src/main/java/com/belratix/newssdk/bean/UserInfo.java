/*
 * A plain holder for the login flag and the uid. A new instance is logged out and its uid is null.
 */
package com.belratix.newssdk.bean;

/** The app's user as the host app sets it; logged out until then. */
public class UserInfo {

	private boolean login;
	private String uid;

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
