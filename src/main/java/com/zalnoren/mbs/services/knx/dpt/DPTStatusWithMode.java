package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 6.020: five status bits and a mode, a b c d e m m m; mode 0, 1, 2 coded as 001, 010, 100.
 */
public class DPTStatusWithMode extends DPT {
	public DPTStatusWithMode() {
		super(8);
	}

	public boolean getA() {
		return bit(7);
	}

	public void setA(boolean a) {
		bit(7, a);
	}

	public boolean getB() {
		return bit(6);
	}

	public void setB(boolean b) {
		bit(6, b);
	}

	public boolean getC() {
		return bit(5);
	}

	public void setC(boolean c) {
		bit(5, c);
	}

	public boolean getD() {
		return bit(4);
	}

	public void setD(boolean d) {
		bit(4, d);
	}

	public boolean getE() {
		return bit(3);
	}

	public void setE(boolean e) {
		bit(3, e);
	}

	public int getMode() {
		// 001 gives 0, 010 gives 1, and 100 gives 2. Other patterns, such as 011, still give 1.
		return (int) bits(0, 3) >> 1;
	}

	public void setMode(int mode) throws DPTException {
		// This gives one set bit for each mode: 0 becomes 001, 2 becomes 100.
		bits(0, 3, 1 << range(mode, 0, 2));
	}
}
