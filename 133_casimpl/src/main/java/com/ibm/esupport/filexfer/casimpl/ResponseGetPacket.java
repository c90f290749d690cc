/*
 * A Response whose payload is a file data buffer, typed RSP_GETPACKET; without a buffer, it sends
 * an empty buffer.
 */
package com.ibm.esupport.filexfer.casimpl;

public class ResponseGetPacket extends Response {
    public ResponseGetPacket(String requestID, byte[] buffer) {
		super(requestID, buffer);
		super.setType(RSP_GETPACKET);
	}

	public ResponseGetPacket(String requestID) {
		this(requestID, new byte[0]);
	}
	
	public ResponseGetPacket() { super(); }
    
	public String toString() { return super.toString() + " [GetPacket] "; }

}
