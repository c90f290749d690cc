package com.ibm.collaboration.realtime.alert.wizard;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;

import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * Prompt to select a Contact who has configured Alerts
 * 
 */
public class AlertsByContactAction extends Action
{
	public void run()
	{
		//get shell to use
		Shell parentShell = Display.getCurrent().getActiveShell();
		
		//get all contacts who have created Alerts
		Person[] people = this.getPeopleWithAlerts();
		
		//create dialog to get user input
		AlertsByContactDialog dialog = new AlertsByContactDialog(parentShell, people);
		
		//open dialog
		dialog.open();
				
	}
	
	private Person[] getPeopleWithAlerts()
	{
		// Keeps only persons whose alert list is non-null and non-empty, in getPersons order. The
		// list is sized for all persons as an upper bound.
		Person[] allPeople = PeopleUtil.getPersons();
		ArrayList peopleWithAlertsArrayList = new ArrayList(allPeople.length);
		for(Person person : allPeople)
		{
			Vector alerts = ((PersonInternal)person).getAlerts();
			if(alerts!=null && !alerts.isEmpty())
				peopleWithAlertsArrayList.add(person);
		}
		return (Person[])peopleWithAlertsArrayList.toArray(new Person[peopleWithAlertsArrayList.size()]);
	}
}
