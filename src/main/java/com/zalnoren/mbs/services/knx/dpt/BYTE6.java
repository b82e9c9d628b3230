package com.zalnoren.mbs.services.knx.dpt;

/**
 * 6 raw bytes.
 */
public class BYTE6 extends DPT {
	public BYTE6() {
		// 48 bits make a 6-byte PDU.
		super(48);
	}

	/**
	 * Returns a copy of the bytes.
	 */
	public byte[] getValue() {
		return getPDU();
	}

	/**
	 * @throws DPTException unless value holds exactly 6 bytes
	 */
	public void setValue(byte[] value) throws DPTException {
		setPDU(value);
	}
}
