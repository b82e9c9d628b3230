/*
 * Holds a 16-bit unsigned value in two PDU bytes, high byte first; setValue rejects anything
 * outside 0..65535.
 */
package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 7.xxx: a 16-bit unsigned value, 0..65535.
 */
public class DPT2ByteUnsignedValue extends DPT {
	public DPT2ByteUnsignedValue() {
		super(16);
	}

	public int getValue() {
		return (int) bits(0, 16);
	}

	public void setValue(int value) throws DPTException {
		bits(0, 16, range(value, 0, 65535));
	}
}
