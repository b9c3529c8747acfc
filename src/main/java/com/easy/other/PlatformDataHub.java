/*
 * Static fields shared across the process; appId and appKey have setters, while publicKey is
 * assigned directly.
 */
package com.easy.other;

/**
 * The ids the host app gave DianJinPlatform.initialize, kept for requests and restores.
 */
public class PlatformDataHub {

	public static int appId;

	public static String appKey;

	public static String publicKey;

	public static void setAppId(int id) {
		appId = id;
	}

	public static void setAppKey(String key) {
		appKey = key;
	}
}
