/*
 * Provides the shared bookkeeping for control-unit factories that expose KNX group addresses as
 * control units of a single type. The set of unit IDs (group address strings) grows through
 * addGroup and shrinks through removeGroup, and each change is reported to the admin callback when
 * one is set. getControlUnit hands out ControlUnitImpl handles that route actions and state
 * queries back to the abstract invokeAction and queryStateVariable. register and unregister
 * publish the factory as a ControlUnitFactory service tagged with its control type. Creating,
 * destroying and searching for units through the admin interface is rejected.
 */
package com.zalnoren.mbs.impl.services.knx.dpt.mapper;

import java.util.Hashtable;
import java.util.Vector;

import org.mbs.services.cu.ControlUnit;
import org.mbs.services.cu.ControlUnitListener;
import org.mbs.services.cu.spi.CUAdminCallback;
import org.mbs.services.cu.spi.ControlUnitFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

abstract class ControlUnitFactoryBase implements ControlUnitFactory {
	// --------------------------------------------------------------------------------

	protected CUAdminCallback cuAdminCallback;
	protected final String controlUnitType;
	/**
	 * IDs of the existing units, created lazily by the first addGroup, so null means no unit was
	 * ever added.
	 */
	private Vector controlUnitList;
	/**
	 * Non-null only while the factory is published, which makes register and unregister safe to
	 * call repeatedly.
	 */
	private ServiceRegistration factoryReg;

	// --------------------------------------------------------------------------------

	ControlUnitFactoryBase(String controlUnitType) {
	  this.controlUnitType = controlUnitType;
	}

	// --------------------------------------------------------------------------------

	public String createControlUnit(String id, Object parameters) throws Exception {
		// Units appear and disappear only through addGroup and removeGroup, so the admin-facing
		// create, destroy and find calls all throw.
		throw new RuntimeException("Method not supported");
	}

	// --------------------------------------------------------------------------------

	public void destroyControlUnit(String id) throws Exception {
		throw new RuntimeException("Method not supported");
	}

	// --------------------------------------------------------------------------------

	public String[] findControlUnits(String controlUnitName, Object filter) throws Exception {
		throw new RuntimeException("Method not supported");
	}

	// --------------------------------------------------------------------------------

	public String[] getParents(String controlUnitType, String controlUnitId) {
		// There is no unit hierarchy, so both lookups answer null.
		return null;
	}

	// --------------------------------------------------------------------------------

	public String[] getControlUnits(String parentType, String parentId) {
		return null;
	}

	// --------------------------------------------------------------------------------

	public void setControlUnitCallback(CUAdminCallback callback) {
		this.cuAdminCallback = callback;
	}

	// --------------------------------------------------------------------------------

	public String[] listControlUnits() {
		// Returns null, not an empty array, when there are no units.
		String[] keys = null;

		if (controlUnitList != null && controlUnitList.size() != 0) {
			keys = new String[controlUnitList.size()];
			// copyInto fills a fresh array, so the caller gets a snapshot that later adds and
			// removes do not change.
			controlUnitList.copyInto(keys);
		}
		return keys;
	}

	// --------------------------------------------------------------------------------

	public ControlUnit getControlUnit(String controlUnitId) {
		// Each call builds a new handle, so two calls for the same ID return distinct objects; an
		// unknown ID yields null.
		ControlUnitImpl cu = null;

		if (controlUnitList != null && controlUnitList.contains(controlUnitId)) {
			cu = new ControlUnitImpl(controlUnitId, controlUnitType, this);
		}
		return cu;
	}

	// --------------------------------------------------------------------------------

	protected final void assertHasUnit(String controlUnitId) {
		// Also throws when the list was never created, that is, when no unit has ever been added.
		if (controlUnitList == null || !controlUnitList.contains(controlUnitId)) {
			throw new IllegalArgumentException("The control unit with ID '" + controlUnitId + "' doesn't exist!");
		}
	}

	// --------------------------------------------------------------------------------

	void addGroup(String controlUnitId) {
		if (controlUnitList == null)
			controlUnitList = new Vector(5);

		// A duplicate ID is ignored and produces no event.
		if (!controlUnitList.contains(controlUnitId)) {
			controlUnitList.addElement(controlUnitId);

			// The callback is cast to ControlUnitListener, so a callback that does not implement
			// that interface fails here with ClassCastException.
			if (cuAdminCallback != null) {
				// 1: control unit added
				((ControlUnitListener) cuAdminCallback).controlUnitEvent(1, controlUnitType, controlUnitId);
			}
		}
	}

	// --------------------------------------------------------------------------------

	boolean removeGroup(String controlUnitId) {
		// Returns true when no units remain, including when none were ever added; DPTMap uses true
		// to unregister and discard the factory.
		boolean empty = true;

		if (controlUnitList != null) {
			controlUnitList.removeElement(controlUnitId);
			empty = controlUnitList.isEmpty();

			if (cuAdminCallback != null) {
				// 2: control unit removed
				((ControlUnitListener) cuAdminCallback).controlUnitEvent(2, controlUnitType, controlUnitId);
			}
		}
		return empty;
	}

	// --------------------------------------------------------------------------------

	synchronized void register(BundleContext bc) {
		// Repeated calls while registered do nothing.
		if (factoryReg == null) {
			Hashtable dict = new Hashtable(2);
			// The property lets consumers pick the factory by control type, which DPTMap takes
			// from Mapping.type, the DPT class name.
			dict.put("mbs.control.type", controlUnitType);
			factoryReg = bc.registerService(ControlUnitFactory.class.getName(), this, dict);
		}
	}

	// --------------------------------------------------------------------------------

	synchronized void unregister() {
		if (factoryReg != null) {
			factoryReg.unregister();
			factoryReg = null;
		}
	}

	// --------------------------------------------------------------------------------

	public abstract Object invokeAction(String gaddr, String actionName, Object params) throws Exception;
	/**
	 * Subclass hooks; gaddr receives the control unit ID, which is the group address string.
	 */
	public abstract Object queryStateVariable(String gaddr, String sVarName);
}
