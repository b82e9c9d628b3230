package com.zalnoren.mbs.services.knx.layerApp;

import com.zalnoren.mbs.services.knx.cemi.frames.L_Data_cEMI;

/**
 * Builds the application layer's group value frames. The frame model has no control field, so the
 * priority and the acknowledge request are not kept.
 */
public final class MulticastService {
	/**
	 * These match the codes that L_Data_cEMI.getAPCI returns.
	 */
	private static final int GROUP_VALUE_READ = 0x00;
	private static final int GROUP_VALUE_WRITE = 0x80;
	/**
	 * Sharing one empty array is harmless because L_Data_cEMI keeps a copy.
	 */
	private static final byte[] NO_DATA = new byte[0];

	private MulticastService() {
	}

	/**
	 * A long GroupValue_Write: the data follow the APCI octet.
	 */
	public static L_Data_cEMI A_GroupValue_Write(int group, int priority, byte[] data, boolean ack) {
		// priority and ack are ignored.
		return new L_Data_cEMI(group, GROUP_VALUE_WRITE, data);
	}

	/**
	 * A short GroupValue_Write: the low 6 bits of data go in the APCI octet.
	 */
	public static L_Data_cEMI A_GroupValue_Write(int group, int priority, byte data, boolean ack) {
		// Data 1 gives APCI 0x81. Bits above the low 6 are dropped, so 0x41 also gives 0x81.
		return new L_Data_cEMI(group, GROUP_VALUE_WRITE | data & 0x3F, NO_DATA);
	}

	public static L_Data_cEMI A_GroupValue_Read(int group, int priority, boolean ack) {
		// A read carries no data, so the APCI holds 0x00.
		return new L_Data_cEMI(group, GROUP_VALUE_READ, NO_DATA);
	}
}
