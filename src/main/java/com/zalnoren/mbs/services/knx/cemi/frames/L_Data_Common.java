package com.zalnoren.mbs.services.knx.cemi.frames;

/**
 * The part of an L_Data frame common to every message code: its destination.
 */
public class L_Data_Common {
	private final int destination;

	protected L_Data_Common(int destination) {
		// Only the low 16 bits are kept: 0x10902 becomes 0x0902.
		this.destination = destination & 0xFFFF;
	}

	/**
	 * Returns the 16-bit group address the frame is sent to.
	 */
	public int getDestination() {
		return destination;
	}
}
