/*
 * Holds an unsigned byte, 0..255, in one PDU byte; setValue checks the range before writing.
 */
package com.zalnoren.mbs.services.knx.dpt;

/**
 * An 8-bit unsigned value, 0..255.
 */
public class UINT1 extends DPT {
	public UINT1() {
		super(8);
	}

	public int getValue() {
		return (int) bits(0, 8);
	}

	public void setValue(int value) throws DPTException {
		bits(0, 8, range(value, 0, 255));
	}
}
