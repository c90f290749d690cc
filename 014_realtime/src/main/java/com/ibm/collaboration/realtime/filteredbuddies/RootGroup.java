/*
 * Defines a top-level nestable private group whose type is always the constant "root" and whose
 * image is the shared group image; getNewRootGroup creates one with a generated alias.
 */
package com.ibm.collaboration.realtime.filteredbuddies;

import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.internal.BaseNestableGroup;
import com.ibm.collaboration.realtime.ui.ImageMgr;

import org.eclipse.swt.graphics.Image;

/**
 * <p>
 * Top-level group in person collection that holds all person names.
 * 
 */
public class RootGroup extends BaseNestableGroup implements PrivateGroup {

    private final static String GROUP_TYPE = "root";
    
    public RootGroup(final String alias) {
    	super(alias);
    }
    
   
    public Image getImage() {
        return ImageMgr.getInstance().getGroupImage();
    }

	public String getType() {
		return GROUP_TYPE;
	}
	
	public static RootGroup getNewRootGroup() {
		
		// The alias is the fixed prefix followed by the ID the message processor generates, and a
		// new ID is requested on every call.
		return new RootGroup("PRV_GRP" + MessageProcessor.generateUniqueID());
		
	}

}
