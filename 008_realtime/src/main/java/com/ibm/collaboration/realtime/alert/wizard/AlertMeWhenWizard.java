package com.ibm.collaboration.realtime.alert.wizard;

import com.ibm.collaboration.realtime.alert.storage.AlertStorageMgr;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.alerts.Alert;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * 
 * Wizard to manage the alerts of a person.
 * 
 *
 */
public class AlertMeWhenWizard extends Wizard {

	public AlertMeWhenMainPage alertMeWhenMainPage;

	public SetTheEventPage setTheEventPage;

	public SetAlertDetailsPage setAlertDetailsPage;

	public ConfirmRemovePage confirmRemovePage;
	
	private boolean bModify = false;
	private int nModifyIndex = 0; 
	/**
	 * 1 removes only the alert at nRemoveIndex, 2 removes all of them.
	 */
	int nRemoveOneOrAll = 1;
	/**
	 * Set from outside this class; when true, performFinish applies the removal instead of saving
	 * the temporary alert.
	 */
	boolean bRemove = false;
	int nRemoveIndex = 0; 
	private PersonInternal person;
	
	//flag used to determine whether or not finish button should
	//be enabled in SetAlertDetailsPage
	protected boolean setAlertDetailsPageCompleted = false;
			
	public AlertMeWhenWizard(Person person)
	{
		super();
		this.person = ((PersonInternal)person);
	}

	/**
	 * Only the main and confirm-remove pages exist at start; the event and details pages are added
	 * by addOtherPages when the user leaves the main page.
	 */
	public void addPages() {       
		alertMeWhenMainPage = new AlertMeWhenMainPage(person.getDisplayName());
		addPage(alertMeWhenMainPage);
		confirmRemovePage = new ConfirmRemovePage(Messages.confirm_remove_title);
		addPage(confirmRemovePage);
	}

	public void addOtherPages() {
		// Each call creates and adds a new event page and details page and stores them in the
		// fields; both fields are null until the first call.
		setTheEventPage = new SetTheEventPage("", person.getDisplayName());  
		addPage(setTheEventPage);
		setAlertDetailsPage = new SetAlertDetailsPage("", person.getDisplayName());  
		addPage(setAlertDetailsPage);
	}
	
	/**
	 * In modify mode the temporary alert becomes a copy of the stored alert at that index, so the
	 * stored one changes only when saveAlert puts the copy in its place; if it cannot be read (bad
	 * index or no list) a blank Alert is used. In add mode the temporary alert is a new one.
	 */
	public void setModify(boolean bModify, int nModifyIndex) 
	{
		this.bModify = bModify;
		this.nModifyIndex = nModifyIndex;
		
		if(bModify)
		{
			try
			{
				m_currentTempAlert = copyOf(person.getAlerts().get(nModifyIndex));
			}
			catch (Exception e)
			{
				m_currentTempAlert = new Alert();
			}
		}
		else
		{
			m_currentTempAlert = new Alert();
		}
	}

	// a copy of the alert, with all the settings the wizard's pages show and change
	private static Alert copyOf(Alert alert)
	{
		Alert copy = new Alert();
		copy.setEvent(alert.getEvent());
		copy.setDefaultToneSetting(alert.getDefaultToneSetting());
		copy.setNewSoundPath(alert.getNewSoundPath());
		copy.setSelectDefaultSoundPath(alert.getSelectDefaultSoundPath());
		copy.setRecurring(alert.getRecurring());
		copy.setBubble(alert.getBubbleAlertSetting());
		copy.setNoteText(alert.getNoteText());
		return copy;
	}
	
	public boolean getModify()
	{
		return bModify;
	}

	public int getModifyIndex()
	{
		return nModifyIndex;
	}

	public boolean canFinish()
	{
		// Finish is never offered on the main or event page; elsewhere it follows the flag the
		// details page sets.
		if (getContainer().getCurrentPage() == alertMeWhenMainPage || getContainer().getCurrentPage() == setTheEventPage)
			return false;
		else
			return this.setAlertDetailsPageCompleted;
	}
    
