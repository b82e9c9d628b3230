package com.zalnoren.mbs.services.knx.dpt;

/**
 * 10 raw bytes.
 */
public class BYTE10 extends DPT {
	public BYTE10() {
		// 80 bits make a 10-byte PDU.
		super(80);
	}

	/**
	 * Returns a copy of the bytes.
	 */
	public byte[] getValue() {
		return getPDU();
	}

	/**
	 * @throws DPTException unless value holds exactly 10 bytes
	 */
	public void setValue(byte[] value) throws DPTException {
		setPDU(value);
	}
}
