/*
 * Maps KNX group addresses to DPT decoders and keeps their values current from bus frames. map and
 * unmap maintain two indexes, one from the string address to its Mapping and one from the numeric
 * address to the string, plus one ControlUnitFactoryImpl per DPT class, which exists as long as
 * the class has at least one mapping. handleEvent takes group-value write and response frames from
 * the Event Admin, caches the raw payload, feeds it to the mapped DPT and has the factory post
 * state-variable events. dispose unregisters every factory and drops all state, after which
 * handleEvent ignores events. map, unmap, handleEvent and dispose synchronize on this instance.
 */
package com.zalnoren.mbs.impl.services.knx.dpt.mapper;

import com.zalnoren.mbs.services.knx.KnxUtil;
import com.zalnoren.mbs.services.knx.cemi.frames.L_Data_cEMI;
import com.zalnoren.mbs.services.knx.dpt.DPT;
import com.zalnoren.mbs.services.knx.dpt.DPTException;
import com.zalnoren.mbs.services.knx.dpt.mapper.DPTMapper;
import com.zalnoren.mbs.services.knx.dpt.mapper.DPTMappingException;
import com.zalnoren.mbs.services.knx.layerData.DataLink;
import com.zalnoren.util.hash.HashIntObjNS;
import com.zalnoren.util.ref.Log;

import java.util.Enumeration;
import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;

