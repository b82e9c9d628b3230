package com.zalnoren.mbs.services.knx.dpt;

/**
 * A value out of a type's range, or a PDU of the wrong length.
 */
public class DPTException extends Exception {
	public DPTException(String message) {
		// Thrown for a value out of range or a PDU of the wrong length.
		super(message);
	}
}
