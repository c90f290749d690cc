/*
 * Carries the name of the rejected parameter along with the message, so callers can use getName to
 * learn which input failed.
 */
package com.ibm.esupport.tools;

public class ParameterValidationException extends Exception {

    private static final long serialVersionUID = 4403062137770640002L;
    
    private final String name;
    
    public ParameterValidationException(String name_of_param, String message) {
        super(message);
        
        this.name = name_of_param;
    }
    
    /**
     * Keeps the underlying cause for exception chaining.
     */
    public ParameterValidationException(String name_of_param, String message, Throwable cause) {
        super(message, cause);
        this.name = name_of_param;
    }
    
    public String getName() {
        return this.name;
    }
    
}
