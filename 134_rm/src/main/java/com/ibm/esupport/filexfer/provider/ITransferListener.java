package com.ibm.esupport.filexfer.provider;

/**
 * Told when a transfer changes state.
 */
public interface ITransferListener {

	void notify(int newState, int oldState, ITransfer transfer);
}
