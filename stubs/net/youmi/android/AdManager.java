/*
 * Stand-in for the youmi ad SDK's AdManager, which can't be had here. It only keeps the
 * settings it is given; no ad is fetched.
 */
package net.youmi.android;

public class AdManager {
	private static String appId;
	private static String appSecret;
	private static int refreshSeconds;
	private static boolean testMode;

	public static void init(String id, String secret, int refresh, boolean test) {
		appId = id;
		appSecret = secret;
		refreshSeconds = refresh;
		testMode = test;
	}
}
