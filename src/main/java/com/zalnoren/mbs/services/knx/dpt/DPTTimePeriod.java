package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 7.002 to 7.007: a time period, coded as a 16-bit unsigned value.
 */
public class DPTTimePeriod extends DPT2ByteUnsignedValue {
}
