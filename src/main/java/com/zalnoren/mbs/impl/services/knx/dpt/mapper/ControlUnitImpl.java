/*
 * Immutable handle for one control unit that passes its own ID, the group address string, to the
 * factory for every action and state query, so it holds no state of its own beyond the ID, the
 * type and the factory.
 */
package com.zalnoren.mbs.impl.services.knx.dpt.mapper;

import org.mbs.services.cu.ControlUnit;

final class ControlUnitImpl implements ControlUnit {
	// --------------------------------------------------------------------------------

	private final String id;
	private final String type;
	/**
	 * Owner of the unit; the handle stays usable only as long as the factory can still resolve
	 * this ID.
	 */
	private final ControlUnitFactoryBase factory;

	// --------------------------------------------------------------------------------

	ControlUnitImpl(String id, String type, ControlUnitFactoryBase factory) {
		this.id = id;
		this.type = type;
		this.factory = factory;
	}

	// --------------------------------------------------------------------------------

	public final String getId() {
		return id;
	}

	// --------------------------------------------------------------------------------

	public final String getType() {
		return type;
	}

	// --------------------------------------------------------------------------------

	public final Object invokeAction(String actionName,
	                                 Object params) throws Exception {
		// The factory decides how the action is performed, including what happens for an ID that
		// no longer exists.
		return factory.invokeAction(id, actionName, params);
	}

	// --------------------------------------------------------------------------------

	public final Object queryStateVariable(String varName) {
		return factory.queryStateVariable(id, varName);
	}
}
