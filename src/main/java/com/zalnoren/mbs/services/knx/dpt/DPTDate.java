/*
 * Packs a date into three PDU bytes: day at bits 16..20, month at bits 8..11, year at bits 0..6.
 */
package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 11.001: 000ddddd 0000mmmm 0yyyyyyy; yy 90..99 is 19yy, 0..89 is 20yy.
 */
public class DPTDate extends DPT {
	public DPTDate() {
		super(24);
	}

	public int getDay() {
		return (int) bits(16, 5);
	}

	public void setDay(int day) throws DPTException {
		bits(16, 5, range(day, 1, 31));
	}

	public int getMonth() {
		return (int) bits(8, 4);
	}

	public void setMonth(int month) throws DPTException {
		bits(8, 4, range(month, 1, 12));
	}

	/**
	 * Returns the full year.
	 */
	public int getYear() {
		int year = (int) bits(0, 7);
		// 95 gives 1995 and 24 gives 2024; the two cases cover 1990..2089, the same range setYear
		// takes.
		return year >= 90 ? 1900 + year : 2000 + year;
	}

	public void setYear(int year) throws DPTException {
		// Only the last two digits are stored: 2024 % 100 = 24, which getYear turns back into
		// 2024.
		bits(0, 7, range(year, 1990, 2089) % 100);
	}
}
