package com.ibm.collaboration.realtime.sample.snippets.dialogs;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.quickfind.QuickFindFilter;
import com.ibm.collaboration.realtime.quickfind.QuickFindPersonResult;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;

/**
 * Sample implementation using the QuickFind Widget. This shows 
 * extending the widget to provide user defined handling in a QuickFind
 * operation.
 */
public class SampleQuickFindWidget extends QuickFindWidget implements QuickFindFilter 
{
	private boolean canHandleResultLocally = false;

	public SampleQuickFindWidget(Composite parent, int style)
	{
		super(parent, style);
		
	}	
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget#handleSelection(com.ibm.collaboration.realtime.quickfind.QuickFindResult)
	 */
	public boolean handleSelection(QuickFindResult result) 
	{
		// Recomputed on every selection; only person results are handled here.
		canHandleResultLocally = (result instanceof QuickFindPersonResult);
		String info = "";
		
		if (canHandleResultLocally)
		{
			// Assumes a person result carries a Person as its data; anything else throws
			// ClassCastException here.
			Person person = (Person)result.getData();
			
			info = "Sample custom QuickFind handler.\n\n" +
					"Person selected: " + person.getName() + "\n\n" +
					"ID: "+ person.getId() + "\n\n" + 
					"Contact ID: "+ person.getContactId() + "\n\n" +
					"Nickname: " + person.getDisplayName() + "\n\n" + 
					"Current Status Message: " + person.getStatusMessage();
			
			// Opens with no parent shell and blocks until the user closes it.
			MessageDialog.openInformation(null, 
					"STIG: Sample custom QuickFind handler",
					info);
			
			return STATUS_HANDLED;
		}
		
		
		// Every non-person result is reported as not handled by this widget.
		return STATUS_UNHANDLED;
	}

	/**
	 * Person results whose status is one of the unavailable states are not
	 * selectable; all other results are allowed.
	 */
	public boolean isAllowable(QuickFindResult result) 
	{
		// Results whose data is not a Person are always allowed.
		if (result.getData() instanceof Person)
		{
			Person person = (Person)result.getData();
			// Statuses for which the person cannot be selected
			switch (person.getStatus()) {
				// Only these five status values block selection; every other status falls through
				// to allowed.
				case 0: 
				case Person.STATUS_INVALID: 
				case -1: 
				case 3: 
				case 8: 
					return false;
			}
		}
		return true;
	}

}
