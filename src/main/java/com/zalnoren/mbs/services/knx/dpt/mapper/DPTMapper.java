package com.zalnoren.mbs.services.knx.dpt.mapper;

import com.zalnoren.mbs.services.knx.dpt.DPT;

/**
 * Maps group addresses to datapoint types. Flags: bit 0 read, bit 1 write.
 */
public interface DPTMapper {
	/**
	 * Returns the mapping's flags, or 0 for an address that is not mapped.
	 */
	int getFlags(String groupAddr);

	/**
	 * Returns the mapped DPT, or null.
	 */
	DPT getFunction(String groupAddr);

	/**
	 * Returns the mapping's info, or null.
	 */
	String getInfo(String groupAddr);

	/**
	 * @throws DPTMappingException when the address is mapped already, under any spelling
	 */
	void map(String groupAddr, int flags, DPT function, String info) throws DPTMappingException;

	/**
	 * After this, getFlags gives 0 and getFunction and getInfo give null, as for any unmapped
	 * address.
	 */
	void unmap(String groupAddr);
}
