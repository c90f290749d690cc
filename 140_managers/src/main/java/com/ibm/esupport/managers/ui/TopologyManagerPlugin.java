package com.ibm.esupport.managers.ui;

import com.ibm.esupport.sec.accounts.AccountsProxy;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in of the case manager and topology manager.
 */
public class TopologyManagerPlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.ibm.esupport.managers.ui"; //$NON-NLS-1$

	private static TopologyManagerPlugin plugin;
	private final CredentialsListener credentialsListener = new CredentialsListener();

	public TopologyManagerPlugin() {
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// removed credentials reset the agents that used them
		AccountsProxy.addCredentialsListener(credentialsListener);
	}

	public void stop(BundleContext context) throws Exception {
		AccountsProxy.removeCredentialsListener(credentialsListener);
		plugin = null;
		super.stop(context);
	}

	public static AbstractUIPlugin getDefault() {
		return plugin;
	}

	/** @return the image at a path of this plug-in */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
