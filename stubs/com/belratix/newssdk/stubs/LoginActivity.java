/*
 * Stand-in for the host app's login screen (sign-in is not rebuilt here): once opened, it marks
 * NewsAgent's user logged in as "stub-user" and finishes.
 */
package com.belratix.newssdk.stubs;

import android.app.Activity;
import android.os.Bundle;

import com.belratix.newssdk.NewsAgent;
import com.belratix.newssdk.bean.UserInfo;

public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserInfo user = new UserInfo();
		user.setUid("stub-user");
		user.setLogin(true);
		NewsAgent.setUserInfo(user);
		finish();
	}
}
