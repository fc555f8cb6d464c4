/*
 * Callback returning a code, a number, a message and a boolean flag.
 */
package com.my.banana.login.callback;

public interface ResultListener {
	public void onResult(int code, int number, String msg, boolean resultInfo);
}
