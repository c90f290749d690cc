/*
 * Shows a resizable dialog whose only button is Close, holding a composite that lists a room's
 * recordings. configureRecordingInfo must be called before the dialog opens, because
 * createDialogArea hands those stored values to the composite and fills its table right away. The
 * first size is at least 600 by 500 pixels.
 */
package com.ibm.rtc.meetings.shelf.recordings;

import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtccore.connection.HttpClientManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for viewing recordings associated with a room
 * extends dialog so we can apply common buttons to the dialog
 * contains a viewRecordingsComposite
 */
public class ViewRecordingsDialog extends Dialog {

    private ViewRecordingsComposite recordingComp = null;
    private HttpClientManager manager = null;
    private String roomId = null;
    private String roomName = null;
    /**
     * Passed to the composite's constructor, so it must be set before the dialog area is built.
     */
    private boolean isManager = false;
    	
	public ViewRecordingsDialog(Shell parentShell) {
		super(parentShell);
	    setShellStyle(SWT.RESIZE|getShellStyle());
	}
		
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Any button sets its own id as the return code before closing, so pressing Close returns
        // CLOSE_ID.
        setReturnCode(buttonId);
        close();
    }
	
	@Override
	protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        recordingComp = new ViewRecordingsComposite(container, SWT.NONE, isManager);
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true); 
        recordingComp.setLayoutData(layoutData);
        recordingComp.setHttpClientManager(manager);
        recordingComp.setRoomId(roomId);
        recordingComp.setRoomName(roomName);
        // The table is filled only after the client manager, room id and name are set, since it
        // depends on them.
        recordingComp.populateTable();
        return container;
	}
	
    @Override
    protected Point getInitialSize() {
       Point size = super.getInitialSize();
       // Each dimension is raised separately, so a computed 800 by 300 becomes 800 by 500.
       if (size.x < 600) size.x = 600;
       if (size.y < 500) size.y = 500;
       return size;
    }
	
    /**
     * Only stores values, and changes made after the dialog area is built do not reach the
     * composite.
     */
    public void configureRecordingInfo(HttpClientManager manager,String roomId, String roomName, boolean isManager) {
		this.manager = manager;
		this.roomId = roomId;
		this.roomName = roomName;
		this.isManager = isManager;
	}
        
    //configure the shell appearance
    @Override
    protected void configureShell(Shell newShell) {
      super.configureShell(newShell);
      newShell.setText(Messages.viewRecordingsDialog_title);
    }
    
}
