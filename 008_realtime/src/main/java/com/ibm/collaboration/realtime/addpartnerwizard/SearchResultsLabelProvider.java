/*
 * Supplies table cells for search results whose rows are either Person or GroupInfo. Column 0
 * shows a person's status image, and columns 1 to 3 show a person's name, title and mail address
 * from directory info, with fallbacks. Columns 1 and 2 show a group's display name and
 * description. Colors come from the shared color cache, switching to system colors under high
 * contrast, and getFont leaves fonts to the table.
 */
package com.ibm.collaboration.realtime.addpartnerwizard;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.search.GroupInfo;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * A class that provides column images and text values for the search results table
 *
 */
public class SearchResultsLabelProvider extends LabelProvider implements ITableLabelProvider, ITableFontProvider, ITableColorProvider {
	Font boldFont = ImHub.getDefault().getBoldTextFont();
	Font regFont = ImHub.getDefault().getTextFont();

	public Image getColumnImage(Object element, int columnIndex) {
		Image image = null;
		// Only column 0 of a Person gets an image. Other columns and GroupInfo rows get none.
		if (columnIndex == 0 && element instanceof Person) {
			//user presence image column 0, so return
			int status = ((Person) element).getStatus();
			image = PeopleUtil.getStatusImage(status);
		}	
		return image;
	}

	public String getColumnText(Object element, int columnIndex) {
		if(element instanceof Person){
			if (columnIndex == 1) {
				String nameRet = null;
				DirectoryInfo directoryInfo = ((Person) element).getDirectoryInfo();
				if (directoryInfo != null) {
					// The name is tried in order: the directory "Name", then the display name,
					// then the contact id. For example, with no directory info and a null display
					// name, the contact id is shown.
					nameRet = (String) directoryInfo.get("Name");				
				}
				//if name and display name are null use contact id
				if (nameRet == null) {
					if((nameRet = ((Person) element).getDisplayName()) == null) 
						nameRet = ((Person) element).getContactId();
				}

				return nameRet;
			} else if (columnIndex == 2) {
				String titleRet = null;
				DirectoryInfo directoryInfo = ((Person) element).getDirectoryInfo();
				if (directoryInfo != null) {
					titleRet = (String) directoryInfo.get("Title");
				}
				// A missing title and an empty title both show the same placeholder message.
				if (titleRet == null)
					titleRet = new String(Messages.addcontact_dialog_table_message1);
				if (titleRet.length() == 0) {
					titleRet = new String(Messages.addcontact_dialog_table_message1);
				}

				return titleRet;
			} else if (columnIndex == 3) {
				String emailRet = null;
				DirectoryInfo directoryInfo = ((Person) element).getDirectoryInfo();
				if (directoryInfo != null) {
					emailRet = (String) directoryInfo.get("MailAddress");
				}
				// A missing or empty mail address shows its own placeholder message.
				if (emailRet == null)
					emailRet = new String(Messages.addcontact_dialog_table_message2);
				if (emailRet.length() == 0) {
					emailRet = new String(Messages.addcontact_dialog_table_message2);
				}
				return emailRet;
			}
		} else if(element instanceof GroupInfo) {
			// Populate by column
			if (columnIndex == 1){
				GroupInfo g = (GroupInfo)element;
				return g.getDisplayName();						
			} else if (columnIndex == 2) {
				GroupInfo g = (GroupInfo)element;
				return g.getDescription();											
			}
		}		
		// Any other column or element type returns null.
		return null;
	}

	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
	}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}

	public Color getBackground(Object element, int columnIndex) {
		// Under high contrast no background is supplied, so the system default applies.
		return Display.getDefault().getHighContrast() ? null : ColorCache.getColor("TEXT_BACKGROUND");		
	}
	
	public Font getFont(Object element, int columnIndex) {
		return null;
	}

	public Color getForeground(Object element, int columnIndex) {		
		// Only column 1 of a person whose status equals 1 uses the active-status color. Every
		// other cell uses the heading color, or the widget foreground under high contrast.
		if (element instanceof Person
				&& columnIndex == 1
				&& ((Person) element).getStatus() == 1) {
			return ColorCache.getColor("STATUS_ACTIVE_FOREGROUND");			
		} else {						
			return SwtUtils.usingHighContrast() ? Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND) : ColorCache.getColor("TITLE_HEADING_BLACK");
		}		
	}
}
