// Stand-in for the chat ledger library, written from the client's calls.
package com.hcl.sametime.ledger;

import java.util.ArrayList;
import java.util.List;

/** The record of what was sent in one conversation; each entry gets a numbered receipt. */
public class Ledger {

	private final List<Receipt> receipts = new ArrayList<Receipt>();

	public synchronized Receipt write(String message) {
		return add(message == null ? 0 : message.length());
	}

	public synchronized Receipt write(byte[] message) {
		return add(message == null ? 0 : message.length);
	}

	private Receipt add(int length) {
		Receipt receipt = new Receipt(receipts.size() + 1, System.currentTimeMillis(), length);
		receipts.add(receipt);
		return receipt;
	}
}
