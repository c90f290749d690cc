/*
 * Builds the wizard's first page: a bold heading with the user's name, a table of the person's
 * stored alerts supplied by the host wizard, and four radio choices (add, modify, remove one,
 * remove all). Picking a table row records its index and unlocks the modify and remove choices.
 * When Next is pressed, getNextPage reads the chosen radio button, primes the host wizard and the
 * target page through onEnterPage, and returns either the event page or the remove confirmation
 * page. If no row is picked for modify or remove, it shows a message and keeps the wizard here.
 */
package com.ibm.collaboration.realtime.alert.wizard;

import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;

import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

public class AlertMeWhenMainPage extends WizardPage implements Listener {
	
	/**
	 * Row index of the last table selection, and whether a row has been picked since the page last
	 * moved on; both are reset after a modify or remove step, so another pass needs a new click.
	 */
	private int m_alertIndex=0;
	private boolean m_bItemSelected = false;
	/**
	 * Set from the constructor's argument and shown in the heading; the host wizard passes the
	 * person's display name here.
	 */
	private String m_currentUser=null;
		
	public AlertMeWhenMainPage(String pageName) 
	{
		// The page name handed to the super constructor is the dialog title, not the argument,
		// which is kept as the user's name instead.
		super(Messages.create_alert_dialog_title);		
		m_currentUser=pageName;
		setTitle(Messages.create_alert_dialog_title);	
		setDescription(Messages.create_alert_dialog_description);
	}

	public void createControl(Composite parent) 
	{
		//use the command icon as the shell image
		parent.getShell().setImage(ImageCache.getImage(ImHub.getDefault(), "images/icon.png")); //$NON-NLS-1$
		ScrolledPage scrolledPage = new ScrolledPage(parent);
		Composite parentBody = scrolledPage.getBody();
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		parentBody.setLayout(gridLayout);                   

		// The bold font copies the name and height of the first FontData of the body's font; a
		// Font made with new must be disposed, which the label's dispose listener below does.
		FontData fontData = parentBody.getFont().getFontData()[0];
		final Display current = Display.getCurrent();
		final Font _boldFont = new Font(current, fontData.getName(), fontData.getHeight(), SWT.BOLD);	       	             
	                   
		//label and table showing current list of alerts
		Composite alertsListTableContainer = new Composite(parentBody, SWT.NULL);
		alertsListTableContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout tableContainerLayout = new GridLayout();
		tableContainerLayout.marginWidth = 0;
		tableContainerLayout.marginHeight = 0;
		alertsListTableContainer.setLayout(tableContainerLayout);
		
		Label alertsListLabel = new Label(alertsListTableContainer, SWT.NULL);
		alertsListLabel.setFont(_boldFont);	                   
		alertsListLabel.setText(NLS.bind(Messages.create_alert_dialog_label1, m_currentUser));
		alertsListLabel.addListener(SWT.Dispose, new Listener() {
			
			public void handleEvent(Event event) {
				_boldFont.dispose();
			}
		});
			        
		AlertMeWhenWizard hostWizard = (AlertMeWhenWizard) getWizard();
		// The host wizard builds and fills this table, one row per alert in list order, and row
		// indexes from it are passed on as indexes into the person's alerts list.
		eventTable = hostWizard.getAlertsEventTable(alertsListTableContainer);
	                   
	     GridData tableGridData = new GridData(GridData.FILL_HORIZONTAL);
	     tableGridData.heightHint = 80;
	     eventTable.setLayoutData(tableGridData);

		//separator line above the radio buttons
		createLine(parentBody, 1);
		                
		//Radio buttons container                
		Composite radioButtonsContainer = new Composite(parentBody, SWT.NULL);
		radioButtonsContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout buttonsContainerLayout = new GridLayout();
		buttonsContainerLayout.marginWidth = 0;
		buttonsContainerLayout.marginHeight = 0;
		radioButtonsContainer.setLayout(buttonsContainerLayout);
		
		addAlertButton = new Button(radioButtonsContainer, SWT.RADIO);
		addAlertButton.setText(Messages.create_alert_dialog_label2);
	    GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
	    gridData1.horizontalSpan = 1;
	    addAlertButton.setLayoutData(gridData1);
	    // Add is the default choice; modify and remove stay disabled until handleEvent sees a
	    // table selection, and remove all is enabled only when the table has at least one row.
	    addAlertButton.setSelection(true);                	                
	                
	    modifyButton = new Button(radioButtonsContainer, SWT.RADIO);
	    modifyButton.setText(Messages.create_alert_dialog_label3);
	    GridData gridData2 = new GridData(GridData.FILL_HORIZONTAL);
	    gridData2.horizontalSpan = 1;
	    modifyButton.setLayoutData(gridData2);
	    modifyButton.setEnabled(false);
	    
	    removeButton = new Button(radioButtonsContainer, SWT.RADIO);
	    removeButton.setText(Messages.create_alert_dialog_label4);
	    GridData gridData3 = new GridData(GridData.FILL_HORIZONTAL);
	    gridData3.horizontalSpan = 1;
	    removeButton.setLayoutData(gridData3);
	    removeButton.setEnabled(false);
	    	                	               	                
	    removeAllButton = new Button(radioButtonsContainer, SWT.RADIO);
	    removeAllButton.setText(Messages.create_alert_dialog_label5);
	    GridData gridData4 = new GridData(GridData.FILL_HORIZONTAL);
	    gridData4.horizontalSpan = 1;
	    removeAllButton.setLayoutData(gridData4);
	    removeAllButton.setEnabled(eventTable.getItemCount() > 0);
	                
	    // Listeners are attached only after the table and all four buttons exist, since
	    // addListeners uses each of them.
	    setControl(scrolledPage);
	    addListeners();  
	    
	    parentBody.setTabList(new Control[]{
	    		alertsListTableContainer,// label
	    		radioButtonsContainer});// eventTable, addAlertButton, modifyButton, removeButton, removeAllButton
	}

