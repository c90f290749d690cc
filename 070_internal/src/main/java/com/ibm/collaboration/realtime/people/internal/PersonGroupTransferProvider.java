/*
 * Hands the drag-and-drop framework the shared PersonGroupTransfer instance instead of a new one.
 */
package com.ibm.collaboration.realtime.people.internal;

import com.ibm.collaboration.realtime.ui.dnd.TransferProvider;

import org.eclipse.swt.dnd.Transfer;

public class PersonGroupTransferProvider implements TransferProvider {
	public Transfer createTransfer() {
		return PersonGroupTransfer.getInstance();
	}
}
