package org.mbs.services.cu.spi;

import org.mbs.services.cu.ControlUnit;

/**
 * Serves the control units of one type; registered with the property mbs.control.type.
 */
public interface ControlUnitFactory {
	String createControlUnit(String id, Object parameters) throws Exception;

	void destroyControlUnit(String id) throws Exception;

	String[] findControlUnits(String controlUnitName, Object filter) throws Exception;

	String[] getParents(String controlUnitType, String controlUnitId);

	String[] getControlUnits(String parentType, String parentId);

	/**
	 * The admin passes its callback here, and the factory reports unit and state changes through
	 * it.
	 */
	void setControlUnitCallback(CUAdminCallback callback);

	/**
	 * Returns the IDs of the units, or null when there are none.
	 */
	String[] listControlUnits();

	/**
	 * Returns the unit of the ID, or null.
	 */
	ControlUnit getControlUnit(String controlUnitId);

	Object invokeAction(String controlUnitId, String actionName, Object params) throws Exception;

	Object queryStateVariable(String controlUnitId, String varName);
}
