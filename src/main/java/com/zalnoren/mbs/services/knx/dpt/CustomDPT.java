package com.zalnoren.mbs.services.knx.dpt;

/**
 * A datapoint type that its caller defines, set by named properties.
 */
public abstract class CustomDPT extends DPT {
	/**
	 * bitsLength fixes the PDU at (bitsLength + 7) / 8 bytes.
	 */
	protected CustomDPT(int bitsLength) {
		super(bitsLength);
	}

	/**
	 * Sets a property by the custom type's own rule and returns its result.
	 */
	public abstract Object setProperty(String name, String value) throws DPTException;
}
