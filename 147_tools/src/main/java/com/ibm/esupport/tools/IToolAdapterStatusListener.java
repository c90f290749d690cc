/*
 * Receives a tool's start, readiness, finish exit code, failure, output and error bytes, and id.
 */
package com.ibm.esupport.tools;

public interface IToolAdapterStatusListener {
	
	void toolStarted();
	
	void toolFinished( int exitCode );
	
	void toolFailure(Throwable error);
	
	void toolReadyToStart();
	
	void toolsOutputStreamBytes(byte buf[]);
	
	void toolsErrorStreamBytes(byte buf[]);
	
	void toolId(String id);

}
