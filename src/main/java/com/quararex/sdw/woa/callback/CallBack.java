/*
 * Base result listener passed to the public entry points. Only onSuccess must be implemented.
 * Every other outcome defaults to logging its string under the tag CallBack, so a subclass
 * overrides just the cases it needs to handle.
 */
package com.quararex.sdw.woa.callback;

import unnamed.Logger;

/** 一般情况下使用该CallBack就可以，其他情况使用其子类
 * */
public abstract class CallBack {

	private final String TAG="CallBack";

	//成功回调，参数一般为JSON字符串
	
	public abstract void onSuccess(String inSuccess);

	public void onFailure(String inFailure) {
		Logger.error(TAG,"onFailure:"+inFailure);
	}
	
	/**捕获HTTP层异常*/
	public void onHTTPException(String inException) {
		Logger.error(TAG,"onHTTPException:"+inException);
	}

	public void onUnLogin(String inUnLogin) {
		Logger.error(TAG,"onUnLogin:"+inUnLogin);
	}
	
	public void onUnSIM(String inUnSIM) {
		Logger.error(TAG,"onUnSIM:"+inUnSIM);
	}
	
	/**
	 * 白名单请求结束
	 */
	public void onWhiteListFinished(String inFinished) {
		Logger.error(TAG,"onWhiteListFinished:"+inFinished);
	}
}
