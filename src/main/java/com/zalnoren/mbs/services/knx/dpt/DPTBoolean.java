/*
 * Keeps a single bit in the low bit of a one-byte PDU.
 */
package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 1.xxx: one bit.
 */
public class DPTBoolean extends DPT {
	public DPTBoolean() {
		super(1);
	}

	public boolean getValue() {
		return bit(0);
	}

	public void setValue(boolean value) {
		bit(0, value);
	}
}
