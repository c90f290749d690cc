package com.ibm.esupport.managers.ui.details;

import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;
import com.ibm.esupport.managers.ui.menubar.MenuBarAction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * This composite consists of a label, a multi-line text box, and an update button and an undo
 * button. The user must provide an implementation of the IUpdateableTextBoxHandler interface.
 * When the update button is pressed, the handler's update() method will be called. When the
 * undo button is pressed, the undo() method will be called.
 */
public class UpdateableTextBox extends Composite {
	final IUpdateableTextBoxHandler handler;	// caller's handler for the Update and Undo buttons
	String undoText;		// text used when the undo button is pressed
	Label contentLabel;		// label displayed above the multi-line text box
	Text contentTextArea;	// multi-line text box for content
	Button undoButton;		// button to reset value of contentTextArea & activate handler.undo()
	Button updateButton;	// button to activate the handler's update() method
	/**
	 * Control to focus when tabbing out of the text area while both buttons are disabled. When
	 * null, no focus move is forced.
	 */
	Control nextTabToControl;

	public UpdateableTextBox(Composite parent, int style, IUpdateableTextBoxHandler handler) {
		super(parent, style);
		
		FormLayout formLayout = new FormLayout();
		setLayout(formLayout);
		
		this.handler = handler;		
		
		contentLabel = new Label(this, SWT.NONE);
		FormData labelLayoutData = new FormData();
		labelLayoutData.left = new FormAttachment(0);
		contentLabel.setLayoutData(labelLayoutData);
		
		contentTextArea = new Text(this, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		FormData textLayoutData = new FormData();
		textLayoutData.top = new FormAttachment(contentLabel);
		textLayoutData.left = new FormAttachment(0);
		textLayoutData.right = new FormAttachment(100);
		// Fixed height of 100 pixels. The width follows the composite from edge to edge.
		textLayoutData.height = 100;
		contentTextArea.setLayoutData(textLayoutData);
		
		// Disable copy/paste from the main menu while the user is entering data into
		// the content text area.
		contentTextArea.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				MenuBarAction.deactivate(MenuBarAction.copyActivation);
				MenuBarAction.deactivate(MenuBarAction.pasteActivation);
			}

			@Override
			public void focusLost(FocusEvent e) {
				// The new activation handles are stored back, so the next focusGained deactivates
				// these ones.
				MenuBarAction.copyActivation = MenuBarAction.activate("com.ibm.esupport.managers.ui.contexts.Copy");
				MenuBarAction.pasteActivation = MenuBarAction.activate("com.ibm.esupport.managers.ui.contexts.Paste");
				
				// When this control loses focus, then setup for the next tab to happen.
				// If we can set focus to one of the buttons, then do that.  Otherwise, we
				// set the focus to nextTabToControl, if there is one.
				if(updateButton.isEnabled()) updateButton.setFocus();
				else if(undoButton.isEnabled()) undoButton.setFocus();
				else if(nextTabToControl != null) {
					// Deferred with asyncExec so forceFocus runs after the current focus change
					// has been handled.
					nextTabToControl.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							nextTabToControl.forceFocus();
						}});
				}
			}});
		
		contentTextArea.getAccessible().addAccessibleListener(
			new AccessibleAdapter () {
				@Override
				public void getName (AccessibleEvent e) {
					Label label = contentLabel;
					// Screen readers get the visible label text as the text area's name.
					e.result = label == null ? "" : label.getText();  //$NON-NLS-1$
				}
			});
		
		Composite buttonBar = new Composite(this, SWT.RIGHT | SWT.BORDER);
		FormData buttonBarData = new FormData();
		buttonBarData.top = new FormAttachment(contentTextArea);
		buttonBarData.left = new FormAttachment(0);
		buttonBarData.right = new FormAttachment(100);
		buttonBar.setLayoutData(buttonBarData);

		GridLayout gridLayout = new GridLayout(2, false);
		buttonBar.setLayout(gridLayout);
		updateButton = new Button(buttonBar, SWT.PUSH);
		updateButton.setText(UIStrings.UPDATE);
		updateButton.setFocus();
		undoButton = new Button(buttonBar, SWT.PUSH);
		undoButton.setText(UIStrings.UNDO);
		// Undo stays disabled until modifyListener sees an edit.
		undoButton.setEnabled(false);

		Listener updateButtonListener = new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Save current contentTextArea text as undoText for Undo button
				String oldText = contentTextArea.getText();

				// Activate Update button's handler
				try {
					// The handler gets the current text and the last baseline as the old text.
					handler.update(contentTextArea.getText(), undoText); 
				} catch(Throwable t) {
					// errors from the handler are shown to the user and the baseline is kept
					MenuHelper.errorDialog(t.toString());
					return;
				}
				// The baseline moves to the submitted text once the handler succeeds, so a later
				// Undo returns to this value.
				undoText = oldText;

				// Move focus to text box but disable Undo button
				undoButton.setEnabled(false);
				contentTextArea.setFocus();
			}};
		updateButton.addListener(SWT.Selection, updateButtonListener);
		
		undoButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Restore text box text to undoText
				setContentText(undoText);

				// Activate Undo button's handler
				handler.undo(undoText);

				// Move focus to text box but disable Undo button
				undoButton.setEnabled(false);
				contentTextArea.setFocus();
			}});
		contentTextArea.addModifyListener(modifyListener);
	}

	public void setLabelText(String labelText) {
		contentLabel.setText(labelText);
	}

	public void setContentText(String contentText) {
		// The listener is detached while setting so programmatic text does not enable Undo. The
		// text also becomes the new Undo baseline. SWT rejects a null string here.
		contentTextArea.removeModifyListener(modifyListener);
		contentTextArea.setText(contentText);
		undoText = contentText;
		contentTextArea.addModifyListener(modifyListener);
	}

	/**
	 * Field initializers run before the constructor body, so this is already set when the
	 * constructor registers it.
	 */
	ModifyListener modifyListener = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
			undoButton.setEnabled(true);
		}};

	@Override
	public void addKeyListener(KeyListener listener) {
		contentLabel.addKeyListener(listener);
		updateButton.addKeyListener(listener);
		undoButton.addKeyListener(listener);
	}
	
	Control getNextTabToControl() {
		return nextTabToControl;
	}
	
	void setNextTabToControl(Control control) {
		nextTabToControl = control;
	}
}
