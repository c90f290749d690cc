/*
 * Opens a modal error box with an OK button, parented to the default display's active shell,
 * saying the search found nothing. It builds an SWT widget, so it has to run on the display
 * thread.
 */
package com.ibm.collaboration.realtime.directory.bluepages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

class BluePagesLookupNoResults implements Runnable {
    
    final BluePages.Lookup owner; // Reference to the owner object
    
    BluePagesLookupNoResults(BluePages.Lookup owner) {
		this.owner = owner;
	}

	public void run() {
        MessageBox info = new MessageBox(Display.getDefault().getActiveShell(), SWT.ICON_ERROR | SWT.OK);
        info.setText("No results found");
        info.setMessage("Your search yielded no results. \nPlease try again."); 
        info.open();
	}
}
