package com.ibm.rtc.meetings.messages.actions;

import com.ibm.rtc.meetings.messages.strings.Messages;
import com.ibm.rtc.meetings.messages.ui.FilterSelectionDialog;
import com.ibm.rtc.meetings.ui.IMessageTag;

import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens a filter dialog and publishes the whole chosen map on OK. On cancel, it re-checks the
 * action that was active before.
 */
public class ShowCustomMessagesAction extends FilterActionDelegate
{

	protected Shell parentShell = null;
	protected Map<String, Boolean> currentFilters = null;
	protected Map<String, IMessageTag> availableTags = null;
	private Action lastActive = null;

	public ShowCustomMessagesAction()
	{
		super();
	}
	
	/**
	 * Tracks which action in the group was last checked, so cancel can restore it. The listener
	 * reads only checked-state events, whose new value is a Boolean.
	 */
	public void setOtherActions(Action[] theGroup)
	{
		for (Action a : theGroup)
		{
			// add a property change listener
			a.addPropertyChangeListener(new IPropertyChangeListener() {

				public void propertyChange(PropertyChangeEvent event)
				{
					// only the checked state matters here
					if (!Action.CHECKED.equals(event.getProperty()))
						return;
					// if set, then record last active action
					if ((((Boolean)event.getNewValue()).booleanValue() == true))					
						lastActive = (Action)event.getSource();
					
				}});
			// Seeds the record with the currently checked action, so a cancel before any change
			// still restores something.
			if (a.isChecked())
				lastActive = a;
		}
	}
	
	
	public ShowCustomMessagesAction(Composite parent)
	{
		super(parent);
		// parentShell is set only by this constructor. The no-arg constructor leaves it null.
		this.parentShell = parent.getShell();
		setToolTipText(Messages.chooseMsgs);
		setText(Messages.chooseMsgs);
		setId("com.ibm.rtc.meetings.messages.actions.showcustommessagesaction");
	}

	public void run()
	{
		if (isChecked())
		{
			FilterSelectionDialog dialog = new FilterSelectionDialog(parentShell, currentFilters, availableTags);
			if (dialog.open() == Dialog.OK)
			{ // means user clicked ok
				// The chosen filters are kept, so the next dialog opens with the last accepted
				// choice.
				currentFilters = dialog.getFilters();
				session.getNotificationCenter().notify(this, "filtersSelected", currentFilters);
			} else
			{ // user canceled so restore the previous selection
				setChecked(false);
				if (lastActive != null)
					lastActive.setChecked(true);
			} 
		}
	}

	/**
	 * run is overridden and never publishes this id.
	 */
	public String getFilterId()
	{
		return null;
	}

	public void setAvailableTags(Map<String, IMessageTag> tags)
	{
		this.availableTags = tags;
	}

}
