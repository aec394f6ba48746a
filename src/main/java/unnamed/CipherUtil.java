/*
 * Converts between bytes and uppercase hex, and DES-encrypts text under the KeyWord stored by
 * saveKey. encode returns null until saveKey has been called.
 */
package unnamed;

/**
 * 十六进制转换，以及用 getkey 下发的 KeyWord 加密登录密文.
 */
public class CipherUtil {
	/** getkey 下发的 KeyWord. */
	private static String keyWord;

	public static String bytesToString(byte[] pBytes) {
		StringBuffer tBuffer = new StringBuffer();
		for (byte b : pBytes) {
			// Masking keeps each byte in 0–255, so it always becomes exactly two digits; for
			// example, -1 becomes "FF".
			tBuffer.append(String.format("%02X", b & 0xff));
		}
		return tBuffer.toString();
	}

	public static byte[] stringToBytes(String pHex) {
		// An odd-length string drops its last character, and a non-hex pair throws
		// NumberFormatException.
		byte[] tBytes = new byte[pHex.length() / 2];
		for (int i = 0; i < tBytes.length; i++) {
			tBytes[i] = (byte) Integer.parseInt(pHex.substring(i * 2, i * 2 + 2), 16);
		}
		return tBytes;
	}

	public static void saveKey(String pKeyWord) {
		keyWord = pKeyWord;
	}

	/**
	 * 用 KeyWord 做DES加密（空格补齐到8字节），返回十六进制串.
	 */
	public static String encode(String pPlain) {
		try {
			byte[] tIn = pPlain.getBytes("UTF-8");
			// Rounds up to whole 8-byte blocks: 3 bytes give 8, 8 give 8, and 9 give 16. The spare
			// bytes keep the spaces (32) filled in before the copy.
			byte[] tBlock = new byte[((tIn.length + 7) / 8) * 8];
			java.util.Arrays.fill(tBlock, (byte) 32);
			System.arraycopy(tIn, 0, tBlock, 0, tIn.length);
			return bytesToString(new BlockCipher().processBlock(keyWord.getBytes(), tBlock, 1));
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing KeyWord, yields null instead of an exception.
			return null;
		}
	}
}
