/*
 * Restores the arrow cursor and shows the owner's resultVector with true. It then clears and nulls
 * that vector, so the owner must refill it before another run.
 */
package com.ibm.collaboration.realtime.directory.bluepages;

import org.eclipse.swt.SWT;

class BluePagesLookupShowResults implements Runnable {
    
    final BluePages.Lookup owner; // Reference to the owner object
    
    BluePagesLookupShowResults(BluePages.Lookup owner) {
		this.owner = owner;
	}

	public void run() {
		BluePages.bpGUI.setCursor(SWT.CURSOR_ARROW);
		BluePages.bpGUI.showResults(owner.resultVector, true);
		owner.resultVector.clear();
        owner.resultVector = null;
	}
}
