package org.mbs.services.cu;

/**
 * Hears the state variables of control units change.
 */
public interface StateVariableListener {
	void stateVariableChanged(String controlUnitType, String controlUnitId, String stateVariable, Object value);
}
