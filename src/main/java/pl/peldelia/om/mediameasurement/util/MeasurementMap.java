/*
 * Fixed-size bit set over bytes, used as a map of which quarter-hour slots hold values: bit n
 * lives in byte n/8 under mask 1 << (n % 8), so bit 9 is the second bit of byte 1.
 */
package pl.peldelia.om.mediameasurement.util;

public class MeasurementMap {
	private final byte mBytes[];

	/**
	 * Rounds up to whole bytes, so 10 bits take 2 bytes; padding bits start cleared.
	 */
	protected MeasurementMap(int bitCount) {
		int mod = bitCount % 8 == 0 ? 0 : 1;
		mBytes = new byte[bitCount / 8 + mod];
	}

	private MeasurementMap(byte[] bytes) {
		mBytes = bytes;
	}

	protected static MeasurementMap valueOf(byte[] bytes) {
		return new MeasurementMap(bytes);
	}

	public boolean testBit(int n) {
		int b = 0x01;
		b = b << (n % 8);

		if ((mBytes[n / 8] & b) > 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setBit(int n) {
		byte b = 0x01;
		b = (byte) (b << (n % 8));

		mBytes[n / 8] |= b;
	}

	protected byte[] toByteArray() {
		return mBytes;
	}

	private int bitLength() {
		return mBytes.length * 8;
	}

	public int getValuesCount() {
		int counter = 0;
		for (int i = 0; i < bitLength(); i++) {
			if (testBit(i)) {
				counter++;
			}
		}
		return counter;
	}

	/**
	 * Index of the first set bit after i, or -1 if there is none; passing -1 finds the first set
	 * bit.
	 */
	protected int getNext(int i) {
		for (int j = i+1; j < bitLength(); j++) {
			if (testBit(j)) {
				return j;
			}
		}
		return -1;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bitLength(); i++) {
			builder.append(testBit(i) ? 1 : 0);
		}
		return builder.toString();
	}
}
