package com.zalnoren.mbs.services.knx.cemi.frames;

/**
 * A cEMI L_Data frame to a group: its 10-bit APCI field, whose low 6 bits carry the data of a
 * short frame, and the data bytes that follow the APCI octet in a long frame.
 */
public class L_Data_cEMI extends L_Data_Common {
	private final int apci;
	private final byte[] data;

	/**
	 * @param apci the 10-bit APCI field, with the data of a short frame in its low 6 bits
	 * @param data the data bytes after the APCI octet; none for a short frame
	 */
	public L_Data_cEMI(int destination, int apci, byte[] data) {
		super(destination);
		// Only 10 bits are kept.
		this.apci = apci & 0x3FF;
		// The copy keeps later changes to the caller's array out of the frame. A null data throws
		// here.
		this.data = (byte[]) data.clone();
	}

	/**
	 * Returns the APCI code with the data bits masked: 0x00 read, 0x40 response, 0x80 write.
	 */
	public int getAPCI() {
		// The mask drops the 6 data bits: 0x81 reads as 0x80, a write, with short data 1.
		return apci & 0x3C0;
	}

	/**
	 * Returns the cEMI length octet: 1 for a short frame, 1 + n for n data bytes.
	 */
	public int getFrameLength() {
		// With no data bytes, this gives 1.
		return 1 + data.length;
	}

	public byte getDataShort() {
		return (byte) (apci & 0x3F);
	}

	public byte[] getDataLong() {
		// Returns a copy, so callers cannot change the frame.
		return (byte[]) data.clone();
	}
}
