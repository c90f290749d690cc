package com.ibm.esupport.filexfer.casimpl;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Get a file, starting with the first response from the server and continuing with each subsequent response.
 * To read the file one packet at a time, use getNextBuffer() until it returns a zero length buffer.<br><br>
 * From the Server: The method getResponse() will return the next packet of the file.<br>
 * The last "response" from the server will be a non-null buffer of zero length. At this point <code>transferDone()</code> will return true.
 */ 
public class RequestGet extends RequestTransfer {
	private static final String sourceClass = DataTransfer.class.getName();
    private ArrayList responseQueue;  
    private boolean transferDone;

    protected RequestGet() {
        responseQueue = new ArrayList();
        transferDone = false;
    }
    
    /**
     * Constructor.
     * @param host
     * @param port
     * @param localFileName
     * @param fileName
     * @param user
     * @param pw
     */
    public RequestGet(InetAddress host, int port, 
    				String localFileName,
					String fileName, 
					String user,
					char[] pw) {
        super(host, port, localFileName, fileName, user, pw, REQ_GET);  

        responseQueue = new ArrayList();
        transferDone = false;
    }
    
    /**
     * Get the next buffer.  This will either return the data in the buffer (buffer[]) 
     * or throw a RemoteException if there was an Exception during the transfer.
     * The final buffer will be of length zero indicating the transfer is done.
     * This is a blocking call.
     * @return the next buffer.
     */
    public byte[] getNextBuffer() throws RemoteException, InterruptedException {
    	byte[] rval = null;

    	// Once we read the last (zero length) return that we're done.
    	if(!transferDone) {
	        Response r = getResponse(true);	        
	        rval = (byte[]) r.getResponse();
	        
	        // This is to handle the case where we're finished reading, but transferDone() has not been called.
	        if(rval.length == 0) {
	        	transferDone = true;
	        }
    	}
    	else {
    		rval = new byte[0]; // done.
    	}
        return rval;
    }

    /**
     * Returns true if the transfer is complete.
     * @see com.ibm.esupport.filexfer.casimpl.RequestTransfer#transferDone()
     */
    public synchronized boolean transferDone() throws RemoteException, InterruptedException {
    	if(!transferDone && responseQueue.size() > 0) {
	        Response r = (Response) responseQueue.get(0);
	        byte[] data = (byte[]) r.getResponse();
	        transferDone = data.length == 0;  // Set transferDone = true if the next response has no data.
    	}
        return transferDone;  
    }

    /* (non-Javadoc)
     * @see com.ibm.esupport.filexfer.casimpl.Request#getResponse(boolean)
     */
    public synchronized Response getResponse(boolean isBlocking) throws InterruptedException, RemoteException {
        if (isBlocking && responseQueue.size() == 0){
            wait();
        }
        
        return getResponse();
    }

    /**
     * Removes and returns the next queued Response, or null if none is queued.
     * Throws the RemoteException carried by the Response, if any.
     */
    public synchronized Response getResponse() throws RemoteException {
        Response r = null;
        if (responseQueue.size() > 0) {
            r = (Response) responseQueue.remove(0);
        }
        if(r != null) {
        	Object o = r.getResponse();
        	if(o instanceof RemoteException) {
        		throw (RemoteException) o;
        	}
        }
        
        return r;
    }

    /**
     * Sets the Response to the object passed in.
     * @param response the Response to this request.
     */
	public synchronized void setResponse(Response response) {
		responseQueue.add(response);
		notifyAll();
		
		// Look at the Response and, if it is a zero length buffer, then we're done.
		try {
			byte[] buffer = (byte[]) response.getResponse();
			if (buffer.length == 0) {
				// Since the last response is a zero length buffer, there will NOT be any more responses.
				setExpectingResponse(false);
			}
			else {
				setExpectingResponse(true);
			}
		}
		catch(RemoteException e) {
			setExpectingResponse(false);
		}
    }
	
    @Override
    public String toString() {
    	StringBuffer sb = new StringBuffer("GetFile [") .append(getServerFileName()).append("] ");  //$NON-NLS-1$  //$NON-NLS-2$
        sb.append(getID());
        return sb.toString();
	}
}
