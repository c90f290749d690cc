package com.ibm.collaboration.realtime.sample.status.ext;

import com.ibm.collaboration.realtime.status.ext.StatusProvider;
import com.ibm.rcp.realtime.livenames.LiveName;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Status provider that contributes a telephony status image for a live name.
 */
public class TelephonyStatusProvider implements StatusProvider {
		
	public static final String TELEPHONY_STATUS_KEY       = "telephony.status.key"; //$NON-NLS-1$
	public static final String TELEPHONY_STATUS_AVAILABLE = "available"; //$NON-NLS-1$
	public static final String TELEPHONY_STATUS_BUSY      = "busy"; //$NON-NLS-1$
	public static final String TELEPHONY_STATUS_UNKNOWN   = "unknown"; //$NON-NLS-1$	
	
	static final String TELEPHONY_IMG_AVAILABLE = "images/telephony/available.png"; //$NON-NLS-1$
	static final String TELEPHONY_IMG_BUSY      = "images/telephony/busy.png"; //$NON-NLS-1$
	static final String TELEPHONY_IMG_UNKNOWN   = "images/telephony/unknown.png"; //$NON-NLS-1$
	
	private static TelephonyStatusProvider provider;
	private HashMap teleStatusMap;
	
	/**
	 * Each construction replaces the shared instance, so getInstance returns the most recently
	 * constructed provider, or null before any has been built.
	 */
	public TelephonyStatusProvider(){
		provider = this;
	}
	
	protected static TelephonyStatusProvider getInstance(){
		return provider;
	}
	
	protected Map getTeleStatusMap(){
		// Created on first use. Keys are person or live name ids and values are the telephony
		// status strings above.
		if( teleStatusMap == null ) teleStatusMap = new HashMap();
		return teleStatusMap;
	}
	
	/***
	 * Returns the image matching the telephony status stored for the given live name.
	 * A live name without a stored status gets the unknown image.
	 */
	public Image getStatusImage(LiveName liveName) {
		String status = null;
		Image image =  null;
		// No stored status shows the unknown image. A stored string that matches none of the three
		// constants leaves the image null.
		status = (String)getTeleStatusMap().get(liveName.getId());
		if( status == null ){
			image = getImage(TELEPHONY_IMG_UNKNOWN);
		}else if( TELEPHONY_STATUS_AVAILABLE.equals(status)){
			image = getImage(TELEPHONY_IMG_AVAILABLE);			
		}else if( TELEPHONY_STATUS_BUSY.equals(status)){
			image = getImage(TELEPHONY_IMG_BUSY);			
		}else if( TELEPHONY_STATUS_UNKNOWN.equals(status)){
			image = getImage(TELEPHONY_IMG_UNKNOWN);			
		}
		return image;
	}
	
	private Image getImage(String imagePath){
		Image image = null;
		ImageDescriptor desc = null;
		ImageRegistry registry = null;

	    // The registry is keyed by image path, so each path is registered once and later calls
	    // return the registry's image.
	    registry = Activator.getDefault().getImageRegistry();
		// Get the existing image.
		image = registry.get(imagePath);
        if (image == null) {
	        // Image has not been registered yet.  Load it.
	        desc = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.collaboration.realtime.sample.status.ext", imagePath); //$NON-NLS-1$
	        // With no descriptor found for the path, nothing is registered and null is returned.
	        if(desc != null){
		        registry.put(imagePath, desc);
		        // On the first load the returned image also comes from the registry.
		        image = registry.get(imagePath);
	        }
		}
		return image;
	}
	
	/***
	 * This method will be called to get the text that goes with the status.
	 * As this sample does not use text, this method is unimplemented.
	 */
	public String getStatusText(LiveName liveName) {
		// this app does not provide a status text field.  Return null
		return null;
	} // end getStatusText

}
