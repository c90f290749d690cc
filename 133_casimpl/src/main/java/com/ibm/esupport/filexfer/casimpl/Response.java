/*
 * Carries a server reply for the Request whose ID it holds, plus one payload of any type.
 * writeData sends the request ID, then a one-byte type tag, then a tag-specific encoding of the
 * payload; readData reads them back in the same order. An error travels as a RemoteException
 * payload, and getResponse rethrows it, so callers never see the exception as a value.
 */
package com.ibm.esupport.filexfer.casimpl;

import com.ibm.esupport.internal.filexfer.casimpl.nls.Messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.logging.Level;

/**
 * This is the header for all responses.<br>
 * If an error occurs, it is held as a RemoteException and the 
 * getResponse() method will throw it.
 */
public class Response extends DataTransfer {
	private static final String sourceClass = Response.class.getName();
	
    /**
     * Holds the ID of the Request being answered. getID returns this instead of an ID of its own,
     * which is how a reply is matched to its request.
     */
    private String requestID;
    private Object response;
    
    /**
     * Tag bytes sent ahead of the payload. Every tag writeData emits must have a matching case in
     * readData, and the values must agree with the peer at the other end of the stream.
     */
    private static final byte RESP_TYPE_NULL 	 = (byte) 80;
    private static final byte RESP_TYPE_OBJECT 	 = (byte) 121;
    private static final byte RESP_TYPE_BUFFER 	 = (byte) 91;
    private static final byte RESP_TYPE_INT 	 = (byte) 92;
    
    private static final byte RESP_TYPE_LONG	 = (byte) 93;
    private static final byte RESP_TYPE_BOOLEAN	 = (byte) 94;
    private static final byte RESP_TYPE_RFI		 = (byte) 95;
    
    /**
     * Constructor.  Sets the Type to the response type.
     * @param requestID
     * @param response
     */
    public Response(String requestID, Object response) {
        super();
		this.response = response;	
		this.requestID = requestID;
        // The type is set only here; the empty constructor leaves both fields for readData to
        // fill.
        setType(RESPONSE);
    }

    public Response() {
        super();
    }
    
    /**
     * Returns the response.  If there is an Exception with the response, it 
     * will be thrown here.
     * @return the response.
     */
    public Object getResponse() throws RemoteException {
        // Rethrowing here means any caller that unwraps a response also gets the error, with no
        // separate check.
        if(response instanceof RemoteException) {
            throw (RemoteException) response;
        }
        
        return response; 
    }
    
    /**
     * Returns the ID of the initial Request object that this DataTransfer belongs to.
     * @return the ID of the initial Request object that this DataTransfer belongs to.
     */
    public String getID() { 
        return requestID; 
    }

    /**
     * Marks the response as sent and releases the response object.
     */
	public void setSent() {
		super.setSent();
		// Dropping the payload after sending frees large buffers. After this, getResponse returns
		// null and writeData would send the null tag.
		response = null;
	}

    /**
     * Writes the object to the OutputStream.
     * @param r
     * @param os
     * @throws IOException
     */
    public static void write(Response r, OutputStream os) throws IOException {
    	Request.write(r, os);
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer("Response "); //$NON-NLS-1$
        // Reads the field directly rather than calling getResponse, so an error payload is printed
        // instead of thrown.
        if(response != null) {
        	if(response instanceof RemoteException) {
        		sb.append("Ex: "); //$NON-NLS-1$
        		sb.append(((RemoteException)response).getExceptionType());
        	}
        	else if(response instanceof Integer) {
        		sb.append("I: ");  //$NON-NLS-1$
        		sb.append(response);
        	}
        	else if(response instanceof Long) {
        		sb.append("L: ");   //$NON-NLS-1$
        		sb.append(response);
        	}
        	else if(response instanceof Boolean) {
        		sb.append("B: ");  //$NON-NLS-1$
        		sb.append(response);
        	}
        	else if(response instanceof byte[]) {
        		sb.append("Buf: "); //$NON-NLS-1$
        		sb.append(((byte[]) response).length);
        	}
        	else if(response instanceof RemoteFileInfo) {
        		sb.append("[");  //$NON-NLS-1$
        		sb.append(((RemoteFileInfo) response).toString());
        		sb.append("]"); //$NON-NLS-1$
        	}
        	else {
        		sb.append(response.getClass().getName());
        		sb.append(" ");  //$NON-NLS-1$
        		sb.append(response);
        	}
        	sb.append(" ");  //$NON-NLS-1$
        }
        else {
        	sb.append("(empty) ");  //$NON-NLS-1$
        }
        sb.append(requestID);
        return sb.toString();
    }