	public boolean performFinish() 
	{
		// A removal or the duplicate check only applies when the person already has alerts;
		// otherwise the temporary alert is saved directly.
		if (person.hasAlerts())
		{
 		    	// Changes go to a clone, and the person's list is replaced only through setAlerts.
 		    	Vector alertsVector = (Vector) person.getAlerts().clone();           		    
            if (bRemove)
            {
                if (nRemoveOneOrAll == 1)
                {
                    alertsVector.remove(nRemoveIndex);
                }
                else if (nRemoveOneOrAll == 2)
                {
                	alertsVector.clear();
                }
               
                person.setAlerts(alertsVector);
                
                bRemove = false;
                nRemoveIndex = 0;
				
                AlertStorageMgr.getInstance().saveAlerts();
				
				return true;
            }

            if (alertsVector != null)
            {
        		Alert temp = getCurrentTempAlert();
                // When adding an alert equal to an existing one, the user is asked first;
                // answering no returns false and keeps the wizard open.
                if (!bModify && temp != null && alertsVector.contains(temp))
        		{
        	   	    if (!MessageDialog.openQuestion(getShell(), Messages.create_alert_dialog_title, Messages.alertAlreadyExists))
        	   	    	return false;
        		}
            }  
		}	
		
        saveAlert();			        

        bModify = false;
        nModifyIndex = 0;

        return true;
	}
	
	//to create a new alerts event base table
    private Table createAlertsEventTable(Composite parent)
    {
       	Table eventTable = new Table(parent, SWT.BORDER);
        TableColumn event = new TableColumn(eventTable, SWT.LEFT);
        TableColumn recurring = new TableColumn(eventTable, SWT.LEFT);
        TableColumn note = new TableColumn(eventTable, SWT.LEFT);
                    
        event.setText(Messages.create_alert_dialog_table_header1);                   
        recurring.setText(Messages.create_alert_dialog_table_header4);
        note.setText(Messages.create_alert_dialog_table_header5);

        event.setWidth(120);                   
        recurring.setWidth(75);
        note.setWidth(200);
                   
        eventTable.setHeaderVisible(true);	            
	    return eventTable;
    }
  
    // to get temporary alert event table of the current alert across the pages. 
    public Table getCurrentTempAlertEventTable(Composite parent, Alert tempAlert) 
    {      
    	Table eventTable = createAlertsEventTable(parent);
        
        if (null != tempAlert)
		{
		    String eventName = "";
		    String recurring = "";
		    String note = "";
	
		    if (tempAlert.getRecurring() == true)
		    	recurring = Messages.create_alert_dialog_yes;
		    else
		    	recurring = Messages.create_alert_dialog_no;
	
		    // Event numbers start at 1, so event 1 shows eventNames[0]; 0 or a number above the
		    // array length throws.
		    eventName = Alert.eventNames[tempAlert.getEvent() - 1];
			note = (tempAlert.getNoteText() != null) ? tempAlert.getNoteText() : ""; 
		    TableItem item = new TableItem(eventTable, 65536);
		    item.setText(new String[] {eventName, recurring, note});
		}
		// The table is sized to its preferred size only under this OS check; elsewhere the layout
		// data decides its size.
		if(OSUtils.isMacYosemite()){
			eventTable.pack();
		}
	
	    return eventTable;
	}

	/**
	 * Rebuilds the one-row table from the temporary alert. A null or disposed table is ignored,
	 * and a null alert leaves the table empty.
	 */
	public void updateCurrentTempAlertEventTable(Table eventTable)
    {
        if(null == eventTable || eventTable.isDisposed())
        	return;
        
        eventTable.removeAll();
        Alert tempAlert = getCurrentTempAlert();
        if (null != tempAlert)
        {
            String eventName = "";
            String recurring = "";
            String note = "";

            if (tempAlert.getRecurring() == true)
            	recurring = Messages.create_alert_dialog_yes;
            else
            	recurring = Messages.create_alert_dialog_no;

            eventName = Alert.eventNames[tempAlert.getEvent() - 1];
            note = (tempAlert.getNoteText() != null) ? tempAlert.getNoteText() : "";

            TableItem item = new TableItem(eventTable, 65536);
            item.setText(new String[] { eventName, recurring, note });
        }
    }

