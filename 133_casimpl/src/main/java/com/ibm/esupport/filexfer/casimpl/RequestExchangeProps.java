package com.ibm.esupport.filexfer.casimpl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.net.InetAddress;
import java.util.Properties;

/**
 * Request to exchange Properties with the Server.
 * Use getServerProperties() to get the Properties Object returned by the Server.
 * Will throw RemoteException if there is a problem.
 */
public class RequestExchangeProps extends Request {
	public static int MIN_PROTOCOL = PROTOCOL_401;
	
	private Properties clientProps;
	
	/**
	 * Empty Constructor.
	 */
	protected RequestExchangeProps() {}
	
	public RequestExchangeProps(InetAddress serverAddr, int serverPort, String user, char[] pw)  {
		super(serverAddr, serverPort, user, pw, REQ_X_PROPS);  
		
        clientProps = new Properties();
        clientProps.setProperty("protocolVersion", Integer.toString(PROTOCOL_CURRENT));  //$NON-NLS-1$
        clientProps.setProperty("minProtocolSupported", Integer.toString(PROTOCOL_40));  //$NON-NLS-1$
    }
	
	/**
	 * Returns the Properties object read from the Server.
	 * @return the Properties object read from the Server.
	 */
	public Properties getServerProperties() throws RemoteException, InterruptedException {
		return (Properties) getResponse(true).getResponse();
	}
	
	/**
	 * Returns the Properties object send to the Server.
	 * @return the Properties object send to the Server.
	 */
	public Properties getClientProperties() throws RemoteException, InterruptedException {
		return clientProps;
	}
	
    /*
     * (non-Javadoc)
     * @see com.ibm.esupport.filexfer.casimpl.DataTransfer#readData(java.io.DataInputStream)
     */
    public void readData(DataInputStream dis) throws IOException {
    	super.readData(dis);
    	
		try {
			Object o = deserializeObject(readBuffer(dis));
			if(o instanceof Properties) {
				clientProps = (Properties) o;
			}
			else {
				throw new StreamCorruptedException();
			}
		}
		catch (ClassNotFoundException e) {
			throw new StreamCorruptedException(e.getLocalizedMessage());
		}
    }

    /**
     * Writes the object to the OutputStream.
     * @param dos
     * @throws IOException
     */
    public void writeData(DataOutputStream dos) throws IOException {
    	super.writeData(dos);
    	writeBuffer(dos, serializeObject(clientProps));
    }
    
    public String toString() { return "ExchangeProps " + getID(); }  //$NON-NLS-1$
}
