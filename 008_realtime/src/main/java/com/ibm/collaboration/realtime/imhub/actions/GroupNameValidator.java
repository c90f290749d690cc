package com.ibm.collaboration.realtime.imhub.actions;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * Validator for group names that accepts every name
 */
class GroupNameValidator implements IInputValidator {
    /**
     * A null return means the input is valid, so every name is accepted, including an empty one.
     */
    public String isValid(String newGroupName) {
        return null;
    }
}
