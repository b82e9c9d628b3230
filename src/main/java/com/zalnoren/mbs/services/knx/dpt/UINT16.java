/*
 * Holds an unsigned 16-bit value in two PDU bytes, high byte first; setValue checks 0..65535
 * before writing.
 */
package com.zalnoren.mbs.services.knx.dpt;

/**
 * A 16-bit unsigned value, 0..65535.
 */
public class UINT16 extends DPT {
	public UINT16() {
		super(16);
	}

	public int getValue() {
		return (int) bits(0, 16);
	}

	public void setValue(int value) throws DPTException {
		bits(0, 16, range(value, 0, 65535));
	}
}
