package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 13.xxx: a 32-bit two's complement value.
 */
public class DPT4ByteSignedValue extends DPT {
	public DPT4ByteSignedValue() {
		super(32);
	}

	public int getValue() {
		return (int) bits(0, 32);
	}

	public void setValue(int value) {
		// A negative value keeps its 32 bits, so -1 is coded FFFFFFFF.
		bits(0, 32, value);
	}
}
