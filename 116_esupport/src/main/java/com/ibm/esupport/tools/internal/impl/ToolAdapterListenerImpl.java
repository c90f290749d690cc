package com.ibm.esupport.tools.internal.impl;

import com.ibm.esupport.tools.IToolAdapterStatusListener;
import com.ibm.esupport.tools.internal.IListenerForIntegratedTools;
import com.ibm.esupport.tools.internal.IListenerForStandAloneTools;
import com.ibm.esupport.tools.internal.IListenerForWebTools;

/**
 * Implementation of Tool status listener This is used by all adapter delegators
 * The delegators maintain one to one relationship with each tool instance
 */
public class ToolAdapterListenerImpl implements IToolAdapterStatusListener {
	/**
	 * These are static and shared by every listener instance. Each setListener call replaces the
	 * previous one of its kind, and each stays null until set.
	 */
	protected static IListenerForIntegratedTools listenerForIntegratedTools = null;
	protected static IListenerForStandAloneTools listenerForStandAloneTools = null;
	protected static IListenerForWebTools listenerForWebTools = null;
	private String toolId;
	/**
	 * Set by either readiness or start. A failure before either of these leaves the registry
	 * untouched.
	 */
	private boolean isStarted;

	/**
	 * Creates a listener for the given tool
	 * 
	 * @param toolId
	 *            the Id of tool
	 */
	public ToolAdapterListenerImpl(String toolId) {
		this.toolId = toolId;
	}

	/**
	 * Sets listener for an Integrated tool
	 * 
	 * @param listener
	 *            the status listener
	 */
	public static void setListener(IListenerForIntegratedTools listener) {
		ToolAdapterListenerImpl.listenerForIntegratedTools = listener;
	}

	/**
	 * Sets listener for a stand-alone tool
	 * 
	 * @param listener
	 *            the status listener
	 */
	public static void setListener(IListenerForStandAloneTools listener) {
		ToolAdapterListenerImpl.listenerForStandAloneTools = listener;
	}

	/**
	 * Sets listener for web tool
	 * 
	 * @param listener
	 *            the status listener
	 */
	public static void setListener(IListenerForWebTools listener) {
		ToolAdapterListenerImpl.listenerForWebTools = listener;
	}

	public void toolFailure(Throwable ex) {
		// Only a tool that was started or ready is removed. An earlier failure has nothing to
		// remove.
		if (isStarted) {
			RunningToolsRegistry.removeATool(toolId);
		}

	}

	public void toolFinished(int exitCode) {
		// Finishing removes the tool whether or not a start was seen.
		RunningToolsRegistry.removeATool(toolId);

	}

	public void toolsErrorStreamBytes(byte[] data) {
		// no action at this level

	}

	/**
	 * Listener implementation of toolsOutputStreamBytes
	 * 
	 * @param data
	 *            the output stream data
	 */
	public void toolsOutputStreamBytes(byte[] data) {
		// no action at this level

	}

	/**
	 * Listener implementation of toolReadyToStart
	 */
	public void toolReadyToStart() {
		// Readiness counts the same as a start for the failure handling above.
		isStarted = true;
	}

	public void toolStarted() {
		isStarted = true;
	}

	public void toolId(String toolId) {
	}

}
