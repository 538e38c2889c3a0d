package pl.peldelia.om.utils;

import java.security.SecureRandom;

import pl.peldelia.om.cipher.CipherKey;

/**
 * Makes new project keys and turns a key into and out of the form written to properties.xml.
 */
public class CipherKeyUtils {

	private static final int KEY_LENGTH = 16;

	private static final SecureRandom random = new SecureRandom();

	/**
	 * @return new random AES-128 key material
	 */
	public static byte[] getKeyMaterial() {
		return randomBytes();
	}

	/**
	 * @return new random init vector (one AES block)
	 */
	public static byte[] getInitVector() {
		return randomBytes();
	}

	/**
	 * Before the project properties are written.
	 */
	public static void prepareCipherKey(CipherKey key) {
		if (key != null) {
			key.store();
		}
	}

	/**
	 * After the project properties are written or read.
	 */
	public static void releaseCipherKey(CipherKey key) {
		if (key != null) {
			key.restore();
		}
	}

	private static byte[] randomBytes() {
		byte[] bytes = new byte[KEY_LENGTH];
		random.nextBytes(bytes);
		return bytes;
	}
}
