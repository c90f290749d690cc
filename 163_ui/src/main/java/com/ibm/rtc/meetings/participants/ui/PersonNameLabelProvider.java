/*
 * Labels the rows of a participant column. The text is the participant's display name, or the
 * plain name when the display name is null, bound into the chairperson message for chairs. The
 * foreground switches to the color passed in the constructor when the participant's "invited"
 * attribute is the string "true".
 */
package com.ibm.rtc.meetings.participants.ui;

import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * The Participants label provider for a viewer.
 * Shows the participant's display name (or name), marks the chair,
 * and uses a separate foreground color for invited participants.
 */


public class PersonNameLabelProvider extends ColumnLabelProvider {

	private Logger logger = Logger.getLogger(
			PersonNameLabelProvider.class.getName());
	
	private Color inviteeForegroundColor = null;
	private Color defaultForegroundColor = null;
	
	/**
	 * The invitee color is kept as given and is never disposed here. The default color is a system
	 * color chosen by contrast mode.
	 */
	public PersonNameLabelProvider(Color c) {
		inviteeForegroundColor = c;
		
		// disable use of inverted or same-to-background color
		if (Display.getDefault().getHighContrast()) {
    		defaultForegroundColor = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		} else { 
			defaultForegroundColor = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
		}
	}
	
	@Override
	public String getText(Object obj) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.entering(PersonNameLabelProvider.class.getName(),
					"getColumnText", new Object[] { obj });
		}
		String text = null;
		String userName = null;
		// Each element must be a Participant, or the cast throws a ClassCastException. When both
		// names are null, a non-chair gets null text.
		Participant person = (Participant) obj;
		
		userName = person.getDisplayName();
		if(userName==null){
			userName = person.getName();
		}
		
		if (person.isChair())
			text = getChairpersonText(userName);
		else {
			text = userName;
		}		
		
		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(PersonNameLabelProvider.class.getName(),
					"getColumnText", text);
		}
		return text;
	}

	@Override
	public Color getForeground(Object element) {
		Color c = null;
		
		Participant p = (Participant) element;
		String attrVal = (String) p.getAttributeValue("invited");
		// The match is exact and case-sensitive: "TRUE", a missing attribute or any other value
		// gets the default color.
		if (attrVal!= null && attrVal.equals("true")){
				c = inviteeForegroundColor;
		}else
				c = defaultForegroundColor;
		
		return c;
	}
	
	@Override
	public String getToolTipText(Object element) {
		return null;
	}
	
	
	
	/**
	 * NLS.bind places userName into the placeholder of Messages.chairpersonTxt; subclasses may
	 * override this to change the chair marking.
	 */
	protected String getChairpersonText(String userName) {
		String str = null;
		str = NLS.bind(Messages.chairpersonTxt, userName);
		return str;
	}
	
}
