/*
 * Keeps its own TYPE, answer, and adds nothing to the user id and call id that CallCommandStub
 * writes.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

public class AnswerCallCommandStub extends CallCommandStub {

	public static final String TYPE = "answer";

	public AnswerCallCommandStub() {
		super(TYPE);
	}
}
