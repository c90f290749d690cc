package com.ibm.esupport.managers.ui.details;

/**
 * Interface for text box input from {@link UpdateableTextBox}
 * 
 */
public interface IUpdateableTextBoxHandler {
    /**
     * Updates the corresponding field in the CaseManager with the new value.
     * 
     * @param newValue
     *            the new value for the corresponding field.
     * @param oldValue
     *            the value it had before.
     */
    public void update(String newValue, String oldValue);

    /**
     * Method that "undoes" changes. Called when the "cancel" button is clicked.
     * 
     * @param labelText
     *            the label of the text box being edited.
     */
    public void undo(String labelText);
}
