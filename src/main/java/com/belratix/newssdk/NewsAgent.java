/*
 * Holds the SDK's process-wide settings in static fields: the app key, the current user, the login
 * screen class, the share map and the feed server's base address. init must run before any screen
 * opens, because it records the running app's package, which screens compare with sdkPackage to
 * choose how resource ids are found, and it puts a NewsSDKShare under contentName in the share
 * map. The setters only replace a field. Nothing here is synchronized.
 */
package com.belratix.newssdk;

import android.content.Context;

import com.belratix.newssdk.bean.UserInfo;
import com.belratix.newssdk.sharesdk.NewsSDKShare;

import java.util.HashMap;
import java.util.Map;

/** The SDK's setup, kept for the whole app. */
public class NewsAgent {

	/** The package the compiled R belongs to. */
	public static final String sdkPackage = "com.belratix.newssdk";
	/** The running app's package, set by init; when it differs from sdkPackage, resources are looked up by name. */
	public static String appPackage;
	/** The key under which the share handler is kept in the share map. */
	public static final String contentName = "content";

	private static String appKey;
	/**
	 * Starts as a fresh, logged-out UserInfo, so getUserInfo gives null only if setUserInfo was
	 * handed null.
	 */
	private static UserInfo userInfo = new UserInfo();
	/**
	 * Stays null until setLoginClass is called; the tests set it before opening a screen.
	 */
	private static Class loginClass;
	private static final Map<String, Object> shareMap = new HashMap<String, Object>();
	/**
	 * The tests replace this with a local server's address before any screen is opened.
	 */
	private static String feedServer = "https://r.feedservice.example";

	public static void init(Context context, String key) {
		appPackage = context.getPackageName();
		appKey = key;
		// Each call puts a new handler under the same key, so calling init again replaces the
		// handler instead of adding a second one.
		shareMap.put(contentName, new NewsSDKShare());
	}

	public static String getAppKey() {
		return appKey;
	}

	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public static void setUserInfo(UserInfo info) {
		userInfo = info;
	}

	public static Class getLoginClass() {
		return loginClass;
	}

	public static void setLoginClass(Class login) {
		loginClass = login;
	}

	public static Map<String, Object> getShareMap() {
		return shareMap;
	}

	public static String getFeedServer() {
		return feedServer;
	}

	public static void setFeedServer(String address) {
		feedServer = address;
	}
}
