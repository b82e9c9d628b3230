/*
 * Holds one group-address-to-DPT mapping. The address is parsed once into numeric form, and the
 * control-unit type name is derived from the DPT.
 */
package com.zalnoren.mbs.impl.services.knx.dpt.mapper;

import com.zalnoren.mbs.services.knx.KnxUtil;
import com.zalnoren.mbs.services.knx.dpt.CustomDPT;
import com.zalnoren.mbs.services.knx.dpt.DPT;

final class Mapping {
	// --------------------------------------------------------------------------------

	final String address;
	final int flags;
	final DPT dpt;
	final String info;
	/**
	 * Mutable fields set by DPTMap under the DPT lock each time a frame updates the value.
	 */
	Long timestamp;
	Long timediff;
	final int groupAddress;
	final Integer _groupAddress;
	final String type;

	// --------------------------------------------------------------------------------

	Mapping(String address, int flags, DPT dpt, String info) {
		if (address == null) {
			throw new NullPointerException("Address is null!");
		}
		if (dpt == null) {
			throw new NullPointerException("DPT is null!");
		}
		// '/' is used when present and '.' otherwise, so "1/2/3" and "1.2.3" are both parsed.
		char separator = address.indexOf('/') != -1 ? '/' : '.';
		groupAddress = KnxUtil.toAddress(address, separator);
		_groupAddress = new Integer(groupAddress);
		// Every CustomDPT shares one type name; any other DPT is typed by its concrete class.
		type = dpt instanceof CustomDPT ?
		  CustomDPT.class.getName() :
		  dpt.getClass().getName();
		this.address = address;
		this.flags = flags;
		this.dpt = dpt;
		this.info = info;
	}
}
