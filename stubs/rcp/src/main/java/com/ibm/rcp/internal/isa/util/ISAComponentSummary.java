// Stand-in for the platform layer's support-assistant summary interface: a component that can
// write a titled summary of its state into a diagnostic report.
package com.ibm.rcp.internal.isa.util;

import java.io.PrintWriter;

public interface ISAComponentSummary {

	public String getTitle();

	public void write(PrintWriter writer);
}
