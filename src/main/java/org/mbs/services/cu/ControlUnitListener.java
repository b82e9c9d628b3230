package org.mbs.services.cu;

/**
 * Hears control units come and go: event type 1 added, 2 removed.
 */
public interface ControlUnitListener {
	void controlUnitEvent(int eventType, String controlUnitType, String controlUnitId);
}
