package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 6.xxx: an 8-bit two's complement value.
 */
public class DPT8BitSignedValue extends DPT {
	public DPT8BitSignedValue() {
		super(8);
	}

	public byte getValue() {
		// Every byte is a valid value, so no range check is needed.
		return pdu[0];
	}

	public void setValue(byte value) {
		pdu[0] = value;
	}
}
