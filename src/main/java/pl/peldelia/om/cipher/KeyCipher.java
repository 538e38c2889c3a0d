/*
 * Encrypts or decrypts a whole byte array with AES/CBC/PKCS5Padding. Each call builds a new Cipher
 * from the shared CipherKey, so calls keep no state between them and may come in any order.
 */
package pl.peldelia.om.cipher;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

/**
 * Encrypts and decrypts CLU traffic with the project key (AES/CBC/PKCS5Padding, the key's material
 * and init vector).
 */
public class KeyCipher {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private final CipherKey key;

	public KeyCipher(CipherKey key) {
		this.key = key;
	}

	public CipherKey getKey() {
		return key;
	}

	public byte[] encrypt(byte[] data) throws GeneralSecurityException {
		return run(Cipher.ENCRYPT_MODE, data);
	}

	public byte[] decrypt(byte[] data) throws GeneralSecurityException {
		return run(Cipher.DECRYPT_MODE, data);
	}

	private byte[] run(int mode, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// Decrypting data that is damaged or encrypted under another key fails here with a
		// GeneralSecurityException.
		cipher.init(mode, key.getSecretKey(), key.getIvSpec());
		return cipher.doFinal(data);
	}
}
