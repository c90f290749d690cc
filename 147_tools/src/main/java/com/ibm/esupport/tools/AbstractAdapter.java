package com.ibm.esupport.tools;

import java.util.HashMap;

/**
 * Base for all adapters; it holds the listener and both parameter maps, while launch, terminate
 * and canBeTerminated are left to subclasses.
 */
public abstract class AbstractAdapter implements IToolAdapter {
   
    protected IToolAdapterStatusListener statusListener;
    protected HashMap inputParameters     = null;
    protected HashMap outputArtifacts     = null;
    
    /**
     * 
     * Sets listener for this tool's status
     *  
     */
    public void setStatusListener(IToolAdapterStatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * Returns the output artifacts from this tool
     */
    public HashMap getOutputArtifacts() {
        // Null until initialize has been called.
        return this.outputArtifacts;
    }
    
    /**
     * Initializes this tool with input parameters and backdrop into which to
     * place output artifacts.
     */
    public void initialize(HashMap inputParameters, HashMap outputArtifacts) throws ParameterValidationException {
        // Save the input and output info
        this.inputParameters = inputParameters;
        // No copy is made, so caller and adapter share both maps.
        this.outputArtifacts = outputArtifacts;
    }

}
