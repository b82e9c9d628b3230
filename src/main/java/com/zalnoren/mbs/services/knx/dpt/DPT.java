package com.zalnoren.mbs.services.knx.dpt;

/**
 * A datapoint type: its value held as its coding, the PDU. A type of 6 bits or fewer keeps one
 * byte with the value in its low bits; a longer type keeps its bytes, most significant first.
 */
public abstract class DPT {
	private final int bitsLength;
	/**
	 * Subclasses read and write the PDU directly. Its length never changes after construction.
	 */
	protected final byte[] pdu;

	protected DPT(int bitsLength) {
		this.bitsLength = bitsLength;
		// The size rounds up to whole bytes: 1 bit takes 1 byte, 112 bits take 14.
		pdu = new byte[(bitsLength + 7) / 8];
	}

	/**
	 * Returns a copy of the value's coding.
	 */
	public byte[] getPDU() {
		return (byte[]) pdu.clone();
	}

	/**
	 * Takes a coding as getPDU gives it, or as a received frame carries it.
	 *
	 * @throws DPTException for a null or a PDU of the wrong length
	 */
	public void setPDU(byte[] data) throws DPTException {
		if (data == null || data.length != pdu.length) {
			throw new DPTException("A PDU of " + pdu.length + " bytes expected for " + getClass().getName());
		}
		// Copied, so the caller's array stays unshared with the PDU.
		System.arraycopy(data, 0, pdu, 0, pdu.length);
	}

	public int getPDUBitsLength() {
		return bitsLength;
	}

	/**
	 * Returns the length bits above the lowest shift bits of a PDU of at most 8 bytes.
	 */
	protected final long bits(int shift, int length) {
		long all = 0;

		for (int i = 0; i < pdu.length; i++) {
			// With more than 8 bytes, the first bytes would shift out of the long.
			all = all << 8 | pdu[i] & 0xFF;
		}
		// length must be 1..64. A length of 0 shifts by 64, which Java takes as 0, and gives a
		// full mask.
		return (all >>> shift) & (-1L >>> 64 - length);
	}

	/**
	 * Sets the length bits above the lowest shift bits of a PDU of at most 8 bytes.
	 */
	protected final void bits(int shift, int length, long value) {
		long mask = (-1L >>> 64 - length) << shift;
		// Bits of value above length are dropped. A negative value therefore stores its two's
		// complement low bits.
		long all = bits(0, 64) & ~mask | value << shift & mask;

		// The lowest byte goes last, so the most significant byte comes first.
		for (int i = pdu.length - 1; i >= 0; i--, all >>>= 8) {
			pdu[i] = (byte) all;
		}
	}

	protected final void bit(int shift, boolean value) {
		bits(shift, 1, value ? 1 : 0);
	}

	protected final boolean bit(int shift) {
		return bits(shift, 1) != 0;
	}

	/**
	 * Returns value when it lies in min..max.
	 *
	 * @throws DPTException when it does not
	 */
	protected static long range(long value, long min, long max) throws DPTException {
		// Both bounds are inclusive.
		if (value < min || value > max) {
			throw new DPTException("Value " + value + " out of range " + min + ".." + max);
		}
		return value;
	}
}
