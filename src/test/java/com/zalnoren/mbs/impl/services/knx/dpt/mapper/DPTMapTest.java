/*
 * Exercises a mapper bound to the stub line in both directions. Mapping puts group addresses under
 * one control-unit factory per DPT class, and invoked actions become frames on the line. Incoming
 * frame events become state-variable changes that the admin stub hears. Forbidden or unknown calls
 * are refused. Each test maps through the fixture, then reads back from the line's frame log and
 * the admin's heard lines.
 */
package com.zalnoren.mbs.impl.services.knx.dpt.mapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalnoren.mbs.services.knx.KnxUtil;
import com.zalnoren.mbs.services.knx.cemi.frames.L_Data_cEMI;
import com.zalnoren.mbs.services.knx.dpt.CustomDPT;
import com.zalnoren.mbs.services.knx.dpt.DPT2ByteFloatValue;
import com.zalnoren.mbs.services.knx.dpt.DPTBoolean;
import com.zalnoren.mbs.services.knx.dpt.DPTException;
import com.zalnoren.mbs.services.knx.dpt.mapper.DPTMapper;
import com.zalnoren.mbs.services.knx.dpt.mapper.DPTMappingException;
import com.zalnoren.mbs.services.knx.layerApp.MulticastService;
import com.zalnoren.mbs.stubs.KnxLineStub;

import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;

