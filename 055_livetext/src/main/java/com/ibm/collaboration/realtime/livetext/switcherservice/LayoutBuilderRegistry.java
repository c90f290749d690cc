/*
 * Maps perspective descriptors to layout builders in a single static map, reached through a lazily
 * created singleton whose methods all synchronize on that instance. A builder must be put for a
 * descriptor before the framework builds that perspective's layout. buildLayout looks it up, runs
 * it, then removes the entry, so each registration serves one layout build.
 */
package com.ibm.collaboration.realtime.livetext.switcherservice;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveDescriptor;

public class LayoutBuilderRegistry {
	private static final Logger logger = Logger.getLogger(LayoutBuilderRegistry.class.getPackage().getName());

	private static LayoutBuilderRegistry INSTANCE;
	/**
	 * Keys rely on the descriptors' equals and hashCode, so lookups only match the descriptor
	 * object or an equal one that was put.
	 */
	private static HashMap<IPerspectiveDescriptor, ILayoutBuilder> perspectiveMap =
		new HashMap<IPerspectiveDescriptor, ILayoutBuilder>();

	/*
	 * Adding private constructor in order that it gets called only once
	 */
	private LayoutBuilderRegistry() { }
	
	public static synchronized LayoutBuilderRegistry getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LayoutBuilderRegistry();
		}
		return INSTANCE;
	}
	
	public synchronized void put(IPerspectiveDescriptor perspectiveDescriptor, ILayoutBuilder aBuilder) {
		perspectiveMap.put(perspectiveDescriptor, aBuilder);
	}
	
	public synchronized void remove(IPerspectiveDescriptor perspectiveDescriptor) {
		perspectiveMap.remove(perspectiveDescriptor);
	}
	
	
	/**
	 * Builds the layout for the perspective
	 *
	 * @param aLayout
	 */
	public synchronized void buildLayout(IPageLayout aLayout) {
		IPerspectiveDescriptor perspectiveDesc = aLayout.getDescriptor();
		// The descriptor comes from the layout being built, so the builder is found only if put
		// used the same descriptor the framework now passes.
		ILayoutBuilder builder = perspectiveMap.get(perspectiveDesc);
		// With no builder, only the perspective id is logged at SEVERE, or an empty string when
		// the layout has no descriptor, and the layout is left untouched.
		if (builder == null) {
			String perspective;
			if (perspectiveDesc != null ) {
				perspective = perspectiveDesc.getId();
			} else {
				perspective = "";
			}

		    if (logger.isLoggable(Level.SEVERE)){
		    	logger.log(Level.SEVERE, perspective);
		    }			
		} else {
			builder.buildLayout(aLayout);
		}

		// Remove the perspective and builder
		remove(perspectiveDesc);
	}
}
