/*
 * Checks an input parameter map and reports problems by throwing ParameterValidationException.
 */
package com.ibm.esupport.tools;

import java.util.HashMap;

public interface IToolParameterValidator {
    /**
     * Validates input parameters
     */
    public void validateInputParameters(HashMap parameters) throws ParameterValidationException;

}
