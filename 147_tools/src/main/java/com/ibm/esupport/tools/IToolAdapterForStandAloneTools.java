package com.ibm.esupport.tools;

import java.io.File;

/**
 * A tool adapter for stand-alone tools is responsible for launching a task
 * based tool, for which monitoring is by exit code.
 *
 *
 */
public interface IToolAdapterForStandAloneTools extends IToolAdapter {

    /**
     * Sets the command line to be executed to start this tool
     */
    void setCommandLine(String cmd);

    /**
     * Sets the working directory from which this tool command is to be executed
     */
    void setWorkingDirectory( File dir );

    /**
     * Return what the setters last stored; the base class returns null if nothing was set.
     */
    String getCommandLine();
    
    File getWorkingDirectory();

}
