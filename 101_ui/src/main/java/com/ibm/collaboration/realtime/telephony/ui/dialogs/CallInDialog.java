/*
 * Shows a read-only dialog listing call-in numbers and a passcode held in static fields. Values
 * set through the static setters therefore apply to every dialog opened afterwards.
 * createDialogArea joins the non-blank values into one multi-line text box, and the only button,
 * OK, closes the dialog.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CallInDialog extends Dialog {
	
	private static final Logger logger = Logger.getLogger(CallInDialog.class.getPackage().getName());

	Text name_txt;
	/**
	 * Shared by all instances and read only when a dialog area is created, so the setters must run
	 * before the dialog opens.
	 */
	private static String numToll;
	private static String numToll_free;
	private static String numAux;
	private static String passcode;
	
	public static String getNumAux() {
		return numAux;
	}


	public static void setNumAux(String numAu) {
		numAux = numAu;
	}


	public static String getNumToll() {
		return numToll;
	}


	public static void setNumToll(String numTol) {
		numToll = numTol;
	}


	public static String getNumToll_free() {
		return numToll_free;
	}


	public static void setNumToll_free(String numToll_fre) {
		numToll_free = numToll_fre;
	}


	public static String getPasscode() {
		return passcode;
	}


	public static void setPasscode(String passcod) {
		passcode = passcod;
	}


	public CallInDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite gridContainer = (Composite) super.createDialogArea(parent);
		gridContainer.setBackground(parent.getBackground());

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.verticalSpacing = 15;
		gridContainer.setLayout(gridLayout);
		gridContainer.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        name_txt = new Text(gridContainer, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY);
        // The white background is set only when high contrast is off, so the system's
        // high-contrast colours are kept.
        if (!(Display.getDefault().getHighContrast())) {
        	name_txt.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        }   
        // Order is toll-free, toll, auxiliary, then passcode, and the passcode gets no trailing
        // newline. Each value is trimmed and null or blank ones are skipped. For example,
        // toll-free " 800 " and passcode "123" with the rest empty gives "800\n123".
        StringBuffer s = new StringBuffer();
        
        if(numToll_free != null && (numToll_free.trim().length()>0)) {
        	s.append(numToll_free.trim()).append("\n");        	
        }  
        
        if(numToll != null && (numToll.trim().length()>0)) {
        	s.append(numToll.trim()).append("\n");
        }    
        
        if(numAux != null && (numAux.trim().length()>0)) {
        	s.append(numAux.trim());
        	s.append("\n");
        }           
                        		
        if(passcode != null && (passcode.trim().length()>0)) {
        	s.append(passcode.trim());
        }

        name_txt.setText(s.toString());
        
        gd.horizontalSpan = 2;
        name_txt.setLayoutData(gd);

		gridContainer.pack();

		return gridContainer;
	}
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages.ok, true);
	}
	


	@Override
	protected void okPressed() {
		close();
	}

	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		String titleText = Messages.call_in_number;
		newShell.setText(SwtUtils.removeMnemonic(titleText));
	}

	@Override
	protected Point getInitialSize() {
		// Widens the computed size by 50 pixels, and on Linux adds 30 pixels of height.
		int vOffset = 0;
		if (OSUtils.isLinux()) {
			vOffset = 30;
		}
		return new Point(super.getInitialSize().x + 50, super.getInitialSize().y + vOffset);
	}
	
	/**
	 * Sets every value to the empty string, which the blank checks in createDialogArea skip, so a
	 * dialog opened afterwards shows an empty box.
	 */
	public static void resetNumbers() {
		numToll = "";
		numToll_free = "";
		numAux = "";
		passcode = "";
	}
}
