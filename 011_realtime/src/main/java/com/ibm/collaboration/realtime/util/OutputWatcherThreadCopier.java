package com.ibm.collaboration.realtime.util;

import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This class creates a thread that copies information from the 
 * child process' InputStream to a PrintStream or a PrintWriter
 */
public class OutputWatcherThreadCopier extends OutputWatcherThread 
{
    // Only one of these should be assigned a non-null
    // value at any time.
    private final PrintStream m_printStream;
    /**
     * Exactly one of m_printStream and m_writer is non-null, chosen by the constructor that was
     * used.
     */
    private final PrintWriter m_writer;   
    /**
     * Once this is set, every later call is ignored, so data or extra nulls arriving after the end
     * are dropped.
     */
    private boolean m_eofReceived;
    
    /** 
     * Constructor.
     * @param inputStream InputStream from a Runtime.exec'd process
     * @param printStream PrintStream to copy the InputStream information to
     */
    public OutputWatcherThreadCopier(InputStream inputStream, PrintStream printStream)
    {
        super(inputStream);
        m_printStream = printStream;
        m_writer = null;
        m_eofReceived = false;
    }
    
    /** 
     * Constructor.
     * @param inputStream InputStream from a Runtime.exec'd process
     * @param writer PrintWriter to copy the InputStream information to
     */
    public OutputWatcherThreadCopier(InputStream inputStream, PrintWriter writer)
    {
        super(inputStream);
        m_printStream = null;
        m_writer = writer;
        m_eofReceived = false;
    }
    
	public void receiveLine(String aLine) 
	{
        if( !m_eofReceived ) {
            if ( aLine != null )
            {
                // Just copy the information
                if ( m_printStream != null ) {
                    // println appends the platform line separator, so the child's own line endings
                    // are not kept.
                    m_printStream.println( aLine );
                } else {
                    m_writer.println( aLine );
                }
            } else {
                // The child process is done.
                m_eofReceived = true;
            }
        }
	}
}
