/*
 * Holds the service base URL and signing secret that HttpRequestUtils uses, some process-wide
 * mutable values, and getter/setter pairs that store user session data in the "weixiuduan"
 * SharedPreferences file. Each accessor builds a new SharedPreferencesHelper on that same file
 * name, so a value written by one call can be read back by any other. Some getters also copy what
 * they read into a static field, which keeps that value until the next such read.
 */
package com.rennenix.customerservice.utils;

import android.content.Context;

public class StaticStrings {
	/**
	 * post_req appends its path directly after this trailing slash to form the request URL.
	 */
	public static final String GSYS_SERVICE = "http://www.service-host.example:18009/";
	/**
	 * post_req puts this in front of the string it signs, but never adds it to the request
	 * parameters.
	 */
	public static final String GSYH_SECRET = "YOUR_SIGN_SECRET";

	/**
	 * These static fields exist only in memory and go back to their initial values when the
	 * process restarts, because no method here writes them to the store.
	 */
	public static String card_num = "";
	public static String order_name = "测试支付";
	public static double order_price = 1.00;
	public static String user_id = "";
	public static String subscriberId = "";
	public static String getuicid = "";
	public static String osname = "";
	public static String signStatus = "";
	public static String area_code = "";
	public static String qAreaName = "";// 区域名称
	public static int currentTimeArea = 0;
	private static String roleType = "";

	public static String getUser_id(Context content) {
		String suser_id = new SharedPreferencesHelper(content, "weixiuduan")
				.getSharedPreference("user_id", "").toString();
		return suser_id;
	}

	public static void setUser_id(Context context, String xuser_id) {
		new SharedPreferencesHelper(context, "weixiuduan").put("user_id",
				xuser_id);
	}

	public static String getSign_status(Context content) {
		// Also refreshes the static signStatus field, unlike getUser_id, which only returns what
		// it reads.
		signStatus = new SharedPreferencesHelper(content, "weixiuduan")
				.getSharedPreference("signStatus", "").toString();
		return signStatus;
	}

	public static void setSign_status(Context context, String xsignStatus) {
		new SharedPreferencesHelper(context, "weixiuduan").put("signStatus",
				xsignStatus);
	}

	public static String getArea_code(Context content) {
		area_code = new SharedPreferencesHelper(content, "weixiuduan")
				.getSharedPreference("area_code", "").toString();
		return area_code;
	}

	public static void setArea_code(Context context, String xarea_code) {
		new SharedPreferencesHelper(context, "weixiuduan").put("area_code",
				xarea_code);
	}

	public static String getRole_type(Context content) {
		roleType = new SharedPreferencesHelper(content, "weixiuduan")
				.getSharedPreference("role_type", "").toString();
		return roleType;
	}

	public static void setRole_type(Context context, String xroleType) {
		new SharedPreferencesHelper(context, "weixiuduan").put("role_type",
				xroleType);
	}

	private static String token;

	public static void setToken(Context context, String xtoken) {
		new SharedPreferencesHelper(context, "weixiuduan").put("token", xtoken);
	}

	public static String getToken(Context content) {
		// The local variable hides the static token field, so this method leaves that field
		// unchanged.
		String token = new SharedPreferencesHelper(content, "weixiuduan")
				.getSharedPreference("token", "").toString();
		return token;
	}

	public static String getNickname(Context content) {
		return new SharedPreferencesHelper(content, "weixiuduan")
				.getSharedPreference("nickname", "").toString();
	}

	public static void setNickname(Context context, String xnickname) {
		new SharedPreferencesHelper(context, "weixiuduan").put("nickname",
				xnickname);
	}

	public static String getAreaname(Context content) {
		return new SharedPreferencesHelper(content, "weixiuduan")
				.getSharedPreference("areaname", "").toString();
	}

	public static void setAreaname(Context context, String xareaname) {
		new SharedPreferencesHelper(context, "weixiuduan").put("areaname",
				xareaname);
	}

	public static String getServer_time_type(Context content) {
		String server_time_type = new SharedPreferencesHelper(content,
				"weixiuduan").getSharedPreference("server_time_type", "")
				.toString();
		return server_time_type;
	}

	public static void setServer_time_type(Context context,
			String xserver_time_type) {
		new SharedPreferencesHelper(context, "weixiuduan").put(
				"server_time_type", xserver_time_type);
	}

	/**
	 * Removes six keys, but token and server_time_type stay stored. The static fields such as
	 * signStatus and area_code keep their last values until their getters run again.
	 */
	public static void clearAll(Context context) {
		SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(
				context, "weixiuduan");
		sharedPreferencesHelper.remove("role_type");
		sharedPreferencesHelper.remove("area_code");
		sharedPreferencesHelper.remove("signStatus");
		sharedPreferencesHelper.remove("user_id");
		sharedPreferencesHelper.remove("areaname");
		sharedPreferencesHelper.remove("nickname");
	}
}
