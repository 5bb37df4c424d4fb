// Stand-in backend for the app's servers (not the real server): reads the app's verify_code, which the app
// makes with C.getDesStr("username#uid", C.DES_KEY): DES/CBC/PKCS5Padding, key = first 8 bytes of the key
// string (DESKeySpec), the IV of C, the cipher text as hex.
package stubs.backend;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class VerifyCode {
	/** The app's key; a compile-time constant, so C itself is never loaded here. */
	static final String KEY = com.welsatix.constdata.C.DES_KEY;
	private static final byte[] IV = { 0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF };

	private VerifyCode() {
	}

	/** The same text the app would send for plain (upper-case hex). */
	public static String encode(String plain) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : data) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The plain text of a verify_code, or null when it is not one. */
	public static String decode(String hex) {
		if (hex == null || hex.isEmpty() || hex.length() % 2 != 0) {
			return null;
		}
		try {
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** {username, uid} from a "username#uid" verify_code, or null when it cannot be read. */
	public static String[] user(String code) {
		String plain = decode(code);
		if (plain == null) {
			return null;
		}
		int cut = plain.lastIndexOf('#');
		if (cut < 0) {
			return null;
		}
		return new String[] { plain.substring(0, cut), plain.substring(cut + 1) };
	}

	private static Cipher cipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(mode, factory.generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))), new IvParameterSpec(IV));
		return c;
	}
}
