// Stand-in for the ad service's banner sizes: only the one the app asks for.
package com.google.ads;

public class AdSize {
	/**
	 * Carries no dimensions here, while the library's BANNER is 320 by 50.
	 */
	public static final AdSize BANNER = new AdSize();
}
