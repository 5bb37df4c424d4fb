package com.solnotor.algorithm.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) over strings: UTF-8 text in, upper-case hex out. The key is the first
 * 8 bytes of the key text in UTF-8, padded with zero bytes when shorter.
 */
public class DES {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private final SecretKey key;

	public DES(String key) {
		byte[] keyBytes = new byte[8];
		byte[] text = (key == null ? "" : key).getBytes(UTF_8);
		System.arraycopy(text, 0, keyBytes, 0, Math.min(text.length, keyBytes.length));
		try {
			this.key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
		} catch (Exception e) {
			throw new IllegalStateException("DES is not available", e);
		}
	}

	/** The text encrypted, as hex. */
	public String encrypt(String plain) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return AlgorithmUtils.byte2hex(cipher.doFinal(plain.getBytes(UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException("DES encryption failed", e);
		}
	}

	/** The plain text of a hex string made by encrypt with the same key; null when it can't be decrypted. */
	public String decrypt(String hex) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(AlgorithmUtils.hex2byte(hex)), UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
