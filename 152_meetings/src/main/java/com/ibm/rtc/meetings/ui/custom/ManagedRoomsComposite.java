/*
 * Shows a room's managed-access setting in one of two forms, chosen once by the constructor's
 * infoOnly flag. In text mode it is read-only wording; otherwise it is a check box with a help
 * button. In text mode setManagedRoomSelection swaps the wording, and in check box mode it and the
 * other setters drive the check box.
 */
package com.ibm.rtc.meetings.ui.custom;

import com.ibm.rtc.meetings.ui.strings.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ManagedRoomsComposite extends Composite {
	
	public static boolean MANAGED_ROOMS_ENABLED = true;
	
	/**
	 * Pixel gap between the check box and the help button.
	 */
	private static final int TOOLTIP_SPACING = 3;
	
	private Button manageRoomButton = null;
	private HelpButton helpButton  = null;
	private Text managedRoomLabel = null;	
	private boolean isInformational = false;
	
	
	public ManagedRoomsComposite(Composite parent, int style, boolean infoOnly) {
		super(parent, style);
		isInformational = infoOnly;
		if (isInformational)
			createStaticUI();
		else			
			createButtonUI();
	}

	public String getManagedAccessLabel() {
		return Messages.managedAccessLabel;
	}
	
	private void createStaticUI() {
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);

		// Starts with the open-room wording until setManagedRoomSelection says otherwise.
		managedRoomLabel = new Text(this,SWT.READ_ONLY);
		managedRoomLabel.setText(Messages.managedAccessRoomOpen);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		managedRoomLabel.setLayoutData(gridData);
	}
	
	private void createButtonUI() {
		
		GridLayout layout = new GridLayout();
		// Uses two columns: the check box grows to fill the row, and the 13 by 13 help button sits
		// to its right, indented by TOOLTIP_SPACING.
		layout.numColumns = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		setLayout(layout);
		
		manageRoomButton = new Button(this,SWT.CHECK);
		manageRoomButton.setText(Messages.managedAccessButton);
		helpButton = new HelpButton(this,Messages.managedAccessTooltip); 

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);	
		manageRoomButton.setLayoutData(gridData);
		GridData gridDataHelp = new GridData(SWT.TOP, SWT.CENTER, false, false);
		gridDataHelp.heightHint = 13;
		gridDataHelp.widthHint = 13;
		gridDataHelp.horizontalIndent = TOOLTIP_SPACING;
		helpButton.setLayoutData(gridDataHelp);		
	}
	
	/**
	 * In text mode this only swaps the wording between the managed and open messages. In check box
	 * mode it only sets the check state.
	 */
	public void setManagedRoomSelection(boolean selected) {
		if (isInformational) {
			if (selected) {
				managedRoomLabel.setText(Messages.managedAccessRoomManaged);
			} 				
			else {
				managedRoomLabel.setText(Messages.managedAccessRoomOpen);
			}
		} 
		else {
			manageRoomButton.setSelection(selected);
		}		
	}
	
	/**
	 * Like getManagedRoomsSelection and setManagedRoomsMandatory, this needs the check box, which
	 * exists only when the composite was built with infoOnly false.
	 */
	public void setManagedRoomEnabled(boolean enabled) {
		manageRoomButton.setEnabled(enabled);		
	}
	
	public boolean getManagedRoomsSelection() {
		return manageRoomButton.getSelection();
	}
	
	/**
	 * Setting mandatory forces the box checked and locks it. Clearing mandatory only re-enables
	 * the box and leaves its check state as it is.
	 */
	public void setManagedRoomsMandatory(boolean mandatory) {
		if (mandatory) {
			manageRoomButton.setSelection(true);
			manageRoomButton.setEnabled(false);
		}
		else {
			manageRoomButton.setEnabled(true);
		}		
	}
}
