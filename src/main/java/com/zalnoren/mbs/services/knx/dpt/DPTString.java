/*
 * Holds up to 14 ISO-8859-1 characters in 14 PDU bytes, padded with zero bytes.
 */
package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 16.000: 14 ISO-8859-1 characters, zero padded.
 */
public class DPTString extends DPT {
	public DPTString() {
		super(112);
	}

	/**
	 * Returns the characters before the padding.
	 */
	public String getValue() {
		StringBuffer buff = new StringBuffer(pdu.length);

		// Reading stops at the first zero byte, so a string shorter than 14 characters comes back
		// without its padding.
		for (int i = 0; i < pdu.length && pdu[i] != 0; i++) {
			buff.append((char) (pdu[i] & 0xFF));
		}
		return buff.toString();
	}

	public void setValue(String value) throws DPTException {
		// A null value throws NullPointerException here.
		range(value.length(), 0, pdu.length);
		byte[] coded = new byte[pdu.length];

		for (int i = 0; i < value.length(); i++) {
			coded[i] = (byte) range(value.charAt(i), 0, 255);
		}
		// The new coding is built in a separate array, so a character above 255 throws before the
		// PDU changes. The unused bytes stay zero.
		System.arraycopy(coded, 0, pdu, 0, pdu.length);
	}
}
