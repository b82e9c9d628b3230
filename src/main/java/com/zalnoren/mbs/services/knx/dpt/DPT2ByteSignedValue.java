package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 8.xxx: a 16-bit two's complement value, -32768..32767.
 */
public class DPT2ByteSignedValue extends DPT {
	public DPT2ByteSignedValue() {
		super(16);
	}

	public int getValue() {
		// The cast sign-extends, so 0xFFFF reads as -1.
		return (short) bits(0, 16);
	}

	public void setValue(int value) throws DPTException {
		bits(0, 16, range(value, -32768, 32767));
	}
}
