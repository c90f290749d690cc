package com.ibm.esupport.filexfer.casimpl;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * Puts a local file on the server.<br>
 * The request itself carries only the transfer header; the file data is sent 
 * in RequestPutPacket objects obtained from getNextPacket().
 */
public class RequestPut extends RequestTransfer {
	private static final String sourceClass = DataTransfer.class.getName();
	
    private boolean overWrite;
    private long currFilePosition = 0;
    private long fileSize = 0;
    private DataInputStream dis = null;
    private int packetSize = 0;
    
    /**
     * This is set to true once the final (zero length) packet has been returned.
     */
    private boolean readComplete = false;
    
    private InetAddress host;
    private int port;
    
    protected RequestPut() { 
    	// Request types must have an empty constructor
    }
    
    public RequestPut(InetAddress host, int port, String localFileName, String fileName, boolean overWrite, String user, char[] pw) {
    	super(host, port, localFileName, fileName, user, pw, REQ_PUT);
    	this.overWrite = overWrite;

    	this.host = host;
    	this.port = port;
    	
    	fileSize = (new File(getClientFileName())).length();
    }
    
    /**
     * Returns the overwrite flag.
     * @return the overwrite flag.
     */
    public boolean getOverWrite() { 
    	return overWrite; 
    }

    /**
     * Returns the size of each client side buffer according to the server.
     * @return the size of each client side buffer according to the server.
     */
    private int getPacketSize() throws InterruptedException, RemoteException {
    	if(packetSize == 0) {
	        packetSize = ((Integer)getResponse(true).getResponse()).intValue();
	        clearResponse();
    	}
    	return packetSize;
    }
    
    /**
     * Returns true if there is another packet to send.
     * @return true if there is another packet to send.
     */
    public boolean hasNext() {
    	return !readComplete;
    }
    
    /**
     * Gets the next packet.
     * @return the next packet.
     * @throws IOException if there is a problem.
     */
    public RequestPutPacket getNextPacket() throws InterruptedException, RemoteException, IOException {
    	if(!hasNext()) {
    		throw new RuntimeException();
    	}
    	
    	RequestPutPacket rval = null;

    	if(currFilePosition >= fileSize) {
    		// This will be the last "packet" which will signal the end to the server.
    		rval = new RequestPutPacket(host, port, getID());
    		readComplete = true;
    		if(dis != null) {
    			dis.close();
    		}
    	}
    	else { // normal packet.
    		// Waits for the server to send the packet size, if not known yet.
            getPacketSize();
            if(dis == null) {
                FileInputStream fis = new FileInputStream(getClientFileName());
                BufferedInputStream bis = new BufferedInputStream(fis);
                dis = new DataInputStream(bis);
            }

            int packet = packetSize;

    		// In case of the last packet, the packet will not fill the buffer completely  
            if(packetSize+currFilePosition > fileSize) {
            	packet = (int) (fileSize - currFilePosition);
            }
    		byte[] buffer = new byte[packet];
    		dis.readFully(buffer);
    		rval = new RequestPutPacket(host, port, getID(), buffer);

    		currFilePosition += buffer.length;
    	}

    	return rval;
    }
    
	public synchronized void setResponse(Response resp) {
    	super.setResponse(resp);
		
		try {
			Object o = resp.getResponse();
			if(o instanceof Boolean) {
				// Once we have a Boolean, we know this is the last response.
				setExpectingResponse(false);
			}
			else {
				setExpectingResponse(true);
			}

		}
		catch(RemoteException e) {
			// The expecting-response state is left unchanged.
		}
	}

	public void readData(DataInputStream dis) throws IOException {
		super.readData(dis);
		overWrite = dis.readBoolean();
    }

    public void writeData(DataOutputStream dos) throws IOException {
    	super.writeData(dos);
        dos.writeBoolean(overWrite);
    }
    
    @Override
    public String toString() {
    	StringBuffer sb = new StringBuffer("PutFile [") .append(getServerFileName()).append("] ");  //$NON-NLS-1$  //$NON-NLS-2$
        sb.append(getID());
        return sb.toString();
	}

}
