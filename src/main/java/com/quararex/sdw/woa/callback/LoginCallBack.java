/*
 * Adds login outcomes to CallBack: card changes, a valid session key and the security-check steps.
 * Each one defaults to logging under the tag LoginCallBack, so callers override only those their
 * login path can report.
 */
package com.quararex.sdw.woa.callback;

import unnamed.Logger;

public abstract class LoginCallBack extends CallBack {

	private final String TAG="LoginCallBack";
	
	/**卡信息变化*/
	public void onCardChanged(String inCardChanged) {
        Logger.error(TAG,"onCardChanged:"+inCardChanged);
    }
	
	public void onValidSessionKey(String inGetValidSessionKey) {
		Logger.error(TAG,"onValidSessionKey:"+inGetValidSessionKey);
	}
	
	public void onSecurityA8(String inSecurityA8) {
		Logger.error(TAG,"onSecurityA8:"+inSecurityA8);
	}

	public void onSecurityCard(String inSecurityCard) {
		Logger.error(TAG,"onSecurityCard:"+inSecurityCard);
	}
	
	public void onSecurityCommon(String inSecurityCommon) {
		Logger.error(TAG,"onSecurityCommon:"+inSecurityCommon);
	}
}
