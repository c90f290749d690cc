package com.ibm.collaboration.realtime.alert.wizard;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;

/**
 * 
 * Action delegate used to run the alert wizard action for the selected persons.
 *
 */
public class AlertMeWhenActionDelegate extends LiveNameActionDelegate
{
	/**
	 * Enabled only when at least one person is selected and the shared person action reports
	 * itself enabled for those persons. A null or empty selection always disables it.
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		super.selectionChanged(action, selection);
		Person[] persons = getSelectedPersons();
		if (persons != null && persons.length > 0)
		{			
			PersonAction alertMeWhenAction = getAlertMeWhenAction();
			alertMeWhenAction.setPersons(persons);
			action.setEnabled(alertMeWhenAction.isEnabled());
		}
		else
		{
			action.setEnabled(false);
		}
	}
	
	/**
	 * Runs the action associated with this action delegate.
	 * 
	 * @param action The action object to run.
	 */
	public void run(IAction action) 
	{
		this.getAlertMeWhenAction().run();
	}
			
	/**
	 * Looks the person action up by its id on first use and reuses that instance on later calls.
	 */
	private PersonAction getAlertMeWhenAction() 
	{	 
		if (alertMeWhenAction == null)
		{
	            alertMeWhenAction = PeopleInternalUtil.getPersonAction("com.ibm.collaboration.realtime.alert.wizard.createWizard");
	            
		}
	    return alertMeWhenAction;	    
	}
	
	private PersonAction alertMeWhenAction;
}
