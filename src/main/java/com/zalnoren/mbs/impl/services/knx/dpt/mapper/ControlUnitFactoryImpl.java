/*
 * Drives KNX group addresses as control units. invokeAction turns an action on a unit id into a
 * group read or write sent through the DataLink, or into a property change on a custom DPT. Each
 * unit id resolves through DPTMap to a Mapping that holds the group address, the access flags and
 * one shared DPT instance, which acts as the codec for that address. A write encodes the caller's
 * value into that DPT, sends its PDU, stores the PDU in the mapper's group value cache and posts
 * state variable events. queryStateVariable later decodes the cached PDU back into the same DPT
 * and reads a property from it by reflection, and both paths lock on the DPT instance because they
 * set and read its fields in several steps.
 */
package com.zalnoren.mbs.impl.services.knx.dpt.mapper;

import com.zalnoren.mbs.services.knx.KnxUtil;
import com.zalnoren.mbs.services.knx.cemi.frames.L_Data_cEMI;
import com.zalnoren.mbs.services.knx.dpt.BYTE10;
import com.zalnoren.mbs.services.knx.dpt.BYTE14;
import com.zalnoren.mbs.services.knx.dpt.BYTE3;
import com.zalnoren.mbs.services.knx.dpt.BYTE6;
import com.zalnoren.mbs.services.knx.dpt.BYTE8;
import com.zalnoren.mbs.services.knx.dpt.CustomDPT;
import com.zalnoren.mbs.services.knx.dpt.DPT;
import com.zalnoren.mbs.services.knx.dpt.DPT1BitControlled;
import com.zalnoren.mbs.services.knx.dpt.DPT2ByteFloatValue;
import com.zalnoren.mbs.services.knx.dpt.DPT2ByteSignedValue;
import com.zalnoren.mbs.services.knx.dpt.DPT2ByteUnsignedValue;
import com.zalnoren.mbs.services.knx.dpt.DPT3BitControlled;
import com.zalnoren.mbs.services.knx.dpt.DPT4ByteFloatValue;
import com.zalnoren.mbs.services.knx.dpt.DPT4ByteSignedValue;
import com.zalnoren.mbs.services.knx.dpt.DPT4ByteUnsignedValue;
import com.zalnoren.mbs.services.knx.dpt.DPT8BitEnum;
import com.zalnoren.mbs.services.knx.dpt.DPT8BitSignedValue;
import com.zalnoren.mbs.services.knx.dpt.DPT8BitUnsignedValue;
import com.zalnoren.mbs.services.knx.dpt.DPTAccess;
import com.zalnoren.mbs.services.knx.dpt.DPTBoolean;
import com.zalnoren.mbs.services.knx.dpt.DPTCharacterSet;
import com.zalnoren.mbs.services.knx.dpt.DPTDate;
import com.zalnoren.mbs.services.knx.dpt.DPTDeltaTime;
import com.zalnoren.mbs.services.knx.dpt.DPTException;
import com.zalnoren.mbs.services.knx.dpt.DPTSceneNum;
import com.zalnoren.mbs.services.knx.dpt.DPTStatusGen;
import com.zalnoren.mbs.services.knx.dpt.DPTStatusWithMode;
import com.zalnoren.mbs.services.knx.dpt.DPTString;
import com.zalnoren.mbs.services.knx.dpt.DPTTime;
import com.zalnoren.mbs.services.knx.dpt.DPTTimePeriod;
import com.zalnoren.mbs.services.knx.dpt.UINT1;
import com.zalnoren.mbs.services.knx.dpt.UINT16;
import com.zalnoren.mbs.services.knx.layerApp.MulticastService;
import com.zalnoren.mbs.services.knx.layerData.DataLink;

import java.lang.reflect.Method;

import org.mbs.services.cu.StateVariableListener;

/**
 * Extends the control unit factory base, which supplies assertHasUnit, the controlUnitType used in
 * log messages and events, and the cuAdminCallback that receives state variable events.
 */
class ControlUnitFactoryImpl extends ControlUnitFactoryBase {
    /**
     * Link layer that receives every group read and write frame; the result of its dataRequest
     * becomes the Boolean that invokeAction returns.
     */
    private DataLink eib;
    /**
     * Source of the Mapping for each unit id, and of the log and the group value cache used on the
     * write and query paths.
     */
    private DPTMap mapper;

