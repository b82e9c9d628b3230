/*
 * Runs every DPT class from one table through the mapper in both directions. For each row, a unit
 * mapped at 3/0/row is invoked, and the test checks the frame the line got and the heard lines. A
 * fresh instance of the same class is then mapped at 3/1/row, and a device writes the same PDU,
 * which must produce identical heard lines.
 */
package com.zalnoren.mbs.impl.services.knx.dpt.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnoren.mbs.services.knx.KnxUtil;
import com.zalnoren.mbs.services.knx.cemi.frames.L_Data_cEMI;
import com.zalnoren.mbs.services.knx.dpt.*;

import java.util.Arrays;

import org.junit.Test;

/**
 * Every type of the DPT table: invoked, the bytes the line gets and the state variables posted;
 * received, the same bytes decode to the same state variables.
 */
public class DPTTableTest extends FelixTestCase {
	private static final Boolean T = Boolean.TRUE;
	private static final Boolean F = Boolean.FALSE;

	private static Integer i(int value) {
		return new Integer(value);
	}

	/** type, invoked value, PDU, state variables posted before the PDU */
	private static final Object[][] TABLE = {
		{new DPTBoolean(), T, "01", "value=true"},
		{new DPT1BitControlled(), new Object[] {T, F}, "02", "value=false,control=true"},
		{new DPT3BitControlled(), new Object[] {T, i(5)}, "0D", "control=true,value=5"},
		{new DPTCharacterSet(), i(65), "41", "value=65"},
		{new DPT8BitUnsignedValue(), i(200), "C8", "value=200"},
		{new DPT8BitSignedValue(), i(-2), "FE", "value=-2"},
		{new DPTStatusWithMode(), new Object[] {T, F, T, F, T, i(2)}, "AC", "a=true,b=false,c=true,d=false,e=true,mode=2"},
		{new DPT2ByteUnsignedValue(), i(65000), "FDE8", "value=65000"},
		{new DPTTimePeriod(), i(1000), "03E8", "value=1000"},
		{new DPT2ByteSignedValue(), i(-300), "FED4", "value=-300"},
		{new DPTDeltaTime(), i(-1), "FFFF", "value=-1"},
		{new DPT2ByteFloatValue(), new Float(21.5f), "0C33", "value=21.5"},
		{new DPTTime(), new Object[] {i(3), i(14), i(30), i(59)}, "6E1E3B", "day=3,hour=14,minutes=30,seconds=59"},
		{new DPTDate(), new Object[] {i(31), i(12), i(1999)}, "1F0C63", "day=31,month=12,year=1999"},
		{new DPT4ByteUnsignedValue(), new Long(4000000000L), "EE6B2800", "value=4000000000"},
		{new DPT4ByteSignedValue(), i(-100000), "FFFE7960", "value=-100000"},
		{new DPT4ByteFloatValue(), new Float(1.5f), "3FC00000", "value=1.5"},
		{new DPTAccess(), new Object[] {i(1), i(2), i(3), i(4), i(5), i(6), i(9), T, F, T, F}, "654321A9",
		  "d1=1,d2=2,d3=3,d4=4,d5=5,d6=6,index=9,detectionError=true,permissionAccepted=false," +
		  "readDirrectionRightToLeft=true,accessInformationEncrypted=false"},
		{new DPTString(), "KNX ok", "4B4E58206F6B0000000000000000", "value=KNX ok"},
		{new DPTSceneNum(), i(42), "2A", "value=42"},
		{new DPT8BitEnum(), i(7), "07", "value=7"},
		{new DPTStatusGen(), new Object[] {T, F, T, F, T}, "15", "outOfService=true"},
		{new UINT1(), i(255), "FF", "value=255"},
		{new UINT16(), i(513), "0201", "value=513"},
		{new BYTE3(), bytes("010203"), "010203", "value=010203"},
		{new BYTE6(), bytes("010203040506"), "010203040506", "value=010203040506"},
		{new BYTE8(), bytes("0102030405060708"), "0102030405060708", "value=0102030405060708"},
		{new BYTE10(), bytes("0102030405060708090A"), "0102030405060708090A", "value=0102030405060708090A"},
		{new BYTE14(), bytes("0102030405060708090A0B0C0D0E"), "0102030405060708090A0B0C0D0E",
		  "value=0102030405060708090A0B0C0D0E"},
	};

	/**
	 * Reads two hex digits per byte, so "0102" gives {1, 2} and an odd trailing digit is dropped.
	 */
	private static byte[] bytes(String hex) {
		byte[] data = new byte[hex.length() / 2];

		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return data;
	}

	@Test
	public void invokesAndReceivesEveryType() throws Exception {
		for (int row = 0; row < TABLE.length; row++) {
			DPT dpt = (DPT) TABLE[row][0];
			String pdu = (String) TABLE[row][2];
			String name = dpt.getClass().getName() + " ";
			String posted = TABLE[row][3] + ",PDU=" + pdu;
			// Types of at most 6 bits travel in the low bits of the APCI byte, giving frame length
			// 1. Longer types add one unit per PDU byte, so "0C33" gives 3.
			boolean shortFrame = dpt.getPDUBitsLength() <= 6;

			String invoked = "3/0/" + row;
			assertEquals(name, Boolean.TRUE, unit(dpt, invoked, 3).invokeAction("invoke", TABLE[row][1]));
			L_Data_cEMI[] frames = line.getFrames();
			// The newest frame belongs to this row, since the line keeps every frame of the test
			// in order and each row uses its own group.
			L_Data_cEMI frame = frames[frames.length - 1];
			assertEquals(name, 0x80, frame.getAPCI());
			assertEquals(name, shortFrame ? 1 : 1 + pdu.length() / 2, frame.getFrameLength());
			assertEquals(name, pdu, KnxUtil.toHex(shortFrame ? new byte[] {frame.getDataShort()} : frame.getDataLong()));
			// For example, DPTTime invoked with {3, 14, 30, 59} gives 6E1E3B. Here 0x6E = 011
			// 01110 holds day 3 and hour 14, then 0x1E = 30 and 0x3B = 59.
			assertEquals(name, posted, join(invoked));

			String received = "3/1/" + row;
			// A new instance keeps decoding from reusing the invoked object's values, and it needs
			// a public no-argument constructor.
			unit((DPT) dpt.getClass().newInstance(), received, 3);
			int group = KnxUtil.toAddress(received, '/');
			if (shortFrame) {
				line.deviceWrite(group, bytes(pdu)[0]);
			} else {
				line.deviceWrite(group, bytes(pdu));
			}
			// EventAdmin posts asynchronously, so the test waits for the PDU line, which is posted
			// last, before comparing all the lines.
			assertTrue(name, admin.waitFor(received + " PDU=" + pdu, 5000));
			assertEquals(name, posted, join(received));
		}
	}

	private String join(String address) {
		String text = heardFor(address).toString();
		// Strips the brackets from Vector's text and the space after each comma, so [value=21.5,
		// PDU=0C33] becomes value=21.5,PDU=0C33.
		return text.substring(1, text.length() - 1).replaceAll(", ", ",");
	}
}
