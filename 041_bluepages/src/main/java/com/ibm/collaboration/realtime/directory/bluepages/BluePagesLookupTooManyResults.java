/*
 * Opens a modal error box saying the search returned more than BluePagesLookup.searchLimit
 * entries. The limit is read when run executes, so the text shows the current value. Like all SWT
 * widget code, it must run on the display thread.
 */
package com.ibm.collaboration.realtime.directory.bluepages;

import com.ibm.collaboration.realtime.directory.bluepages.lookup.BluePagesLookup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

class BluePagesLookupTooManyResults implements Runnable {
    final BluePages.Lookup owner; // Reference to the owner object
    
    BluePagesLookupTooManyResults(BluePages.Lookup owner) {
		this.owner = owner;
	}

	public void run() {
        MessageBox info = new MessageBox(Display.getDefault().getActiveShell(), SWT.ICON_ERROR | SWT.OK);
        info.setText("Too many results");
        info.setMessage("Search results yielded more than " + BluePagesLookup.searchLimit + " entries. \nPlease narrow your search and try again.");
        info.open();
	}
}
