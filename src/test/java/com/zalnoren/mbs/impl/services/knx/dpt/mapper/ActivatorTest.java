/*
 * Checks how the Activator publishes and withdraws services on the fixture's framework. The mapper
 * is published only while some DataLink is registered, a system property chooses the link whose
 * line gets the frames, and stopping withdraws the mapper and every factory.
 */
package com.zalnoren.mbs.impl.services.knx.dpt.mapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zalnoren.mbs.services.knx.dpt.DPTBoolean;
import com.zalnoren.mbs.services.knx.dpt.mapper.DPTMapper;
import com.zalnoren.mbs.stubs.KnxLineStub;

import org.junit.Test;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

public class ActivatorTest extends FelixTestCase {
	@Test
	public void publishesTheMapperWhileALinkIsBound() throws Exception {
		// One registration carries both interfaces, so the frame events posted on the line's topic
		// reach the object that maps the addresses.
		ServiceReference ref = bc.getServiceReference(DPTMapper.class.getName());
		assertArrayEquals(new String[] {DPTMapper.class.getName(), EventHandler.class.getName()},
		  (String[]) ref.getProperty(Constants.OBJECTCLASS));
		assertArrayEquals(new String[] {KnxLineStub.TOPIC}, (String[]) ref.getProperty(EventConstants.EVENT_TOPIC));

		// With the fixture's only link gone the mapper is withdrawn, and a newly registered link
		// under another pid brings it back.
		lineRegistration.unregister();
		assertNull(mapper());
		new KnxLineStub(bc).register("second.line");
		assertNotNull(mapper());
	}

	@Test
	public void linkPidPicksTheFirstLink() throws Exception {
		activator.stop(bc);
		KnxLineStub second = new KnxLineStub(bc);
		second.register("second.line");
		// The property is set only around construction and start, and it is cleared in finally so
		// that it cannot leak into later tests.
		System.setProperty("mbs.knx.dpt.mapper.linkPid", "second.line");
		try {
			activator = new Activator();
			activator.start(bc);
		}
		finally {
			System.clearProperty("mbs.knx.dpt.mapper.linkPid");
		}
		unit(new DPTBoolean(), "1/1/1", 3).invokeAction("invoke", Boolean.TRUE);
		// Only the link whose service.pid matched the property receives the frame.
		assertEquals(0, line.getFrames().length);
		assertEquals(1, second.getFrames().length);
	}

	@Test
	public void stopLeavesNothingRegistered() throws Exception {
		unit(new DPTBoolean(), "1/1/1", 3);
		activator.stop(bc);
		assertNull(mapper());
		assertNull(factories(null));
	}
}
