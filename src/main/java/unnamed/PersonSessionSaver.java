/*
 * Marks an account's row on external storage with the given session key and status "1", then
 * copies the key onto the cached Person object. A storage failure is only logged, and the
 * in-memory update still runs afterwards.
 */
package unnamed;

/**
 * 保存sessionKey
 */
public class PersonSessionSaver {
	private AccountInfo person = null;
	private String sessionKey = null;
	private AccountInfo cachedPerson = null;
	private String tag = "LoginPersonService";

	public void saveSession(String sessionKey,String ptAccount) {
		String[] columns = { "SESSIONKEY", "STATUS" };
		String[] values = { sessionKey, "1" };
		try {
			SDCardUtil.updateAccountData("PTACCOUNT", ptAccount,
					columns, values);
		} catch (Exception e) {
			Logger.error(tag, "SDCard not found!!!" + e.getMessage());
		}
		person = (AccountInfo) CacheUtil.getMemoryValue("Person");
		person.setSessionKey(sessionKey);
		CacheUtil.putMemoryValue("Person", person);
	}
}
