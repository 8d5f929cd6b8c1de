package com.cisco.wf.subsystems.outbound;

import java.io.PrintWriter;

/**
 * Interface for components that can check their data structures for
 * unusual state.
 * 
 */
public interface DataStructureMonitor {

	/**
	 * Run analysis on data structure(s), sending any output via the given
	 * PrintWriter.
	 * 
	 * @param out
	 *            destination for output; if no output is required, no write need
	 *            be done.
	 * 
	 */
	void checkData(PrintWriter out);

}
