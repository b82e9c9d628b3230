package org.mbs.services.cu.spi;

/**
 * The control-unit admin's callback, which factories tell of their changes. It implements
 * ControlUnitListener and StateVariableListener as well.
 */
public interface CUAdminCallback {
}
