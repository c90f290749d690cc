/*
 * Sets the single enabled flag carried by the setClientDebugging command.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;


public interface SetClientDebuggingCommandInternal extends CommCommandInternal {

	String TYPE = "setClientDebugging";

	void setEnabled(boolean enabled);
}
