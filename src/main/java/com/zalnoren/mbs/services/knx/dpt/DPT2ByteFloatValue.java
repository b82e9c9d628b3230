package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 9.xxx: M EEEE MMMMMMMMMMM, the value 0.01 * m * 2^E with m the 12-bit two's complement
 * mantissa whose sign is the top bit, coded with the smallest E that fits.
 */
public class DPT2ByteFloatValue extends DPT {
	private static final float MIN = -671088.64f;
	private static final float MAX = 670760.96f;

	public DPT2ByteFloatValue() {
		super(16);
	}

	public float getValue() {
		// The sign bit subtracts 2048: 0x879C gives 1948 - 2048 = -100.
		int mantissa = (int) bits(0, 11) - (bit(15) ? 2048 : 0);
		// 0x0C33 gives 1075 * 2 / 100 = 21.5.
		return (float) (mantissa * (1 << bits(11, 4)) / 100.0);
	}

	public void setValue(float value) throws DPTException {
		// The negated form also refuses NaN. MAX is 2047 * 2^15 / 100 and MIN is -2048 * 2^15 /
		// 100.
		if (!(value >= MIN && value <= MAX)) {
			throw new DPTException("Value " + value + " out of range " + MIN + ".." + MAX);
		}
		int exponent = 0;
		// 20.0 gives 2000 with E 0, coded 0x07D0.
		long mantissa = Math.round(value * 100.0);

		// Each step halves the value: 30.0 gives 3000, then 1500 with E 1, coded 0x0DDC.
		while (mantissa < -2048 || mantissa > 2047) {
			mantissa = Math.round(value * 100.0 / (1 << ++exponent));
		}
		bits(0, 16, (mantissa & 0x800) << 4 | exponent << 11 | mantissa & 0x7FF);
	}
}
