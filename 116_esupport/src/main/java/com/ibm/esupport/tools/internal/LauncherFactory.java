/*
 * Static entry point that wraps tool adapters in delegators, keeps a global list of status
 * listeners, and passes launch-listener and running-state calls on to other classes. A caller gets
 * a delegator from the getToolLauncher overload that matches its adapter type. It then registers
 * status listeners with addToolAdapterStatusListener, which also attaches every global listener
 * present at that moment. Listeners added globally later reach only delegators registered after
 * they were added.
 */
package com.ibm.esupport.tools.internal;

import com.ibm.esupport.tools.IToolAdapter;
import com.ibm.esupport.tools.IToolAdapterForIntegratedTools;
import com.ibm.esupport.tools.IToolAdapterForStandAloneTools;
import com.ibm.esupport.tools.IToolAdapterForWebTools;
import com.ibm.esupport.tools.IToolAdapterStatusListener;
import com.ibm.esupport.tools.IToolParameterValidator;
import com.ibm.esupport.tools.internal.impl.RunningToolsRegistry;
import com.ibm.esupport.tools.internal.impl.ToolAdapterDelegator;
import com.ibm.esupport.tools.internal.impl.ToolAdapterDelegatorForIntegratedTools;
import com.ibm.esupport.tools.internal.impl.ToolAdapterDelegatorForStandAloneTools;
import com.ibm.esupport.tools.internal.impl.ToolAdapterDelegatorForWebTools;
import com.ibm.esupport.tools.internal.impl.ToolAdapterListenerImpl;

import java.util.ArrayList;
import java.util.ListIterator;

public class LauncherFactory {

	/**
	 * Created on the first addListener call and null until then, which the other methods check.
	 */
	private static ArrayList<IToolAdapterStatusListener> listeners = null;
	
	/**
	 * Duplicates are kept, so a listener added twice is attached twice to each later delegator.
	 */
	public static void addListener(IToolAdapterStatusListener l) {
		listeners = listeners==null? new ArrayList(2) : listeners;
		listeners.add(l);
	}
	
	/**
	 * ArrayList.remove drops only the first matching entry.
	 */
	public static void removeListener(IToolAdapterStatusListener l) {
		if (listeners != null) {
			listeners.remove(l);
		}
	}

	public static boolean isAToolRunning(String toolID) {
		return RunningToolsRegistry.isAToolRunning(toolID);
	}
	
	public static void setWebToolLaunchListener(IListenerForWebTools webToolLaunchListener) {
		ToolAdapterListenerImpl.setListener(webToolLaunchListener);
	}
	public static void setIntegratedToolLaunchListener(IListenerForIntegratedTools integratedToolLaunchListener) {
		ToolAdapterListenerImpl.setListener(integratedToolLaunchListener);
	}
	public static void setStandAloneToolLaunchListener(IListenerForStandAloneTools standAloneToolLaunchListener) {
		ToolAdapterListenerImpl.setListener(standAloneToolLaunchListener);
	}
	
	/**
	 * The overload is chosen by the static type of the adapter argument, and each call returns a
	 * new delegator; nothing is cached.
	 */
	public static IToolAdapterForIntegratedTools getToolLauncher(
			String toolID,
			IToolAdapterForIntegratedTools adapter,
			IToolParameterValidator validator
			) {
		
		return new ToolAdapterDelegatorForIntegratedTools(toolID, adapter, validator);
	}

	public static IToolAdapterForStandAloneTools getToolLauncher(
			String toolID,
			IToolAdapterForStandAloneTools adapter,
			IToolParameterValidator validator
			) {
		
		return new ToolAdapterDelegatorForStandAloneTools(toolID, adapter, validator);
	}

	public static IToolAdapterForWebTools getToolLauncher(
			String toolID,
			IToolAdapterForWebTools adapter,
			IToolParameterValidator validator
			) {
		
		return new ToolAdapterDelegatorForWebTools(toolID, adapter, validator);
	}

	public static void addToolAdapterStatusListener(IToolAdapter adapter, IToolAdapterStatusListener l) {
		
		// Adapters that are not delegators are ignored, so neither the given listener nor the
		// global ones are attached to them.
		if(adapter instanceof ToolAdapterDelegator) {
			((ToolAdapterDelegator)adapter).addToolAdapterStatusListener(l);
			if(listeners != null) {
				ListIterator<IToolAdapterStatusListener> i = listeners.listIterator();
				while (i.hasNext()) {
					((ToolAdapterDelegator)adapter).addToolAdapterStatusListener(i.next());
				}
			}
		}
		
		return ;
	}
	
}
