/*
 * As a Runnable, sets the result table's manager label to the corrected callup name from the
 * owner's managerShortRecord, followed by " manages: ".
 */
package com.ibm.collaboration.realtime.directory.bluepages;

import com.ibm.collaboration.realtime.directory.bluepages.lookup.BluePagesRecord;

class BluePagesGetOrgListManagerLabel implements Runnable {
    
    final BluePages.GetOrgList owner; // Reference to the owner object
    
    BluePagesGetOrgListManagerLabel(BluePages.GetOrgList owner) {
		this.owner = owner;
	}

	public void run() {
		BluePages.bpGUI.bpResultTable.setManagerLabel(BluePagesRecord.getCorrectedCallupName((String)owner.managerShortRecord.get("callupname")) + " manages: ");
	}
}
