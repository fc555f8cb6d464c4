/*
 * Callback delivering a code, a list of strings and one message together.
 */
package com.my.banana.login.callback;

import java.util.List;

public interface ListListener {
	public void onListResult(int code, List<String> msgList, String msg);
}
