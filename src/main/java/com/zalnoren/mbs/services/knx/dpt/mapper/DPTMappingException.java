package com.zalnoren.mbs.services.knx.dpt.mapper;

/**
 * A mapping that cannot be made.
 */
public class DPTMappingException extends Exception {
	public DPTMappingException(String message) {
		// map throws this among others for an address that is already mapped.
		super(message);
	}
}
