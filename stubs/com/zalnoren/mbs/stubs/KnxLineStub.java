package com.zalnoren.mbs.stubs;

import com.zalnoren.mbs.services.knx.cemi.frames.L_Data_cEMI;
import com.zalnoren.mbs.services.knx.layerApp.MulticastService;
import com.zalnoren.mbs.services.knx.layerData.DataLink;
import com.zalnoren.util.hash.HashIntObjNS;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;

/**
 * Stand-in for a KNX line and its bus interface, a device: a DataLink that keeps the frames it is
 * given, remembers the last value written to each group and answers a GroupValue_Read with it.
 * Devices on the line write through deviceWrite. What the line receives is posted through
 * EventAdmin as a real link publishes it.
 */
public class KnxLineStub implements DataLink {
	public static final String TOPIC = "com/zalnoren/mbs/services/knx/layerData/FrameEvent";

	private final BundleContext bc;
	private final Vector frames = new Vector();
	private final HashIntObjNS values = new HashIntObjNS(5);
	private long lastFrame = System.currentTimeMillis();

	public KnxLineStub(BundleContext bc) {
		this.bc = bc;
	}

	/**
	 * Registers the line as a DataLink service with the given service.pid.
	 */
	public ServiceRegistration register(String pid) {
		Hashtable props = new Hashtable(2);
		props.put(Constants.SERVICE_PID, pid);
		return bc.registerService(DataLink.class.getName(), this, props);
	}

	public synchronized boolean dataRequest(L_Data_cEMI frame) {
		frames.addElement(frame);
		int group = frame.getDestination();
		L_Data_cEMI value = (L_Data_cEMI) values.get(group);

		if (frame.getAPCI() == 0x80) {
			values.put(group, frame);
		} else if (frame.getAPCI() == 0x00 && value != null) {
			receive(new L_Data_cEMI(group, 0x40 | value.getDataShort(), value.getDataLong()));
		}
		return true;
	}

	/**
	 * Returns the frames given to the line, in order.
	 */
	public synchronized L_Data_cEMI[] getFrames() {
		L_Data_cEMI[] copy = new L_Data_cEMI[frames.size()];
		frames.copyInto(copy);
		return copy;
	}

	/**
	 * A device on the line sends a long GroupValue_Write.
	 */
	public void deviceWrite(int group, byte[] data) {
		deviceReceive(MulticastService.A_GroupValue_Write(group, 1, data, false));
	}

	/**
	 * A device on the line sends a short GroupValue_Write: the low 6 bits of data.
	 */
	public void deviceWrite(int group, byte data) {
		deviceReceive(MulticastService.A_GroupValue_Write(group, 1, data, false));
	}

	private synchronized void deviceReceive(L_Data_cEMI frame) {
		values.put(frame.getDestination(), frame);
		receive(frame);
	}

	private void receive(L_Data_cEMI frame) {
		long now = System.currentTimeMillis();
		Dictionary props = new Hashtable(3);
		props.put("frame", frame);
		props.put("timestamp", new Long(now));
		props.put("last_frame", new Long(now - lastFrame));
		lastFrame = now;

		ServiceReference ref = bc.getServiceReference(EventAdmin.class.getName());
		((EventAdmin) bc.getService(ref)).postEvent(new Event(TOPIC, props));
		bc.ungetService(ref);
	}
}
