/*
 * Callback that hands back a single integer code to the listener.
 */
package com.my.banana.login.callback;

public interface CodeListener {
	public void onCode(int code);
}
