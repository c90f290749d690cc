/*
 * Collects the optional note and the recurring flag for the alert being set up for the receiver,
 * below a table the wizard builds from its current temporary alert. The page must be created after
 * it is attached to an AlertMeWhenWizard, because createControl casts getWizard() and reads the
 * temporary alert and the modify flag from it. Values go back to the wizard through
 * setAlertDetailsForUser once when the controls are built, and again on every key release in the
 * note field and every toggle of the checkbox. It is a final page: it never allows Next, and Back
 * always leads to the wizard's event page.
 */
package com.ibm.collaboration.realtime.alert.wizard;

import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.people.alerts.Alert;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class SetAlertDetailsPage extends WizardPage implements Listener {

	

	Table t;
	AlertMeWhenWizard wizard;
	
	Text noteText;
	String m_noteText;
	Button makeRecurringNotificationButton;
	boolean m_recurring;
	
	/**
	 * Receiver name, bound into the page title and description strings; it stays null only if the
	 * caller passed null.
	 */
	String m_User = null;
	
	/**
	 * Wizard page constructor.
	 * 
	 * @param pageName name of page
	 */
	public SetAlertDetailsPage(String pageName,String receiverName) {
		
		super(pageName);     
		setTitle(Messages.create_alert_dialog_title);
		m_User = receiverName;
		
		setDescription(NLS.bind(Messages.create_alert_dialog_label6, m_User));
		
	}
	/**
	 * Creates the controls for this wizard page.
	 * 
	 * @param frame container of the new control
	 */
	public void createControl(Composite frame) {
		
		//basic layout stuff
		ScrolledPage  formParent = new ScrolledPage(frame);
		Composite  parent = formParent.getBody();
		
		GridLayout l = new GridLayout();	
		l.marginWidth = 0;
		l.marginHeight = 0;
		parent.setLayout(l);
		
		final Font _boldFont;
		FontData fd =  parent.getFont().getFontData()[0]; //get font data
		Display display = Display.getCurrent();		
		// The bold font is built from the first FontData of the body's font; the dispose listener
		// below frees it with the label.
		_boldFont=new Font(display, fd.getName(), fd.getHeight(), SWT.BOLD);
		
				
		//title 1 label
		Label lbl1 = new Label(parent, SWT.NONE);
		lbl1.setFont(_boldFont);
		lbl1.setText(NLS.bind(Messages.create_alert_dialog_label1, m_User));
		lbl1.addListener(SWT.Dispose, new Listener() { 
			 public void handleEvent(Event event) {
				 _boldFont.dispose();
			 }
			});
	
		//retrieving the current temporary alert from the wizard
		wizard = (AlertMeWhenWizard)this.getWizard(); 
		Alert dummyAlert = wizard.getCurrentTempAlert();
		// The wizard builds the event table from the temporary alert, with this page's body as its
		// parent; onEnterPage later hands the same table back to the wizard.
		t = wizard.getCurrentTempAlertEventTable(parent, dummyAlert);
		
		//set the table
		GridData gridData1=new GridData(GridData.FILL_HORIZONTAL);
		gridData1.heightHint=80;
		t.setLayoutData(gridData1);	

		//add a line
		createLine(parent, 1);
		
		//------note text stuff
		
		Label noteLabel = new Label(parent, SWT.NONE);
		noteLabel.setText(Messages.create_alert_dialog_label9);
		
		//note text entry field
		noteText = new Text(parent,SWT.SINGLE|SWT.BORDER);
		// The note is prefilled only when modifying an alert that already has one; otherwise
		// m_noteText stays null until the user types.
		if (wizard.getModify() && dummyAlert.getNoteText() != null) { //modifying an existing alert so we initialise the displayed text
			noteText.setText(dummyAlert.getNoteText());
			m_noteText = dummyAlert.getNoteText();
		}
		GridData gridCompositeData = new GridData(GridData.FILL_HORIZONTAL);
		noteText.setLayoutData(gridCompositeData);
		
		
		//---- recurring checkbox
		
		makeRecurringNotificationButton= new Button(parent, SWT.CHECK);
		makeRecurringNotificationButton.setText(Messages.create_alert_dialog_label12);
		GridData gridData6 = new GridData(GridData.FILL_HORIZONTAL);
		makeRecurringNotificationButton.setLayoutData(gridData6);
		// In add mode the checkbox always starts cleared; in modify mode it mirrors the stored
		// alert.
		if (wizard.getModify() == true) {
			makeRecurringNotificationButton.setSelection(dummyAlert.getRecurring());
			m_recurring = dummyAlert.getRecurring();
		} else {
			makeRecurringNotificationButton.setSelection(false);
			m_recurring = false;
		}
		
		// The page control is the scrolling wrapper, not its body, so the whole page scrolls as
		// one unit.
		setControl(formParent);
		
		addListeners();
		
		// Saving before any user input means finishing straight away still hands the wizard the
		// prefilled or default note and flag, and marks this page completed.
		doInitialSave();
	}
	
	private void addListeners() {
		// The note is reread on each key release; the checkbox reports through Selection.
		noteText.addListener(SWT.KeyUp, this);
		makeRecurringNotificationButton.addListener(SWT.Selection, this);
		
	}
	
	public void handleEvent(Event theEvent) {

		if (theEvent.widget == noteText) {
			m_noteText = noteText.getText();
		}
			
		if (theEvent.widget == makeRecurringNotificationButton) {
			m_recurring = makeRecurringNotificationButton.getSelection();
		}
		// Every change is pushed at once and the buttons are re-evaluated, so the wizard never
		// holds a stale note or flag.
		saveDataToManager();
		getWizard().getContainer().updateButtons();
		
	}
	
	 /**
	  * Back goes to the wizard's event page field, not to whatever page preceded this one in page
	  * order.
	  */
	 public IWizardPage getPreviousPage() {
		 AlertMeWhenWizard wizard = (AlertMeWhenWizard)getWizard();
		 return wizard.setTheEventPage;
	 }
	
	 @Override
	 public boolean canFlipToNextPage() {
		 // This page never offers Next.
		 return false;
	 }
	 
	 private void doInitialSave() {
			AlertMeWhenWizard wizard = (AlertMeWhenWizard)getWizard();
			// The second argument is always true, and the completed flag is set on the wizard
			// directly.
			wizard.setAlertDetailsForUser(m_recurring, true, m_noteText);
			wizard.setAlertDetailsPageCompleted = true;
			
	 }
	 
	 private void saveDataToManager() {
		 AlertMeWhenWizard wizard = (AlertMeWhenWizard)getWizard();
		 wizard.setAlertDetailsForUser(m_recurring, true, m_noteText);
		 wizard.setAlertDetailsPageCompleted = true;
	 }
	 
	 //utility function to create horizontal line
	 private  void createLine(Composite parent, int ncolumns) {
	        Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL | 1);
	        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
	        gridData.horizontalSpan = ncolumns;
	        line.setLayoutData(gridData);
	 }
	
	 
	 /**
	  *  When we enter the page inform it if we are in an adding (1) or modifying (2) context
	  */
	 
	 void onEnterPage(int nAddOrModify, int modifyIndex) {
		 // 1 means add and 2 means modify; any other value leaves the title and description
		 // unchanged but still updates the table.
		 if (nAddOrModify == 1) {
			 setTitle(Messages.create_alert_dialog_alternate_title1);
			 setDescription(NLS.bind(Messages.create_alert_dialog_alternate_description1, m_User));
		 } else if (nAddOrModify == 2){
			 setTitle(Messages.create_alert_dialog_alternate_title2);
			 setDescription(NLS.bind(Messages.create_alert_dialog_alternate_description2, m_User));
		 }
		 
		 // update the alert with table information
		 AlertMeWhenWizard w = (AlertMeWhenWizard)getWizard();
		 // Relies on createControl having run first, so that t holds the table.
		 w.updateCurrentTempAlertEventTable(t);
		 
	 }
	 
}
