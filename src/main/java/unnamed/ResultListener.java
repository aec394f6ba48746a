/*
 * Listener given to SmsSender; BindMobileHandler forwards onResult arrays and turns onSent into
 * {"0"}.
 */
package unnamed;

public interface ResultListener {
	public void onResult(String[] result);
	public void onSent();
}
