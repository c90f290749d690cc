/*
 * Wraps an integrated tool adapter so that its lifecycle events reach the shared integrated-tools
 * listener. The constructor makes the delegator the adapter's status listener. It then registers a
 * ToolAdapterListenerImpl that first does the base registry handling and then reports to the
 * static listenerForIntegratedTools, passing the wrapped adapter. Perspective, view and visibility
 * calls go straight to the adapter, and getAdapter and getValidator hand the pair to the parent
 * class.
 */
package com.ibm.esupport.tools.internal.impl;

import com.ibm.esupport.tools.IToolAdapter;
import com.ibm.esupport.tools.IToolAdapterForIntegratedTools;
import com.ibm.esupport.tools.IToolParameterValidator;

public class ToolAdapterDelegatorForIntegratedTools extends ToolAdapterDelegator implements IToolAdapterForIntegratedTools
{
	private IToolAdapterForIntegratedTools adapter = null ;
	private IToolParameterValidator validator = null ;
	
	public ToolAdapterDelegatorForIntegratedTools(String toolId, IToolAdapterForIntegratedTools adapter, IToolParameterValidator validator) 
	{
		this.toolId = toolId ;
		this.adapter = adapter ;
		this.validator = validator ;
		this.adapter.setStatusListener(this) ;
		this.addToolAdapterStatusListener(new ToolAdapterListenerImpl(toolId) {
			private IToolAdapterForIntegratedTools adapter ;
			{
				// This instance initializer runs after the ToolAdapterListenerImpl(toolId)
				// constructor and copies the outer adapter into the shadowing field above.
				adapter = ToolAdapterDelegatorForIntegratedTools.this.adapter ;
			}
			public void toolFailure(Throwable ex) {
				super.toolFailure(ex) ;
				listenerForIntegratedTools.toolLaunchFailed(adapter, ex) ;
			}
			public void toolFinished(int exitCode) {
				super.toolFinished(exitCode) ;
				listenerForIntegratedTools.toolFinished(adapter) ;
			}			
			public void toolStarted() {
				super.toolStarted() ;
				// The perspective and view ids are read from the adapter when the tool starts, so
				// values set after construction but before launch are the ones reported.
				listenerForIntegratedTools.toolLaunched(adapter, adapter.getPerspectiveId(),adapter.getViewId()) ;
			}
		}) ;
	}
	
	public void setPerspectiveId(String perspectiveId) 
	{
		adapter.setPerspectiveId(perspectiveId) ;
	}
	
	public String getPerspectiveId() 
	{
		return adapter.getPerspectiveId() ;
	}
	
	public void setViewId(String viewId) 
	{
		adapter.setViewId(viewId) ;
	}
	
	public String getViewId() 
	{
		return adapter.getViewId() ;
	}
	
	public void setVisible(boolean init) 
	{
		adapter.setVisible(init) ;
	}
	
	protected IToolAdapter getAdapter() 
	{
		return adapter ;
	}

	protected IToolParameterValidator getValidator() 
	{
		return validator;
	}

	public void toolId(String toolId) {
	}
	
}
