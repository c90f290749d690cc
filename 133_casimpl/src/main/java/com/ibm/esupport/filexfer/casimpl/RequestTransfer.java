package com.ibm.esupport.filexfer.casimpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

/**
 * A request that needs a file transfer override of Request.
 */
public abstract class RequestTransfer extends Request {
	private String clientFileName;
	private String serverFileName;
	
    protected RequestTransfer() {
    	// Request types must have an empty constructor
    }
    
    protected RequestTransfer(InetAddress host, int port,
    				String localFileName,
					String remoteFileName, 
					String user,
					char[] pw,
					byte requestType) {
        super(host, port, user, pw, requestType);

        this.clientFileName = localFileName;
        this.serverFileName = remoteFileName;
    }
    
    /**
     * Returns the local file name to read or write to.
     * @return  the local file name.
     */
    public String getClientFileName() {
        return clientFileName; 
    }

    /**
     * Returns the Server file name to read or write to.
     * @return  the Server file name.
     */
    public String getServerFileName() {
        return serverFileName;
    }
    
    /**
     * Returns true if the transfer has successfully completed.
     * @return true if the transfer has successfully completed.
     */
    public boolean transferDone() throws RemoteException, InterruptedException {
    	return (getResponse(true).getResponse() instanceof Boolean);
    }

    /**
     * Returns the overwrite flag.
     * @return the overwrite flag.
     */
    public boolean getOverWrite() { 
    	return false; 
    }

    @Override
	public void readData(DataInputStream dis) throws IOException {
		super.readData(dis);
        clientFileName = dis.readUTF();
        serverFileName = dis.readUTF();
    }

    @Override 
	public void writeData(DataOutputStream dos) throws IOException {
    	super.writeData(dos);
        dos.writeUTF(clientFileName);
        dos.writeUTF(serverFileName);
    }
}
