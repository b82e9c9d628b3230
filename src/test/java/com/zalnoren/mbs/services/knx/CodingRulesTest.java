/*
 * Checks the DPT coding rules without a framework. Out-of-range setter values and bad PDUs must
 * raise DPTException, and 2-byte floats must use the smallest exponent. Two-digit years must map
 * to a century, strings must pad with zeros, and group addresses must parse only as three levels
 * within range.
 */
package com.zalnoren.mbs.services.knx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnoren.mbs.services.knx.dpt.*;

import java.lang.reflect.InvocationTargetException;

import org.junit.Test;

public class CodingRulesTest {
	@Test
	public void valuesOutOfRangeAndWrongPDUsThrow() throws Exception {
		// Each row gives the DPT, the setter, its exact parameter type (primitives through
		// Byte.TYPE and the like) and a value just outside what the setter accepts.
		Object[][] cases = {
			{new DPT3BitControlled(), "setValue", Byte.TYPE, new Byte((byte) 8)},
			{new DPT8BitUnsignedValue(), "setValue", Integer.TYPE, new Integer(256)},
			{new DPTStatusWithMode(), "setMode", Integer.TYPE, new Integer(3)},
			{new DPT2ByteUnsignedValue(), "setValue", Integer.TYPE, new Integer(-1)},
			{new DPT2ByteSignedValue(), "setValue", Integer.TYPE, new Integer(32768)},
			{new DPT2ByteFloatValue(), "setValue", Float.TYPE, new Float(670761f)},
			{new DPT2ByteFloatValue(), "setValue", Float.TYPE, new Float(Float.NaN)},
			{new DPTTime(), "setHour", Integer.TYPE, new Integer(24)},
			{new DPTDate(), "setYear", Integer.TYPE, new Integer(2090)},
			{new DPTDate(), "setDay", Integer.TYPE, new Integer(0)},
			{new DPT4ByteUnsignedValue(), "setValue", Long.TYPE, new Long(4294967296L)},
			{new DPTAccess(), "setD1", Integer.TYPE, new Integer(10)},
			{new DPTString(), "setValue", String.class, "fifteen letters"},
			{new DPTString(), "setValue", String.class, "\u20AC"},
			{new DPTSceneNum(), "setValue", Integer.TYPE, new Integer(64)},
			{new BYTE3(), "setValue", byte[].class, new byte[2]},
			{new DPTBoolean(), "setPDU", byte[].class, null},
			{new DPT2ByteFloatValue(), "setPDU", byte[].class, new byte[1]},
		};
		for (int i = 0; i < cases.length; i++) {
			Object dpt = cases[i][0];
			String call = dpt.getClass().getName() + "." + cases[i][1] + "(" + cases[i][3] + ")";
			try {
				dpt.getClass().getMethod((String) cases[i][1], new Class[] {(Class) cases[i][2]})
				  .invoke(dpt, new Object[] {cases[i][3]});
				fail(call + " passed");
			}
			catch (InvocationTargetException e) {
				// Reflection wraps whatever the setter throws, so its cause must be a
				// DPTException, and any other failure fails the test.
				assertTrue(call, e.getCause() instanceof DPTException);
			}
		}
	}

	@Test
	public void twoByteFloatTakesTheSmallestExponentAndTheSign() throws Exception {
		float[] values = {0.5f, -30f, 670760.96f, -671088.64f};
		// At exponent 0, -30 would need mantissa -3000, which does not fit in 11 bits, so exponent
		// 1 with -1500 is used, giving 8A24. 7FFF and F800 are the extremes, 0.01 × 2047 × 2^15
		// and 0.01 × -2048 × 2^15.
		String[] codings = {"0032", "8A24", "7FFF", "F800"};
		DPT2ByteFloatValue dpt = new DPT2ByteFloatValue();

		for (int i = 0; i < values.length; i++) {
			dpt.setValue(values[i]);
			assertEquals(codings[i], KnxUtil.toHex(dpt.getPDU()));
			assertEquals(values[i], dpt.getValue(), 0f);
		}
	}

	@Test
	public void dateCenturyAndStringPadding() throws Exception {
		DPTDate date = new DPTDate();
		// Years 90–99 decode as 19xx and 0–89 as 20xx, which is why 2090 is refused above.
		date.setPDU(new byte[] {1, 1, 89});
		assertEquals(2089, date.getYear());
		date.setPDU(new byte[] {1, 1, 90});
		assertEquals(1990, date.getYear());

		DPTString string = new DPTString();
		string.setValue("a longer text");
		// The shorter text must zero the bytes that the longer text left, so the 14-byte PDU ends
		// in zeros.
		string.setValue("KNX");
		assertEquals("KNX", string.getValue());
		assertEquals("4B4E580000000000000000000000", KnxUtil.toHex(string.getPDU()));
	}

	@Test
	public void parsesThreeLevelGroupAddresses() {
		assertEquals(0x0A03, KnxUtil.toAddress("1/2/3", '/'));
		assertEquals(0x0A03, KnxUtil.toAddress("1.2.3", '.'));
		// Levels take 5, 3 and 8 bits, so 1<<11 | 2<<8 | 3 = 0x0A03, and the largest value of each
		// level gives 0xFFFF.
		assertEquals(0xFFFF, KnxUtil.toAddress("31/7/255", '/'));

		// Each entry breaks one rule: a level too large or negative, two or four levels, a
		// non-digit, or a separator other than '/'.
		String[] malformed = {"32/0/0", "0/8/0", "0/0/256", "0/-1/0", "1/2", "1/2/3/4", "1/a/3", "1.2.3"};
		for (int i = 0; i < malformed.length; i++) {
			try {
				KnxUtil.toAddress(malformed[i], '/');
				fail(malformed[i] + " parsed");
			}
			catch (IllegalArgumentException e) {
			}
		}
	}
}
