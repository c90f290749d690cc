/*
 * Bundle activator that records its own instance when constructed and the bundle context on start,
 * and serves both through static getters. Stop clears both, so getDefault and getBundleContext
 * return null afterwards.
 */
package com.ibm.esupport.security.auth;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

	private static Activator _plugin;
	private static BundleContext _context;

	public static final String PLUGIN_ID = "com.ibm.esupport.security.auth"; //$NON-NLS-1$

	/**
	 * Each new instance replaces the one that getDefault returns.
	 */
	public Activator() {
		_plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);

		// The context is kept until stop clears it.
		if (_context == null)
			_context = context;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		_plugin = null;
		_context = null;
		super.stop(context);
	}

	public static BundleContext getBundleContext() { 
		return _context;
	}

	public static Activator getDefault() {
		return _plugin;
	}
}
