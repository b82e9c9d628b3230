package org.mbs.services.cu;

/**
 * A unit of a control type, addressed by its ID.
 */
public interface ControlUnit {
	String getId();

	String getType();

	Object invokeAction(String actionName, Object params) throws Exception;

	Object queryStateVariable(String varName);
}
