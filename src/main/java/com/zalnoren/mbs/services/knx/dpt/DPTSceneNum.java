/*
 * Holds a scene number 0..63 in the low six bits of one PDU byte.
 */
package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 17.001: a scene number, 00nnnnnn.
 */
public class DPTSceneNum extends DPT {
	public DPTSceneNum() {
		super(8);
	}

	public int getValue() {
		return (int) bits(0, 6);
	}

	public void setValue(int value) throws DPTException {
		// Writing all 8 bits with a value of at most 63 also sets the top two bits to zero.
		bits(0, 8, range(value, 0, 63));
	}
}
