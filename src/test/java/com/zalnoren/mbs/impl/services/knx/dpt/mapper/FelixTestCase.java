/*
 * Builds a fresh fixture before each test and stops it after. Helpers find the mapper, the
 * factories and the units through the service registry and filter what the admin heard.
 */
package com.zalnoren.mbs.impl.services.knx.dpt.mapper;

import com.zalnoren.mbs.example.DPTMapperExample;
import com.zalnoren.mbs.services.knx.dpt.DPT;
import com.zalnoren.mbs.services.knx.dpt.mapper.DPTMapper;
import com.zalnoren.mbs.stubs.ControlUnitAdminStub;
import com.zalnoren.mbs.stubs.KnxLineStub;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.mbs.services.cu.ControlUnit;
import org.mbs.services.cu.spi.ControlUnitFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.launch.Framework;

/**
 * Felix with EventAdmin, the control-unit admin and a KNX line, and the Activator started on the
 * system bundle's context.
 */
public abstract class FelixTestCase {
	protected Framework felix;
	protected BundleContext bc;
	protected ControlUnitAdminStub admin;
	protected KnxLineStub line;
	protected ServiceRegistration lineRegistration;
	protected Activator activator;

	@Before
	public void startFelix() throws Exception {
		felix = DPTMapperExample.startFelix("target/felix-test", null);
		bc = felix.getBundleContext();
		// The admin stub is created before the Activator starts, so its service listener sees each
		// factory's registration and becomes its callback before the first unit.
		admin = new ControlUnitAdminStub(bc);
		line = new KnxLineStub(bc);
		// The line is registered before start so the mapper can be published at once, and
		// lineRegistration lets ActivatorTest withdraw it.
		lineRegistration = line.register("test.line");
		activator = new Activator();
		activator.start(bc);
	}

	@After
	public void stopFelix() throws Exception {
		felix.stop();
		// Framework.stop returns before stopping finishes, hence the wait of up to 10 s.
		felix.waitForStop(10000);
	}

	protected DPTMapper mapper() {
		ServiceReference ref = bc.getServiceReference(DPTMapper.class.getName());
		return ref != null ? (DPTMapper) bc.getService(ref) : null;
	}

	protected ServiceReference[] factories(Class type) throws Exception {
		// Factories carry their DPT class name in mbs.control.type, and a null type applies no
		// filter. getServiceReferences returns null rather than an empty array when nothing
		// matches.
		String filter = type != null ? "(mbs.control.type=" + type.getName() + ")" : null;
		return bc.getServiceReferences(ControlUnitFactory.class.getName(), filter);
	}

	protected ControlUnitFactory factory(Class type) throws Exception {
		// Callers need at least one matching factory, because with none the index is applied to
		// null.
		return (ControlUnitFactory) bc.getService(factories(type)[0]);
	}

	/**
	 * Maps the DPT and returns its unit from its type's factory.
	 */
	protected ControlUnit unit(DPT dpt, String address, int flags) throws Exception {
		mapper().map(address, flags, dpt, "info of " + address);
		return factory(dpt.getClass()).getControlUnit(address);
	}

	/**
	 * The state-variable changes the admin heard for the address, but for the times.
	 */
	protected Vector heardFor(String address) {
		Vector lines = new Vector();
		String[] heard = admin.getHeard();

		for (int i = 0; i < heard.length; i++) {
			// Requiring the address plus a space keeps 1/1/1 from matching 1/1/10. Lines for time_
			// state variables are skipped, and the address prefix is cut off.
			if (heard[i].startsWith(address + " ") && heard[i].indexOf(" time_") < 0) {
				lines.addElement(heard[i].substring(address.length() + 1));
			}
		}
		return lines;
	}
}
