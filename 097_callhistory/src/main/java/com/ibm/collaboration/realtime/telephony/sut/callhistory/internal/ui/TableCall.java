/*
 * Wraps one non-conference CallLog as a TablePerson row. setCallLog stores the log and picks the
 * row's person from its participant list, the constructor also records the log id under the
 * "call_id" attribute, and equals and hashCode combine the call log with the inherited person
 * identity.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.ui;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallLog;

/**
 * Call log table entry representing non-conference phone call
 *
 */
public class TableCall extends TablePerson implements TableCallLog {
	private CallLog _callLog;
	
	/**
	 * No argument constructor required for table viewer
	 */
	public TableCall() {
	}

	/**
	 * Constructor.
	 * 
	 * @param callLog information for this call
	 */
	public TableCall(CallLog callLog) {
		// setCallLog runs before addAttribute and both dereference callLog, so a null log throws
		// NullPointerException here.
		setCallLog(callLog);
		addAttribute("call_id", callLog.getId()); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.ui.TableCallLog#setCallLog(com.ibm.collaboration.realtime.telephony.sut.callhistory.CallLog)
	 */
	public void setCallLog(CallLog callLog) {
		_callLog = callLog;
		
		Person[] p = callLog.getParticipants();
		
		// With two participants the second is shown and with one the only one; any other count
		// leaves the person unchanged.
		if (p.length == 2) {
			setPerson(p[1]);
		} else if (p.length == 1) {
			setPerson(p[0]);
		}
	}	
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.ui.TableCallLog#getCallLog()
	 */
	public CallLog getCallLog() {
		return _callLog;
	}
	
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		} else {
			// Rows are equal only when their call logs are equal and the inherited TablePerson
			// comparison also passes.
			TableCall tc = (TableCall)obj;
			
			if (!_callLog.equals(tc.getCallLog())) {
				return false;
			}
		}
		
		return super.equals(obj);
	}

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        final int prime = 31;
		// Mixes the inherited hash with the call log hash, using 0 for a log left null by the
		// no-argument constructor.
		return prime * super.hashCode() + ((_callLog == null) ? 0 : _callLog.hashCode());
    }
}
