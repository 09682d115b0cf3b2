// Stand-in for the ad service's request: it keeps nothing and sends nothing.
package com.google.ads;

public class AdRequest {
	/**
	 * Keeps no keyword here, while the library's request sends its keywords.
	 */
	public void addKeyword(String keyword) {
	}

	public void setTesting(boolean testing) {
	}
}
