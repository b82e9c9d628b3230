package com.zalnoren.mbs.stubs;

import com.zalnoren.mbs.services.knx.KnxUtil;

import java.io.PrintStream;
import java.util.Vector;

import org.mbs.services.cu.ControlUnitListener;
import org.mbs.services.cu.StateVariableListener;
import org.mbs.services.cu.spi.CUAdminCallback;
import org.mbs.services.cu.spi.ControlUnitFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;

/**
 * Stand-in for the control-unit admin, a host service: sets itself as the callback of every
 * ControlUnitFactory the moment it is registered and keeps what it hears, in order, as lines
 * "added DPTBoolean 1/1/1", "removed DPTBoolean 1/1/1" and "1/1/1 value=true" (byte[] in hex).
 */
public class ControlUnitAdminStub
	implements CUAdminCallback, ControlUnitListener, StateVariableListener, ServiceListener {
	private final BundleContext bc;
	private final Vector heard = new Vector();

	public ControlUnitAdminStub(BundleContext bc) throws InvalidSyntaxException {
		this.bc = bc;
		bc.addServiceListener(this, "(objectClass=" + ControlUnitFactory.class.getName() + ")");
	}

	public void serviceChanged(ServiceEvent event) {
		if (event.getType() == ServiceEvent.REGISTERED) {
			((ControlUnitFactory) bc.getService(event.getServiceReference())).setControlUnitCallback(this);
		}
	}

	public synchronized void controlUnitEvent(int eventType, String controlUnitType, String controlUnitId) {
		String type = controlUnitType.substring(controlUnitType.lastIndexOf('.') + 1);
		hear((eventType == 1 ? "added " : "removed ") + type + " " + controlUnitId);
	}

	public synchronized void stateVariableChanged(String controlUnitType, String controlUnitId,
	                                              String stateVariable, Object value) {
		hear(controlUnitId + " " + stateVariable + "=" +
		  (value instanceof byte[] ? KnxUtil.toHex((byte[]) value) : String.valueOf(value)));
	}

	private void hear(String line) {
		heard.addElement(line);
		notifyAll();
	}

	/**
	 * Returns what was heard, in order.
	 */
	public synchronized String[] getHeard() {
		String[] copy = new String[heard.size()];
		heard.copyInto(copy);
		return copy;
	}

	public synchronized void clear() {
		heard.removeAllElements();
	}

	/**
	 * Waits at most timeout ms until a line that starts with start is heard; returns whether one was.
	 */
	public synchronized boolean waitFor(String start, long timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;

		while (!heard(start) && System.currentTimeMillis() < end) {
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
		return heard(start);
	}

	private boolean heard(String start) {
		for (int i = 0; i < heard.size(); i++) {
			if (((String) heard.elementAt(i)).startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void print(PrintStream out) {
		for (int i = 0; i < heard.size(); i++) {
			out.println("  admin heard: " + heard.elementAt(i));
		}
	}
}