    /* (non-Javadoc)
     * @see com.ibm.esupport.filexfer.casimpl.DataTransfer#readData(java.io.DataInputStream)
     */
    public void readData(DataInputStream dis) throws IOException {
    	super.readData(dis);
    	requestID = dis.readUTF();
    	
    	// The tag comes after the request ID, in the same order writeData uses.
    	byte responseType = dis.readByte();
    	switch(responseType) {
    		// The null tag reads nothing more, so the payload stays as it was, which is null for a
    		// freshly built object.
    		case RESP_TYPE_NULL: {
    			break;
    		}
    		case RESP_TYPE_BUFFER: 
    		case RESP_TYPE_OBJECT: {
    			byte[] buf = readBuffer(dis);
    			// Buffer and object payloads share the same length-prefixed read. Only object
    			// payloads are then deserialized.
    			if(responseType == RESP_TYPE_OBJECT) {
	    			try {
						response = deserializeObject(buf);
					}
					catch (Exception e) {
						// Any deserialization failure, including an unknown class, reaches the
						// caller as an unchecked exception, not an IOException.
						throw new RuntimeException(e);
					}
    			}
    			else { // buffer
    				response = buf;
    			}
    			break;
    		}
    		case RESP_TYPE_INT : {
    			int temp = dis.readInt();
    			response = new Integer(temp);
    			break;
    		}
    		case RESP_TYPE_LONG : {
    			long temp = dis.readLong();
    			response = new Long(temp);
    			break;
    		}
    		case RESP_TYPE_BOOLEAN : {
    			boolean temp = dis.readBoolean();
    			response = new Boolean(temp);
    			break;
    		}
    		case RESP_TYPE_RFI : {
    			RemoteFileInfo rfi = new RemoteFileInfo();
    			// The false argument matches the one used when a RemoteFileInfo is written, so
    			// both sides use the same encoding.
    			rfi.readData(dis, false);
    			response = rfi;
    			break;
    		}
    		default: {
    			Log.logger.logp(Level.FINE, sourceClass, "readData", "Invalid Response Type " + responseType); //$NON-NLS-1$  //$NON-NLS-2$
    			// An unknown tag leaves the stream position uncertain, so reading stops with
    			// StreamCorruptedException.
    			throw new StreamCorruptedException(Messages.getString("MSG_InvalidResponse1") + responseType); //$NON-NLS-1$
    		}
    	}
    }

    /* (non-Javadoc)
     * @see com.ibm.esupport.filexfer.casimpl.DataTransfer#writeData(java.io.DataOutputStream)
     */
    public void writeData(DataOutputStream dos) throws IOException {
    	super.writeData(dos);
    	dos.writeUTF(requestID);

    	if(response != null) {
    		byte[] buf = null;
    		// Types are checked in order, and anything not listed, including a RemoteException,
    		// falls through to Java serialization. For example, an Integer 5 is sent as the int
    		// tag followed by four bytes.
    		if(response instanceof byte[]) {
    			dos.write(RESP_TYPE_BUFFER);
    	    	buf = (byte[]) response;
    	    	writeBuffer(dos, buf);
    		}
    		else if(response instanceof Integer) {
    			dos.write(RESP_TYPE_INT);
    	    	dos.writeInt(((Integer)response).intValue());
    		}
    		else if(response instanceof Long) {
    			dos.write(RESP_TYPE_LONG);
    	    	dos.writeLong(((Long)response).longValue());
    		}
    		else if(response instanceof Boolean) {
    			dos.write(RESP_TYPE_BOOLEAN);
    			dos.writeBoolean(((Boolean)response).booleanValue());
    		}
    		else if(response instanceof RemoteFileInfo) {
    			dos.write(RESP_TYPE_RFI);
    			((RemoteFileInfo)response).writeData(dos, false);
    		}
    		else {
	    		dos.write(RESP_TYPE_OBJECT);
	    		if(response instanceof Serializable) {
	    			buf = serializeObject((Serializable) response);
	    		}
	    		else {
	    			// A payload that cannot be serialized is replaced by a serialized
	    			// RemoteException that names its class. The receiver's getResponse then throws
	    			// that exception, and the stream format is kept.
	    			String msg = Messages.getString("MSG_InvalidResponse2"); //$NON-NLS-1$
	    			buf = serializeObject(new RemoteException("OperationInterupted", msg, new NotSerializableException(response.getClass().getName()))); //$NON-NLS-1$
	    		}
	            writeBuffer(dos, buf);
    		}
    	}
    	else {
    		// A null payload is sent as the tag alone, with no body.
    		dos.write(RESP_TYPE_NULL);
    	}
    }
    
}
