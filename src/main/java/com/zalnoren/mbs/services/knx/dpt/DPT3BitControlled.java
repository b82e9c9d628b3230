package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 3.xxx: a control bit and a 3-bit step code, c sss.
 */
public class DPT3BitControlled extends DPT {
	public DPT3BitControlled() {
		super(4);
	}

	public boolean getControl() {
		return bit(3);
	}

	public void setControl(boolean control) {
		bit(3, control);
	}

	public byte getValue() {
		// Only the low 3 bits are read, so the control bit is left out.
		return (byte) bits(0, 3);
	}

	public void setValue(byte value) throws DPTException {
		// A step code of 8 or more is refused.
		bits(0, 3, range(value, 0, 7));
	}
}
