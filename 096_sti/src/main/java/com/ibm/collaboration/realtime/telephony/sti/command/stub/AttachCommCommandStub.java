/*
 * Concrete attach-comm command whose only content of its own is the type string it hands up to
 * CommCommandStub.
 */
package com.ibm.collaboration.realtime.telephony.sti.command.stub;

import com.ibm.collaboration.realtime.telephony.sti.command.AttachCommCommand;
import com.ibm.collaboration.realtime.telephony.sti.command.AttachCommCommandInternal;

 public class AttachCommCommandStub extends CommCommandStub implements
		AttachCommCommandInternal {
	public static final long serialVersionUID = 0x1L;

	

	public AttachCommCommandStub() {
		// Passing AttachCommCommand.TYPE ties this stub to the attachComm name.
		super(AttachCommCommand.TYPE);

		
	}

	
}
