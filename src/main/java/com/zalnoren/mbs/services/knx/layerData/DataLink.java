package com.zalnoren.mbs.services.knx.layerData;

import com.zalnoren.mbs.services.knx.cemi.frames.L_Data_cEMI;

/**
 * A link to the KNX bus. The frames it receives are published as events of topic
 * com/zalnoren/mbs/services/knx/layerData/FrameEvent with the properties frame (L_Data_cEMI),
 * timestamp (Long, ms) and last_frame (Long, ms since the frame before).
 */
public interface DataLink {
	/**
	 * Puts the frame on the bus; returns true when the link took it.
	 */
	boolean dataRequest(L_Data_cEMI frame);
}
