package pl.peldelia.om.cipher;

import java.io.Serializable;
import java.util.Base64;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The project key: AES key material and init vector. In properties.xml only the stored form
 * ("key:iv", Base64) is written: {@link #store()} before writing, {@link #restore()} after writing
 * and reading, then {@link #initialize()} rebuilds the cipher keys.
 */
public class CipherKey implements Serializable {

	private static final long serialVersionUID = 3571264158273140412L;

	private String storedKey;

	private transient byte[] keyMaterial;
	private transient byte[] initVector;

	private transient SecretKeySpec secretKey;
	private transient IvParameterSpec ivSpec;

	public CipherKey(byte[] keyMaterial, byte[] initVector) {
		this.keyMaterial = keyMaterial;
		this.initVector = initVector;
	}

	/**
	 * Makes the AES key and init vector of this key material.
	 */
	public void generate() {
		secretKey = new SecretKeySpec(keyMaterial, "AES");
		ivSpec = new IvParameterSpec(initVector);
	}

	/**
	 * Rebuilds the transient keys after the key was read from the project properties.
	 */
	public void initialize() {
		generate();
	}

	/**
	 * Puts the key into its stored form (called before the project properties are written).
	 */
	public void store() {
		storedKey = Base64.getEncoder().encodeToString(keyMaterial) + ":" + Base64.getEncoder().encodeToString(initVector);
	}

	/**
	 * Takes the key back from its stored form, if any, and drops the stored form.
	 */
	public void restore() {
		if (storedKey == null) {
			return;
		}
		String[] parts = storedKey.split(":");
		keyMaterial = Base64.getDecoder().decode(parts[0]);
		initVector = Base64.getDecoder().decode(parts[1]);
		storedKey = null;
	}

	SecretKeySpec getSecretKey() {
		if (secretKey == null) {
			generate();
		}
		return secretKey;
	}

	IvParameterSpec getIvSpec() {
		if (ivSpec == null) {
			generate();
		}
		return ivSpec;
	}
}
