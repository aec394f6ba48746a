package unnamed;

/**
 * 接收Http请求结果的回调方法抽象定义
 */
public interface HttpResultListener {
	/**
	 * @param url 请求地址
	 * @param result 请求结果
	 */
	public void onResult(String url, String[] result);
}