import org.junit.Test;
import org.mbs.services.cu.ControlUnit;
import org.mbs.services.cu.spi.ControlUnitFactory;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public class DPTMapTest extends FelixTestCase {
	/**
	 * Group 1/1/2 packed as 5, 3 and 8 bits gives 1<<11 | 1<<8 | 2 = 0x0902, the same packing that
	 * CodingRulesTest checks for 1/2/3.
	 */
	private static final int GROUP_1_1_2 = 0x0902;

	@Test
	public void mapsAndUnmapsWithOneFactoryPerType() throws Exception {
		DPTMapper mapper = mapper();
		DPTBoolean light = new DPTBoolean();
		mapper.map("1/1/1", 3, light, "hall light");
		mapper.map("1/1/3", 2, new DPTBoolean(), "stairs light");
		mapper.map("1/1/2", 1, new DPT2ByteFloatValue(), "hall temperature");
		assertEquals(3, mapper.getFlags("1/1/1"));
		assertSame(light, mapper.getFunction("1/1/1"));
		assertEquals("hall light", mapper.getInfo("1/1/1"));
		// Two Boolean units and one float unit give two factories, not three, and the Boolean
		// factory lists its units in mapping order.
		assertEquals(2, factories(null).length);
		assertArrayEquals(new String[] {"1/1/1", "1/1/3"}, factory(DPTBoolean.class).listControlUnits());
		assertRefused(mapper, "1/1/1");
		assertRefused(mapper, "1.1.1");

		// Unmapping resets the flags to 0 and the function to null. The Boolean factory stays
		// registered while one of its units is left and is withdrawn with the last one, so
		// factories() then gives null.
		mapper.unmap("1/1/1");
		assertEquals(0, mapper.getFlags("1/1/1"));
		assertNull(mapper.getFunction("1/1/1"));
		assertEquals(1, factories(DPTBoolean.class).length);
		mapper.unmap("1/1/3");
		assertNull(factories(DPTBoolean.class));
		// Each mapping and unmapping reaches the admin callback in call order, with the type cut
		// to its simple class name.
		assertEquals(Arrays.asList(new String[] {"added DPTBoolean 1/1/1", "added DPTBoolean 1/1/3",
		  "added DPT2ByteFloatValue 1/1/2", "removed DPTBoolean 1/1/1", "removed DPTBoolean 1/1/3"}),
		  Arrays.asList(admin.getHeard()));
	}

	private static void assertRefused(DPTMapper mapper, String address) {
		try {
			mapper.map(address, 3, new DPTBoolean(), "again");
			fail(address + " mapped twice");
		}
		catch (DPTMappingException e) {
		}
	}

	@Test
	public void writeAndReadGoThroughTheLine() throws Exception {
		// Flags 3 allow both directions. The refusal test shows that flags 1 forbids invoke and
		// write, and flags 2 forbids read and setProperty.
		ControlUnit unit = unit(new DPT2ByteFloatValue(), "1/1/2", 3);
		assertEquals(Boolean.TRUE, unit.invokeAction("write", new byte[] {0x0C, 0x33}));
		L_Data_cEMI write = line.getFrames()[0];
		assertEquals(0x80, write.getAPCI());
		assertEquals("0C33", KnxUtil.toHex(write.getDataLong()));
		// A write sends the raw bytes as a GroupValue_Write with APCI 0x80, and nothing is heard
		// for the address until the line sends something back.
		assertEquals(0, heardFor("1/1/2").size());

		assertEquals(Boolean.TRUE, unit.invokeAction("read", null));
		L_Data_cEMI read = line.getFrames()[1];
		assertEquals(0x00, read.getAPCI());
		assertEquals(GROUP_1_1_2, read.getDestination());
		// The stub line answers a read (APCI 0x00) for a group it holds a value for. The mapper
		// decodes 0x0C33 with exponent 1 and mantissa 0x433 = 1075, and 0.01 × 1075 × 2 = 21.5.
		assertTrue(admin.waitFor("1/1/2 value=21.5", 5000));
	}

	@Test
	public void setPropertyGoesToTheCustomDPT() throws Exception {
		mapper().map("1/2/0", 3, new Counter(), "counter");
		ControlUnit unit = factory(CustomDPT.class).getControlUnit("1/2/0");
		// setProperty returns whatever the custom DPT returns and posts the new PDU, since 42 is
		// 0x002A in 16 bits, but no frame goes to the line.
		assertEquals("count=42", unit.invokeAction("setProperty", new Object[] {"count", "42"}));
		assertEquals(Arrays.asList(new String[] {"PDU=002A"}), heardFor("1/2/0"));
		assertEquals(0, line.getFrames().length);
	}

	/** A 16-bit counter set by its property "count". */
	static class Counter extends CustomDPT {
		Counter() {
			super(16);
		}

		public Object setProperty(String name, String value) throws DPTException {
			bits(0, 16, range(Integer.parseInt(value), 0, 65535));
			return name + "=" + value;
		}
	}

	@Test
	public void queriesStateVariables() throws Exception {
		DPT2ByteFloatValue temperature = new DPT2ByteFloatValue();
		ControlUnit unit = unit(temperature, "1/1/2", 1);
		line.deviceWrite(GROUP_1_1_2, new byte[] {0x0C, 0x33});
		assertTrue(admin.waitFor("1/1/2 value=21.5", 5000));
		// This changes the DPT after the frame arrived, so the query below shows that the unit
		// reports the value it last posted, not the object's current value.
		temperature.setValue(99f);

		assertEquals(new Float(21.5f), unit.queryStateVariable("value"));
		assertEquals(new Integer(GROUP_1_1_2), unit.queryStateVariable("address"));
		assertEquals("info of 1/1/2", unit.queryStateVariable("info"));
		assertEquals(DPT2ByteFloatValue.class.getName(), unit.queryStateVariable("DPT_Type"));
		assertNull(unit.queryStateVariable("colour"));
	}

	@Test
	public void refusesForbiddenAndUnknownActionsAndUnits() throws Exception {
		ControlUnit readOnly = unit(new DPTBoolean(), "1/1/1", 1);
		ControlUnit writeOnly = unit(new DPTBoolean(), "1/1/3", 2);
		assertRefused(readOnly, "invoke", Boolean.TRUE);
		assertRefused(readOnly, "write", new byte[] {1});
		assertRefused(writeOnly, "read", null);
		assertRefused(writeOnly, "setProperty", new Object[] {"value", "1"});
		assertRefused(writeOnly, "toggle", Boolean.TRUE);
		assertEquals(0, line.getFrames().length);

		ControlUnitFactory factory = factory(DPTBoolean.class);
		// An unknown address gives null from getControlUnit but IllegalArgumentException from
		// invokeAction and queryStateVariable.
		assertNull(factory.getControlUnit("9/9/9"));
		try {
			factory.invokeAction("9/9/9", "read", null);
			fail("unknown unit invoked");
		}
		catch (IllegalArgumentException e) {
		}
		try {
			factory.queryStateVariable("9/9/9", "value");
			fail("unknown unit queried");
		}
		catch (IllegalArgumentException e) {
		}
		// The factory does not offer creating, destroying or finding units, and each of these
		// calls must throw a RuntimeException with exactly this message.
		for (int i = 0; i < 3; i++) {
			try {
				if (i == 0) factory.createControlUnit("1/1/4", null);
				if (i == 1) factory.destroyControlUnit("1/1/1");
				if (i == 2) factory.findControlUnits("1/1/1", null);
				fail("method " + i + " supported");
			}
			catch (RuntimeException e) {
				assertEquals("Method not supported", e.getMessage());
			}
		}
	}

	private static void assertRefused(ControlUnit unit, String action, Object value) throws Exception {
		try {
			unit.invokeAction(action, value);
			fail(action + " on " + unit.getId() + " allowed");
		}
		catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void ignoresFramesWithNoValueForTheType() throws Exception {
		unit(new DPT2ByteFloatValue(), "1/1/2", 3);
		EventHandler handler = (EventHandler) mapper();
		// These three frames cause no state change. One data byte is too short for the 2-byte
		// float, a read carries no value, and APCI 0xC0 is neither a write nor a response.
		handler.handleEvent(frameEvent(new L_Data_cEMI(GROUP_1_1_2, 0x80, new byte[] {0x0C})));
		handler.handleEvent(frameEvent(MulticastService.A_GroupValue_Read(GROUP_1_1_2, 1, true)));
		handler.handleEvent(frameEvent(new L_Data_cEMI(GROUP_1_1_2, 0xC0, new byte[] {0x0C, 0x33})));
		assertEquals(0, heardFor("1/1/2").size());

		// A response (APCI 0x40) with two data bytes is decoded, and the value is posted before
		// the raw PDU.
		handler.handleEvent(frameEvent(new L_Data_cEMI(GROUP_1_1_2, 0x40, new byte[] {0x0C, 0x33})));
		assertEquals(Arrays.asList(new String[] {"value=21.5", "PDU=0C33"}), heardFor("1/1/2"));
	}

	private static Event frameEvent(L_Data_cEMI frame) {
		Dictionary props = new Hashtable();
		props.put("frame", frame);
		// The event carries only the frame property, without the timestamps that the stub line
		// adds.
		return new Event(KnxLineStub.TOPIC, props);
	}
}
