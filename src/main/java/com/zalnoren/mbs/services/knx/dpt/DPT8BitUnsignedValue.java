/*
 * Holds an unsigned byte; reading through bits(0, 8) masks the sign, so 0x80 reads as 128, not
 * -128.
 */
package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 5.xxx: an 8-bit unsigned value, 0..255.
 */
public class DPT8BitUnsignedValue extends DPT {
	public DPT8BitUnsignedValue() {
		super(8);
	}

	public int getValue() {
		return (int) bits(0, 8);
	}

	public void setValue(int value) throws DPTException {
		bits(0, 8, range(value, 0, 255));
	}
}
