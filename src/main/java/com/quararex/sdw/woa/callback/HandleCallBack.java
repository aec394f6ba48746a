/*
 * Internal hook through which request classes hand their raw String[] results to a handler.
 */
package com.quararex.sdw.woa.callback;

/**内部使用的回调接口*/
public interface HandleCallBack {
	public void handleCallback(String[] result);
}
