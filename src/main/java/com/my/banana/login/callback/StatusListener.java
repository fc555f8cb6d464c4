/*
 * Callback reporting an integer count and named boolean status values separately.
 */
package com.my.banana.login.callback;

public interface StatusListener {
	public void onCount(int count);

	public void onStatus(String field, boolean status);
}
