/*
 * Callback with no arguments or result, run to trigger an action.
 */
package com.my.banana.login.callback;

public interface Action {
	public void run();
}
