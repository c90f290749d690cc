package com.ibm.esupport.tools.internal.impl;

import com.ibm.esupport.tools.IToolAdapter;
import com.ibm.esupport.tools.IToolAdapterForWebTools;
import com.ibm.esupport.tools.IToolParameterValidator;

/**
 * Wraps a web-tool adapter. Publishing the tool URL happens on readiness, because web tools signal
 * readiness rather than a start.
 */
public class ToolAdapterDelegatorForWebTools extends ToolAdapterDelegator implements IToolAdapterForWebTools {
	private IToolAdapterForWebTools adapter = null;
	/**
	 * This field hides any validator held by the parent class. getValidator returns this one.
	 */
	private IToolParameterValidator validator = null;

	/**
	 * Create a new tool adapter delegator. This constructor also registers an
	 * inner class as a listener of tool, so we can update the running tool
	 * registry and notify listeners accordingly.
	 * 
	 * @param toolId
	 *            the tool id
	 * @param adapter
	 *            the tool adapter
	 * @param validator
	 *            the validator
	 */
	public ToolAdapterDelegatorForWebTools(String toolId, IToolAdapterForWebTools adapter, IToolParameterValidator validator) {
		this.toolId = toolId;
		this.adapter = adapter;
		this.validator = validator;
		// The adapter must be non-null, or this throws NullPointerException.
		this.adapter.setStatusListener(this);
		this.addToolAdapterStatusListener(new ToolAdapterListenerImpl(toolId) {
			private IToolAdapterForWebTools adapter;
			{
				adapter = ToolAdapterDelegatorForWebTools.this.adapter;
			}

			public void toolFailure(Throwable ex) {
				super.toolFailure(ex);
				listenerForWebTools.toolLaunchFailed(adapter, ex);
			}

			// The URL is read when readiness is signalled. The adapter must therefore set its URL
			// before calling toolReadyToStart.
			public void toolReadyToStart() {
				super.toolReadyToStart();
				// There is no finish override here, so the base class handles registry removal on
				// finish.
				listenerForWebTools.toolURLConstructed(adapter, adapter.getToolsURL());
			}
		});

	}

	/**
	 * Return the tool URL
	 */
	public String getToolsURL() {
		return adapter.getToolsURL();
	}

	/**
	 * Sets the context path
	 */
	public void setContextPath(String contextPath) {
		adapter.setContextPath(contextPath);
	}

	/**
	 * Return the adapter, this method is used by the parent class
	 * (ToolAdapterDelegator)
	 */
	protected IToolAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Return the validator, this method is used by the parent class
	 * (ToolAdapterDelegator)
	 */
	protected IToolParameterValidator getValidator() {
		return validator;
	}

	public void toolId(String toolId) {
	}
}
