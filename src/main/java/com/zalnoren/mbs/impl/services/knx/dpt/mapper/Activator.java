/*
 * Binds the bundle to a single DataLink service and publishes a DPTMap built on it. start() reads
 * system properties for logging and an optional link PID, binds the first matching link already
 * registered, and then listens for DataLink services. addingService creates the DPTMap and
 * registers it under both REG_CLASSES names, with an event-topic property so the Event Admin
 * delivers frame events to it. removedService tears that down when the bound link unregisters or
 * the bundle stops, and eibRef is the state that decides whether a link is bound.
 */
package com.zalnoren.mbs.impl.services.knx.dpt.mapper;

import com.zalnoren.mbs.services.knx.layerData.DataLink;
import com.zalnoren.util.ref.Log;

import java.util.Hashtable;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceEvent;
import org.osgi.framework.ServiceListener;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.EventConstants;

public class Activator implements BundleActivator, ServiceListener, Constants {
	/**
	 * Both logging properties are read with Boolean.getBoolean, so each switch is on only when the
	 * system property equals "true".
	 */
	private static final String LOG_DEBUG = "mbs.knx.dpt.mapper.debug";
	private static final String LOG_PRINT = "mbs.knx.dpt.mapper.console";

	/**
	 * LDAP filter that matches any service registered under the DataLink interface name; the
	 * service listener below uses it as well.
	 */
	private static final String FILTER = "(objectClass=" + DataLink.class.getName() + ")";
	/**
	 * Interface names under which the one DPTMap instance is published, so a single registration
	 * serves as both mapper and event handler.
	 */
	private static final String[] REG_CLASSES = {
	  "com.zalnoren.mbs.services.knx.dpt.mapper.DPTMapper",
	  "org.osgi.service.event.EventHandler",
	};

	// --------------------------------------------------------------------------------

	private Log log;
	/**
	 * Reference to the link currently in use; null means no link is bound, which is what lets
	 * addingService accept a new one.
	 */
	private ServiceReference eibRef;
	private BundleContext bc;
	private DPTMap mapper;
	/**
	 * Handle used to withdraw the DPTMap service before the link is released.
	 */
	private ServiceRegistration mapperRegistration;

	// --------------------------------------------------------------------------------

	public void start(BundleContext bc) throws Exception {
		this.bc = bc;
		log = new Log(bc);
		log.setDebug(Boolean.getBoolean(LOG_DEBUG));
		log.setPrintOnConsole(Boolean.getBoolean(LOG_PRINT));

		String filter = FILTER;

		// check if an EIB Link PID is set as system property
		String linkPid = System.getProperty("mbs.knx.dpt.mapper.linkPid");

		// With a PID such as "link1", the filter becomes
		// "(&(objectClass=...DataLink)(service.pid=link1))".
		if (linkPid != null) {
			// yes: create filter to find the link
			filter = new StringBuffer()
			  .append("(&").append(FILTER)
			  .append("(" + Constants.SERVICE_PID + "=")
			  .append(linkPid).append("))")
			  .toString();
		}
		// getServiceReferences returns null rather than an empty array when nothing matches, which
		// is why the result is null-checked.
		ServiceReference[] references = bc.getServiceReferences(DataLink.class.getName(), filter);

		if (references != null) {
			// Only the first returned reference is bound; the others are ignored.
			addingService(references[0]);
		}
		bc.addServiceListener(this, FILTER);
	}

	// --------------------------------------------------------------------------------

	public void stop(BundleContext bc) throws Exception {
		// The listener is removed before teardown so that no further events reach serviceChanged;
		// the lock matches serviceChanged's synchronization.
		bc.removeServiceListener(this);
		synchronized (this) {
			// Passing eibRef itself makes the identity check in removedService pass whenever a
			// link is bound; with none bound the call does nothing.
			removedService(eibRef);
		}
		log.close();
		log = null;
	}

	// --------------------------------------------------------------------------------

	public synchronized void serviceChanged(ServiceEvent event) {
		ServiceReference ref = event.getServiceReference();

		// MODIFIED and any other event types are ignored.
		switch (event.getType()) {
			case ServiceEvent.REGISTERED: {
				addingService(ref);
				break;
			}
			case ServiceEvent.UNREGISTERING: {
				removedService(ref);
				break;
			}
		} // switch
	}

	// --------------------------------------------------------------------------------

	private void addingService(ServiceReference ref) {
		// While a link is bound, later links are ignored, so at most one DPTMap exists at a time.
		if (eibRef == null && ref != null) {
			// set the first found EIB Link
			DataLink eib = (DataLink) bc.getService(ref);
			eibRef = ref;
			// topics being listened by this Event Manager
			String[] topics = {"com/zalnoren/mbs/services/knx/layerData/FrameEvent"};
			// The EVENT_TOPIC property restricts delivery to frame events, which arrive in
			// DPTMap.handleEvent.
			Hashtable dictionary = new Hashtable(2);
			dictionary.put(EventConstants.EVENT_TOPIC, topics);
			mapper = new DPTMap(eib, bc, log);
			// register the manager as a service to get cEMI frames events
			mapperRegistration = bc.registerService(REG_CLASSES, mapper, dictionary);
		}
	}

	// --------------------------------------------------------------------------------

	private void removedService(ServiceReference ref) {
		if (eibRef != null && eibRef == ref) {
			// Teardown order: the service is unregistered first so no new events reach the mapper,
			// then the link is released, then the mapper is disposed.
			mapperRegistration.unregister();
			mapperRegistration = null;
			bc.ungetService(eibRef);
			eibRef = null;
			mapper.dispose();
			mapper = null;
		}
	}
}