	/**
	 * Always true, so Next stays enabled; the JFace default would call getNextPage to decide, and
	 * that method opens dialogs and adds pages, which must happen only when Next is actually
	 * pressed.
	 */
	public boolean canFlipToNextPage() 
	{
		return true;
	}

	private void addListeners() 
	{
		eventTable.addListener(SWT.Selection, this);
		addAlertButton.addListener(SWT.Selection, this);
	    modifyButton.addListener(SWT.Selection, this);
	    removeButton.addListener(SWT.Selection, this);
	    removeAllButton.addListener(SWT.Selection, this);
	}

	/**
	 * Only a table selection changes state; radio clicks just make the container recompute its
	 * buttons, and the host wizard's canFinish keeps Finish off on this page.
	 */
	public void handleEvent(Event event) 
	{
		if (event.widget == eventTable)
		{
			m_alertIndex = eventTable.getSelectionIndex();
			m_bItemSelected = true;
			removeButton.setEnabled(true);
			modifyButton.setEnabled(true);
		} 
		getWizard().getContainer().updateButtons();
	}

	public IWizardPage getNextPage() 
	{
		AlertMeWhenWizard hostWizard = (AlertMeWhenWizard) getWizard();
		// With modify chosen but no row picked, the message is shown, no later branch matches, and
		// null is returned.
		if (modifyButton.getSelection() == true)
		{
			//no alert selected to modify
			if (!m_bItemSelected)
			{
				MessageDialog.openInformation(getShell(), Messages.create_alert_dialog_modify_error_title, Messages.create_alert_dialog_modify_message);
			}
			else
			{
				
				// setModify copies the stored alert at this index into the wizard's temporary
				// alert; onEnterPage then gets 2 and the index, against 1 and 0 for adding.
				hostWizard.setModify(true, m_alertIndex); 
				// Add the other wizard pages (the ones other than the main page)
				hostWizard.addOtherPages();
			    SetTheEventPage page = ((AlertMeWhenWizard) getWizard()).setTheEventPage;
				page.onEnterPage(2, m_alertIndex);
		        m_bItemSelected = false;
		        m_alertIndex =  0;
				return page; 
			}
		}
		else
		{
			// Every choice other than modify adds the event and detail pages here, before the
			// remaining choices are checked, the remove choices included.
			hostWizard.addOtherPages();
		}
		 
		if (addAlertButton.getSelection() == true)
		{
			m_bItemSelected = false;
			// In add mode the index is the row count, the slot a new alert takes: with 3 rows
			// shown it is 3.
			hostWizard.setModify(false, eventTable.getItemCount()); 
	        SetTheEventPage page = ((AlertMeWhenWizard) getWizard()).setTheEventPage;
			page.onEnterPage(1, 0); 
			return page; 
		} 
		
	    if (removeButton.getSelection() == true)
	    {
	        if (m_bItemSelected)
	        {
	            ConfirmRemovePage page = ((AlertMeWhenWizard) getWizard()).confirmRemovePage;
				page.onEnterPage(1, m_alertIndex); 
	            // The wizard's performFinish reads nRemoveIndex to drop that entry from a copy of
	            // the alerts list.
	            hostWizard.nRemoveIndex = m_alertIndex;
				m_bItemSelected = false;
	            m_alertIndex = 0;
	            return page;
	        }
	        else
	        {
				MessageDialog.openInformation(getShell(), Messages.create_alert_dialog_remove_error_title, Messages.create_alert_dialog_remove_message);
	        }
	    }
		
	    if (removeAllButton.getSelection() == true)
	    {
	        ConfirmRemovePage page = ((AlertMeWhenWizard) getWizard()).confirmRemovePage;
			page.onEnterPage(2, 0); 
			m_bItemSelected = false;
			m_alertIndex = 0;
			return page;
	    }
		// Null makes the JFace wizard dialog ignore the Next press and stay on this page.
		return null; 
	}
	
	private Button addAlertButton;
	private Button modifyButton;
	private Button removeButton;
	private Button removeAllButton;
	
	private Table eventTable;
	
	/**
	 * Adds a full-width separator spanning the given number of grid columns; the body's GridLayout
	 * keeps its default single column, so the caller passes 1.
	 */
	private void createLine(Composite parent, int column) 
	{
		Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL | 1);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = column;
		line.setLayoutData(gridData);
	}
}
