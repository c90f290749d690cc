/*
 * Acts as the plugin activator: the framework calls start and stop, which set and clear the static
 * instance that getDefault returns. Icons from CollectionViewerImages are registered in the JFace
 * image registry when it is first created, and getImage reads them back by key. The sample-archive
 * methods find bundled zip files through getDefault, so they work only while the plugin is
 * started.
 */
package com.ibm.esupport.collection.viewer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class CollectionViewerUIPlugin extends AbstractUIPlugin {

	private static CollectionViewerUIPlugin plugin;

	public final static String PLUGIN_ID =  "com.ibm.esupport.collection.viewer.ui";
	
	public CollectionViewerUIPlugin() {
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static CollectionViewerUIPlugin getDefault() {
		return plugin;
	}
	
	public static ImageDescriptor getImageDescriptor(String path) {

		// The path is resolved relative to this plugin's bundle, in the same form as the paths in
		// CollectionViewerImages.
		return imageDescriptorFromPlugin(PLUGIN_ID, path);

	}
	
	public Image getImage(String imageName){
		
		// Returns null when no image was registered under the name. The registry owns the image,
		// so callers must not dispose it.
		return getImageRegistry().get(imageName);
	
	}

	/**
	 * AbstractUIPlugin calls this once, when the registry is first created. Only descriptors are
	 * stored, so each image file is read on its first get.
	 */
	protected void initializeImageRegistry(ImageRegistry registry) {
		
		Object[][] images = CollectionViewerImages.getContents();
		
		for ( int i = 0; i < images.length; i++ ) {

			ImageDescriptor descriptor = imageDescriptorFromPlugin( PLUGIN_ID, (String)images[i][1]);
			registry.put((String)images[i][0], descriptor);
			
		}

	}
	
	public static String getSampleArchiveLocation() {
		
        // The bundle URL is resolved to a local file URL before it can be turned into a File path.
        URL iconURL = FileLocator.find(getDefault().getBundle(), new Path("sampleArchive/testMH.zip"), null);   
        
        String fileLocation = null;
        
	    try {
	    	
         URL resolvedURL = FileLocator.resolve(iconURL);
         File resolvedPath = new File(resolvedURL.toURI());
         
         fileLocation = resolvedPath.getCanonicalPath();
         
	    	
	    	} catch (IOException e) {
	        e.printStackTrace();
	    	} catch (URISyntaxException e) {
	    		e.printStackTrace();
	    	}
	    
      // Null when resolving or converting the URL failed; in that case the error is only printed.
      return fileLocation;

	}

	public static File getSampleArchiveFile() {
	
    	URL iconURL = FileLocator.find(getDefault().getBundle(), new Path("sampleArchive/archiveTest.zip"), null);   
        
    	File file = null;
        
	    try {
	    	
         URL resolvedURL = FileLocator.resolve(iconURL);
         file = new File(resolvedURL.toURI());
         
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	} catch (URISyntaxException e) {
	    		e.printStackTrace();
	    	}
	    
	    return file;
	   	
	}

	/**
	 * The caller owns the returned stream and must close it. The result is null if opening failed.
	 */
	public static InputStream getSampleArchiveStream() {
		
    	URL iconURL = FileLocator.find(getDefault().getBundle(), new Path("sampleArchive/archiveTest.zip"), null);   
        
	    InputStream stream = null;
        
	    try {
	    	
	        stream = iconURL.openStream();
         
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	} 
	    
	    return stream;
	   	
	}
	
}
