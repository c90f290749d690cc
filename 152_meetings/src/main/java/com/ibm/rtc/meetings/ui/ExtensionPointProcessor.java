package com.ibm.rtc.meetings.ui;

import com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Loads the tabbed dialog contributions that plug-ins declare, caches them per extension point id
 * and orders them by displayOrder.
 */
public class ExtensionPointProcessor {

	// stores references to all of the extensions of each extension point
	private Map<String, List<ITabbedDialogContribution>>extensionsById = new HashMap<String, List<ITabbedDialogContribution>>(10);
 	private static ExtensionPointProcessor extensionPointProcessor = null;
 	
 	
 	/**
 	 * Creates and returns an instance of this class
 	 * @return
 	 */
 	public static ExtensionPointProcessor getExtensionPointProcessor(){
 		// Created on the first call, with no locking.
 		if(extensionPointProcessor == null){
 			extensionPointProcessor = new ExtensionPointProcessor();
 		}
 		return extensionPointProcessor;
 	}
 	
	/**
	 * Retrieves all of the extensions added to an extension point using the extension point id
	 * @param extensionPointUniqueId
	 * @return List<ITabbedDialogContribution> of extensions for the passed in extensionPointUniqueId
	 */
	public List<ITabbedDialogContribution> getExtensionsForId(String extensionPointUniqueId){
		List<ITabbedDialogContribution> listOfExtensions = extensionsById.get(extensionPointUniqueId);
		// A missing or empty cached list triggers a new scan, so an extension point with no
		// contributions is read on every call. The list returned is the cached instance itself.
		if(listOfExtensions == null || listOfExtensions.isEmpty()){
			listOfExtensions = new ArrayList<ITabbedDialogContribution>();
			// The id must name a registered extension point; otherwise getExtensionPoint returns
			// null.
			IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(extensionPointUniqueId);
			IExtension[] extensions = extensionPoint.getExtensions();
			if(extensions != null){
				IConfigurationElement[] elements = sortElements(extensions);
				for(int i = 0; i < elements.length; i++){
					try {
						// Each contribution is instantiated from its "class" attribute. One that
						// fails with CoreException is logged and left out, and the rest still
						// load.
						listOfExtensions.add((ITabbedDialogContribution) elements[i].createExecutableExtension("class")); //$NON-NLS-1$
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
				extensionsById.put(extensionPointUniqueId, listOfExtensions);
			}
		}
		return listOfExtensions;
	}
	

	/**
	 * Sorts the provided extensions, in the order of their *displayOrders*
	 * @param extensions to be sorted
	 * @return IConfigurationElement[] of the extensions that were provided, in their sorted order
	 */
	private IConfigurationElement[] sortElements(IExtension[] extensions) {
		// List of all of the IConfigurationElements (i.e. the 'tab' XML tags)
		List<IConfigurationElement> elementsList = new ArrayList<IConfigurationElement>();

		// Iterate over the list of Extensions. For each Extension, there could be multiple IConfigurationElements
		for (int i = 0; i < extensions.length; i++) {
			elementsList.addAll(Arrays.asList(extensions[i]
					.getConfigurationElements()));
		}

		IConfigurationElement[] elements = elementsList
		.toArray(new IConfigurationElement[0]);

		// Sort using a custom Comparator that compares Element o1 > Element o2
		// based on their 'displayOrder' values.
		Arrays.sort(elements, new IndexSorter());
		return elements;
	}
	
	/**
	 * Compares 2 IConfigurationElements based on their ordinal positioning.
	 *
	 */
	private class IndexSorter implements Comparator<IConfigurationElement>{
		public int compare(IConfigurationElement o1, IConfigurationElement o2) {
			if (o1 == null || o2==null)
				return 0;
			// Elements without displayOrder count as Integer.MAX_VALUE and sort last. With
			// non-negative orders the subtraction cannot overflow. Equal orders keep registry
			// order because Arrays.sort on objects is stable.
			return getExtensionIndex(o1) - getExtensionIndex(o2);
		}
	}
	
	// look for tabs' order, default must be MAX_INT
	protected int getExtensionIndex(IConfigurationElement element){
		int result = Integer.MAX_VALUE;
		if(element.getAttribute("displayOrder")!=null) //$NON-NLS-1$
			result = Integer.parseInt(element.getAttribute("displayOrder")); //$NON-NLS-1$
		return result;
	}
}
