// Stand-in for the chat ledger library, written from the client's calls.
package com.hcl.sametime.ledger;

/** Proof that an entry was written to a ledger: its number, time and length. */
public class Receipt {

	private final int sequence;
	private final long time;
	private final int length;

	Receipt(int sequence, long time, int length) {
		this.sequence = sequence;
		this.time = time;
		this.length = length;
	}

	public String toString() {
		return "Receipt[" + sequence + "@" + time + ", " + length + "]";
	}
}
