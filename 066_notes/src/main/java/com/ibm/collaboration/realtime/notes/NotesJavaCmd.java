/*
 * Contract for starting the external Notes access process from given parameters.
 */
package com.ibm.collaboration.realtime.notes;

public interface NotesJavaCmd {
	
	public Process getProcess( String javaCmdParametrs )
	throws java.io.IOException;
}
