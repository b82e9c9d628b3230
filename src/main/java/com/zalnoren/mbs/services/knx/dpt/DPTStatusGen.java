/*
 * Keeps five status flags in bits 0..4 of one PDU byte. Each setter changes only its own bit, so
 * the top three bits stay as setPDU left them.
 */
package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 21.001: 000 alarmUnAck inAlarm overridden fault outOfService.
 */
public class DPTStatusGen extends DPT {
	public DPTStatusGen() {
		super(8);
	}

	public boolean isOutOfService() {
		return bit(0);
	}

	public void setOutOfService(boolean outOfService) {
		bit(0, outOfService);
	}

	public boolean isFault() {
		return bit(1);
	}

	public void setFault(boolean fault) {
		bit(1, fault);
	}

	public boolean isOverridden() {
		return bit(2);
	}

	public void setOverridden(boolean overridden) {
		bit(2, overridden);
	}

	public boolean isInAlarm() {
		return bit(3);
	}

	public void setInAlarm(boolean inAlarm) {
		bit(3, inAlarm);
	}

	public boolean isAlarmUnAck() {
		return bit(4);
	}

	public void setAlarmUnAck(boolean alarmUnAck) {
		bit(4, alarmUnAck);
	}
}
