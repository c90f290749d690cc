/*
 * Label provider for an n-way list that shows each partner's status in brackets and no images. A
 * ChatWindowPartner whose person is known gets its status wrapped in square brackets. Any other
 * element, or a partner without a person, falls back to "col" plus the column index.
 */
package com.ibm.collaboration.realtime.sample.snippets;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowPartner;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.tableextension.NwayTableLabelProvider;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class NwayListStatusLabelProvider extends NwayTableLabelProvider {

	public void addListener(ILabelProviderListener listener) {
		
	}

	public void dispose() {
		
	}

	/**
	 * Provide the column image.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * Provide the column text
	 */
	public String getColumnText(Object element, int columnIndex) {		
		if (element instanceof ChatWindowPartner) {
			ChatWindowPartner cell = ((ChatWindowPartner) element);
			Person p = cell.getPerson();
			if (p != null) {
				// The status is concatenated as-is, so whatever getStatus returns appears between
				// the brackets.
				return "["+p.getStatus()+"]";
			} else {
				// For example, column 2 shows "col2".
				return "col"+columnIndex;
			}
		} else {
			return "col"+columnIndex;
		}
	}

	/**
	 * Returning false means property updates never force a relabel.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
		
	}

}
