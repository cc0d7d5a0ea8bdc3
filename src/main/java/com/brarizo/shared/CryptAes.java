/*
 * AES helpers. convertKey wraps the Base64-decoded bytes as a key, which Cipher.init rejects
 * unless it is 16, 24 or 32 bytes long. Encryption is fixed to ECB with PKCS5 padding; decryption
 * uses the caller's transformation, which must match.
 */
package com.brarizo.shared;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptAes {

	public static Key convertKey(String base64Key) {
		return new SecretKeySpec(Base64.decode(base64Key), "AES");
	}

	public static byte[] encode(byte[] data, Key key) throws Exception {
		return crypt(data, key, "AES/ECB/PKCS5Padding", Cipher.ENCRYPT_MODE);
	}

	public static byte[] decode(byte[] data, Key key, String transformation) throws Exception {
		return crypt(data, key, transformation, Cipher.DECRYPT_MODE);
	}

	private static byte[] crypt(byte[] data, Key key, String transformation, int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(mode, key);
		return cipher.doFinal(data);
	}
}
