/*
 * Runs a payment in two steps. startPay stores the arguments, parses the amount and asks QueryTask
 * for the balance. handleBalance then either reports a zero or short balance to the PayCallBack or
 * calls submitPayment, which sends the stored fields through FeeHandler. FeeHandler's result
 * returns to handleCallback, where a "0" status becomes a success JSON in onPaySuccess.
 * submitPayment reads fields set by startPay, so startPay must run first.
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBackConstants;
import com.quararex.sdw.woa.callback.HandleCallBack;
import com.quararex.sdw.woa.callback.PayCallBack;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class PayHandler implements HandleCallBack {

	private PayCallBack callBack;
	private FeeHandler paymentTask;
	private String productId;
	private String amount;
	private String authenticId;
	private Context context;
	
	public PayHandler(Context context, PayCallBack callBack) {
		
		this.context = context;
		this.callBack = callBack;
		paymentTask = new FeeHandler(context, this);
	}
	
	public void submitPayment() {
		
		paymentTask.requestFee(productId, amount, authenticId);
	}
	
	/** 计费相关接口 */
	public void startPay(String productId, String amount, String authenticId){

		this.productId = productId;
		this.amount = amount;
		this.authenticId = authenticId;

		// A non-numeric amount throws NumberFormatException here, before any balance query. The
		// value is final so the anonymous listener can capture it.
		final int amountValue = Integer.parseInt(amount);
		
		QueryTask query = new QueryTask(context, new HandleCallBack() {

			public void handleCallback(String[] result) {

				handleBalance(amountValue, result);
			}
		});
		
		query.queryBalance();
	}

	// result[0] 是响应码, 0 时 result[1] 为余额
	public void handleBalance(int amountValue, String[] result) {

		String returnCode = StringUtil.getItem(result, 0);

		if ("0".equals(returnCode)) {

			int balance = Integer.parseInt(StringUtil.getItem(result, 1));

			// Worked cases with amount 5: balance 0 calls onBalanceZero, balance 3 calls
			// onBalanceInsufficient with Balance "3", and balance 5 or more submits the fee. The
			// zero check comes first, so amount 0 with balance 0 still reports onBalanceZero.
			if (balance == 0) {

				Map resultMap = new WeakHashMap();
				resultMap.put(CallBackConstants.pay.BALANCE, "0");
				resultMap.put(CallBackConstants.necessary.MESSAGE, "balance is zero");

				callBack.onBalanceZero(JsonUtil.toJson(resultMap));

			} else if (balance - amountValue < 0) {

				Map resultMap = new WeakHashMap();
				resultMap.put(CallBackConstants.pay.BALANCE, String.valueOf(balance));
				resultMap.put(CallBackConstants.necessary.MESSAGE, "balance not enough");

				callBack.onBalanceInsufficient(JsonUtil.toJson(resultMap));

			} else if (balance - amountValue >= 0) {
				
				submitPayment();
			}

		} else if ("-106908".equals(returnCode)) {

			Map resultMap = new HashMap();
			resultMap.put(CallBackConstants.pay.BALANCE, "0");
			resultMap.put(CallBackConstants.necessary.MESSAGE, StringUtil.getItem(result, result.length - 1));

			callBack.onBalanceInsufficient(JsonUtil.toJson(resultMap));

		} else {

			callBack.onFailure(JsonUtil
					.toJsonPair(CallBackConstants.necessary.MESSAGE, StringUtil.getItem(result, result.length - 1)));
		}
	}

	/*
	 * 计费结果: result[0] 响应码, result[2] 余额, result[3] 流水号
	 */
	public void handleCallback(String[] result) {

		// 响应码
		String status = StringUtil.getItem(result, 0);

		// A null status triggers no callback, but the elapsed time is still logged.
		if (status != null) {

			if ("0".equals(status)) {

				onPaySuccess(result);

			} else if ("-2".equals(status)) {

				callBack.onHTTPException(JsonUtil.toJsonPair(CallBackConstants.necessary.MESSAGE,
						StringUtil.getItem(result, result.length - 1)));

			} else {

				callBack.onFailure(JsonUtil.toJsonPair(CallBackConstants.necessary.MESSAGE,
						StringUtil.getItem(result, result.length - 1)));
			}
		}

		TimeUtil.logElapsed("pay");
	}

	public void onPaySuccess(String[] result) {
		String balance = StringUtil.getItem(result, 2);
		String authenticID = StringUtil.getItem(result, 3);

		// Phone and PTAccount come from preferences and are decrypted only when present; a missing
		// one is put into the map as null.
		String mobile = CacheUtil.getPreference(context, "Phone");

		if (mobile != null) {

			mobile = DeviceUtil.decrypt(mobile);
		}

		String PTAccount = CacheUtil.getPreference(context, "PTAccount");

		if (PTAccount != null) {

			PTAccount = DeviceUtil.decrypt(PTAccount);
		}

		Map resultMap = new HashMap();

		resultMap.put(CallBackConstants.account.MOBILENUM, mobile);
		resultMap.put(CallBackConstants.account.PTACCOUNT, PTAccount);
		resultMap.put(CallBackConstants.common.PRODUCTID, AppConfig.productId);
		resultMap.put(CallBackConstants.pay.BALANCE, balance);
		resultMap.put(CallBackConstants.common.AUTHENTICID, authenticID);
		resultMap.put(CallBackConstants.necessary.MESSAGE, "pay success");

		callBack.onSuccess(JsonUtil.toJson(resultMap));
	}
}
