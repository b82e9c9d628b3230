/*
 * Holds a 32-bit unsigned value in four PDU bytes; it uses long because 4294967295 does not fit in
 * an int.
 */
package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 12.xxx: a 32-bit unsigned value, 0..4294967295.
 */
public class DPT4ByteUnsignedValue extends DPT {
	public DPT4ByteUnsignedValue() {
		super(32);
	}

	public long getValue() {
		return bits(0, 32);
	}

	public void setValue(long value) throws DPTException {
		bits(0, 32, range(value, 0, 4294967295L));
	}
}
