/*
 * Packs six BCD digits and a flag/index byte into four PDU bytes. Digit n sits at bit shift 4 +
 * 4n, so the code 123456 (d6 = 1 ... d1 = 6) fills the first three bytes as 0x12 0x34 0x56. The
 * last byte carries the four flags in bits 7..4 and the index in bits 3..0.
 */
package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 15.000: the BCD digits d6 d5 d4 d3 d2 d1 of an access code, 4 bits each, then e p d c iiii:
 * detection error, permission accepted, read direction right to left, encrypted, and the index.
 */
public class DPTAccess extends DPT {
	public DPTAccess() {
		super(32);
	}

	private int getDigit(int n) {
		// Returns the raw nibble; a PDU taken through setPDU can yield 10..15 here, since only
		// setDigit checks 0..9.
		return (int) bits(4 + 4 * n, 4);
	}

	private void setDigit(int n, int digit) throws DPTException {
		// range throws before bits runs, so a digit out of range leaves the PDU unchanged.
		bits(4 + 4 * n, 4, range(digit, 0, 9));
	}

	public int getD1() {
		return getDigit(1);
	}

	public void setD1(int digit) throws DPTException {
		setDigit(1, digit);
	}

	public int getD2() {
		return getDigit(2);
	}

	public void setD2(int digit) throws DPTException {
		setDigit(2, digit);
	}

	public int getD3() {
		return getDigit(3);
	}

	public void setD3(int digit) throws DPTException {
		setDigit(3, digit);
	}

	public int getD4() {
		return getDigit(4);
	}

	public void setD4(int digit) throws DPTException {
		setDigit(4, digit);
	}

	public int getD5() {
		return getDigit(5);
	}

	public void setD5(int digit) throws DPTException {
		setDigit(5, digit);
	}

	public int getD6() {
		return getDigit(6);
	}

	public void setD6(int digit) throws DPTException {
		setDigit(6, digit);
	}

	public int getIndex() {
		return (int) bits(0, 4);
	}

	public void setIndex(int index) throws DPTException {
		bits(0, 4, range(index, 0, 15));
	}

	public boolean isDetectionError() {
		return bit(7);
	}

	public void setDetectionError(boolean error) {
		bit(7, error);
	}

	public boolean isPermissionAccepted() {
		return bit(6);
	}

	public void setPermissionAccepted(boolean accepted) {
		bit(6, accepted);
	}

	public boolean isReadDirrectionRightToLeft() {
		return bit(5);
	}

	public void setReadDirrectionRightToLeft(boolean rightToLeft) {
		bit(5, rightToLeft);
	}

	public boolean isAccessInformationEncrypted() {
		return bit(4);
	}

	public void setAccessInformationEncrypted(boolean encrypted) {
		bit(4, encrypted);
	}
}
