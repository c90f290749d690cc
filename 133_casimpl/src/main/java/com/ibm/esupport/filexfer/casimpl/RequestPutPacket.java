package com.ibm.esupport.filexfer.casimpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * A packet of file data belonging to a RequestPut.
 * Note: There is no response for this Request.
 */
public class RequestPutPacket extends Request {
	private String packetID;
	private byte[] buffer = null; 
	
	protected RequestPutPacket() { 
		// Request types must have an empty constructor
	}
	
	/**
	 * RequestPutPacket with data.  Used to write packets of data to the Server.
	 * @param host the host.
	 * @param port the host port.
	 * @param requestID the Request ID.
	 * @param buffer data to send.
	 */
	protected RequestPutPacket(InetAddress host, int port, String requestID, byte[] buffer) {
		super(host, port, "", new char[0], REQ_PUTPACKET);
		this.packetID = requestID;
		this.buffer = buffer;
	}
	
	/**
	 * Empty RequestPutPacket signaling the server that the buffer send is done.
	 * @param host the host.
	 * @param port the host port
	 * @param requestID the Request ID.
	 */
	protected RequestPutPacket(InetAddress host, int port, String requestID) {
		super(host, port, "", new char[0], REQ_PUTPACKET);
		this.packetID = requestID;
		this.buffer = new byte[0];
	}
	
	/**
	 * Returns the ID of the initial RequestPut object that this DataTransfer belongs to.
	 * @return the ID of the initial RequestPut object that this DataTransfer belongs to.
	 */
	public String getID() { 
		return packetID;
	}

	/**
	 * Returns the data buffer for this Request.
	 * @return the data buffer for this Request.
	 */
	public byte[] getBuffer() { 
		return buffer; 
	}
	
	/**
	 * Marks the packet as sent and releases its data buffer.
	 */
	public void setSent() {
		super.setSent();
		buffer = null;
	}

	/**
	 * Returns false.  No response is expected for a packet.
	 */
	public boolean isExpectingResponse() { 
		return false; 
	}

    public void readData(DataInputStream dis) throws IOException {
    	super.readData(dis);
    	packetID = dis.readUTF();
    	buffer = readBuffer(dis);
    }

    public void writeData(DataOutputStream dos) throws IOException {
    	super.writeData(dos);
    	dos.writeUTF(packetID);
    	writeBuffer(dos, buffer);
    }

    public String toString() { return "PutPacket " + getID(); }
}
