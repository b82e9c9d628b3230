package com.zalnoren.mbs.services.knx.dpt;

/**
 * 3 raw bytes.
 */
public class BYTE3 extends DPT {
	public BYTE3() {
		// 24 bits make a 3-byte PDU.
		super(24);
	}

	/**
	 * Returns a copy of the bytes.
	 */
	public byte[] getValue() {
		return getPDU();
	}

	/**
	 * @throws DPTException unless value holds exactly 3 bytes
	 */
	public void setValue(byte[] value) throws DPTException {
		setPDU(value);
	}
}
