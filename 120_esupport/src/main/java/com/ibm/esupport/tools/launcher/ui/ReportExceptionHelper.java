/*
 * Renders a tool-launch failure as an HTML page and logs the failure. getLaunchFailedString writes
 * a heading with the tool name. It then opens a table whose first cells are the reason prompt and
 * the failure message, lets the subclass add adapter-specific content through adapterDetails, and
 * closes the table. A non-null failure is also logged, with its stack trace, and the page gets a
 * paragraph pointing to the log.
 */
package com.ibm.esupport.tools.launcher.ui;

import com.ibm.esupport.tools.IToolAdapter;
import com.ibm.esupport.tools.launcher.ui.logging.LauncherLogger;
import com.ibm.esupport.tools.launcher.ui.nls.Messages;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.logging.Level;

public abstract class ReportExceptionHelper {
	private final IToolAdapter adapter;
	private final String toolName;

	public ReportExceptionHelper(IToolAdapter adapter, String toolName) {
		this.adapter = adapter;
		this.toolName = toolName;
	}

	protected static final String htmlStart = "<html><head></head><body>";
	protected static final String htmlStartH1 = "<h1>";
	protected static final String htmlEndH1 = "</h1>";
	protected static final String htmlEnd = "</body></html>";

	protected static final String htmlTableStart = "<table><tr><td>";
	protected static final String htmlColumnBreak = "</td><td>";
	protected static final String htmlRowBreak = "</td></tr><tr><td>";
	protected static final String htmlTableEnd = "</td></tr></table>";

	protected static final String htmlDetailsStart = "<p>";
	protected static final String htmlDetailsEnd = "</p>";

	/**
	 * Writes inside the open table after the reason cell; the fragment constants below are
	 * available for extra cells and rows.
	 */
	protected abstract void adapterDetails(PrintWriter p, IToolAdapter a);

	protected String getLaunchFailedString(Throwable failure) {
		CharArrayWriter caw = new CharArrayWriter();
		PrintWriter p = new PrintWriter(caw);
		p.println(htmlStart);
		p.print(htmlStartH1);
		p.print(Messages.bind(Messages.FailedToolLaunch, toolName));
		p.println(htmlEndH1);
		p.println(htmlTableStart);
		p.println(Messages.ReasonPrompt);
		p.println(htmlColumnBreak);
		// A null failure leaves the reason cell empty and, further down, skips logging and the
		// details paragraph.
		p.println(null != failure ? failure.getMessage() : "");
		adapterDetails(p, adapter);
		p.println(htmlTableEnd);
		if (null != failure) {
			LauncherLogger.logger.log(Level.SEVERE, Messages.bind(Messages.FailedToolLaunch, toolName), failure);
			p.println(htmlDetailsStart);
			p.println(Messages.SeeDetailsInLog);
			p.println(htmlDetailsEnd);
		}
		p.println(htmlEnd);
		// Pushes all printed text into the char array before it is read back.
		p.flush();
		return caw.toString();
	}
}
