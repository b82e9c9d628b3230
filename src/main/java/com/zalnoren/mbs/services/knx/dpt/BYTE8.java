package com.zalnoren.mbs.services.knx.dpt;

/**
 * 8 raw bytes.
 */
public class BYTE8 extends DPT {
	public BYTE8() {
		// 64 bits make an 8-byte PDU.
		super(64);
	}

	/**
	 * Returns a copy of the bytes.
	 */
	public byte[] getValue() {
		return getPDU();
	}

	/**
	 * @throws DPTException unless value holds exactly 8 bytes
	 */
	public void setValue(byte[] value) throws DPTException {
		setPDU(value);
	}
}
