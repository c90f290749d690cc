package com.ibm.collaboration.realtime.ui.dnd;

import org.eclipse.swt.dnd.Transfer;

/**
 * Contributes a kind of data that the client's drop targets accept (extension point
 * "com.ibm.collaboration.realtime.ui.transferProviders").
 */
public interface TransferProvider {

	public Transfer createTransfer();
}
