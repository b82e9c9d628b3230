package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 14.xxx: an IEEE 754 single precision value.
 */
public class DPT4ByteFloatValue extends DPT {
	public DPT4ByteFloatValue() {
		super(32);
	}

	public float getValue() {
		return Float.intBitsToFloat((int) bits(0, 32));
	}

	public void setValue(float value) {
		// floatToIntBits turns every NaN into one bit pattern.
		bits(0, 32, Float.floatToIntBits(value));
	}
}
