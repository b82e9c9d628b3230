package com.zalnoren.mbs.services.knx.dpt;

/**
 * DPT 8.002 to 8.007: a time lag, coded as a 16-bit signed value.
 */
public class DPTDeltaTime extends DPT2ByteSignedValue {
}
