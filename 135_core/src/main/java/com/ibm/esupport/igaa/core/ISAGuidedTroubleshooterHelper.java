/*
 * Opens the analyze-problem perspective and the primary view. When a step id is given, it also
 * sends that id to the registered listeners once the view is shown. Listeners sit in one static
 * list shared by all instances, so a listener added once receives steps opened through any
 * instance.
 */
package com.ibm.esupport.igaa.core;

import com.ibm.esupport.igaa.core.nls.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ISAGuidedTroubleshooterHelper extends ISAHelper{

	/**
	 * Raw list of IPropertyChangeListener objects. addPropertyChangeListener keeps it free of
	 * duplicates.
	 */
	static private ArrayList listeners = new ArrayList();
	
	public void openGuidedTroubleshooterView(){
	    openPerspective("com.ibm.esupport.activity.analyzeproblem.Perspective");
		openView("com.ibm.esupport.igaa.ui.IGAAPrimaryView");
	}
	
	public void openGuidedTroubleshooterView(final String stepId){
		final String _stepId = stepId;
	    // openPerspective queues its own runnable before the showView runnable below. asyncExec
	    // runs runnables in the order they were posted, so the perspective switches first.
	    openPerspective("com.ibm.esupport.activity.analyzeproblem.Perspective");
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					IViewPart actionPart = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.ibm.esupport.igaa.ui.IGAAPrimaryView");
					// Listeners hear about the step only when showView returned a part.
					if(actionPart != null){
						notifyListeners(_stepId);
					}
				} catch (PartInitException e) {
					LoggerCore.logger.severe(MessageFormat.format(Messages.OpenViewError, (_stepId)));
				}
			}
		});
	}

	/**
	 * Add property change listeners.
	 * 
	 * @param listener	{@link IPropertyChangeListener}
	 */
	public static void addPropertyChangeListener(IPropertyChangeListener listener){
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
	}
	
	/**
	 * Remove property change listeners.
	 * 
	 * @param listener	{@link IPropertyChangeListener}
	 */
	public static void removePropertyChangeListener(IPropertyChangeListener listener){
		listeners.remove(listener);
	}
	
	/**
	 * Notify all property change listeners.
	 * 
	 * @param stepId
	 */
	private static void notifyListeners(String stepId){
		Iterator listenerIter = listeners.iterator();
		while(listenerIter.hasNext()){
			IPropertyChangeListener pcl = (IPropertyChangeListener)listenerIter.next();
			// Each listener receives a "StepChange" event whose old value is null and whose new
			// value is the step id. The source is a new Object each time.
			pcl.propertyChange(new PropertyChangeEvent(new Object(), "StepChange", null, stepId));
		}
	}
}