    /**
     * The type string goes to the base constructor; the link and the map are kept by reference and
     * used on every later call.
     */
    ControlUnitFactoryImpl(String type, DataLink eib, DPTMap mapper) {
        super(type);
        this.eib = eib;
        this.mapper = mapper;
    }

    /**
     * Runs one of four actions on the mapped group address. write and read send raw frames and
     * need the matching flag bit, setProperty changes a custom DPT without touching the bus, and
     * invoke encodes value through the DPT before sending. The method returns Boolean.TRUE or
     * FALSE from dataRequest, or the custom DPT's own result for setProperty. An unknown action,
     * or an action whose access bit is clear, throws IllegalArgumentException.
     */
    public Object invokeAction(String id, String actionName, Object value)
            throws Exception {
        // Rejects ids the base class does not know before the map is consulted; a known id can
        // still lack a mapping and then fails with the exception at the end of this method.
        super.assertHasUnit(id);

        boolean ok = false;
        final Mapping m = this.mapper.getMapping(id);
        if (m != null) {
            // Bit 1 of flags grants writing and bit 0 grants reading, so flags 3 allows both, 2
            // allows only write, 1 allows only read and 0 allows neither.
            final boolean write_access = (0 != (m.flags & 2));
            final boolean read_access = (0 != (m.flags & 1));
            int group = m.groupAddress;

            // In a raw write, value must already be the encoded byte array. It is sent as is, and
            // the DPT, the cache and the listeners are all left untouched.
            if ("write".equals(actionName) && write_access) {
                final L_Data_cEMI cemi = MulticastService
                        .A_GroupValue_Write(group, 1, (byte[]) value, true);
                ok = this.eib.dataRequest(cemi);
            } else if ("read".equals(actionName) && read_access) {
                // A read only asks the bus for the group value; this method does not handle any
                // reply, so the cache is not changed here.
                final L_Data_cEMI cemi = MulticastService
                        .A_GroupValue_Read(group, 1, true);
                ok = this.eib.dataRequest(cemi);
            } else if ("setProperty".equals(actionName)
                    && (m.dpt instanceof CustomDPT)) {
                // value must be an Object array whose first two elements are Strings, passed to
                // the custom DPT as name and value; a shorter array or other element types raise
                // an exception before the DPT changes.
                Object[] params = ((Object[])value);
                Object retVal = ((CustomDPT)m.dpt).setProperty((String)params[0], (String)params[1]);
                // Listeners are told about the new property state even though nothing was sent to
                // the bus, and this path needs no write flag.
                postStateVariableEvents(m);
                return retVal;
            } else if ("invoke".equals(actionName) && write_access) {
                // The DPT object is shared with queryStateVariable, which locks on the same
                // object, so a query cannot decode a cached PDU into it while this write is still
                // setting its fields.
                synchronized (m.dpt) {
                    // invoke changes the mapping's DPT in place and returns that same object, so
                    // the PDU read next reflects the new value.
                    DPT dpt = invoke(m.dpt, value);
                    final byte[] pdu = dpt.getPDU();

                    // The debug check keeps the hex string from being built when debug output is
                    // off.
                    if (mapper.log.getDebug()) {
                        mapper.log.debug("[DPT Map] Writing '"
                                + KnxUtil.toHex(pdu) + "' to group " + group,
                                null);
                    }

                    // If the coding of the value is greater than 6 bits
                    // we can go with normal GroupValue-Write
                    // otherwise SHORT GroupValue-Write will do fine
                    final L_Data_cEMI cemi;
                    // For example, a 1-bit coding is sent in the short form carrying only pdu[0],
                    // while a 16-bit coding takes this branch and sends the whole array.
                    if (dpt.getPDUBitsLength() > 6) {
                        cemi = MulticastService.A_GroupValue_Write(group,
                                1, pdu, true);
                    } else {
                        cemi = MulticastService.A_GroupValue_Write(group,
                                1, pdu[0], true);
                    }

                    ok = this.eib.dataRequest(cemi);
                    // The PDU is cached whether or not dataRequest succeeded, so later queries
                    // decode the value that was sent out, keyed by group address.
                    mapper.groupValueCache.put(group, pdu);

                    // Events are posted while the lock is still held, so listeners read the DPT in
                    // the state that was just written.
                    postStateVariableEvents(m);
                }
            } else {
                // Also reached when the action name is known but its access bit is clear, or when
                // setProperty is asked of a DPT that is not a CustomDPT.
                throw new IllegalArgumentException("Action not supported");
            }
        } else {
            throw new IllegalArgumentException(
                    "There is no mapping defined for address " + id);
        }

        // ok stays false only when dataRequest reported failure, because every other path has
        // already returned or thrown.
        return (ok) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Copies a caller value into the DPT's fields according to its concrete class, taking the
     * first instanceof branch that matches, so if one DPT class extends another the order of these
     * checks decides which setter runs. Scalar types take a Number or a Boolean, composite types
     * take an Object array in a fixed element order, and the BYTE types take a byte array. A value
     * of the wrong shape raises ClassCastException or ArrayIndexOutOfBoundsException, which
     * propagates out of invokeAction.
     */
    private static final DPT invoke(DPT dpt, Object value)
            throws DPTException, IllegalArgumentException {
        if (dpt instanceof DPT1BitControlled) {
            // Element 0 is the control flag and element 1 is the value, and both must be Booleans.
            Object[] v = (Object[]) value;
            ((DPT1BitControlled) dpt).setControl(((Boolean) v[0])
                    .booleanValue());
            ((DPT1BitControlled) dpt).setValue(((Boolean) v[1]).booleanValue());
        } else if (dpt instanceof DPT2ByteFloatValue) {
            ((DPT2ByteFloatValue) dpt).setValue(((Number) value).floatValue());
        } else if (dpt instanceof DPT2ByteSignedValue) {
            ((DPT2ByteSignedValue) dpt).setValue(((Number) value).intValue());
        } else if (dpt instanceof DPT2ByteUnsignedValue) {
            ((DPT2ByteUnsignedValue) dpt).setValue(((Number) value).intValue());
        } else if (dpt instanceof DPT3BitControlled) {
            // Element 0 is the Boolean control flag and element 1 is a Number narrowed with
            // byteValue, so 300 becomes 44.
            Object[] v = (Object[]) value;
            ((DPT3BitControlled) dpt).setControl(((Boolean) v[0])
                    .booleanValue());
            ((DPT3BitControlled) dpt).setValue(((Number) v[1]).byteValue());
        } else if (dpt instanceof DPT4ByteFloatValue) {
            ((DPT4ByteFloatValue) dpt).setValue(((Number) value).floatValue());
        } else if (dpt instanceof DPT4ByteSignedValue) {
            ((DPT4ByteSignedValue) dpt).setValue(((Number) value).intValue());
        } else if (dpt instanceof DPT4ByteUnsignedValue) {
            ((DPT4ByteUnsignedValue) dpt).setValue(((Number) value)
                    .longValue());
        } else if (dpt instanceof DPT8BitSignedValue) {
            ((DPT8BitSignedValue) dpt).setValue(((Number) value).byteValue());
        } else if (dpt instanceof DPT8BitEnum) {
            ((DPT8BitEnum) dpt).setValue(((Number) value).intValue());
        } else if (dpt instanceof DPT8BitUnsignedValue) {
            ((DPT8BitUnsignedValue) dpt).setValue(((Number) value).intValue());
        } else if (dpt instanceof DPTTimePeriod) {
            ((DPTTimePeriod) dpt).setValue(((Number) value).intValue());
        } else if (dpt instanceof DPTDeltaTime) {
            ((DPTDeltaTime) dpt).setValue(((Number) value).intValue());
        } else if (dpt instanceof DPTStatusGen) {
            // Five Booleans in this order: out of service, fault, overridden, in alarm and alarm
            // unacknowledged. The setters run one by one, so if a later element fails its cast,
            // the earlier flags have already been set on the shared DPT.
            Object[] v = (Object[]) value;
            DPTStatusGen status_gen = ((DPTStatusGen) dpt);
            status_gen.setOutOfService(((Boolean) v[0]).booleanValue());
            status_gen.setFault(((Boolean) v[1]).booleanValue());
            status_gen.setOverridden(((Boolean) v[2]).booleanValue());
            status_gen.setInAlarm(((Boolean) v[3]).booleanValue());
            status_gen.setAlarmUnAck(((Boolean) v[4]).booleanValue());
        } else if (dpt instanceof DPTAccess) {
            // Eleven elements: Numbers for d1 to d6 at indexes 0 to 5 and the index at 6, then
            // four Booleans at 7 to 10 for detection error, permission accepted, read direction
            // and encryption.
            Object[] v = (Object[]) value;
            DPTAccess access = ((DPTAccess) dpt);
            access.setD1(((Number) v[0]).intValue());
            access.setD2(((Number) v[1]).intValue());
            access.setD3(((Number) v[2]).intValue());
            access.setD4(((Number) v[3]).intValue());
            access.setD5(((Number) v[4]).intValue());
            access.setD6(((Number) v[5]).intValue());
            access.setIndex(((Number) v[6]).intValue());
            access.setDetectionError(((Boolean) v[7]).booleanValue());
            access.setPermissionAccepted(((Boolean) v[8]).booleanValue());
            access.setReadDirrectionRightToLeft(((Boolean) v[9]).booleanValue());
            access.setAccessInformationEncrypted(((Boolean) v[10])
                    .booleanValue());
        } else if (dpt instanceof DPTBoolean) {
            ((DPTBoolean) dpt).setValue(((Boolean) value).booleanValue());
        } else if (dpt instanceof DPTCharacterSet) {
            ((DPTCharacterSet) dpt).setValue(((Number) value).intValue());
        } else if (dpt instanceof DPTDate) {
            // Numbers for day, month and year at indexes 0, 1 and 2; intValue drops fractions, so
            // 12.9 gives day 12.
            Object[] v = (Object[]) value;
            DPTDate date = ((DPTDate) dpt);
            date.setDay(((Number) v[0]).intValue());
            date.setMonth(((Number) v[1]).intValue());
            date.setYear(((Number) v[2]).intValue());
        } else if (dpt instanceof DPTStatusWithMode) {
            // Booleans a to e at indexes 0 to 4, then the mode as a Number at index 5.
            Object[] v = (Object[]) value;
            DPTStatusWithMode status_mode = ((DPTStatusWithMode) dpt);
            status_mode.setA(((Boolean) v[0]).booleanValue());
            status_mode.setB(((Boolean) v[1]).booleanValue());
            status_mode.setC(((Boolean) v[2]).booleanValue());
            status_mode.setD(((Boolean) v[3]).booleanValue());
            status_mode.setE(((Boolean) v[4]).booleanValue());
            status_mode.setMode(((Number) v[5]).intValue());
        } else if (dpt instanceof DPTString) {
            ((DPTString) dpt).setValue(value.toString());
        } else if (dpt instanceof DPTTime) {
            // Numbers for day, hour, minutes and seconds at indexes 0 to 3, each narrowed with
            // intValue.
            Object[] v = (Object[]) value;
            DPTTime time = (DPTTime) dpt;
            time.setDay(((Number) v[0]).intValue());
            time.setHour(((Number) v[1]).intValue());
            time.setMinutes(((Number) v[2]).intValue());
            time.setSeconds(((Number) v[3]).intValue());
        } else if (dpt instanceof CustomDPT) {
            // custom DPTs are left unchanged
        } else if (dpt instanceof UINT1) {
            ((UINT1) dpt).setValue(((Number) value).intValue());
        } else if (dpt instanceof UINT16) {
            ((UINT16) dpt).setValue(((Number) value).intValue());
        } else if (dpt instanceof BYTE3) {
            ((BYTE3) dpt).setValue((byte[]) value);
        } else if (dpt instanceof BYTE6) {
            ((BYTE6) dpt).setValue((byte[]) value);
        } else if (dpt instanceof BYTE8) {
            ((BYTE8) dpt).setValue((byte[]) value);
        } else if (dpt instanceof BYTE10) {
            ((BYTE10) dpt).setValue((byte[]) value);
        } else if (dpt instanceof BYTE14) {
            ((BYTE14) dpt).setValue((byte[]) value);
        } else if (dpt instanceof DPTSceneNum) {
            ((DPTSceneNum) dpt).setValue(((Number) value).intValue());
        } else {
            // Reached for any DPT class that none of the branches above matches, and no field has
            // been changed at that point.
            throw new IllegalArgumentException("Unsupported DPT type!");
        }

        return dpt;
    }

    /**
     * Public method specific to the ControlUnitFactory
     */
    public Object queryStateVariable(String id, String varName) {
        // Answers five metadata names straight from the Mapping. Any other name is read from the
        // mapping's DPT after the cached group value has been decoded into it. When that read
        // fails, the method logs a warning and returns null.
        super.assertHasUnit(id);
        Object value = null;

        final Mapping m = this.mapper.getMapping(id);
        if (m != null) {
            final int group = m.groupAddress;

            // These names never touch the DPT or the cache, so they can be answered before any
            // value has been written or read.
            if ("address".equals(varName)) {
                value = m._groupAddress;
            } else if ("info".equals(varName)) {
                value = m.info;
            } else if ("DPT_Type".equals(varName)) {
                value = m.type;
            } else if ("time_stamp".equals(varName)) {
                value = m.timestamp;
            } else if ("time_diff".equals(varName)) {
                value = m.timediff;
            } else {
                // The cache is keyed by group address, and invokeAction fills it after each invoke
                // write.
                final byte[] pdu = (byte[]) this.mapper.groupValueCache
                        .get(group);
                // Decoding and reading happen under the same lock as the encoding in invokeAction,
                // so the property comes from one consistent PDU.
                synchronized (m.dpt) {
                    try {
                        // With no cached PDU, the DPT keeps whatever it last held, such as a value
                        // set by an earlier invoke, so the answer may be stale.
                        if (pdu != null) {
                            m.dpt.setPDU(pdu);
                        } else {
                            if (this.mapper.log.getDebug()) {
                                this.mapper.log
                                        .debug(
                                                "[DPT Map] Cannot retrieve group value for address "
                                                        + id
                                                        + ". The state variables might not be accurate. Please 'READ' the group value first.",
                                                null);
                            }
                        }
                        // Names map to getters by reflection: "value" calls getValue, "d1" calls
                        // getD1, and "PDU" calls getPDU because its first letter is already upper
                        // case.
                        value = getProperty(m.dpt, varName);
                    } catch (Throwable t) {
                        // Any failure, including an unknown name rejected by getProperty or an
                        // error from setPDU, is logged here and leaves value null.
                        this.mapper.log.warning("[DPT Map] Error retrieving value of state variable '"
                                + varName
                                + "' for CU with ID '"
                                + id
                                + "' and type '" + super.controlUnitType + "'",
                                null);
                    }
                }

                // A null here means either the read failed or the getter itself returned null; in
                // both cases the caller receives null along with this warning.
                if (value == null) {
                    this.mapper.log.warning("[DPT Map] Cannot retrieve value of state variable '"
                            + varName
                            + "' for CU with ID '"
                            + id
                            + "' and type '" + super.controlUnitType + "'",
                            null);
                }
            }
        } else {
            throw new IllegalArgumentException(
                    "There is no mapping defined for address " + id);
        }

        return value;
    }

    /**
     * Private helper method to make use of introspection to obtain a specified
     * state variable from the actual DPT type of the Mappings
     */
    private static final Object getProperty(DPT dpt, String varName) {
        // Finds a public no-argument getter named "get" plus the capitalized name, falls back to
        // "is" plus that name, and calls it on the DPT. For "outOfService", it tries
        // getOutOfService and then isOutOfService. When neither getter exists, the method throws
        // IllegalArgumentException, while an exception thrown by the getter itself is swallowed
        // and yields null.
        final Class dpt_type = dpt.getClass();
        final String prop_name = capitalize(varName);
        final String get_method_name = "get" + prop_name;
        final String is_method_name = "is" + prop_name;

        Method getter = getMethod(dpt_type, get_method_name);
        if (getter == null) {
            getter = getMethod(dpt_type, is_method_name);
        }

        if (getter == null) {
            throw new IllegalArgumentException(
                    "Cannot find State Variable named " + prop_name);
        }

        Object value = null;
        try {
            // A null argument array is treated as no arguments, and any exception from the getter,
            // including one wrapped in InvocationTargetException, leaves value null.
            value = getter.invoke(dpt, null);
        } catch (Throwable t) {
        }

        return value;
    }

    /**
     * Looks up a public method, declared or inherited, that takes no parameters; a null parameter
     * array counts as empty, and a missing method or any lookup error yields null rather than an
     * exception.
     */
    private static final Method getMethod(Class type, String name) {
        Method method = null;
        try {
            method = type.getMethod(name, null);
        } catch (Throwable t) {
        }
        return method;
    }

    /**
     * Upper-cases only the first character, so "index" becomes "Index"; an empty string, or one
     * that already starts upper case, is returned unchanged, so "PDU" stays "PDU".
     */
    private static final String capitalize(String str) {
        final int len = str.length();
        if (len == 0) {
            return str;
        }

        final char c = str.charAt(0);
        if (Character.isUpperCase(c)) {
            return str;
        }

        StringBuffer buff = new StringBuffer(len);
        buff.append(Character.toUpperCase(c));
        buff.append(str.substring(1));
        return buff.toString();
    }

    /**
     * Posts state variable events for the properties of the mapping's DPT,
     * followed by its PDU, time stamp and time difference
     */
    void postStateVariableEvents(final Mapping m) {
        // Without a callback nothing is posted, and this warning is logged on each such call.
        if (super.cuAdminCallback == null) {
            this.mapper.log.warning("[DPT Map] No CU Admin Callback, skipping state variable events", null);
            return;
        }

        // Each event carries controlUnitType, the unit id, the variable name and a value, and each
        // cast assumes the callback implements StateVariableListener.
        String svName;
        // Events use the mapping's own address field as the unit id.
        String id = m.address;
        DPT dpt = m.dpt;
        // The branches follow the same first-match rule as invoke, so their order matters if DPT
        // classes extend one another; an unmatched class throws before the shared PDU and time
        // events are posted.
        if (dpt instanceof DPT1BitControlled) {
            // Boolean getters are posted as Boolean.TRUE or Boolean.FALSE, and control follows
            // value.
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, ((DPT1BitControlled) dpt).getValue() ? Boolean.TRUE
                            : Boolean.FALSE);

            svName = "control";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName,
                    ((DPT1BitControlled) dpt).getControl() ? Boolean.TRUE
                            : Boolean.FALSE);
        } else if (dpt instanceof DPT2ByteFloatValue) {
            // Numeric values are wrapped in the boxed type that matches their getter before
            // posting.
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Float(((DPT2ByteFloatValue) dpt).getValue()));
        } else if (dpt instanceof DPT2ByteSignedValue) {
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(((DPT2ByteSignedValue) dpt).getValue()));
        } else if (dpt instanceof DPT2ByteUnsignedValue) {
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName,
                    new Integer(((DPT2ByteUnsignedValue) dpt).getValue()));
        } else if (dpt instanceof DPT3BitControlled) {
            // For the 3-bit type, control is posted first and the step value follows as a Byte.
            svName = "control";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName,
                    ((DPT3BitControlled) dpt).getControl() ? Boolean.TRUE
                            : Boolean.FALSE);

            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Byte(((DPT3BitControlled) dpt).getValue()));
        } else if (dpt instanceof DPT4ByteFloatValue) {
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Float(((DPT4ByteFloatValue) dpt).getValue()));
        } else if (dpt instanceof DPT4ByteSignedValue) {
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(((DPT4ByteSignedValue) dpt).getValue()));
        } else if (dpt instanceof DPT4ByteUnsignedValue) {
            // Wrapped in a Long, the same width that invoke passes to setValue.
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName,
                    new Long(((DPT4ByteUnsignedValue) dpt).getValue()));
        } else if (dpt instanceof DPT8BitSignedValue) {
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Byte(((DPT8BitSignedValue) dpt).getValue()));
        } else if (dpt instanceof DPT8BitEnum) {
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(((DPT8BitEnum) dpt).getValue()));
        } else if (dpt instanceof DPTTimePeriod) {
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(((DPTTimePeriod) dpt).getValue()));
        } else if (dpt instanceof DPTDeltaTime) {
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(((DPTDeltaTime) dpt).getValue()));
        } else if (dpt instanceof DPT8BitUnsignedValue) {
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback)
                    .stateVariableChanged(super.controlUnitType, id, svName,
                            new Integer(((DPT8BitUnsignedValue) dpt)
                                    .getValue()));
        } else if (dpt instanceof DPTStatusGen) {
            DPTStatusGen status_gen = ((DPTStatusGen) dpt);
            // For this status DPT, the out-of-service flag is the one posted here.
            svName = "outOfService";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, status_gen.isOutOfService() ? Boolean.TRUE : Boolean.FALSE);
        } else if (dpt instanceof DPTAccess) {
            DPTAccess access = ((DPTAccess) dpt);
            // Posted in the same order that invoke reads them from its array: d1 to d6, index,
            // then the four flags.
            svName = "d1";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(access.getD1()));
            svName = "d2";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(access.getD2()));
            svName = "d3";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(access.getD3()));
            svName = "d4";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(access.getD4()));
            svName = "d5";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(access.getD5()));
            svName = "d6";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(access.getD6()));
            svName = "index";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(access.getIndex()));
            svName = "detectionError";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName,
                    access.isDetectionError() ? Boolean.TRUE : Boolean.FALSE);
            svName = "permissionAccepted";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName,
                    access.isPermissionAccepted() ? Boolean.TRUE : Boolean.FALSE);
            // The variable name keeps the getter's spelling, so querying it by name reaches
            // isReadDirrectionRightToLeft.
            svName = "readDirrectionRightToLeft";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName,
                    access.isReadDirrectionRightToLeft() ? Boolean.TRUE : Boolean.FALSE);
            svName = "accessInformationEncrypted";
            ((StateVariableListener) super.cuAdminCallback)
                    .stateVariableChanged(super.controlUnitType, id, svName,
                            access.isAccessInformationEncrypted() ? Boolean.TRUE
                                    : Boolean.FALSE);
        } else if (dpt instanceof DPTBoolean) {
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, ((DPTBoolean) dpt).getValue() ? Boolean.TRUE
                            : Boolean.FALSE);
        } else if (dpt instanceof DPTCharacterSet) {
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName,
                    new Integer(((DPTCharacterSet) dpt).getValue()));
        } else if (dpt instanceof DPTDate) {
            // Date fields go out as three separate variables, in day, month, year order.
            svName = "day";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(((DPTDate) dpt).getDay()));
            svName = "month";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(((DPTDate) dpt).getMonth()));
            svName = "year";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(((DPTDate) dpt).getYear()));
        } else if (dpt instanceof DPTSceneNum) {
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(((DPTSceneNum) dpt).getValue()));
        } else if (dpt instanceof DPTStatusWithMode) {
            // Each of a to e is posted as its own Boolean variable, followed by mode as an
            // Integer.
            svName = "a";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName,
                    ((DPTStatusWithMode) dpt).getA() ? Boolean.TRUE
                            : Boolean.FALSE);
            svName = "b";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName,
                    ((DPTStatusWithMode) dpt).getB() ? Boolean.TRUE
                            : Boolean.FALSE);
            svName = "c";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName,
                    ((DPTStatusWithMode) dpt).getC() ? Boolean.TRUE
                            : Boolean.FALSE);
            svName = "d";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName,
                    ((DPTStatusWithMode) dpt).getD() ? Boolean.TRUE
                            : Boolean.FALSE);
            svName = "e";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName,
                    ((DPTStatusWithMode) dpt).getE() ? Boolean.TRUE
                            : Boolean.FALSE);
            svName = "mode";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(((DPTStatusWithMode) dpt).getMode()));
        } else if (dpt instanceof DPTString) {
            // The string is posted as getValue returns it, with no boxing needed.
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, ((DPTString) dpt).getValue());
        } else if (dpt instanceof DPTTime) {
            // Time fields go out as four separate Integer variables, starting with the day.
            svName = "day";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(((DPTTime) dpt).getDay()));
            svName = "hour";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(((DPTTime) dpt).getHour()));
            svName = "minutes";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(((DPTTime) dpt).getMinutes()));
            svName = "seconds";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(((DPTTime) dpt).getSeconds()));
        } else if (dpt instanceof CustomDPT) {
            // custom DPTs post no value events of their own
        } else if (dpt instanceof UINT1) {
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(((UINT1) dpt).getValue()));
        } else if (dpt instanceof UINT16) {
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, new Integer(((UINT16) dpt).getValue()));
        } else if (dpt instanceof BYTE3) {
            // The BYTE types post their getValue result directly as the value.
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, ((BYTE3) dpt).getValue());
        } else if (dpt instanceof BYTE6) {
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, ((BYTE6) dpt).getValue());
        } else if (dpt instanceof BYTE8) {
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, ((BYTE8) dpt).getValue());
        } else if (dpt instanceof BYTE10) {
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, ((BYTE10) dpt).getValue());
        } else if (dpt instanceof BYTE14) {
            svName = "value";
            ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                    svName, ((BYTE14) dpt).getValue());
        } else {
            throw new IllegalArgumentException("Unsupported DPT type!");
        }

        // Every supported DPT, including custom ones, ends with its current PDU, followed by the
        // mapping's time stamp and time difference.
        svName = "PDU";
        ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                svName, dpt.getPDU());

        svName = "time_stamp";
        ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                svName, m.timestamp);

        // The time difference is posted last, after the time stamp.
        svName = "time_diff";
        ((StateVariableListener) super.cuAdminCallback).stateVariableChanged(super.controlUnitType, id,
                svName, m.timediff);
    }
}
