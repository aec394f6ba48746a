/*
 * Plain holder for a product id, a phone, two account identifiers and a session key. The fields
 * are package-private, and productId has a setter but no getter, so code outside the package can
 * set it but not read it.
 */
package unnamed;

public class AccountInfo {

	String productId;

	String phone;
	String ptAccount;
	String numAccount;
	String sessionKey;

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPtAccount() {
		return ptAccount;
	}

	public void setPtAccount(String ptAccount) {
		this.ptAccount = ptAccount;
	}

	public String getNumAccount() {
		return numAccount;
	}

	public void setNumAccount(String numAccount) {
		this.numAccount = numAccount;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
}
