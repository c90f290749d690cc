/*
 * Dialog that shows a meeting's phone call-in details as read-only text under a bold heading, with
 * a single OK button. The text is either passed in by the caller or read from the session behind
 * an AV controller. In that case the meeting metadata is refreshed first, and on SmartCloud the
 * participant PIN from the conferencing data is used when no call data is set. The dialog does not
 * block, so open returns at once while it stays shown.
 */
package com.ibm.rtc.meetings.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.rtc.meetings.telephony.ui.AVController;
import com.ibm.rtc.meetings.telephony.ui.JSONSCUtil;
import com.ibm.rtc.meetings.ui.strings.Messages;
import com.ibm.rtc.meetings.ui.utils.UIUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CallInformation extends Dialog {
	/**
	 * Taken from the current display at construction, so the dialog must be built on the UI
	 * thread.
	 */
	private Color _white = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
	/**
	 * May be null; the text field is then left empty.
	 */
	String phoneCallInInfo;
    public CallInformation(Shell shell, AVController controller) {
        super(shell);
        
        //Refresh the meeting data before reading the call data
        controller.getSession().refreshMeetingMetaData();
        this.phoneCallInInfo = controller.getSession().getCallData();
        
        //On SmartCloud, fall back to the participant PIN when no call data is set
        if (JSONSCUtil.isSmartCloud() && (phoneCallInInfo == null || phoneCallInInfo.equals(""))){
        	this.phoneCallInInfo  = UIUtils.getArcadinParcipantPin(controller.getConferencingData()); 
        }
        	
        // Title bar with a close box and a border, but no resize, minimize or maximize.
        setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER);
        // open() returns without waiting for the dialog to close.
        this.setBlockOnOpen(false);
    }
	
	// shows the given phone data without reading it from a controller
	public CallInformation(Shell shell, String phoneData) {
		super(shell);
		this.phoneCallInInfo = phoneData;
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER);
		this.setBlockOnOpen(false);
	}

	protected void configureShell(Shell newShell) {
    	super.configureShell(newShell);
        newShell.setText(Messages.callInInfoTitle);
    }

	protected Control createDialogArea(Composite parent) {
		Composite parentComposite = (Composite) super.createDialogArea(parent);

        // Scrolls the body when the dialog is smaller than its content, and brings the focused
        // control into view.
        ScrolledPage scroller = new ScrolledPage(parentComposite);
        Composite composite = scroller.getBody();
        scroller.setShowFocusedControl(true);
        
        composite.setLayout(new GridLayout());
        
        Composite dialogArea = new Composite(composite, SWT.NONE);
        GridLayout layout_grid = new GridLayout();
        layout_grid.numColumns = 1;		       
        layout_grid.marginTop = 20;
        layout_grid.marginLeft = 20;
        layout_grid.marginRight = 20;
        layout_grid.verticalSpacing = 10;
        dialogArea.setLayout(layout_grid);
        
        Label infoLabel = new Label(dialogArea, SWT.LEFT);
        FontData[] fontData = infoLabel.getFont().getFontData();
        // A 10-point bold version of the label's current font.
        fontData[0].height = 10;
        fontData[0].setStyle(SWT.BOLD);
        final Font boldFont = new Font(infoLabel.getDisplay(),fontData);
        infoLabel.setFont(boldFont);
        // The font created here is disposed together with the label, since SWT fonts made in code
        // must be freed by hand.
        infoLabel.addDisposeListener(new SwtUtils.ResourceDisposer(new Font[] { boldFont }));
        infoLabel.setText(Messages.callInInfoTxt);
        
        Text t = new Text(dialogArea, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
        if (phoneCallInInfo != null){
        	t.setText(phoneCallInInfo);
        }
        // Once the layout runs, the grid data hints below set the size, so the field ends up 300
        // by 100.
        t.setSize(300,80);
        GridData gd = new GridData();
        gd.widthHint=300;
        gd.heightHint=100;
        t.setLayoutData(gd);

        // In high-contrast mode the system colors are kept.
        if (!SwtUtils.usingHighContrast()){
            t.setBackground(_white);
        }	        
        // Fixes the size of the dialog area's parent at 400 by 220.
        parent.setSize(400,220);
        dialogArea.pack(true);
        // Reflowed after packing so the scroller picks up the new content size.
        scroller.reflow(true);
        // Returns the inner grid, not the scroller or the base composite.
        return dialogArea;        
	}

    protected void createButtonsForButtonBar(Composite parent) {
		// OK is the only button and is the default one.
		createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
        Button ok = getButton(IDialogConstants.OK_ID);
        if (ok != null) {
        	ok.setFocus();
        }
	}
	
	protected void okPressed(){
		// OK only closes the dialog.
		close();
	}
}