public class DPTMap
	implements DPTMapper, EventHandler {
	/**
	 * Timestamp value used when an event lacks a Long property.
	 */
	private static final Long ZERO = new Long(0);

	// --------------------------------------------------------------------------------

	private Hashtable mappings;
	/**
	 * Numeric group address mapped to its string form; it lets frames, which carry numeric
	 * destinations, find their Mapping, and it rejects two spellings of the same address.
	 */
	private HashIntObjNS eib2Address;
	/**
	 * DPT class name mapped to the factory that publishes control units of that type.
	 */
	private Hashtable factories;
	/**
	 * Last raw payload received for each numeric group address, stored whether or not decoding
	 * succeeds.
	 */
	HashIntObjNS groupValueCache;
	DataLink eib;
	BundleContext context;
	final Log log;

	// --------------------------------------------------------------------------------

	DPTMap(DataLink eib, BundleContext context, Log log) {
		this.eib = eib;
		this.context = context;
		this.log = log;
		mappings = new Hashtable(5);
		factories = new Hashtable(5);
		eib2Address = new HashIntObjNS(5);
		groupValueCache = new HashIntObjNS(5);
	}

	// --------------------------------------------------------------------------------

	synchronized void dispose() {
		// Factories are unregistered before the indexes are cleared so that no published control
		// unit outlives its mapping.
		Enumeration vals = factories.elements();

		while (vals.hasMoreElements()) {
			((ControlUnitFactoryImpl) vals.nextElement()).unregister();
		}
		factories.clear();
		factories = null;

		mappings.clear();
		groupValueCache.removeAll();
		eib2Address.removeAll();
		mappings = null;
		eib2Address = null;
		groupValueCache = null;
		eib = null;
		context = null;
	}

	// --------------------------------------------------------------------------------

	public int getFlags(String groupAddr) {
		Mapping m = getMapping(groupAddr);
		// An unmapped address reports 0 flags; the other two getters answer null.
		return m != null ? m.flags : 0;
	}

	// --------------------------------------------------------------------------------

	public DPT getFunction(String groupAddr) {
		Mapping m = getMapping(groupAddr);
		return m != null ? m.dpt : null;
	}

	// --------------------------------------------------------------------------------

	public String getInfo(String groupAddr) {
		Mapping m = getMapping(groupAddr);
		return m != null ? m.info : null;
	}

	// --------------------------------------------------------------------------------

	public synchronized void map(String groupAddr, int flags,
	                             DPT function, String info) throws DPTMappingException {
		// The Mapping constructor below throws NullPointerException for a null address or DPT.
		if (getMapping(groupAddr) != null) {
			throw new DPTMappingException(
			  "This address is already mapped. Please use unmap method first");
		}
		Mapping m = new Mapping(groupAddr, flags, function, info);
		// Catches the same numeric address written in another form, such as "1/2/3" already mapped
		// and "1.2.3" now requested.
		String addr2 = (String) eib2Address.get(m.groupAddress);

		if (addr2 != null) {
			throw new DPTMappingException(
			  "This address is already mapped as " + addr2 +
			    ". Please use unmap method first");
		}
		// Both indexes are always updated together, and unmap removes from both.
		mappings.put(groupAddr, m);
		eib2Address.put(m.groupAddress, groupAddr);

		String controlType = m.type;
		ControlUnitFactoryImpl factory =
		  (ControlUnitFactoryImpl) factories.get(controlType);

		// The first mapping of a DPT class creates and publishes the factory for that type.
		if (factory == null) {
			if (log.getDebug()) {
				log.debug("[DPT Map] Creating CU Factory for " + controlType, null);
			}
			factory = new ControlUnitFactoryImpl(controlType, eib, this);
			factory.register(context);
			factories.put(controlType, factory);
		}
		factory.addGroup(groupAddr);
	}

	// --------------------------------------------------------------------------------

	public synchronized void unmap(String groupAddr) {
		// Unmapping an unknown address does nothing.
		Mapping m = (Mapping) mappings.remove(groupAddr);

		if (m != null) {
			eib2Address.remove(m.groupAddress);
		}
		if (m != null) {
			String controlType = m.type;
			ControlUnitFactoryImpl factory =
			  (ControlUnitFactoryImpl) factories.get(controlType);

			if (factory != null) {
				// removeGroup returns true once no groups are left, so the factory is withdrawn
				// and the next mapping of that type creates a fresh one.
				if (factory.removeGroup(groupAddr)) {
					factory.unregister();
					factories.remove(controlType);

					if (log.getDebug()) {
						log.debug("[DPT Map] Removing CU Factory for " + controlType, null);
					}
				}
			}
		}
	}

	// --------------------------------------------------------------------------------

	public synchronized void handleEvent(Event ev) {
		// dispose sets mappings to null, so events delivered after teardown are dropped here.
		if (mappings == null) // already disposed
			return;

		if ("com/zalnoren/mbs/services/knx/layerData/FrameEvent".equals(ev.getTopic())) {
			Object o = ev.getProperty("frame"); //L_Data_cEMI

			if (o instanceof L_Data_cEMI) {
				L_Data_cEMI frame = (L_Data_cEMI) o;
				// Only the two APCI values below are handled; any other value leaves the cache and
				// DPT untouched.
				int apci = frame.getAPCI();

				switch (apci) {
					case 64:  // group value response
					case 128: { // group value write
						int groupAddr = frame.getDestination();
						Mapping m = getMapping(groupAddr);

						if (m != null) {
							// A length above 1 uses the long data array; otherwise the short data
							// is masked into one byte, for example short data 0x01 becomes the PDU
							// {0x01}.
							int dataLen = frame.getFrameLength();

							byte[] pdu = dataLen > 1 ? frame.getDataLong() :
							  new byte[]{(byte) (frame.getDataShort() & 0xFF)};
							// The raw value is cached before decoding, so it is kept even if
							// setPDU throws.
							groupValueCache.put(groupAddr, pdu);

							String controlType = m.type;
							ControlUnitFactoryImpl factory =
							  (ControlUnitFactoryImpl) factories.get(controlType);
							Object o2 = ev.getProperty("timestamp");
							// A missing or non-Long property falls back to ZERO.
							Long timestamp = o2 != null && o2 instanceof Long ?
							  (Long) o2 : ZERO;
							o2 = ev.getProperty("last_frame");
							Long timediff = o2 != null && o2 instanceof Long ?
							  (Long) o2 : ZERO;

							// Locking the DPT keeps the decoded value, the timestamps and the
							// posted events consistent against other code that locks the same DPT.
							synchronized (m.dpt) {
								try {
									m.dpt.setPDU(pdu);
									m.timestamp = timestamp;
									m.timediff = timediff;
									factory.postStateVariableEvents(m);
								}
								catch (DPTException ex) {
									log.error("[DPT Map] Unable to update values for address " +
									  groupAddr, ex);
								}
							}
							if (log.getDebug()) {
								log.debug(
									"[DPT Map] Received '" + KnxUtil.toHex(pdu) +
									  "' for address " + groupAddr, null);
							}
						}
						break;
					}
				} //switch
			}
		}
	}

	// --------------------------------------------------------------------------------

	final Mapping getMapping(String groupAddr) {
		return (Mapping) mappings.get(groupAddr);
	}

	// --------------------------------------------------------------------------------

	final Mapping getMapping(int groupAddr) {
		// Two-step lookup from numeric address to string to Mapping; null when the address is
		// unmapped.
		String addr = (String) eib2Address.get(groupAddr);
		return addr != null ? getMapping(addr) : null;
	}
}
