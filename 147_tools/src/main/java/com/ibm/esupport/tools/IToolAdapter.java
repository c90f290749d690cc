package com.ibm.esupport.tools;

import java.util.HashMap;

/**
 * A tool adapter is responsible for launching a tool and handing it input
 * parameters and artifacts and retrieving output artifacts and other output
 * data.
 * 
 */
public interface IToolAdapter {

    /**
     * Launches the tool
     */
    void launch();
    
    /**
     * Only has an effect when canBeTerminated is true; web-based adapters implement it as a no-op.
     */
    void terminate();
    
    /**
     * True for stand-alone adapters and false for web-based ones.
     */
    boolean canBeTerminated();
    
    /**
     * Called before launch to set initialize tool with input parameters and backdrop into which to
     * place output artifacts.
     */
    void initialize(HashMap inputParameters, HashMap outputArtifacts) throws ParameterValidationException;

    /**
     * Returns the output artifacts from this tool
     */
    HashMap getOutputArtifacts();
    
    /**
     * Sets listener for this tool's status
     */
    void setStatusListener( IToolAdapterStatusListener listener );
}
