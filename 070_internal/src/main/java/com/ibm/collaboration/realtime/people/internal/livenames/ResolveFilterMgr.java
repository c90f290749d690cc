/*
 * Loads the ResolveFilter implementations contributed to the resolveFilters extension point once,
 * on the first request, and after that returns the same cached array. One instance is created when
 * the class loads and is shared through getInstance. getResolveFilters is synchronized, so
 * concurrent first calls scan the registry only once. An element whose class cannot be created is
 * logged and skipped, so the array holds only the filters that were built.
 */
package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.livenames.ResolveFilter;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

public class ResolveFilterMgr {

	private static final String EXT_POINT = "com.ibm.collaboration.realtime.people.resolveFilters"; //$NON-NLS-1$
	private static final Logger logger = Logger.getLogger(ResolveFilterMgr.class.getPackage().getName());
	private static ResolveFilterMgr mgr = new ResolveFilterMgr();
	private ResolveFilter[] filters;

	private ResolveFilterMgr() {

	}

	public static ResolveFilterMgr getInstance() {
		return mgr;
	}

	public synchronized ResolveFilter[] getResolveFilters() {
		// The null check is the only trigger for loading. An empty result still becomes a non-null
		// zero-length array, so the registry is not scanned again.
		if (filters == null) {
			ArrayList<ResolveFilter> ret = processResolveFilterExtensions();
			filters = ret.toArray(new ResolveFilter[ret.size()]);
		}
		return filters;
	}

	/**
	 * Processes the com.ibm.collaboration.realtime.people.resolveFilters
	 * extension point.
	 */
	private ArrayList<ResolveFilter> processResolveFilterExtensions() {

		ArrayList<ResolveFilter> filters = new ArrayList<ResolveFilter>();

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint resolveFilterPt = registry.getExtensionPoint(EXT_POINT);
		IExtension[] rtses = resolveFilterPt.getExtensions();

		for (int rtsNo = 0; rtsNo < rtses.length; rtsNo++) {
			IExtension ext = rtses[rtsNo];
			IConfigurationElement cfgElements[] = ext.getConfigurationElements();
			for (int elemIdx = 0; elemIdx < cfgElements.length; elemIdx++) {
				IConfigurationElement cfgElement = cfgElements[elemIdx];
				// We are trying to get the bundleId of the bundle contributing
				// this
				// particular resolve filter extension here
				IExtension decExt = cfgElement.getDeclaringExtension();
				// The bundle id is used only in the FINE log message that follows.
				String bundleId = decExt.getNamespaceIdentifier();
				String resolveFilterClassName = cfgElement.getAttribute("class");//$NON-NLS-1$
				// The guard avoids building the argument array when FINE logging is off.
				if (logger.isLoggable(Level.FINE)) {
					String[] args = new String[] { resolveFilterClassName, bundleId };
					logger.fine(NLS.bind("Loading ResolveFilter [{0}] Bundle [{1}]", args)); //$NON-NLS-1$
				}

				try {
					// The cast sits inside the try, so a contributed class that is not a
					// ResolveFilter is caught like any other creation failure.
					ResolveFilter filter = (ResolveFilter) cfgElement.createExecutableExtension("class");//$NON-NLS-1$
					filters.add(filter);
				} catch (Throwable t) {
					if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, NLS.bind("Exception creating ResolveFilter {0}", resolveFilterClassName), t); //$NON-NLS-1$
					}
				}
			}
		}

		return filters;
	}

}
