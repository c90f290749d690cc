/*
 * Passes the owner's hierarchy to showResults with false, then clears and nulls it, so the owner
 * must refill it before each run.
 */
package com.ibm.collaboration.realtime.directory.bluepages;

class BluePagesGetOrgListShowResults implements Runnable {
    
    final BluePages.GetOrgList owner; // Reference to the owner object
    
    BluePagesGetOrgListShowResults(BluePages.GetOrgList owner) {
		this.owner = owner;
	}

	public void run() {
        BluePages.bpGUI.showResults( owner.hierarchy, false);
        owner.hierarchy.clear();
        owner.hierarchy = null;
	}
}
