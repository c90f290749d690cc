/*
 * Passes PalettesAnnotationProvider as the managed class to the base lifecycle manager and builds
 * each instance with the provider's no-argument constructor.
 */
package com.ibm.collaboration.realtime.palettes;

import com.ibm.collaboration.realtime.annotate.AbstractLifecycleManager;
import com.ibm.collaboration.realtime.annotate.ILifecycleManaged;

/**
 * Uniquely controls all palette annotation providers life cycle
 * 
 */
public class PalettesLifecycleManager extends AbstractLifecycleManager {
	public PalettesLifecycleManager() {
		super(PalettesAnnotationProvider.class);
	}

	@Override
	protected ILifecycleManaged constructInstance() {
		return new PalettesAnnotationProvider();
	}
}
