/*
 * Encrypts or decrypts bytes with single DES in ECB mode and no padding, creating a new Cipher on
 * every call.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB) 分组加解密.
 */
public class BlockCipher {

	/**
	 * 处理8字节的分组.
	 * 
	 * @param key
	 *            密钥（前8字节）
	 * @param block
	 *            分组
	 * @param mode
	 *            1－加密 0－解密
	 * @return 处理后的分组
	 */
	public byte[] processBlock(byte[] key, byte[] block, int mode) throws Exception {
		// With no padding, the input length must be a multiple of 8 bytes, or doFinal throws.
		Cipher tCipher = Cipher.getInstance("DES/ECB/NoPadding");
		// Any mode other than 1 decrypts; DESKeySpec uses the first 8 key bytes and rejects a
		// shorter key.
		tCipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		return tCipher.doFinal(block);
	}
}
