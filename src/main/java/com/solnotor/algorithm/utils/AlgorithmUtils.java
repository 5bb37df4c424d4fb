package com.solnotor.algorithm.utils;

/** Byte and hex conversions for the ciphers. */
public class AlgorithmUtils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** Upper-case hex, two digits per byte. */
	public static String byte2hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}

	/** The bytes of a hex string (either case); IllegalArgumentException for anything else. */
	public static byte[] hex2byte(String hex) {
		if (hex == null || hex.length() % 2 != 0) {
			throw new IllegalArgumentException("not a hex string");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not a hex string");
			}
			bytes[i] = (byte) ((hi << 4) | lo);
		}
		return bytes;
	}
}
