/*
 * Holds an enumeration code in one PDU byte; bits(0, 8) masks it, so a byte 0xFF reads as 255.
 */
package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 20.xxx: an 8-bit enumeration, 0..255.
 */
public class DPT8BitEnum extends DPT {
	public DPT8BitEnum() {
		super(8);
	}

	public int getValue() {
		return (int) bits(0, 8);
	}

	public void setValue(int value) throws DPTException {
		bits(0, 8, range(value, 0, 255));
	}
}
