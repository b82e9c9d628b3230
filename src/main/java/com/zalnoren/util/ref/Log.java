package com.zalnoren.util.ref;

import org.osgi.framework.BundleContext;

/**
 * A bundle's log. Messages go to the console with their level and the throwable's stack trace
 * while print-on-console is on; debug messages only while debug is on as well.
 */
public class Log {
	private String name;
	private boolean debug;
	/**
	 * Off by default, so nothing prints until setPrintOnConsole(true) is called.
	 */
	private boolean printOnConsole;

	public Log(BundleContext bc) {
		name = bc.getBundle().getSymbolicName();
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean getDebug() {
		return debug;
	}

	public void setPrintOnConsole(boolean printOnConsole) {
		this.printOnConsole = printOnConsole;
	}

	public void debug(String message, Throwable t) {
		// Debug messages need debug on as well as console printing.
		if (debug) {
			print("DEBUG", message, t);
		}
	}

	public void warning(String message, Throwable t) {
		print("WARNING", message, t);
	}

	public void error(String message, Throwable t) {
		print("ERROR", message, t);
	}

	/**
	 * Ends the log: later messages are dropped.
	 */
	public void close() {
		// setPrintOnConsole(true) turns printing back on after close.
		printOnConsole = false;
	}

	/**
	 * Synchronized, so a message and its stack trace are not interleaved with another print call.
	 */
	private synchronized void print(String level, String message, Throwable t) {
		if (printOnConsole) {
			System.out.println("[" + level + "] " + name + ": " + message);
			if (t != null) {
				t.printStackTrace(System.out);
			}
		}
	}
}