	/**
	 * Rows follow the order of the person's alert list; null entries get no row, and a null list
	 * gives an empty table.
	 */
	public Table getAlertsEventTable(Composite parent) 
    {
		Table eventTable = createAlertsEventTable(parent);
		List vAlerts = person.getAlerts();
		if (vAlerts == null)
			return eventTable;
		
		for (Iterator iter = vAlerts.iterator(); iter.hasNext();)
		{
			Alert alert = (Alert) iter.next();
			if (null == alert)
				continue;
			String eventName = "";
		    String recurring = "";
		    String note = "";
	
		    if (alert.getRecurring() == true)
		    	recurring = Messages.create_alert_dialog_yes;
		    else
		    	recurring = Messages.create_alert_dialog_no;
	
		    eventName = Alert.eventNames[alert.getEvent() - 1];
			note = (alert.getNoteText() != null) ? alert.getNoteText() : ""; 
		    TableItem item = new TableItem(eventTable, 65536);
		    item.setText(new String[] {eventName, recurring, note});
		}
		if(OSUtils.isMacYosemite()){
			eventTable.pack();
		}
        return eventTable;
    }

    private Alert m_currentTempAlert = null;
    
    //alert properties retrieved in the 2nd page and will be
    //used to create an Alert POJO object which will be stored for that user.
    public void setEventModifyForUser(int eventNum, int nIndex, boolean defaultToneSetting, String newSoundPath, boolean selectDefaultSoundPath)
    {
    	// Switches to modify mode at nIndex and writes the event and sound settings onto the copy
    	// that setModify made of the stored alert, or onto a copy or blank one made here if there
    	// is none.
    	bModify = true;
		nModifyIndex = nIndex;

		if (m_currentTempAlert == null)
		{
			try
			{
				m_currentTempAlert = copyOf(person.getAlerts().get(nIndex));
			}
			catch (Exception e)
			{
				m_currentTempAlert = new Alert();
			}
		}
		
		m_currentTempAlert.setEvent(eventNum); 		
		m_currentTempAlert.setDefaultToneSetting(defaultToneSetting);
		m_currentTempAlert.setNewSoundPath(newSoundPath);
		m_currentTempAlert.setSelectDefaultSoundPath(selectDefaultSoundPath);
    }
    
  //Window event filled in the 2nd page and will be
    //used to create an Alert POJO object which will be stored for that user.
    public void setEventForUser(int eventNum, boolean defaultToneSetting, String newSoundPath, boolean selectDefaultSoundPath)
    {
    	//bModify is set in method 'setModify' which is called in 'getNextPage' method
    	//in the main page of the wizard. 
		if (m_currentTempAlert == null)
		{
			// Reuses the new temporary alert set up by setModify; a new one is made here only when
			// none exists, as after a previous save.
			m_currentTempAlert = new Alert();
		}
		
		m_currentTempAlert.setEvent(eventNum); 		    	
		m_currentTempAlert.setDefaultToneSetting(defaultToneSetting);
		m_currentTempAlert.setNewSoundPath(newSoundPath);
		m_currentTempAlert.setSelectDefaultSoundPath(selectDefaultSoundPath);
    }
    
	// fill alert property for a user in third page
    public void setAlertDetailsForUser(boolean durationRecurring, boolean enableBubble, String noteText)
    {     
    	// Needs a temporary alert from an earlier event-page call; a null one throws here.
    	m_currentTempAlert.setRecurring(durationRecurring);    	
    	m_currentTempAlert.setBubble(enableBubble);
    	m_currentTempAlert.setNoteText(noteText);
   	}
	
    // to return temporary alert
	public Alert getCurrentTempAlert()
	{
		return m_currentTempAlert;
	}

	// to save the alert along with the alerts if any.
	public void saveAlert() 
	{     
		//adds the created Alert POJO object into the alerts
		//vector associated with the selected user
		if(null == person)
		{
			return;
		}
    	Vector alertsVector = (Vector) person.getAlerts().clone();
    	    	  	    	
		// Modify replaces the entry at nModifyIndex, which must be within the list; add appends at
		// the end.
		if (bModify)
		{
			alertsVector.set(nModifyIndex, m_currentTempAlert);  
		}
		else
		{
			alertsVector.add(m_currentTempAlert);
		}
	
		person.setAlerts(alertsVector);
		// Clearing the modify state and the temporary alert makes the next add start from a fresh
		// Alert.
		bModify = false;
        nModifyIndex = 0;
        m_currentTempAlert = null;
	    
		//store all the alerts
       	AlertStorageMgr.getInstance().saveAlerts();	        	      	    
	}
}
