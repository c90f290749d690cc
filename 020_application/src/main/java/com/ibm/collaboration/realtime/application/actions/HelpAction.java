package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.application.RTCMainPlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

/**
 * 
 * Displays the help info (About Dialog) for the Collaboration Component
 * 
 */
public class HelpAction extends Action implements ActionFactory.IWorkbenchAction {
    /**
     * Creates an instance of an Help Action
     * 
     * @param window
     *            the window associated with the help action
     * 
     */
    public HelpAction(IWorkbenchWindow window) {
        // Label and tooltip both come from "helpLabel". A missing key shows the key text itself.
        super(getResourceString("helpLabel")); //$NON-NLS-1$
        // The window is only checked for null and is never stored.
        if (window == null) {
			throw new IllegalArgumentException();
		}
        setToolTipText(getResourceString("helpLabel")); //$NON-NLS-1$
        setId("about"); //$NON-NLS-1$
    }

    /**
     * Cleans-up after the action when disposing
     */
    public void dispose() {
    	//Nothing to do
	}
    
    /**
     * Invokes the action when run, in the context of the
     * Collaboration Component
     * <br> This action opens the About dialog.
     * 
     */
    public void run() {
    	
    	RTCMainPlugin.getDefault().displayAbout();
    }

	/**
	 * Returns the string for the key from the plugin's resource bundle.
	 * 
	 * @return the string, or the key itself if it is not found.
	 */
	public static String getResourceString(String key) {

		ResourceBundle bundle = Platform.getResourceBundle(RTCMainPlugin.getDefault().getBundle());

		try {
			// A missing bundle or key falls back to the key, so a lookup never throws
			// MissingResourceException.
			return bundle != null ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
