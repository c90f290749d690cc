package com.ibm.esupport.filexfer.casimpl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * This class creates a temporary buffer the size of the Socket's SendBufferSize, 
 * and writes data to that instead of the OutputStream directly.  Data is not written 
 * to the OutputStream unless the flush() method is called, or the temporary buffer is full.
 * Writing directly to the OutputStream obtained from the Socket automatically causes that 
 * data to be written to the Socket instead of buffering it.
 */
public class SocketOutputStream extends OutputStream {
    int current = 0;
    byte[] buffer = null;
    OutputStream os = null;
    
    public SocketOutputStream(Socket s) throws IOException {
    	super();
    	buffer = new byte[s.getSendBufferSize()];
    	os = s.getOutputStream();
    }
    
    /* (non-Javadoc)
     * @see java.io.OutputStream#write(int)
     */
    public void write(int b) throws IOException {
        buffer[current++]= (byte) b;
        if(buffer.length == current) {
            writeBuffer();
        }
    }
    
    /**
     * Writes the data in the temporary buffer to the OutputStream.
     * @throws IOException
     */
    private void writeBuffer() throws IOException {
    	os.write(buffer);
    	current = 0;
    }
    
    /* (non-Javadoc)
     * @see java.io.OutputStream#close()
     */
    public void close() throws IOException {
        super.close();
        buffer = null;
        os.close();
        os = null;
    }
    
    /* (non-Javadoc)
     * @see java.io.OutputStream#flush()
     */
    public void flush() throws IOException {
        super.flush();
        
        if(current > 0) {
        	os.write(buffer, 0, current);
        	os.flush();
        }
            
        current = 0;
    }
}
