package com.zalnoren.mbs.services.knx.dpt;

/**
 * 14 raw bytes.
 */
public class BYTE14 extends DPT {
	public BYTE14() {
		// 112 bits make a 14-byte PDU.
		super(112);
	}

	/**
	 * Returns a copy of the bytes.
	 */
	public byte[] getValue() {
		return getPDU();
	}

	/**
	 * @throws DPTException unless value holds exactly 14 bytes
	 */
	public void setValue(byte[] value) throws DPTException {
		setPDU(value);
	}
}
