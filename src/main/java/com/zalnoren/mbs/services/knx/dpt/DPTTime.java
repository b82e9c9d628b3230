/*
 * Packs a weekday and time of day into three PDU bytes: day at bits 21..23, hour at 16..20,
 * minutes at 8..13, seconds at 0..5.
 */
package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 10.001: dddhhhhh 00mmmmmm 00ssssss, day 0 (no day) or 1..7.
 */
public class DPTTime extends DPT {
	public DPTTime() {
		super(24);
	}

	public int getDay() {
		// Day 1 at 13:00 puts 1 << 5 | 13 = 0x2D in the first byte.
		return (int) bits(21, 3);
	}

	public void setDay(int day) throws DPTException {
		bits(21, 3, range(day, 0, 7));
	}

	public int getHour() {
		return (int) bits(16, 5);
	}

	public void setHour(int hour) throws DPTException {
		bits(16, 5, range(hour, 0, 23));
	}

	public int getMinutes() {
		return (int) bits(8, 6);
	}

	public void setMinutes(int minutes) throws DPTException {
		bits(8, 6, range(minutes, 0, 59));
	}

	public int getSeconds() {
		return (int) bits(0, 6);
	}

	public void setSeconds(int seconds) throws DPTException {
		bits(0, 6, range(seconds, 0, 59));
	}
}
