package com.ibm.esupport.tools;

import java.io.File;

/**
 * Base class for stand-alone tools.
 */
public abstract class AbstractStandAloneToolAdapter extends AbstractAdapter implements IToolAdapterForStandAloneTools,
        IToolParameterValidator {

    /**
     * Both stay null until their setters are called; nothing here checks them.
     */
    protected String commandLine = null;
    protected File   workingDir  = null;
    /**
     * Not assigned in this class, so it is 0 unless a subclass sets it.
     */
    protected int exitCode;
    
    /**
     * Stand-alone tools can always be stopped; terminate itself is left to subclasses.
     */
    public boolean canBeTerminated() {
        return true;
    }
    
    /**
     * Sets the command line to be executed to start this tool
     */
    public void setCommandLine(String commandLine) {
        this.commandLine = commandLine;
    }

    /**
     * Sets the working directory from which this tool command is to be executed
     */
    public void setWorkingDirectory(File workingDir) {
        this.workingDir = workingDir;
    }
    
    public String getCommandLine() {
        return commandLine;
    }

    public File getWorkingDirectory() {
        return workingDir;
    }

}
