/*
 * Wraps a stand-alone command-line tool adapter and resolves variables in its command line before
 * each launch. The constructor sets the delegator as the adapter's status listener. It also adds a
 * ToolAdapterListenerImpl that forwards failure, finish with exit code, output and error bytes,
 * and start to the static listenerForStandAloneTools. launch resolves the stored template, hands
 * the result and the plugins directory to the adapter, then defers to the parent launch.
 */
package com.ibm.esupport.tools.internal.impl;

import com.ibm.esupport.tools.IToolAdapter;
import com.ibm.esupport.tools.IToolAdapterForStandAloneTools;
import com.ibm.esupport.tools.IToolParameterValidator;

import java.io.File;
import java.util.HashMap;

public class ToolAdapterDelegatorForStandAloneTools extends ToolAdapterDelegator implements IToolAdapterForStandAloneTools 
{
	private IToolAdapterForStandAloneTools adapter = null ;
	/**
	 * Holds the unresolved, trimmed template given to setCommandLine, or null when it has been
	 * cleared.
	 */
	private String commandLine ;

	public ToolAdapterDelegatorForStandAloneTools(String toolId, IToolAdapterForStandAloneTools adapter, IToolParameterValidator validator) 
	{
		this.toolId = toolId ;
		this.validator = validator ;
		this.adapter = adapter ;
		this.adapter.setStatusListener(this) ;
		this.addToolAdapterStatusListener(new ToolAdapterListenerImpl(toolId) {
			private IToolAdapterForStandAloneTools adapter ;
			{
				adapter = ToolAdapterDelegatorForStandAloneTools.this.adapter ;
			}
			public void toolFailure(Throwable ex) {
				super.toolFailure(ex) ;
				listenerForStandAloneTools.toolLaunchFailed(adapter, ex) ;
			}
			public void toolFinished(int exitCode) {
				super.toolFinished(exitCode) ;
				listenerForStandAloneTools.toolFinished(adapter, exitCode) ;
			}
			// The stream callbacks skip super because the base listener does nothing with the
			// bytes.
			public void toolsErrorStreamBytes(byte[] data) { 
				listenerForStandAloneTools.toolsErrorStreamBytes(adapter, data) ;
			}
			public void toolsOutputStreamBytes(byte[] data) {
				listenerForStandAloneTools.toolsOutputStreamBytes(adapter, data) ;
			}
			public void toolStarted() {
				super.toolStarted() ;
				listenerForStandAloneTools.toolLaunched(adapter, adapter.getWorkingDirectory() , adapter.getCommandLine()) ;
			}
		}) ;

	}

	public void setCommandLine(String commandLine) 
	{
		if(commandLine != null){
			this.commandLine = commandLine.trim() ;
		} else {
			this.commandLine = null ;
		}
	}
	
	public void launch() 
	{
		// A null or empty command line is passed to the adapter unchanged.
		String resolvedCommandLine = commandLine ;
		if(commandLine != null && commandLine.length() > 0){
			// Later putAll calls override earlier keys, so input parameters win over
			// plugin-specific variables, which win over system environment variables.
			HashMap parms = LauncherHelper.getSystemEnvVariables() ;
			parms.putAll(LauncherHelper.getPluginSpecificVariables(toolId)) ;
			parms.putAll(inputParameters) ; 
			// The resolved text is kept apart from the field, so a second launch without a new
			// setCommandLine resolves the original template again.
			resolvedCommandLine = LauncherHelper.resolveVariablesInString(commandLine,parms) ;
		}
		
		adapter.setCommandLine(resolvedCommandLine) ;
		// Any directory set earlier through setWorkingDirectory is replaced here on every launch.
		setWorkingDirectory(LauncherHelper.getPluginsDirectory(toolId)) ;
		super.launch() ;
	}

	public void setWorkingDirectory(File dir) 
	{
		adapter.setWorkingDirectory(dir) ;
	}
	
	protected IToolAdapter getAdapter() {
		return adapter ;
	}

	protected IToolParameterValidator getValidator() {
		return validator;
	}

	public void toolId(String toolId) {
	}

	/**
	 * Returns the adapter's copy, which after a launch is the resolved line rather than the stored
	 * template.
	 */
	public String getCommandLine() 
	{
		return adapter.getCommandLine();
	}

	public File getWorkingDirectory() 
	{
		return adapter.getWorkingDirectory();
	}

}
