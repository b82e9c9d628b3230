package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 2.xxx: a control bit and a value bit, c v.
 */
public class DPT1BitControlled extends DPT {
	public DPT1BitControlled() {
		super(2);
	}

	public boolean getControl() {
		return bit(1);
	}

	public void setControl(boolean control) {
		bit(1, control);
	}

	public boolean getValue() {
		return bit(0);
	}

	public void setValue(boolean value) {
		bit(0, value);
	}
}
