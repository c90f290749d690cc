package com.ibm.collaboration.realtime.livetext.switcherservice;

import com.ibm.collaboration.realtime.livetext.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.PlatformUI;

/**
 * Lazily created singleton around the workbench perspective registry.
 */
public class DynamicPerspectiveHelper{
	private static final Logger logger = Logger.getLogger(DynamicPerspective.class.getPackage().getName());

	private static DynamicPerspectiveHelper instance;
	/**
	 * Read when the instance is created, so getInstance must first be called after the workbench
	 * is running.
	 */
	IPerspectiveRegistry perspectiveRegistry = PlatformUI.getWorkbench().getPerspectiveRegistry();

	private DynamicPerspectiveHelper() {}

	/**
	 * Gets the single instance of DynamicPerspectiveHelper.
	 *
	 * @return single instance of DynamicPerspectiveHelper
	 */
	public synchronized static DynamicPerspectiveHelper getInstance() {
		if (instance==null) {
			instance = new DynamicPerspectiveHelper();
		}
		return instance;
	}

	/**
	 * generates a clone of the template
	 *
	 * @param id of template perspective
	 * @param newId new id of perspective
	 * @param newLabel new label of perspective
	 * @return IPerspectiveDescriptor
	 */
	public IPerspectiveDescriptor clonePerspective(String id, String newId, String newLabel) {
		// Load the template Perspective;
          IPerspectiveDescriptor template = perspectiveRegistry.findPerspectiveWithId(id);
          // With no template, the helper logs at INFO and returns null, and no clone is made.
          if (template == null) {

        	    if (logger.isLoggable(Level.INFO)) {
				    logger.log(Level.INFO, LogMessages.MissingTempPersp);

	            }
        	  return null;
          }
          // Resets the template to its defined layout so that a clone does not copy the template's
          // customisations.
          perspectiveRegistry.revertPerspective(template);

          // Reuse the perspective if one with the new id already exists
          IPerspectiveDescriptor per = perspectiveRegistry.findPerspectiveWithId(newId);
          // An existing perspective with newId is returned unchanged; its label is not updated to
          // newLabel.
          if (per != null) {

                  return per;
          }

          return perspectiveRegistry.clonePerspective(newId,newLabel,template);
	}

	/**
	 * Reverts the descriptor rather than deleting it from the registry.
	 */
	public void remove(IPerspectiveDescriptor descriptor) {
		perspectiveRegistry.revertPerspective(descriptor);
	}
}
