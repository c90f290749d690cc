package com.ibm.collaboration.realtime.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class reads from an InputStream and passes the data
 * received to receiveLine(), one line at a time.
 * This thread ends when there is no more information to
 * pass on or when setFinished() has been called.
 */
public abstract class OutputWatcherThread extends Thread
{
    private InputStream m_inputStream;
    private volatile boolean m_finished;
    private boolean m_nullSent;
    
    /** 
     * Constructor.
     * @param inputStream InputStream from a Runtime.exec'd process
     */
    public OutputWatcherThread(InputStream inputStream)
    {
        m_inputStream = inputStream;
        m_finished = false;
        m_nullSent = false;
    }
    
    /**
     * The collection may stop before the InputStream is closed,
     * so we provide a method to use to trigger ending the
     * thread at that time.
     */
    public void setFinished()
    {
        m_finished = true;
    }

    /**
     * Receive a line of information sent from a Runtime.exec'd process
     * @param aLine The line of information sent, or null at the end
     */
    public abstract void receiveLine(String aLine);  

	/**
	 * Waits for at least one line per poll, since ready() never reports the end of the stream, so
	 * setFinished() stops the thread after the next line or the end of output.
	 * receiveLine(null) marks the end of output to the subclass.
	 */
	public void run()
	{		
		BufferedReader outputReader = null;

		outputReader = new BufferedReader( 
				new InputStreamReader( m_inputStream ) );
	
		try{
			while( !m_finished ) {

				try {
					// Give the child process time to produce output
					Thread.sleep(300);
				} catch (Exception e) {
					// Ignore
				}

				// ready() only reports input that is already buffered. Each poll reads one line,
				// drains what else is available and then sleeps another 300 ms.
				do {
					String aLine = outputReader.readLine();
					if ( aLine != null )
					{
						this.receiveLine( aLine );
					}
					else 
					{
						// The child has closed its stream
						m_finished = true;
						this.receiveLine( null );
						m_nullSent = true;
					}
				} while( outputReader.ready() );
			}
		} catch (IOException e) {
			m_finished = true;
			this.receiveLine( null );
			m_nullSent = true;
			System.err.println("Error reading process output in " + getClass().getName() + ": " + e);
		}
		
		//
		// If the consumer has finished but the child has not closed its
		// stream we will not keep the consumer waiting. Read and print
		// one more time to try to get all the input.
		//
		try {
			// After setFinished(), leftover input is passed on in chunks of up to 2048 chars, not
			// split into lines, and the last chunk is followed by null. If nothing is ready at this
			// point, no null is delivered.
			if( !m_nullSent ) {
				char [] buffer = new char[2048];
				while( outputReader.ready() ) {
					int count = outputReader.read(buffer, 0, buffer.length);
			    
					String line = new String(buffer, 0, count);
					this.receiveLine( line );
					m_nullSent = true;
				}
				if( m_nullSent ) {
					this.receiveLine( null );
				}
			}
		} catch (Exception e) {
			System.err.println("Error reading process output: " + e);
		}
	}    
}
