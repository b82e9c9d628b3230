package com.zalnoren.mbs.services.knx;

/**
 * Group address and byte helpers.
 */
public final class KnxUtil {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private KnxUtil() {
	}

	/**
	 * Parses a three-level group address main/middle/sub (0..31 / 0..7 / 0..255), its parts split
	 * by separator, into main << 11 | middle << 8 | sub.
	 *
	 * @throws IllegalArgumentException for a malformed address or a part out of range
	 */
	public static int toAddress(String address, char separator) {
		// The address needs exactly two separators. For example, "1/1" and "1/1/1/1" are both
		// refused.
		int first = address.indexOf(separator);
		int second = address.indexOf(separator, first + 1);

		if (first < 0 || second < 0 || address.indexOf(separator, second + 1) >= 0) {
			throw new IllegalArgumentException("Not a three-level group address: " + address);
		}
		// 1/1/2 gives 0x0902. The largest address, 31/7/255, gives 0xFFFF.
		return part(address, 0, first, 31) << 11 | part(address, first + 1, second, 7) << 8 |
		  part(address, second + 1, address.length(), 255);
	}

	private static int part(String address, int begin, int end, int max) {
		// parseInt throws NumberFormatException, an IllegalArgumentException, for a part that is no number
		int value = Integer.parseInt(address.substring(begin, end));

		// A part like "-1" parses but is refused here.
		if (value < 0 || value > max) {
			throw new IllegalArgumentException("Group address part out of range 0.." + max + ": " + address);
		}
		return value;
	}

	/**
	 * Returns the bytes as upper case hex digits, two a byte.
	 */
	public static String toHex(byte[] data) {
		StringBuffer buff = new StringBuffer(data.length * 2);

		for (int i = 0; i < data.length; i++) {
			// A byte shifts with its sign, so the mask keeps only the high nibble: 0xC3 gives C,
			// then 3. An empty array gives "".
			buff.append(HEX[data[i] >> 4 & 0xF]).append(HEX[data[i] & 0xF]);
		}
		return buff.toString();
	}
}
