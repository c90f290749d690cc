package com.ibm.collaboration.realtime.sample.snippets;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in lifecycle management for the code snippets
 *
 */
public class SamplePlugin extends AbstractUIPlugin {
	// Plug-in reference
	private static SamplePlugin plugin;

	// Some construction materials
	public static Image NWAY_LIST_COLUMN_IMAGE;
	
	/**
	 * Constructor.  Set plug-in reference.
	 */
	public SamplePlugin() {
		super();
		// Serves getDefault; stop clears it, so getDefault returns null after the plug-in stops.
		plugin = this;
	}

	/**
	 * Provide a plug-in reference
	 * @return plug-in reference.
	 */
	public static SamplePlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Define any Images and start the plug-in.
	 * @param context plug-in context.
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		// Created before super.start, so the label provider can use it; stop disposes it.
		NWAY_LIST_COLUMN_IMAGE = getImageDescriptor("images/biggrin.gif").createImage();	
		super.start(context);
	}

	/**
	 * Dispose Images and remove plug-in references.
	 * @param context plug-in context.
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// The static field still points to the disposed image until the next start.
		NWAY_LIST_COLUMN_IMAGE.dispose();
		plugin = null;
		super.stop(context);
	}
	
	/**
	 * Returns an image descriptor for the given image file within the sample plug-in.
	 * If the image cannot be located, returns null.
	 * @param path the path to the image file, relative to the plug-in.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// The plug-in id must match this bundle's symbolic name, or no image is found.
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.collaboration.realtime.sample.snippets", path);
	}
}
