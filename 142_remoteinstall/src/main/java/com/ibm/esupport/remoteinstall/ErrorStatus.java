/*
 * Extends an Eclipse Status with a creation timestamp, a suggested solution and an agent name, all
 * fixed when the object is built. Either constructor captures the current time, and getMessage and
 * toString fold the solution into the text the base class produces.
 */
package com.ibm.esupport.remoteinstall;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * ErrorStatus
 */
public class ErrorStatus extends Status {

	private final String time;
	private final Date date;
	private final String solution;
	private final String agentName;

	/**
	 * @param agentName
	 * @param severity
	 * @param pluginId
	 * @param code
	 * @param message
	 * @param solution
	 * @param exception
	 */
	public ErrorStatus(String agentName, int severity, String pluginId, int code, String message, String solution, Throwable exception) {

		super(severity, pluginId, code, message, exception);
		long currently = System.currentTimeMillis();
		this.date = new Date(currently);
		// The time string uses the FULL time style in the JVM default locale, so its wording
		// differs between machines; getDate keeps the raw instant.
		this.time = DateFormat.getTimeInstance(DateFormat.FULL, Locale.getDefault()).format(this.date);
		this.agentName = agentName;
		this.solution = solution;
	}

	/**
	 * @param status
	 */
	public ErrorStatus(IStatus status) {
		super(status.getSeverity(), status.getPlugin(), status.getCode(), status.getMessage(), status.getException());
		long currently = System.currentTimeMillis();
		this.date = new Date(currently);
		this.time = DateFormat.getTimeInstance(DateFormat.FULL, Locale.getDefault()).format(this.date);
		// A status copied this way has no agent or solution, so its getMessage ends in a single
		// trailing space.
		this.agentName = "";//$NON-NLS-1$
		this.solution = "";//$NON-NLS-1$
	}

	/**
	 * @return the time
	 */
	public String getTime() {

		return time;
	}

	/**
	 * @return the solution
	 */
	public String getSolution() {

		return solution;
	}

	/**
	 * @return the agentName
	 */
	public String getAgentName() {

		return agentName;
	}

	/**
	 * @return the date
	 */
	public Date getDate() {

		return date;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Status#getMessage()
	 */
	@Override
	public String getMessage() {

		// A null base message becomes the text null. For message Disk full and solution Free
		// space, the result is Disk full Free space.
		return new StringBuilder(String.valueOf(super.getMessage())).append(" ").append(getSolution()).toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Status#toString()
	 */
	@Override
	public String toString() {

		// Unlike getMessage, no separator is put between the base text and the solution.
		return new StringBuilder(String.valueOf(super.toString())).append(getSolution()).toString();
	}
}
