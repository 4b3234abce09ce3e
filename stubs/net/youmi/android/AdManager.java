/*
 * Stand-in for the youmi ad SDK's AdManager, which can't be had here. Its init takes the app's
 * ad settings and does nothing with them: no ad is fetched.
 */
package net.youmi.android;

public class AdManager {
	public static void init(String id, String secret, int refresh, boolean test) {
	}
}
