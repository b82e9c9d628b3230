package com.zalnoren.mbs.example;

import com.zalnoren.mbs.services.knx.KnxUtil;
import com.zalnoren.mbs.services.knx.cemi.frames.L_Data_cEMI;
import com.zalnoren.mbs.services.knx.dpt.DPT2ByteFloatValue;
import com.zalnoren.mbs.services.knx.dpt.DPTBoolean;
import com.zalnoren.mbs.services.knx.dpt.mapper.DPTMapper;
import com.zalnoren.mbs.services.knx.dpt.mapper.DPTMappingException;
import com.zalnoren.mbs.stubs.ControlUnitAdminStub;
import com.zalnoren.mbs.stubs.KnxLineStub;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarFile;

import org.apache.felix.framework.Felix;
import org.mbs.services.cu.ControlUnit;
import org.mbs.services.cu.spi.ControlUnitFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Does the host's part: starts Felix with EventAdmin, the bundle jar, the KNX line stand-in and the
 * control-unit admin stand-in, then plays a caller of DPTMapper and prints what comes back.
 */
public class DPTMapperExample {
	private static final String BUNDLE = "target/knx-dpt-mapper.jar";
	private static final String EVENT_ADMIN = "target/bundles/org.apache.felix.eventadmin.jar";

	/**
	 * Starts Felix with its storage in storage and EventAdmin; the system bundle exports the OSGi
	 * event API and extraPackages, if any.
	 */
	public static Framework startFelix(String storage, String extraPackages) throws Exception {
		Map config = new HashMap();
		config.put(Constants.FRAMEWORK_STORAGE, storage);
		// Felix empties the storage directory the first time it initializes, so bundles left there
		// by an earlier run are not reloaded.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		// resolve on the calling thread: the resolver's own threads outlive the framework
		config.put("felix.resolver.parallelism", "1");
		// The event API is always exported; extraPackages is appended after a comma only when
		// given, so a null leaves just the event package.
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "org.osgi.service.event;version=1.4.0" +
		  (extraPackages != null ? "," + extraPackages : ""));
		Framework felix = new Felix(config);
		felix.start();
		// EventAdmin is installed and started before startFelix returns, so it is running before
		// the stubs or the bundle exist.
		felix.getBundleContext().installBundle(new File(EVENT_ADMIN).toURI().toString()).start();
		return felix;
	}

	public static void main(String[] args) throws Exception {
		// the system bundle exports what the bundle exports, so that both use the very same classes
		JarFile jar = new JarFile(BUNDLE);
		// Yields null when the jar's manifest has no Export-Package header; startFelix then
		// exports only the event API.
		String exports = jar.getManifest().getMainAttributes().getValue(Constants.EXPORT_PACKAGE);
		jar.close();
		Framework felix = startFelix("target/felix-example", exports);
		BundleContext bc = felix.getBundleContext();

		KnxLineStub line = new KnxLineStub(bc);
		line.register("example.line");
		ControlUnitAdminStub admin = new ControlUnitAdminStub(bc);
		bc.installBundle(new File(BUNDLE).toURI().toString()).start();
		System.out.println("Started the bundle in Felix with EventAdmin, the KNX line and the control-unit admin");

		DPTMapper mapper = (DPTMapper) bc.getService(bc.getServiceReference(DPTMapper.class.getName()));
		// Flags 3 sets bit 0 (read) and bit 1 (write); the temperature below gets 1, read only.
		mapper.map("1/1/1", 3, new DPTBoolean(), "hall light");
		mapper.map("1/1/2", 1, new DPT2ByteFloatValue(), "hall temperature");
		System.out.println("Mapped 1/1/1 to '" + mapper.getInfo("1/1/1") + "' and 1/1/2 to '" + mapper.getInfo("1/1/2") + "'");
		report(admin);
		try {
			// 1.1.1 is the same group as 1/1/1 written with dots, so map throws
			// DPTMappingException instead of adding a second mapping.
			mapper.map("1.1.1", 3, new DPTBoolean(), "hall light again");
		}
		catch (DPTMappingException e) {
			System.out.println("Mapping 1.1.1 again is refused: " + e.getMessage());
		}

		ControlUnit light = unit(bc, DPTBoolean.class, "1/1/1");
		System.out.println("invoke true on the light: " + light.invokeAction("invoke", Boolean.TRUE));
		printLastFrame(line);
		report(admin);

		// toAddress gives 1 << 11 | 1 << 8 | 2 = 2306. As DPT2ByteFloatValue decodes it, 0x0C33
		// has sign 0, exponent 1 and mantissa 1075, so the value is 1075 * 2 / 100 = 21.5.
		line.deviceWrite(KnxUtil.toAddress("1/1/2", '/'), new byte[] {0x0C, 0x33});
		System.out.println("A device writes 0C33 to the temperature");
		// Blocks until the admin hears a change for 1/1/2, so the report below includes the
		// device's write.
		await(admin, "1/1/2 time_diff=");
		report(admin);
		ControlUnit temperature = unit(bc, DPT2ByteFloatValue.class, "1/1/2");
		System.out.println("The temperature's value: " + temperature.queryStateVariable("value"));

		System.out.println("read the light: " + light.invokeAction("read", null));
		printLastFrame(line);
		// The read action only puts a frame on the line; the wait lets the change for 1/1/1 reach
		// the admin before it is reported.
		await(admin, "1/1/1 time_diff=");
		report(admin);

		mapper.unmap("1/1/1");
		System.out.println("Unmapped the light");
		report(admin);

		felix.stop();
		// Waits at most 10000 ms for the framework to stop.
		felix.waitForStop(10000);
		System.out.println("Stopped the framework");
	}

	private static ControlUnit unit(BundleContext bc, Class type, String id) throws Exception {
		// Matches the factory registered with mbs.control.type equal to the DPT class name, and
		// takes the first match.
		String filter = "(mbs.control.type=" + type.getName() + ")";
		ControlUnitFactory factory = (ControlUnitFactory)
		  bc.getService(bc.getServiceReferences(ControlUnitFactory.class.getName(), filter)[0]);
		return factory.getControlUnit(id);
	}

	private static void printLastFrame(KnxLineStub line) {
		L_Data_cEMI[] frames = line.getFrames();
		// Takes the array's last entry. A frame longer than 1 has its data bytes printed in hex;
		// otherwise the low 6 APCI bits are printed as short data.
		L_Data_cEMI frame = frames[frames.length - 1];
		System.out.println("  the line got APCI 0x" + Integer.toHexString(frame.getAPCI()) +
		  " to group " + frame.getDestination() + (frame.getFrameLength() > 1 ?
		  ", data " + KnxUtil.toHex(frame.getDataLong()) : ", short data " + frame.getDataShort()));
	}

	/**
	 * Waits for the line's frame to be posted: the last change posted for it starts with start.
	 */
	private static void await(ControlUnitAdminStub admin, String start) throws InterruptedException {
		// Gives the admin up to 5000 ms; on a timeout the example stops with an exception rather
		// than printing a report without the change.
		if (!admin.waitFor(start, 5000)) {
			throw new IllegalStateException("The admin heard no '" + start + "'");
		}
	}

	private static void report(ControlUnitAdminStub admin) {
		// Clearing after printing makes each report show only what changed since the one before.
		admin.print(System.out);
		admin.clear();
	}
}
