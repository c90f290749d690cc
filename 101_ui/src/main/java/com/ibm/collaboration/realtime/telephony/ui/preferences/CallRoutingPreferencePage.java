package com.ibm.collaboration.realtime.telephony.ui.preferences;

import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Base class for call routing preference pages. Every method delegates to
 * <code>PreferencePage</code>.
 *
 * @see IWorkbenchPreferencePage
 */
public abstract class CallRoutingPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	/**
	 * Called by the Framework
	 */
	protected CallRoutingPreferencePage() {
	}
	/**
	 * Refreshes the page; does nothing by default.
	 */
	public void refreshPage() {
	}
	/**
	 * Applies data.
	 *
	 * @param data 
	 */
	public void applyData(Object data) {
		// This and the methods below only call the PreferencePage version, so behaviour is that of
		// the base class. A subclass overriding one should call super to keep it.
		super.applyData(data);
	}
	/**
	 * Applies the dialog font to the given control.
	 *
	 * @param parent - control to apply the font to
	 */
	protected void applyDialogFont(Composite parent) {
		super.applyDialogFont(parent);
	}
	/**
	 * Computes the optimum size for this preference page.
	 *
	 * @return The computed size.
	 */
	public Point computeSize() {
		return super.computeSize();
	}
	/**
	 * Contributes buttons to the given composite.
	 */
	protected void contributeButtons(Composite parent) {
		super.contributeButtons(parent);
	}
	/**
	 * Creates the page's UI content.
	 *
	 * @param parent - the parent composite
	 */
	public void createControl(Composite parent) {
		// The base builds the page by calling createContents. Subclasses must supply that method,
		// and init from IWorkbenchPreferencePage, because this class is abstract.
		super.createControl(parent);
	}
	/**
	 * Creates the description label.
	 *
	 * @param parent the parent composite
	 * @return The newly created label
	 */
	protected Label createDescriptionLabel(Composite parent) {
		return super.createDescriptionLabel(parent);
	}
	/**
	 * Creates a note composite.
	 *
	 * @param parentFont Font of the parent composite 
	 * @param parent Parent composite
	 * @param noteTitle Title of the note section
	 * @param noteText String to be set as text in the Composite
	 * @return newly created composite
	 */
	protected Composite createNoteComposite(Font parentFont, Composite parent, String noteTitle, String noteText) {
		return super.createNoteComposite(parentFont, parent, noteTitle, noteText);
	}
	/**
	 * Computes the preferred size of this preference page.
	 *
	 * @return the preferred size of this preference page
	 */
	protected Point doComputeSize() {
		return super.doComputeSize();
	}
	/**
	 * Returns the preference store for the preference page.
	 *
	 * @return The IPreferenceStore used to access the subject model
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		// The base returns null, so getPreferenceStore falls back to the container's store unless
		// one is set.
		return super.doGetPreferenceStore();
	}
	/**
	 * Returns the Apply button.
	 *
	 * @return the Apply button
	 */
	protected Button getApplyButton() {
		return super.getApplyButton();
	}
	/**
	 * Returns this page's container.
	 *
	 * @return The page's container
	 */
	public IPreferencePageContainer getContainer() {
		return super.getContainer();
	}
	/**
	 * Returns the Defaults button.
	 *
	 * @return the Defaults button
	 */
	protected Button getDefaultsButton() {
		return super.getDefaultsButton();
	}
	/**
	 * Returns this page's preference store.
	 *
	 * @return The preference store
	 */
	public IPreferenceStore getPreferenceStore() {
		return super.getPreferenceStore();
	}
	/**
	 * Returns whether this page is valid.
	 */
	public boolean isValid() {
		// Reports the flag last given to setValid.
		return super.isValid();
	}
	/**
	 * Disable default and apply button
	 */
	protected void noDefaultAndApplyButton() {
		// Must be called before the control is created, or the buttons are already there.
		super.noDefaultAndApplyButton();
	}
	/**
	 * Called when the user requests to leave the page.
	 *
	 * @return whether the page may be left
	 */
	public boolean okToLeave() {
		// The base allows leaving only while the page is valid.
		return super.okToLeave();
	}
	/**
	 * Apply page
	 */
	protected void performApply() {
		super.performApply();
	}
	/**
	 * Cancel page
	 *
	 * @return The completion return code 
	 */
	public boolean performCancel() {
		// Returning true lets the dialog close.
		return super.performCancel();
	}
	/**
	 * Defaults page
	 */
	protected void performDefaults() {
		super.performDefaults();
	}
	/**
	 * Opens this page's help.
	 */
	public void performHelp() {
		super.performHelp();
	}
	/**
	 * Saves the page.
	 *
	 * @return The Ok return code 
	 */
	public boolean performOk() {
		// Returning true lets the dialog close. Saving must be added by subclasses.
		return super.performOk();
	}
	/**
	 * Sets this page's container.
	 *
	 * @param container The page's new container
	 */
	public void setContainer(IPreferencePageContainer container) {
		super.setContainer(container);
	}
	/**
	 * Sets or clears the error message for this page.
	 *
	 * @param newErrorMessage the message, or <code>null</code> to clear
	 */
	public void setErrorMessage(String newErrorMessage) {
		super.setErrorMessage(newErrorMessage);
	}
	/**
	 * Set the message for the entire page
	 */
	public void setMessage(String newMessage, int type) {
		super.setMessage(newMessage, type);
	}
	/**
	 * Sets this page's preference store.
	 *
	 * @param store The new preference store 
	 */
	public void setPreferenceStore(IPreferenceStore store) {
		super.setPreferenceStore(store);
	}
	/**
	 * Sets the preferred size of this preference page.
	 *
	 * @param size The preferred size of this preference page
	 */
	public void setSize(Point size) {
		super.setSize(size);
	}
	/**
	 * Sets this page's title. 
	 *
	 * @param title - this page's title
	 */
	public void setTitle(String title) {
		super.setTitle(title);
	}
	/**
	 * Sets whether this page is valid.
	 *
	 * @param newValue indicates whether this page is valid
	 */
	public void setValid(boolean newValue) {
		// When the value changes, the container refreshes its buttons.
		super.setValid(newValue);
	}
	/**
	 * Return a representation of the Page for debugging purposes
	 */
	public String toString() {
		return super.toString();
	}
	/**
	 * Updates the apply button.
	 */
	protected void updateApplyButton() {
		super.updateApplyButton();
	}
}
