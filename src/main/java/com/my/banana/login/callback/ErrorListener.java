/*
 * Callback reporting an error as an integer code plus a message.
 */
package com.my.banana.login.callback;

public interface ErrorListener {
	public void onError(int code, String msg);
}
