/*
 * Adds registration outcomes for an existing account and a pending result, each logged under
 * RegisterCallBack unless overridden.
 */
package com.quararex.sdw.woa.callback;

import unnamed.Logger;

public abstract class RegisterCallBack extends CallBack {

	private final String TAG="RegisterCallBack";

	/**账号已存在*/
	public void onAccountExist(String inExist) {
		Logger.error(TAG,"onAccountExist:"+inExist);
	}
	
	/**等待结果*/
	public void onWaiting(String onWaiting) {
		Logger.error(TAG,"onWaiting:"+onWaiting);
	}
}
