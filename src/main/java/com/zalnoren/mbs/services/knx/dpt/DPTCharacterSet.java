/*
 * Holds a character code in one PDU byte; reading masks the sign, so 0xE9 reads as 233.
 */
package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 4.xxx: a character code, 0..255.
 */
public class DPTCharacterSet extends DPT {
	public DPTCharacterSet() {
		super(8);
	}

	public int getValue() {
		return (int) bits(0, 8);
	}

	public void setValue(int value) throws DPTException {
		bits(0, 8, range(value, 0, 255));
	}
}
