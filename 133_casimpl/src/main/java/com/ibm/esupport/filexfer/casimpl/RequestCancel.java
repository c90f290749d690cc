package com.ibm.esupport.filexfer.casimpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RequestCancel extends Request {
	private static final long serialVersionUID = 1L;
	private static final String sourceClass = RequestCancel.class.getName();
    
    private String idToCancel;
    
    /**
     * Constructor 
     * @param r the Request to cancel.
     */
    public RequestCancel(Request r) {
        super(r.getServerHost(), r.getServerPort(),"", new char[0], REQ_CANCEL);

        idToCancel = r.getID(); 
    }
    
    /**
     * Constructor.
     */
    protected RequestCancel() {
    	// Request types must have an empty constructor
    }
    
    /** 
     * Returns false.  RequestCancel does not expect and will not accept a response.
     * @see com.ibm.esupport.filexfer.casimpl.Request#isExpectingResponse()
     */
    public boolean isExpectingResponse() { 
    	return false; 
    }
    
    /**
     * Returns the Request ID to Cancel.
     * @return the Request ID to Cancel.
     */
    public String getIdToCancel() {
        return idToCancel;
    }
    
    public String toString() {
    	StringBuffer sb = new StringBuffer("Cancel [");  //$NON-NLS-1$
        sb.append(idToCancel);
        sb.append("] ");  //$NON-NLS-1$
        sb.append(getID());
        return sb.toString();
    }

    /* (non-Javadoc)
     * @see com.ibm.esupport.filexfer.casimpl.DataTransfer#readData(java.io.DataInputStream)
     */
    public void readData(DataInputStream dis) throws IOException {
    	super.readData(dis);
    	idToCancel = dis.readUTF();
    }

    /* (non-Javadoc)
     * @see com.ibm.esupport.filexfer.casimpl.DataTransfer#writeData(java.io.DataOutputStream)
     */
    public void writeData(DataOutputStream dos) throws IOException {
    	super.writeData(dos);
    	dos.writeUTF(idToCancel);
    }
}
