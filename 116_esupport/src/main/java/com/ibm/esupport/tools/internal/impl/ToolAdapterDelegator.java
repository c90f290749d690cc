/*
 * Wraps a tool adapter supplied by a subclass: it validates parameters before initialisation,
 * records launched tools in RunningToolsRegistry, and fans status events out to its own listener
 * list. Subclasses provide the adapter and an optional validator through the abstract getters.
 * Each IToolAdapterStatusListener method is passed on to every registered listener in the order
 * they were added.
 */
package com.ibm.esupport.tools.internal.impl;

import com.ibm.esupport.tools.IToolAdapter;
import com.ibm.esupport.tools.IToolAdapterStatusListener;
import com.ibm.esupport.tools.IToolParameterValidator;
import com.ibm.esupport.tools.ParameterValidationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class ToolAdapterDelegator implements IToolAdapter, IToolAdapterStatusListener {

	protected String toolId;
	protected IToolParameterValidator validator;
	protected HashMap inputParameters;
	protected HashMap outputArtifacts;
	protected ArrayList listeners = new ArrayList(2);
	
	public boolean canBeTerminated() {
		return getAdapter().canBeTerminated();
	}

	public HashMap getOutputArtifacts() {
		return getAdapter().getOutputArtifacts();
	}

	protected abstract IToolParameterValidator getValidator();
	protected abstract IToolAdapter getAdapter();

	/**
	 * Validation runs first, so a ParameterValidationException leaves the stored maps and the
	 * wrapped adapter untouched; a null validator skips the check.
	 */
	public void initialize(HashMap params, HashMap outputArtifacts) throws ParameterValidationException {
		
		IToolParameterValidator validator = getValidator();
		if (validator!=null) {
			validator.validateInputParameters(params);
		}
		this.inputParameters = params;
		this.outputArtifacts = outputArtifacts;
		getAdapter().initialize(inputParameters, outputArtifacts);
	}
	/**
	 * The tool is registered only after the adapter's launch returns normally, and the registry
	 * records the wrapped adapter rather than this delegator.
	 */
	public void launch() {
		getAdapter().launch();
		RunningToolsRegistry.addATool(toolId, getAdapter());
	}
	public void setStatusListener(IToolAdapterStatusListener listener) {
	}
	public void terminate() {
		getAdapter().terminate();
	}
	
	/**
	 * Each new listener is told the tool ID at once; adding the same listener twice makes it
	 * receive every event twice.
	 */
	public void addToolAdapterStatusListener(IToolAdapterStatusListener l) {
		listeners.add(l);
		l.toolId(toolId);
	}
	
	/**
	 * Listeners are called on the caller's thread, and an exception thrown by one stops delivery
	 * to the listeners after it.
	 */
	public void toolFailure(Throwable error) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
        	((IToolAdapterStatusListener)iter.next()).toolFailure(error);
        }
		return;
	}
	public void toolFinished(int exitCode) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
        	((IToolAdapterStatusListener)iter.next()).toolFinished(exitCode);
        }
    	return;
	}
	public void toolReadyToStart() {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
        	((IToolAdapterStatusListener)iter.next()).toolReadyToStart();
        }
    	return;
	}
	public void toolsErrorStreamBytes(byte[] bytes) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
        	((IToolAdapterStatusListener)iter.next()).toolsErrorStreamBytes(bytes);
        }
    	return;
	}
	public void toolsOutputStreamBytes(byte[] bytes) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
        	((IToolAdapterStatusListener)iter.next()).toolsOutputStreamBytes(bytes);
        }
    	return;
	}
	public void toolStarted() {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
        	((IToolAdapterStatusListener)iter.next()).toolStarted();
        }
    	return;
	}
}
