/*
 * Adds the two balance outcomes PayHandler reports before charging; both default to doing nothing.
 */
package com.quararex.sdw.woa.callback;

public abstract class PayCallBack extends CallBack {
	/**余额不足*/
    public void onBalanceInsufficient(String inBalanceInsufficient){
	};
	
	/**余额为零*/
    public void onBalanceZero(String inBalanceZero){
	};
}
