/*
 * Serves both as the entry point for charge requests and as the HandleCallBack that receives their
 * results. Each instance builds its own PayRequest bound to itself. The charge methods hand their
 * work to that PayRequest, and its outcome comes back through handleCallback, which maps a result
 * code onto the caller's CallBack. queryList does not go through PayRequest: it answers
 * synchronously from locally loaded data.
 */
package unnamed;

import android.content.Context;

import com.quararex.sdw.woa.callback.CallBack;
import com.quararex.sdw.woa.callback.HandleCallBack;

import java.util.List;

/**
 * Charge回调实现
 */
public class ChargeCallBack implements HandleCallBack {
	private CallBack callBack;
	private PayRequest payRequest;
	private Context context;

	public ChargeCallBack(Context context, CallBack callBack){
		this.context = context;
		this.callBack = callBack;
		// Passing this makes handleCallback the receiver of every result from this PayRequest, so
		// one instance serves one caller's CallBack.
		payRequest = new PayRequest(context, this);
	}
	
	/**
	 * 获取订单列表
	 */
	public void queryList(String carrier, String key){
		// An empty carrier is reported as a missing SIM and nothing is loaded. Under
		// StringUtil.isEmpty, empty also covers the text "null" and a single space.
		if(StringUtil.isEmpty(carrier)){
			callBack.onUnSIM(JsonUtil.toJsonPair("Message", "Sim card does not exist or is not available"));
			return;
		}
		try {
			List<String> amountList = DataUtil.loadDataList(context, new String[]{key,
	                "carrier", carrier});
			// Joins entries with commas and no trailing comma, so ["10","20"] becomes "10,20" and
			// an empty list becomes "".
			StringBuffer sb = new StringBuffer();
			int len = amountList.size();
			for(int i = 0; i < len; i++){
				sb.append(amountList.get(i));
				if(i<(len-1)){
					sb.append(",");
				}
			}
			
			// For key "mobileFee" and entries 10 and 20 this yields
			// {'mobileFee':[10,20],'Message':'get mobileFee list success' }, using single quotes
			// and inserting the entries unquoted.
			StringBuffer sbTemp = new StringBuffer();
			sbTemp.append("{");
			sbTemp.append("'" + key + "':[");
			sbTemp.append(sb.toString());
			sbTemp.append("],");
			sbTemp.append("'Message':'get ");
			sbTemp.append(key + " list success' ");
			sbTemp.append("}");
			callBack.onSuccess(sbTemp.toString());
		} catch (Exception e) {
			e.printStackTrace();
			callBack.onFailure(JsonUtil.toJsonPair("Message", e.getMessage()));
		}
	}
	
	public void charge(String uniqId,String mobile,String ptCode){
		payRequest.payByMobile(uniqId, mobile, ptCode);
	}
	
	public void chargeMobileCard(String uniqId,String cardId,String password,String carriersId,String ptCode){
		payRequest.payByMobileCard(uniqId, cardId, password, carriersId, ptCode);
	}
	
	public void chargeCard(String uniqId,String cardId,String password){
		payRequest.payByCard(uniqId, cardId, password);		
	}
	
	/**
	 * 资费提交接口
	 * @param data
	 */
	public void handleCallback(String[] data) {
		// getItem returns "" when data is null, empty or too short, so such input falls into the
		// failure branch with an empty message.
		String resCode = StringUtil.getItem(data, 0);
		if ("0".equals(resCode)) {
			callBack.onSuccess(JsonUtil.toJsonPair("Message", "submit finished"));
		} else if ("-2".equals(resCode)) {
			// "-2" is routed to onHTTPException rather than onFailure, letting callers tell a
			// transport problem from a rejected submission.
			callBack.onHTTPException(JsonUtil.toJsonPair("Message", 
					StringUtil.getItem(data, 1)));
		} else {
			callBack.onFailure(JsonUtil.toJsonPair("Message", 
					StringUtil.getItem(data, 1)));
		}
		
		// Logs the elapsed time of the "charge" timer started by OpenAPIImpl's charge methods,
		// whatever the outcome.
		TimeUtil.logElapsed("charge");
	}
}
